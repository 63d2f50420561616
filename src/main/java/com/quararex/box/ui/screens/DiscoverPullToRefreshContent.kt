/*
 * Renders the Discover screen's scrolling body as a two-column staggered grid with a
 * caller-supplied header, the filter bar, one card per filtered plugin and an optional loading
 * footer. Most inputs are captured once at construction as State holders, and their values are
 * read during composition so the grid updates when they change. Install, update, download and
 * uninstall status for each app plugin is looked up by package name in the shared maps. Card
 * clicks become open or uninstall actions. The scroll position lives in the given grid state,
 * which scrollToTop can animate.
 */
package com.quararex.box.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quararex.box.data.DiscoverTab
import com.quararex.box.data.DiscoverViewModel
import com.quararex.box.data.PluginCategory
import com.quararex.box.data.PluginItem
import com.quararex.box.data.PluginType
import com.quararex.box.data.UnifiedPluginItem
import com.quararex.box.data.compareVersions
import kotlinx.coroutines.CoroutineScope

/**
 * filteredPlugins is a plain list rather than a State, so a new instance of this class is needed
 * to show a changed list.
 */
internal class DiscoverPullToRefreshContent(
    private val gridState: LazyStaggeredGridState,
    private val topContent: @Composable () -> Unit,
    private val categories: State<List<PluginCategory>>,
    private val selectedTab: State<DiscoverTab>,
    private val allPluginsTotal: State<Int>,
    private val viewModel: DiscoverViewModel,
    private val filteredPlugins: List<UnifiedPluginItem>,
    private val context: Context,
    private val installedVersionMap: State<Map<String, String>>,
    private val installedMap: State<Map<String, Boolean>>,
    private val downloadProgress: State<Map<String, Int>>,
    private val installingMap: State<Map<String, Boolean>>,
    private val uninstallingMap: State<Map<String, Boolean>>,
    private val coroutineScope: CoroutineScope,
    private val onOpenClick: (PluginItem) -> Unit,
    private val isLoadingMore: State<Boolean>
) {
    // Content of the pull-to-refresh box
    @Composable
    operator fun invoke(
        pullToRefreshBox: BoxScope
    ) {
        // Two fixed columns. Full-line items stretch across both, and the larger bottom padding
        // leaves room below the last row.
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 56.dp),
            verticalItemSpacing = 12.dp,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The header and filters are grid items rather than separate views, so they scroll
            // away together with the cards.
            item(span = StaggeredGridItemSpan.FullLine) {
                topContent()
            }

            // The values of the states are read here, so a change in the tab, categories or total
            // recomposes only this item's content.
            item(span = StaggeredGridItemSpan.FullLine) {
                DiscoverFilters(
                    allPluginsTotal = allPluginsTotal.value,
                    categories = categories.value,
                    viewModel = viewModel,
                    selectedTab = selectedTab.value
                )
            }

            // Item keys come from plugin ids and must be unique within filteredPlugins, because
            // the lazy grid rejects duplicate keys.
            items(
                count = filteredPlugins.size,
                key = { filteredPlugins[it].id }
            ) { index ->
                val item = filteredPlugins[index]
                // Website entries always get a website card. Any other type shows a card only when
                // appPlugin is non-null, and otherwise takes a slot with no content.
                if (item.type == PluginType.WEBSITE) {
                    WebsitePluginCard(
                        plugin = item,
                        onClick = { showNoticeThen(item, DiscoverPluginOpenAction(item, context)) }
                    )
                } else item.appPlugin?.let { plugin ->
                    val installedVersion = installedVersionMap.value[plugin.packageName]
                    // With no installed version the result is false. If the installed version is
                    // 1.2 and the listed one is 1.3, compareVersions returns a negative number, so
                    // an update is flagged.
                    val hasUpdate = installedVersion?.let { compareVersions(it, plugin.versionName) < 0 } ?: false
                    // A missing key gives null, and comparing with true turns that into false, so
                    // plugins that are not in the map count as not installed.
                    val isInstalled = installedMap.value[plugin.packageName] == true
                    val progress = downloadProgress.value[plugin.packageName]
                    val isInstalling = installingMap.value[plugin.packageName] == true
                    val isUninstalling = uninstallingMap.value[plugin.packageName] == true
                    PluginCard(
                        plugin = plugin,
                        isInstalled = isInstalled,
                        installedVersion = installedVersion,
                        hasUpdate = hasUpdate,
                        downloadingProgress = progress,
                        isInstalling = isInstalling,
                        isUninstalling = isUninstalling,
                        onInstallClick = {},
                        onUninstallClick = {
                            if (uninstallingMap.value[plugin.packageName] != true) {
                                // The check reads the map again when the button is tapped, so a
                                // second tap while an uninstall is flagged starts nothing.
                                DiscoverUninstallAction(plugin, viewModel, coroutineScope, uninstallingMap)()
                            }
                        },
                        onOpenClick = {
                            onOpenClick(plugin)
                        }
                    )
                }
            }

            // Reading this state inside the grid builder adds or removes the footer as loading
            // starts and stops.
            if (isLoadingMore.value) {
                item(span = StaggeredGridItemSpan.FullLine) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Fixed footer text shown while more plugins are loading.
                        Text(
                            text = "加载中...",
                            color = Color.Gray,
                            fontSize = 14.sp
                        )
                    }
                }
            }
        }
    }
}
