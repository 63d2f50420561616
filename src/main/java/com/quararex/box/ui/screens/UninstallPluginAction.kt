/*
 * Uninstalls a plugin when clicked. It flags the plugin's package as uninstalling in the view
 * model and runs the uninstall on the IO dispatcher. It then clears the flag and either marks the
 * package uninstalled with a success toast or shows an error toast. The uninstalling map is
 * checked first, so a package that is already present there is skipped.
 */
package com.quararex.box.ui.screens

import androidx.compose.runtime.State
import com.quararex.box.data.DiscoverViewModel
import com.quararex.box.data.PluginItem
import com.quararex.box.data.uninstallPlugin
import com.quararex.box.ui.components.toastError
import com.quararex.box.ui.components.toastSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private class UninstallPluginAction(
    private val plugin: PluginItem,
    private val viewModel: DiscoverViewModel,
    private val coroutineScope: CoroutineScope,
    private val uninstallingMapState: State<Map<String, Boolean>>
) : () -> Unit {
    override fun invoke() {
        // Ignore repeated clicks while an uninstall for this package is running
        if (uninstallingMapState.value.containsKey(plugin.packageName)) return
        viewModel.setUninstalling(plugin.packageName, true)
        coroutineScope.launch {
            // The blocking uninstall runs off the caller's thread, and the code afterwards
            // continues in the scope's own context.
            val success = withContext(Dispatchers.IO) {
                uninstallPlugin(plugin.packageName)
            }
            // The flag is cleared whether the uninstall succeeded or failed.
            viewModel.setUninstalling(plugin.packageName, false)
            if (success) {
                viewModel.markUninstalled(plugin.packageName)
                toastSuccess("已卸载 ${plugin.name}")
            } else {
                toastError("卸载失败")
            }
        }
    }
}
