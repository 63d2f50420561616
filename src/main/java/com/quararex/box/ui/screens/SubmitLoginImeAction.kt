/*
 * Submits login from the keyboard's IME action, doing exactly what submitLoginClickAction does
 * with the same three states.
 */
package com.quararex.box.ui.screens

import androidx.compose.runtime.MutableState

internal suspend fun submitLoginImeAction(
    email: MutableState<String>,
    password: MutableState<String>,
    loading: MutableState<Boolean>,
) {
    // Reads the field values once; doLogin sets the loading flag through the callback.
    doLogin(email = email.value, password = password.value) { value ->
        loading.value = value
    }
}
