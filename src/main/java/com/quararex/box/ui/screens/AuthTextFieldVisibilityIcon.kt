/*
 * Draws a 20dp icon from a shared password-visibility flag: the hide icon when the password is
 * shown, otherwise the show icon, with a matching content description.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun AuthTextFieldVisibilityIcon(passwordVisible: MutableState<Boolean>) {
    // Only reads the flag. The caller toggles it, and reading value here makes the icon recompose
    // on each change.
    Icon(
        if (passwordVisible.value) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
        contentDescription = if (passwordVisible.value) "隐藏密码" else "显示密码",
        modifier = Modifier.size(20.dp)
    )
}
