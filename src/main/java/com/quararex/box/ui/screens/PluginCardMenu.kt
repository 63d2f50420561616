/*
 * Fills a dropdown with an open entry and an uninstall entry, separated by an inset divider. Each
 * click first sets the shared showMenu state to false, closing the menu, then may run the caller's
 * callback. While isUninstalling is true, the uninstall entry is disabled and its text is greyed.
 * Its icon becomes a small spinner, and its click handler skips the callback.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The callbacks and the uninstall flag are plain values fixed at construction. showMenu is the
 * only mutable state, and this class only writes to it.
 */
internal class PluginCardMenu(
    private val onOpenClick: () -> Unit,
    private val isUninstalling: Boolean,
    private val onUninstallClick: () -> Unit,
    private val showMenu: MutableState<Boolean>
) {
  @Composable
  fun ColumnScope.Content() {
    // The menu is dismissed before onOpenClick runs, so it closes no matter what the callback
    // does.
    DropdownMenuItem(
        text = openMenuItemText,
        onClick = {
            showMenu.value = false
            onOpenClick()
        },
        leadingIcon = openMenuItemIcon,
        colors =
            MenuDefaults.itemColors(
                textColor = MaterialTheme.colorScheme.onSurface,
                leadingIconColor = MaterialTheme.colorScheme.primary
            )
    )
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 12.dp),
        color = MaterialTheme.colorScheme.outlineVariant
    )
    // The uninstall guard is doubled: enabled = !isUninstalling blocks clicks, and the onClick
    // check also skips onUninstallClick, so a tap during a running removal does not call it again.
    DropdownMenuItem(
        text = {
          Text(
              text = "\u5378\u8f7d",
              color =
                  if (isUninstalling) {
                    // This explicit Text colour takes precedence over the textColor given in
                    // itemColors, so the label greys out while uninstalling.
                    MaterialTheme.colorScheme.onSurfaceVariant
                  } else {
                    MaterialTheme.colorScheme.error
                  },
              fontWeight = FontWeight.Medium,
              style = MaterialTheme.typography.bodyMedium
          )
        },
        onClick = {
            showMenu.value = false
            if (!isUninstalling) onUninstallClick()
        },
        leadingIcon = {
          if (isUninstalling) {
            // While uninstalling, a 20 dp spinner with a 2 dp stroke takes the leading icon slot.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.error,
                strokeWidth = 2.dp
            )
          } else {
            // The icon has a null contentDescription because the text label beside it already
            // names the action.
            Icon(
                imageVector = Icons.Rounded.Delete,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error
            )
          }
        },
        enabled = !isUninstalling,
        colors =
            MenuDefaults.itemColors(
                textColor = MaterialTheme.colorScheme.error,
                leadingIconColor = MaterialTheme.colorScheme.error
            )
    )
  }
}
