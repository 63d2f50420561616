/*
 * Maps a grid index to the key computed from that list item.
 */
package com.quararex.box.ui.screens

private class StaggeredItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
