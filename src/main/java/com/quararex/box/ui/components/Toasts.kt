/*
 * Shows a single toast overlay driven by ToastManager's state. The top-level helpers forward
 * messages to the manager, and ToastHost renders whatever toast is current, with a background
 * color chosen by its type. Each non-loading toast hides itself after its duration, while a
 * loading toast stays until it is replaced or dismissed.
 */
package com.quararex.box.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

fun toastSuccess(message: String) = ToastManager.success(message)
fun toastError(message: String) = ToastManager.error(message)
fun toastInfo(message: String) = ToastManager.info(message)
fun toastWarning(message: String) = ToastManager.warning(message)
fun toastLoading(message: String) = ToastManager.loading(message)

/** 类型 -> 背景色（文字均为白色） */
private fun ToastType.color(): Color = when (this) {
    ToastType.SUCCESS -> Color(0xFF15803D)
    ToastType.ERROR -> Color(0xFFB91C1C)
    ToastType.INFO -> Color(0xFF1D4ED8)
    ToastType.WARNING -> Color(0xFFB45309)
    ToastType.LOADING -> Color(0xFF374151)
}

/**
 * 显示 ToastManager 当前的提示；到时后隐藏（加载提示一直显示，直到被关闭或替换）。
 */
@Composable
fun ToastHost() {
    // With no current toast nothing is composed, including the timer effect.
    val toast = ToastManager.toastState.value ?: return
    // Keyed on the toast instance, so showing a new toast cancels the old timer and starts a fresh
    // one.
    LaunchedEffect(toast) {
        if (toast.type == ToastType.LOADING) return@LaunchedEffect
        delay(toast.duration)
        // Identity check: if another toast replaced this one during the delay, the old timer
        // leaves the newer toast alone.
        if (ToastManager.toastState.value === toast) ToastManager.dismiss()
    }
    Box(Modifier.fillMaxSize().statusBarsPadding().padding(16.dp), contentAlignment = Alignment.TopCenter) {
        Surface(color = toast.type.color(), contentColor = Color.White, shape = RoundedCornerShape(12.dp)) {
            Row(Modifier.padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The spinner marks a loading toast, which has no timer and stays until the
                // manager changes its state.
                if (toast.type == ToastType.LOADING) {
                    CircularProgressIndicator(Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                }
                Text(toast.message)
            }
        }
    }
}
