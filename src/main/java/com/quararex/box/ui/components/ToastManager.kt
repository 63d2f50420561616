/*
 * Keeps at most one toast in Compose state, which the UI reads through the read-only toastState.
 * Each show or loading call replaces whatever toast is current, and dismiss clears it to null.
 */
package com.quararex.box.ui.components

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/**
 * Toast 管理器
 */
object ToastManager {
    private val _toastState = mutableStateOf<ToastData?>(null)
    val toastState: State<ToastData?> = _toastState

    fun show(message: String, type: ToastType = ToastType.INFO, duration: Long = 4000L) {
        _toastState.value = ToastData(message, type, duration)
    }

    fun success(message: String, duration: Long = 4000L) = show(message, ToastType.SUCCESS, duration)
    fun error(message: String, duration: Long = 4000L) = show(message, ToastType.ERROR, duration)
    fun info(message: String, duration: Long = 4000L) = show(message, ToastType.INFO, duration)
    fun warning(message: String, duration: Long = 4000L) = show(message, ToastType.WARNING, duration)

    fun loading(message: String) {
        // Given a Long.MAX_VALUE duration, so this entry stays in state until dismiss or a later
        // call replaces it.
        _toastState.value = ToastData(message, ToastType.LOADING, Long.MAX_VALUE)
    }

    fun dismiss() {
        _toastState.value = null
    }
}
