/*
 * Shows a medium label in a row: a fixed text prefix, then the given progress value and a percent
 * sign.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DownloadingProgressLabel(
    private val downloadingProgress: Int?
) {
  @Composable
  fun RowScope.Content() {
    // Kotlin string templates write a null progress as the text null before the percent sign.
    Text(
        text = "\u4e0b\u8f7d\u4e2d ${downloadingProgress}%",
        style = MaterialTheme.typography.labelMedium
    )
  }
}
