/*
 * Reads the four reset-form fields once and hands them to doReset, which reports progress by
 * writing the loading flag, while onBackToLogin is passed through unchanged.
 */
package com.quararex.box.ui.screens

import androidx.compose.runtime.MutableState

suspend fun resetPasswordClickAction(
    email: MutableState<String>,
    code: MutableState<String>,
    password: MutableState<String>,
    confirmPassword: MutableState<String>,
    onBackToLogin: () -> Unit,
    loading: MutableState<Boolean>
) {
    // Same as resetPasswordAction. Edits made after this call do not reach this reset.
    doReset(email.value, code.value, password.value, confirmPassword.value, onBackToLogin) { loading.value = it }
}
