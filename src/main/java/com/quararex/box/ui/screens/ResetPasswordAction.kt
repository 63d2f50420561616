/*
 * Unwraps the reset form's state holders into plain strings and passes them to doReset, with a
 * callback that writes loading changes back.
 */
package com.quararex.box.ui.screens

import androidx.compose.runtime.MutableState

/* ============ 重置密码 ============ */
suspend fun resetPasswordAction(
    email: MutableState<String>,
    code: MutableState<String>,
    password: MutableState<String>,
    confirmPassword: MutableState<String>,
    onBackToLogin: () -> Unit,
    loading: MutableState<Boolean>
) {
    doReset(email.value, code.value, password.value, confirmPassword.value, onBackToLogin) { loading.value = it }
}
