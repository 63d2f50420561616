/*
 * Renders one search result as a card and runs its uninstall flow. State is shared through two
 * MutableState holders owned by the caller: a map of package names being uninstalled, which sets
 * each card's busy flag, and the installed plugin list, which shrinks when an uninstall succeeds.
 */
package com.quararex.box.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.quararex.box.data.PluginItem
import com.quararex.box.data.uninstallPlugin
import com.quararex.box.ui.components.toastError
import com.quararex.box.ui.components.toastSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SearchResultItemContent(
    private val items: List<PluginItem>,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val uninstallingMap: MutableState<Map<String, Boolean>>,
    private val installedPlugins: MutableState<List<PluginItem>>,
) {

    @Composable
    operator fun invoke(itemScope: LazyStaggeredGridItemScope, index: Int) {
        val item = items[index]
        // A missing key or a false value both count as not uninstalling.
        val isUninstalling = uninstallingMap.value[item.packageName] == true
        SearchResultCard(
            item = item,
            isUninstalling = isUninstalling,
            onOpen = remember(item, context) { OpenPluginAction(item, context) },
            onUninstall = {
                if (!uninstallingMap.value.containsKey(item.packageName)) {
                    // The guard above ignores repeated taps while this package's entry exists;
                    // adding it shows the card as busy.
                    uninstallingMap.value = uninstallingMap.value + (item.packageName to true)
                    coroutineScope.launch {
                        // The uninstall runs on the IO dispatcher, and the code after it resumes
                        // in the launching scope's context.
                        val ok = withContext(Dispatchers.IO) {
                            uninstallPlugin(item.packageName)
                        }
                        // The entry is removed whether or not the uninstall worked, so the card
                        // leaves its busy state and a later tap can retry.
                        uninstallingMap.value = uninstallingMap.value - item.packageName
                        if (ok) {
                            // Drops every installed entry with this package name, so the list no
                            // longer shows it.
                            installedPlugins.value = installedPlugins.value.filter { it.packageName != item.packageName }
                            toastSuccess("已卸载 ${item.name}")
                        } else {
                            toastError("卸载失败")
                        }
                    }
                }
            },
        )
    }
}
