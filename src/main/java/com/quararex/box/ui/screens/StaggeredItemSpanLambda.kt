/*
 * Maps a grid index to the span computed from that list item.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

private class StaggeredItemSpanLambda(
    private val span: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> StaggeredGridItemSpan {
    /**
     * The cast throws if span returns anything other than a StaggeredGridItemSpan, including null.
     */
    override fun invoke(i: Int): StaggeredGridItemSpan =
        span(items[i]) as StaggeredGridItemSpan
}
