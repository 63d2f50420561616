/*
 * Runs the whole auth flow on one screen, where the route state picks the login, register or
 * forgot-password form. All field values, loading flags, the code countdown and the code-dialog
 * flag are remembered here and handed to the forms. Typed values therefore survive route switches.
 * A keyed effect ticks the countdown down once per second, and back returns to the login form
 * before leaving. A code-entry dialog and the toasts are layered over the form in a Box.
 */
package com.quararex.box.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.quararex.box.ui.components.InputDialog
import com.quararex.box.ui.components.ToastHost
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 登录 / 注册 / 找回密码，按 AuthRoute 切换；验证码在弹窗中填写，发送后倒计时到 0。
 */
@Composable
fun AuthScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val route = remember { mutableStateOf(AuthRoute.LOGIN) }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val sendingCode = remember { mutableStateOf(false) }
    val countdown = remember { mutableIntStateOf(0) }
    val showCodeDialog = remember { mutableStateOf(false) }
    // Remembered, so the forms and the back handler receive the same lambda instance on every
    // recomposition.
    val backToLogin = remember { { route.value = AuthRoute.LOGIN } }

    // Keyed on the count, so each decrement restarts the effect and gives one tick per second. A
    // count of 60 reaches 0 after sixty runs; the effect then does nothing until a new value above
    // 0 is set.
    LaunchedEffect(countdown.intValue) {
        if (countdown.intValue > 0) {
            delay(1000)
            countdown.intValue--
        }
    }
    // Always enabled: on the login form back leaves through onBack, and on the other forms it only
    // returns to login.
    BackHandler { if (route.value == AuthRoute.LOGIN) onBack() else backToLogin() }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box {
            Column(Modifier.systemBarsPadding().verticalScroll(rememberScrollState()).padding(24.dp)) {
                Text(
                    when (route.value) {
                        AuthRoute.LOGIN -> "登录"
                        AuthRoute.REGISTER -> "注册"
                        AuthRoute.FORGOT -> "找回密码"
                    },
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(24.dp))
                when (route.value) {
                    AuthRoute.LOGIN -> {
                        AuthTextField(email.value, { email.value = it }, "邮箱", Icons.Rounded.Email, keyboardType = KeyboardType.Email)
                        Spacer(Modifier.height(16.dp))
                        // The keyboard Done action and the button each launch their submit in the
                        // remembered scope, so that work is cancelled if this screen leaves
                        // composition.
                        AuthTextField(
                            password.value, { password.value = it }, "密码", Icons.Rounded.Lock, isPassword = true,
                            keyboardType = KeyboardType.Password, imeAction = ImeAction.Done,
                            onImeAction = { scope.launch { submitLoginImeAction(email, password, loading) } }
                        )
                        Spacer(Modifier.height(24.dp))
                        // Enabled only when both fields are non-blank; AuthPrimaryButton also
                        // disables it while loading.
                        AuthPrimaryButton("登录", loading.value, email.value.isNotBlank() && password.value.isNotBlank()) {
                            scope.launch { submitLoginClickAction(email, password, loading) }
                        }
                        AuthSwitchRow("忘记密码？", "找回密码") { route.value = AuthRoute.FORGOT }
                        AuthSwitchRow("还没有账号？", "去注册") { route.value = AuthRoute.REGISTER }
                    }
                    // The call yields content that is invoked with this Column's scope, so the
                    // form's fields stack inside the same scrolling column.
                    AuthRoute.REGISTER -> RegisterScreenContent(
                        scope, backToLogin, email, sendingCode, countdown, showCodeDialog, password, confirmPassword, code, loading
                    )(this)
                    AuthRoute.FORGOT -> ForgotPasswordScreenContent(
                        scope, backToLogin, email, sendingCode, countdown, showCodeDialog, password, confirmPassword, code, loading
                    )(this)
                }
            }
            // Drawn after the Column inside the Box, so it covers the form. Confirm and cancel
            // both just hide it and keep the typed code in state.
            if (showCodeDialog.value) {
                InputDialog(
                    title = "输入验证码",
                    value = code.value,
                    onValueChange = { code.value = it },
                    label = "邮箱验证码",
                    onConfirm = { showCodeDialog.value = false },
                    onDismiss = { showCodeDialog.value = false }
                )
            }
            // Last in the Box, so toasts appear even above the code dialog.
            ToastHost()
        }
    }
}
