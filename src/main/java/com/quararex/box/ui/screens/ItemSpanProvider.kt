/*
 * Resolves a list index to a staggered grid span by passing the item at that index to the supplied
 * span function, so each item can choose its own width.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import com.quararex.box.data.PluginItem

private class ItemSpanProvider(
    private val span: (PluginItem) -> StaggeredGridItemSpan,
    private val items: List<PluginItem>,
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan = span(items[index])
}
