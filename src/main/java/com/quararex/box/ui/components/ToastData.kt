/*
 * Holds one toast's text, kind and duration, 4000 by default.
 */
package com.quararex.box.ui.components

data class ToastData(
    val message: String,
    val type: ToastType = ToastType.INFO,
    val duration: Long = 4000L
)
