/*
 * Builds one cell of a staggered search-results grid by taking the item at the given index and
 * choosing a card for it. Website entries get a website card whose click action is remembered per
 * item and context. Entries carrying an app plugin get a plugin card whose flags are looked up by
 * package name in several shared maps. Because the maps are Compose State objects read during
 * composition, a change to any of them recomposes the cell. An item that is neither a website nor
 * carries an app plugin renders nothing.
 */
package com.quararex.box.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.quararex.box.data.DiscoverViewModel
import com.quararex.box.data.PluginItem
import com.quararex.box.data.PluginType
import com.quararex.box.data.UnifiedPluginItem
import com.quararex.box.data.compareVersions
import kotlinx.coroutines.CoroutineScope

internal class OnlineSearchItemContent(
    private val items: List<UnifiedPluginItem>,
    private val context: Context,
    private val uninstallingMap: State<Map<String, Boolean>>,
    private val viewModel: DiscoverViewModel,
    private val coroutineScope: CoroutineScope,
    private val onOpenClick: (PluginItem) -> Unit,
    private val installedVersionMap: State<Map<String, String?>>,
    private val installedMap: State<Map<String, Boolean>>,
    private val downloadProgress: State<Map<String, Int?>>,
    private val installingMap: State<Map<String, Boolean>>
) {
  @Composable
  operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
    // Index must be within items, or the list lookup throws.
    val item = items[index]
    when {
      item.type == PluginType.WEBSITE -> {
        WebsitePluginCard(
          plugin = item, 
          onClick = remember(item, context) { OnlineSearchWebsiteAction(item, context) }
        )
      }
      item.appPlugin != null -> {
        val plugin = item.appPlugin
        val installedVersion = installedVersionMap.value[plugin.packageName]
        // An update is flagged only when some version is installed and compareVersions ranks it
        // below the plugin's versionName; with no installed entry the version is null and
        // hasUpdate stays false.
        val hasUpdate = installedVersion != null && compareVersions(installedVersion, plugin.versionName) < 0
        // Comparing map lookups with == true turns a missing key into false. The remembered
        // uninstall action is rebuilt only when one of its four keys changes.
        PluginCard(
          plugin = plugin,
          isInstalled = installedMap.value[plugin.packageName] == true,
          installedVersion = installedVersion,
          hasUpdate = hasUpdate,
          downloadingProgress = downloadProgress.value[plugin.packageName],
          isInstalling = installingMap.value[plugin.packageName] == true,
          isUninstalling = uninstallingMap.value[plugin.packageName] == true,
          onInstallClick = DiscoverNoOpAction,
          onUninstallClick = remember(uninstallingMap, plugin, viewModel, coroutineScope) {
            DiscoverUninstallAction(
              plugin,
              viewModel,
              coroutineScope,
              uninstallingMap
            )
          },
          onOpenClick = { onOpenClick(plugin) }
        )
      }
    }
  }
}
