/*
 * Provides the shared widgets of the login, register and reset pages and the suspend actions those
 * pages launch. Each action first checks its input locally and shows an error toast, without any
 * request, if a check fails. Otherwise it wraps the UserRepository call in withLoading, which
 * raises the caller's loading flag during the request, and turns the Result into a success or
 * error toast. Register and reset then route back to login, while login leaves navigation to
 * whoever observes UserRepository.isLoggedIn.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.quararex.box.data.UserRepository
import com.quararex.box.ui.components.toastError
import com.quararex.box.ui.components.toastSuccess

/** 登录 / 注册 / 找回密码页的输入框；密码框带显示/隐藏切换 */
@Composable
fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: ImageVector,
    isPassword: Boolean = false,
    trailingIcon: (@Composable () -> Unit)? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    onImeAction: (() -> Unit)? = null,
) {
    // Visibility belongs to each field instance and starts hidden.
    val passwordVisible = remember { mutableStateOf(false) }
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        leadingIcon = { Icon(icon, contentDescription = null) },
        trailingIcon = when {
            // A caller-supplied trailing icon wins over the built-in toggle, so a password field
            // given one has no way to reveal its text.
            trailingIcon != null -> trailingIcon
            isPassword -> {
                { IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) { AuthTextFieldVisibilityIcon(passwordVisible) } }
            }
            else -> null
        },
        visualTransformation = if (isPassword && !passwordVisible.value) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onAny = { onImeAction?.invoke() }),
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier.fillMaxWidth()
    )
}

/** 主按钮：加载中显示进度圈并不可点 */
@Composable
fun AuthPrimaryButton(text: String, loading: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // A loading button is disabled even when its input is valid, which blocks repeated submits.
    Button(
        onClick = onClick,
        enabled = enabled && !loading,
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier.fillMaxWidth().height(48.dp)
    ) {
        if (loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        else Text(text)
    }
}

/** 页面底部的切换行，例如「没有账号？去注册」 */
@Composable
fun AuthSwitchRow(prompt: String, action: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Text(prompt, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        TextButton(onClick = onClick) { Text(action) }
    }
}

/** 获取验证码按钮：发送中或倒计时中不可点 */
@Composable
fun SendCodeButton(email: String, sendingCode: Boolean, countdown: Int, onSendCode: () -> Unit) {
    // Enabled only when an email is typed, no send is in flight and the countdown has reached 0.
    // The label prefers the sending state over the countdown; a countdown of 42 shows 42s.
    TextButton(onClick = onSendCode, enabled = email.isNotBlank() && !sendingCode && countdown <= 0) {
        Text(
            when {
                sendingCode -> "发送中..."
                countdown > 0 -> "${countdown}s"
                else -> "获取验证码"
            }
        )
    }
}

/* ============ 登录 / 注册 / 重置密码 ============ */

/** 请求期间置为加载中 */
private suspend fun <T> withLoading(setLoading: (Boolean) -> Unit, call: suspend () -> Result<T>): Result<T> {
    // The flag goes up before the request and back down after the call returns its Result, on
    // success or failure alike.
    setLoading(true)
    return call().also { setLoading(false) }
}

/**
 * Only the email is trimmed; the password is sent as typed. Success only shows a toast, and
 * LoginActivity closes itself when isLoggedIn turns true.
 */
internal suspend fun doLogin(email: String, password: String, setLoading: (Boolean) -> Unit) {
    if (email.isBlank() || password.isBlank()) { toastError("请输入邮箱和密码"); return }
    withLoading(setLoading) { UserRepository.login(email.trim(), password) }
        .onSuccess { toastSuccess("登录成功") }
        .onFailure { toastError(it.message ?: "登录失败") }
}

/** 注册、重置密码共用的输入检查；返回错误提示，全部通过时返回 null */
private fun checkCodeAndPassword(email: String, code: String, password: String, confirmPassword: String): String? = when {
    // Checks run in order and the first failure wins: a blank email and a blank code report only
    // the email. A 5-character password fails the length rule and a 6-character one passes; the
    // match with the confirmation is checked only after that.
    email.isBlank() -> "请输入邮箱"
    code.isBlank() -> "请输入验证码"
    password.length < 6 -> "密码长度不能少于6位"
    password != confirmPassword -> "两次输入的密码不一致"
    else -> null
}

internal suspend fun doRegister(
    email: String,
    code: String,
    password: String,
    confirmPassword: String,
    onBackToLogin: () -> Unit,
    setLoading: (Boolean) -> Unit
) {
    // A failed check returns before the loading flag is touched.
    checkCodeAndPassword(email, code, password, confirmPassword)?.let { toastError(it); return }
    // Both passwords are passed on to the repository, and the email and code are trimmed.
    withLoading(setLoading) { UserRepository.register(email.trim(), password, confirmPassword, code.trim()) }
        .onSuccess { toastSuccess("注册成功，请登录"); onBackToLogin() }
        .onFailure { toastError(it.message ?: "注册失败") }
}

internal suspend fun doReset(
    email: String,
    code: String,
    password: String,
    confirmPassword: String,
    onBackToLogin: () -> Unit,
    setLoading: (Boolean) -> Unit
) {
    checkCodeAndPassword(email, code, password, confirmPassword)?.let { toastError(it); return }
    // Unlike register, only the new password reaches the repository; the confirmation is used only
    // in the local check.
    withLoading(setLoading) { UserRepository.resetPassword(email.trim(), code.trim(), password) }
        .onSuccess { toastSuccess("密码已重置，请登录"); onBackToLogin() }
        .onFailure { toastError(it.message ?: "重置密码失败") }
}
