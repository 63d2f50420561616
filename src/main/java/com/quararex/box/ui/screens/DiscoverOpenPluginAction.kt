/*
 * Binds one plugin to the open callback as a zero-argument click action.
 */
package com.quararex.box.ui.screens

import com.quararex.box.data.PluginItem

internal class DiscoverOpenPluginAction(
    val onOpenClick: (PluginItem) -> Unit,
    val plugin: PluginItem
) : () -> Unit {
    override fun invoke() {
        onOpenClick(plugin)
    }
}
