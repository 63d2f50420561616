package com.quararex.box.ui.screens

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable

/**
 * Wraps a plain composable so it can serve as a staggered-grid item body, ignoring the item scope.
 */
internal class DiscoverTopContentItem(
    val topContent: @Composable () -> Unit
) {
    val content: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        topContent()
    }
}
