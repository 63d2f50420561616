package com.quararex.box.ui.screens

/**
 * Every item reports a null content type, so all items share one type.
 */
private class StaggeredItemContentTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Reads the item (index check only); no content type is provided
    override fun invoke(i: Int): Any? = items[i]?.let { null }
}
