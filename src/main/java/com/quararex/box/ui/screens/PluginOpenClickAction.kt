/*
 * Binds one plugin to an open callback, so invoking it passes that plugin along.
 */
package com.quararex.box.ui.screens

import com.quararex.box.data.PluginItem

private class PluginOpenClickAction(
    private val onOpenClick: (PluginItem) -> Unit,
    private val plugin: PluginItem
) : () -> Unit {
    override fun invoke() {
        onOpenClick(plugin)
    }
}
