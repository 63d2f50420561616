/*
 * Draws the text of the uninstall menu entry in medium weight and body style, with its colour
 * chosen from the flag given at construction.
 */
package com.quararex.box.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class UninstallLabel(
    private val isUninstalling: Boolean
) {

    @Composable
    operator fun invoke() {
            // Muted while an uninstall is running, error-coloured otherwise
            val color = if (isUninstalling) {
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.error
            }
            // The text itself is fixed; only the colour varies with the flag.
            Text("卸载", color = color, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
    }
}
