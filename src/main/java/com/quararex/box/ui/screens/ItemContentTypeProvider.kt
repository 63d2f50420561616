/*
 * Maps a list index to a content type: out-of-range indexes throw, and every other index yields
 * null.
 */
package com.quararex.box.ui.screens

import com.quararex.box.data.PluginItem

private class ItemContentTypeProvider(
    private val items: List<PluginItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
