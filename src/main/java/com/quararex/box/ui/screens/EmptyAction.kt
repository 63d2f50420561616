/*
 * Provides a shared no-argument callback whose invocation does nothing.
 */
package com.quararex.box.ui.screens

private object EmptyAction : () -> Unit {
    override fun invoke() {}
}
