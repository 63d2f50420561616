/*
 * Click action that uninstalls one plugin on the IO dispatcher, tracks progress in the view model
 * and reports the outcome with a toast.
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

internal class DiscoverUninstallAction(
    val plugin: PluginItem,
    val viewModel: DiscoverViewModel,
    val coroutineScope: CoroutineScope,
    val uninstallingMap: State<Map<String, Boolean>>
) : () -> Unit {
    override fun invoke() {
        // Does nothing while the map holds any entry for this package, so repeated taps do not
        // start a second uninstall.
        if (!uninstallingMap.value.containsKey(plugin.packageName)) {
            viewModel.setUninstalling(plugin.packageName, true)
            coroutineScope.launch {
                val success = withContext(Dispatchers.IO) {
                    uninstallPlugin(plugin.packageName)
                }

                // The flag is cleared before the branch, so success and failure both reset it;
                // only success marks the plugin uninstalled.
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
}
