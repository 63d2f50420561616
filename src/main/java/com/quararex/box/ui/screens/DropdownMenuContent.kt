/*
 * Renders the open and uninstall entries of a dropdown menu, with a divider between them. Both
 * click handlers set the caller's shared showMenu state to false before anything else, so choosing
 * either entry dismisses the menu. The isUninstalling flag drives the uninstall entry: it disables
 * the item, guards its handler and is passed to UninstallLabel and UninstallIcon, which pick their
 * colour and glyph from it.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class DropdownMenuContent(
    private val onOpenClick: () -> Unit,
    private val isUninstalling: Boolean,
    private val onUninstallClick: () -> Unit,
    private val showMenu: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(dropdownMenu: ColumnScope) {
            // The open handler is rebuilt only when onOpenClick changes. showMenu is not part of
            // this key.
            val openClick = remember(onOpenClick) { { onOpenMenuItemClick(onOpenClick, showMenu) } }
            // Item colours are given positionally: onSurface for the text and primary for the
            // leading icon.
            DropdownMenuItem(openMenuItemText, openClick, leadingIcon = openMenuItemIcon, colors = MenuDefaults.itemColors(MaterialTheme.colorScheme.onSurface, MaterialTheme.colorScheme.primary))
            HorizontalDivider(Modifier.padding(horizontal = 12.dp), color = MaterialTheme.colorScheme.outlineVariant)
            // Keyed on both values, so when isUninstalling flips, a new handler is built that sees
            // the current flag.
            val uninstallClick = remember(isUninstalling, onUninstallClick) { { onUninstallMenuItemClick(isUninstalling, onUninstallClick, showMenu) } }
            // New label and icon wrappers are built from the current flag on each composition;
            // enabled is the inverse of that same flag.
            DropdownMenuItem({ UninstallLabel(isUninstalling)() }, uninstallClick, leadingIcon = { UninstallIcon(isUninstalling)() }, enabled = !isUninstalling, colors = MenuDefaults.itemColors(MaterialTheme.colorScheme.error, MaterialTheme.colorScheme.error))
    }

    private fun onOpenMenuItemClick(onOpenClick: () -> Unit, showMenu: MutableState<Boolean>) {
        showMenu.value = false
        onOpenClick()
    }

    // Closes the menu; the uninstall itself is only started when none is running
    private fun onUninstallMenuItemClick(isUninstalling: Boolean, onUninstallClick: () -> Unit, showMenu: MutableState<Boolean>) {
        showMenu.value = false
        if (!isUninstalling) {
            onUninstallClick()
        }
    }
}
