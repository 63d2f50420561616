/*
 * Searches plugins online, with a category tab row and paging that are kept apart from the
 * discover tab's own. The query, results, selected tab and loading flags live in
 * DiscoverViewModel's search fields, while install, download and uninstall maps are shared with
 * the discover screen, so a card's status matches on both. Typing only updates the stored query. A
 * search runs on the keyboard search action, on the search button, and once on entering the screen
 * with the retained query. Scrolling near the end calls searchLoadMore through LoadMoreEffect.
 */
package com.quararex.box.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.quararex.box.data.DiscoverTab
import com.quararex.box.data.DiscoverViewModel
import com.quararex.box.data.PluginItem

/**
 * 在线搜索：关键词搜索两类插件，独立的分类标签与分页；关键词为空时列出全部。
 */
@Composable
internal fun OnlineSearchScreen(viewModel: DiscoverViewModel, onBack: () -> Unit) {
    // The system back gesture is routed to onBack, the same action as the arrow button.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val searchQuery = viewModel.searchQuery.collectAsState()
    val results = viewModel.searchResults.collectAsState()
    val isSearchLoading = viewModel.isSearchLoading.collectAsState()
    val isSearchLoadingMore = viewModel.isSearchLoadingMore.collectAsState()
    val searchSelectedTab = viewModel.searchSelectedTab.collectAsState()
    val categories = viewModel.categories.collectAsState()
    val installedVersionMap = viewModel.installedVersionMap.collectAsState()
    val installedMap = viewModel.installedMap.collectAsState()
    val downloadProgress = viewModel.downloadProgress.collectAsState()
    val installingMap = viewModel.installingMap.collectAsState()
    val uninstallingMap = viewModel.uninstallingMap.collectAsState()
    val onOpenClick: (PluginItem) -> Unit = { installAndOpenPlugin(context, viewModel, scope, it) }
    val gridState = rememberLazyStaggeredGridState()
    // This re-runs the retained query each time the screen is entered, after initialize has been
    // given the context.
    LaunchedEffect(Unit) {
        viewModel.initialize(context)
        viewModel.search(searchQuery.value)
    }
    LoadMoreEffect(gridState) { viewModel.searchLoadMore() }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回") }
            BasicTextField(
                value = searchQuery.value,
                onValueChange = { viewModel.setSearchQuery(it) },
                singleLine = true,
                textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.search(searchQuery.value) }),
                decorationBox = { innerTextField -> SearchFieldDecorator(searchQuery, innerTextField) },
                modifier = Modifier.weight(1f).testTag("searchField")
            )
            IconButton(onClick = { viewModel.search(searchQuery.value) }) { Icon(Icons.Rounded.Search, contentDescription = "搜索") }
        }
        Box(Modifier.padding(horizontal = 16.dp)) {
            // The tab list is All plus one Category tab per category, rebuilt whenever the
            // categories change.
            CategoryTabRow(
                tabs = listOf(DiscoverTab.All) + categories.value.map { DiscoverTab.Category(it.id, it.name) },
                selectedTab = searchSelectedTab.value,
                countProvider = { null },
                onTabSelected = { viewModel.setSearchSelectedTab(it) }
            )
        }
        // The loading flag wins over an empty result, so a running search shows the spinner rather
        // than the not-found text.
        if (isSearchLoading.value) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else if (results.value.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("没有找到相关插件") }
        } else {
            val items = results.value
            // gridState is attached only when results exist; with no grid its item count is 0, so
            // LoadMoreEffect does not load more.
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Fixed(2),
                state = gridState,
                contentPadding = PaddingValues(16.dp),
                verticalItemSpacing = 12.dp,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Results are keyed by id, so each id must appear once in the list.
                items(count = items.size, key = { items[it].id }) { index ->
                    OnlineSearchItemContent(
                        items, context, uninstallingMap, viewModel, scope, onOpenClick,
                        installedVersionMap, installedMap, downloadProgress, installingMap
                    )(this, index)
                }
                // The loading-more footer is an extra grid item, fills one column of the two, and
                // counts toward the total that LoadMoreEffect checks.
                if (isSearchLoadingMore.value) {
                    item { Text("加载中...", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
            }
        }
    }
}
