/*
 * Turns a per-item key function into an index-based lookup for lazy grids.
 */
package com.quararex.box.ui.screens

class DiscoverItemKeyLambda(
    val key: (Any) -> Any,
    val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
