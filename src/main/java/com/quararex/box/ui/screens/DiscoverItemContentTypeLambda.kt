package com.quararex.box.ui.screens

class DiscoverItemContentTypeLambda(
    val items: List<Any>
) : (Int) -> Any? {
    /**
     * An out-of-range index still throws through the list lookup.
     */
    override fun invoke(index: Int): Any? {
        // No content type is assigned; the item is only looked up
        items[index]
        return null
    }
}
