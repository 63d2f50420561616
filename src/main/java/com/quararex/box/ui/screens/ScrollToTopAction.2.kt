package com.quararex.box.ui.screens

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

private class ScrollToTopAction(
    private val gridState: LazyStaggeredGridState,
) {
    suspend fun run() {
        // Suspends until the animated scroll to the first item ends, so call it from a coroutine.
        gridState.animateScrollToItem(0)
    }
}
