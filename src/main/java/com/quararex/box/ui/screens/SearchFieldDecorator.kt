/*
 * Decorates a search text field by drawing a hint above the inner field while the query is empty,
 * then always drawing the supplied inner field.
 */
package com.quararex.box.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun SearchFieldDecorator(
    searchQuery: State<String>,
    innerTextField: @Composable () -> Unit
) {
    // Reading the State value here recomposes the decorator when the query changes.
    if (searchQuery.value.isEmpty()) {
        Text(
            text = "搜索插件名称或描述...",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    innerTextField()
}
