/*
 * Lists plugins found by a local scan, with a name filter and a two-column card grid. The scan
 * runs on the IO dispatcher each time the screen enters composition, and its result is held in
 * local state. Filtering is recomputed on every recomposition from that list. Each card is built
 * by SearchResultItemContent, which receives the uninstalling map and the installed list states so
 * it can update them. This screen does not use DiscoverViewModel.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quararex.box.data.PluginItem
import com.quararex.box.data.scanInstalledPlugins
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 已安装插件：本地扫描的列表，可按名称筛选，卡片菜单中打开或卸载。
 */
@Composable
internal fun InstalledPluginsScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val installedPlugins = remember { mutableStateOf<List<PluginItem>>(emptyList()) }
    val uninstallingMap = remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    val filter = remember { mutableStateOf("") }
    // The scan's result replaces the whole list in one step; until it finishes the list is empty.
    LaunchedEffect(Unit) { installedPlugins.value = withContext(Dispatchers.IO) { scanInstalledPlugins() } }
    // A blank filter shows everything, and otherwise the trimmed text is matched
    // case-insensitively as a substring: the filter " ab " becomes "ab" and matches "Abc".
    val items = installedPlugins.value.filter { filter.value.isBlank() || it.name.contains(filter.value.trim(), ignoreCase = true) }

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Text("已安装", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 8.dp))
        OutlinedTextField(
            value = filter.value,
            onValueChange = { filter.value = it },
            label = { Text("按名称筛选") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // The same empty message covers three cases: nothing is installed, the filter matches
        // nothing, or the scan has not finished yet.
        if (items.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("暂无已安装的插件") }
        } else {
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Fixed(2),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalItemSpacing = 12.dp,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Items are keyed by packageName, which must be unique in the list, because
                // duplicate keys make the lazy grid throw.
                items(count = items.size, key = { items[it].packageName }) { index ->
                    SearchResultItemContent(items, context, scope, uninstallingMap, installedPlugins)(this, index)
                }
            }
        }
    }
}
