/*
 * Draws an input dialog inside the current composition rather than in a separate window. Callers
 * must place it last in a Box so that it covers the rest of the screen.
 */
package com.quararex.box.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 带一个输入框的弹窗，画在当前窗口内（遮罩 + 卡片），点遮罩或「取消」关闭。
 */
@Composable
fun InputDialog(
    title: String,
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Full-screen translucent scrim: tapping outside the card calls onDismiss. The indication is
    // null, so no ripple spreads across the screen.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f))
            .clickable(remember { MutableInteractionSource() }, indication = null, onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // The empty clickable swallows taps on the card, so they cannot fall through to the scrim
        // and dismiss the dialog.
        Card(Modifier.fillMaxWidth().padding(32.dp).clickable(remember { MutableInteractionSource() }, indication = null) {}) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(title, style = MaterialTheme.typography.titleLarge)
                OutlinedTextField(value, onValueChange, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss) { Text("取消") }
                    // onConfirm only reports the tap; the dialog stays up until the caller stops
                    // composing it.
                    TextButton(onClick = onConfirm) { Text("确定") }
                }
            }
        }
    }
}
