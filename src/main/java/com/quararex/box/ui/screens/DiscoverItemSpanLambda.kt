/*
 * Maps a grid index to a span by applying the span function to the item at that index.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

class DiscoverItemSpanLambda(
    val span: (Any) -> StaggeredGridItemSpan,
    val items: List<Any>
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan {
        return span(items[index])
    }
}
