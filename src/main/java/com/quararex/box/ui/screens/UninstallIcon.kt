/*
 * Draws the leading icon of the uninstall menu entry, choosing between a spinner and a delete
 * glyph from the flag fixed at construction.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class UninstallIcon(
    private val isUninstalling: Boolean
) {

    @Composable
    operator fun invoke() {
            // A spinner replaces the delete icon while an uninstall is running
            if (isUninstalling) {
                // A 20 dp spinner with a 2 dp stroke, in the error colour so it matches the delete
                // icon it replaces.
                CircularProgressIndicator(Modifier.size(20.dp), MaterialTheme.colorScheme.error, 2.dp)
            } else {
                Icon(Icons.Rounded.Delete, null, tint = MaterialTheme.colorScheme.error)
            }
    }
}
