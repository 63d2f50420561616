/*
 * Builds the discover tab: a title bar with a search button, then a body chosen from
 * DiscoverViewModel's uiState, which is a spinner, an error with a retry button, or a
 * pull-to-refresh plugin grid. The screen collects the ViewModel's StateFlows and passes most of
 * them down as State objects, so the grid content reads current values when it draws. User actions
 * go back to the ViewModel through loadPlugins, refresh and loadMore, and card taps go through
 * installAndOpenPlugin. CategoryTabRow and LoadMoreEffect are also used by the online search
 * screen. The banner carousel shows cached banners first and replaces them once a network fetch
 * returns data.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.quararex.box.WebActivity
import com.quararex.box.data.AdBannerCache
import com.quararex.box.data.DiscoverTab
import com.quararex.box.data.DiscoverUiState
import com.quararex.box.data.DiscoverViewModel
import com.quararex.box.data.PluginCategory
import com.quararex.box.data.PluginItem
import com.quararex.box.data.categoryId
import com.quararex.box.data.fallbackAdBanners
import com.quararex.box.data.fetchAdBanners
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/** 分类标签行：每个标签显示名称与数量 */
@Composable
internal fun CategoryTabRow(
    tabs: List<DiscoverTab>,
    selectedTab: DiscoverTab,
    countProvider: (DiscoverTab) -> Int?,
    onTabSelected: (DiscoverTab) -> Unit
) {
    // Items are addressed by index with no keys, so a tab's chip state follows its position in the
    // list.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(tabs.size) { index ->
            val tab = tabs[index]
            // The All tab has a fixed label, and a Category tab shows its own name.
            val name = when (tab) {
                DiscoverTab.All -> "全部"
                is DiscoverTab.Category -> tab.name
            }
            // A null count shows only the name, while a name "X" with count 12 shows "X 12"; the
            // search screen passes { null }, so its chips carry no counts.
            val count = countProvider(tab)
            FilterChip(
                selected = tab == selectedTab,
                onClick = { onTabSelected(tab) },
                label = { Text(if (count != null) "$name $count" else name) }
            )
        }
    }
}

/** 发现页的分类筛选（DiscoverCategoryTabsItem 的内容） */
@Composable
internal fun LazyStaggeredGridItemScope.DiscoverFilters(
    allPluginsTotal: Int,
    categories: List<PluginCategory>,
    viewModel: DiscoverViewModel,
    selectedTab: DiscoverTab
) {
    // Each argument is wrapped in rememberUpdatedState, so the item gets State holders that always
    // hold the latest total, categories and tab, not values frozen at creation.
    val item = DiscoverCategoryTabsItem(
        rememberUpdatedState(allPluginsTotal),
        rememberUpdatedState(categories),
        viewModel,
        rememberUpdatedState(selectedTab)
    )
    // The item's content is drawn in this staggered-grid item scope.
    item.content(this)
}

/** 轮播广告：先用缓存，拉取到新数据后更新缓存；没有数据时用后备广告 */
@Composable
private fun AdBannerCarousel() {
    val context = LocalContext.current
    // The first frame uses the cached list, so banners appear before any network call finishes.
    var banners by remember { mutableStateOf(AdBannerCache.loadCache(context)) }
    // This runs once each time the carousel enters composition.
    LaunchedEffect(Unit) {
        val fetched = fetchAdBanners()
        // An empty fetch result changes nothing, so the cache and the current banners stay; only a
        // non-empty result is saved and shown.
        if (fetched.isNotEmpty()) {
            AdBannerCache.saveCache(context, fetched)
            banners = fetched
        }
    }
    // If both cache and fetch are empty, the fallback list is used, so the pager keeps at least
    // the fallback pages.
    val shown = banners.ifEmpty { fallbackAdBanners }
    // The page count comes from the size of the list being shown.
    val pagerState = rememberPagerState { shown.size }
    HorizontalPager(pagerState, Modifier.fillMaxWidth().height(140.dp).clip(RoundedCornerShape(16.dp))) { page ->
        val banner = shown[page]
        AsyncImage(
            model = banner.imageUrl,
            contentDescription = "广告 ${page + 1}",
            modifier = Modifier.fillMaxSize()
                .background(MaterialTheme.colorScheme.primaryContainer)
                .clickable { if (banner.clickUrl.isNotEmpty()) WebActivity.start(context, banner.clickUrl) }
        )
    }
}

