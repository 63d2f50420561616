/*
 * Animates the given staggered grid back to its first item; invoke and run do the same thing, and
 * both must be called from a coroutine.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

private class ScrollToTopAction(
    private val gridState: LazyStaggeredGridState
) {
    suspend operator fun invoke() {
        gridState.animateScrollToItem(0)
    }

    suspend fun run() {
        gridState.animateScrollToItem(0)
    }
}
