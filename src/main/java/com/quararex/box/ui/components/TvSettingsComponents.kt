/*
 * Provides the styled building blocks used by settings pages: a button in three variants, a padded
 * card, label and section-title texts, icon aliases and an outlined text field. Each wraps a
 * Material3 component with fixed sizes and typography. Pages get consistent spacing this way
 * without repeating modifiers.
 */
package com.quararex.box.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

enum class TvButtonVariant { Filled, Outline, Ghost }

object TvIcons {
    /**
     * AutoMirrored, so the arrow flips in right-to-left layouts.
     */
    val ArrowLeft: ImageVector get() = Icons.AutoMirrored.Rounded.ArrowBack
    val Shield: ImageVector get() = Icons.Rounded.Shield
}

/** 设置页按钮：三种样式，默认占满整行；加载中显示进度圈，仍可点击（由调用方防重复） */
@Composable
fun TvSettingsButton(
    text: String,
    onClick: () -> Unit,
    loading: Boolean = false,
    variant: TvButtonVariant = TvButtonVariant.Filled,
    modifier: Modifier = Modifier.fillMaxWidth()
) {
    // The 48dp height is added to whatever modifier the caller passes. A custom modifier therefore
    // drops the full-width default unless it includes fillMaxWidth again.
    val buttonModifier = modifier.height(48.dp)
    // Shared body for all three variants: while loading, a spinner replaces the label, but onClick
    // stays wired.
    val content: @Composable () -> Unit = {
        if (loading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text(text)
    }
    // Filled, Outline and Ghost map to Button, OutlinedButton and TextButton respectively.
    when (variant) {
        TvButtonVariant.Filled -> Button(onClick, buttonModifier) { content() }
        TvButtonVariant.Outline -> OutlinedButton(onClick, buttonModifier) { content() }
        TvButtonVariant.Ghost -> TextButton(onClick, buttonModifier) { content() }
    }
}

@Composable
fun TvSettingsCard(content: @Composable ColumnScope.() -> Unit) {
    // The content lambda runs in a Column with 16dp padding, so children stack vertically and can
    // use ColumnScope modifiers.
    Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(16.dp), content = content) }
}

@Composable
fun TvSettingsLabel(text: String) {
    Text(text, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
fun TvSettingsSectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

@Composable
fun QuararexTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    singleLine: Boolean = true,
    shape: Shape = RoundedCornerShape(12.dp),
    isPassword: Boolean = false
) {
    // isPassword switches both the masking and the keyboard type. Unlike AuthTextField, this field
    // has no visibility toggle.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        placeholder = { Text(placeholder) },
        singleLine = singleLine,
        shape = shape,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else KeyboardType.Text),
        modifier = Modifier.fillMaxWidth()
    )
}
