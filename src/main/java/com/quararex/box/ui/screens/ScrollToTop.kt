/*
 * Animates the staggered grid back to its first item; call from a coroutine.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

internal suspend fun scrollToTop(gridState: LazyStaggeredGridState) {
    gridState.animateScrollToItem(0)
}