/** 接近列表末尾时调用 onLoadMore */
@Composable
internal fun LoadMoreEffect(gridState: LazyStaggeredGridState, onLoadMore: () -> Unit) {
    // Keyed on gridState, so the collector restarts only when a different grid state is passed.
    LaunchedEffect(gridState) {
        snapshotFlow {
            val info = gridState.layoutInfo
            // The flag is true when the last visible index is within three of the end: with 20
            // items, a last visible index of 17 gives 17 >= 17, which is true. An empty grid (0
            // items) is never near the end.
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 3
        }.distinctUntilChanged().collect { nearEnd -> if (nearEnd) onLoadMore() }
    }
}

/**
 * 发现页：轮播广告、分类标签、插件网格；下拉刷新、加载更多、回到顶部，以及加载中 / 出错（重试）状态。
 */
@Composable
internal fun DiscoverScreen(viewModel: DiscoverViewModel, onSearchClick: () -> Unit) {
    val context = LocalContext.current
    // 每次显示发现页都重新读取安装状态：插件可能已在「已安装」页被卸载
    LaunchedEffect(Unit) {
        // initialize receives the context before installed state is re-read, and both run each
        // time the screen enters composition.
        viewModel.initialize(context)
        viewModel.refreshInstalledState()
    }
    val uiState by viewModel.uiState.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    // These are kept as State objects rather than unwrapped with by, because they are handed to
    // child composables that read .value themselves.
    val categories = viewModel.categories.collectAsState()
    val selectedTab = viewModel.selectedTab.collectAsState()
    val allPluginsTotal = viewModel.allPluginsTotal.collectAsState()
    val installedVersionMap = viewModel.installedVersionMap.collectAsState()
    val installedMap = viewModel.installedMap.collectAsState()
    val downloadProgress = viewModel.downloadProgress.collectAsState()
    val installingMap = viewModel.installingMap.collectAsState()
    val uninstallingMap = viewModel.uninstallingMap.collectAsState()
    val isLoadingMore = viewModel.isLoadingMore.collectAsState()
    val gridState = rememberLazyStaggeredGridState()
    val scope = rememberCoroutineScope()
    // The same open handler is shared by every card, and all taps go through installAndOpenPlugin
    // with this screen's coroutine scope.
    val onOpenClick: (PluginItem) -> Unit = { installAndOpenPlugin(context, viewModel, scope, it) }
    LoadMoreEffect(gridState) { viewModel.loadMore() }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("发现", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            IconButton(onClick = onSearchClick) { Icon(Icons.Rounded.Search, contentDescription = "在线搜索") }
        }
        // Binding uiState to a local val allows smart casts to the Error and Success branches.
        when (val state = uiState) {
            DiscoverUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            is DiscoverUiState.Error -> Column(
                Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(state.message, color = MaterialTheme.colorScheme.error)
                // Retry reads the selected tab at click time and reloads only that tab's category.
                Button(onClick = { viewModel.loadPlugins(categoryId = selectedTab.value.categoryId()) }) { Text("重试") }
            }
            is DiscoverUiState.Success -> PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = { viewModel.refresh() }) {
                // DiscoverPullToRefreshContent returns a function of the box scope, which is
                // applied immediately; the carousel is passed as a slot so the grid decides where
                // it goes.
                DiscoverPullToRefreshContent(
                    gridState, { AdBannerCarousel() }, categories, selectedTab, allPluginsTotal, viewModel, state.plugins, context,
                    installedVersionMap, installedMap, downloadProgress, installingMap, uninstallingMap, scope, onOpenClick, isLoadingMore
                )(this)
                // Reading firstVisibleItemIndex here recomposes on scroll, and the button appears
                // once the grid has scrolled past its first two items.
                if (gridState.firstVisibleItemIndex > 1) {
                    SmallFloatingActionButton(
                        onClick = { scope.launch { scrollToTop(gridState) } },
                        modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)
                    ) { Icon(Icons.Rounded.ArrowUpward, contentDescription = "回到顶部") }
                }
            }
        }
    }
}
