/*
 * Resolves a list index to a key by passing the item at that index to the supplied key function.
 */
package com.quararex.box.ui.screens

import com.quararex.box.data.PluginItem

private class ItemKeyProvider(
    private val key: (PluginItem) -> Any?,
    private val items: List<PluginItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
