/*
 * Shared zero-argument callback that does nothing, for slots needing an action.
 */
package com.quararex.box.ui.screens

internal object DiscoverNoOpAction : () -> Unit {
    override fun invoke() {
        // Intentional no-op
    }
}
