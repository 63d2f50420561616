package com.quararex.box.ui.screens

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

private class ScrollToTopAction(
    private val gridState: LazyStaggeredGridState
) {
    /**
     * Suspends until the animated scroll to item 0 finishes.
     */
    suspend operator fun invoke() {
        gridState.animateScrollToItem(0)
    }
}
