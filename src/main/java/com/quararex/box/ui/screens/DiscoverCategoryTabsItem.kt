/*
 * Supplies the composable body of a staggered-grid item that shows the category tab row. It builds
 * the tab list from the category state, works out a plugin count for each tab, and passes tab
 * selection to the view model. The states are read inside the lambda, so the row recomposes when
 * they change.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.quararex.box.data.DiscoverTab
import com.quararex.box.data.DiscoverViewModel
import com.quararex.box.data.PluginCategory

internal class DiscoverCategoryTabsItem(
    val allPluginsTotal: State<Int?>,
    val categories: State<List<PluginCategory>>,
    val viewModel: DiscoverViewModel,
    val selectedTab: State<DiscoverTab>
) {
    val content: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        val tabs = buildList<DiscoverTab> {
            // All always comes first, then one tab per category in list order, so an empty
            // category list leaves only All.
            add(DiscoverTab.All)
            categories.value.forEach { category ->
                add(
                    DiscoverTab.Category(
                        id = category.id,
                        name = category.name
                    )
                )
            }
        }

        val activeTab = selectedTab.value
        val countProvider: (DiscoverTab) -> Int? = remember(allPluginsTotal, categories) {
            { tab: DiscoverTab ->
                when (tab) {
                    // Counts are looked up when the row asks for them; a category tab whose id
                    // matches no current category gets null.
                    DiscoverTab.All -> allPluginsTotal.value
                    is DiscoverTab.Category -> categories.value
                        .firstOrNull { it.id == tab.id }
                        ?.pluginCount
                }
            }
        }
        val onTabSelected = remember(viewModel) { { tab: DiscoverTab -> viewModel.setSelectedTab(tab) } }

        CategoryTabRow(
            tabs = tabs,
            selectedTab = activeTab,
            countProvider = countProvider,
            onTabSelected = onTabSelected
        )
    }
}
