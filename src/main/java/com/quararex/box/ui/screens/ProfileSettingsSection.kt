/*
 * Draws two fixed rows in a column: a settings row that forwards its tap to onNavigateToSettings,
 * and an about row with a hard-coded version label. Both take their icon colors from the current
 * MaterialTheme color scheme, so they follow theme changes.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.ProfileSettingsSection(
    onNavigateToSettings: () -> Unit
) {
    ProfileInfoItem(
        icon = Icons.Rounded.Settings,
        iconBg = MaterialTheme.colorScheme.surfaceVariant,
        iconColor = MaterialTheme.colorScheme.onSurfaceVariant,
        title = "设置",
        subtitle = "主题、深色模式等",
        onClick = onNavigateToSettings
    )

    ProfileDivider()

    // No onClick is passed here, so this row relies on ProfileInfoItem's default.
    ProfileInfoItem(
        icon = Icons.Rounded.Info,
        iconBg = MaterialTheme.colorScheme.surfaceVariant,
        iconColor = MaterialTheme.colorScheme.onSurfaceVariant,
        title = "关于",
        subtitle = "执念 v1.0.0"
    )
}
