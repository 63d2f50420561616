/*
 * Builds the registration form inside a column: an email field with a send-code button, password
 * and confirm-password fields, a register button and a back-to-login button. Every field value and
 * flag lives in a MutableState holder passed to the constructor, so the caller creates and keeps
 * all state and this class only reads and writes it during composition. Sending a code calls
 * sendRegisterCode and registering calls doRegister, both launched on the supplied CoroutineScope.
 * Registration can start from the Done key on the confirm field or from the primary button.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockReset
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The constructor takes state holders rather than plain values, so the callbacks below can write
 * to them and composition re-reads them.
 */
internal class RegisterScreenContent(
    private val scope: CoroutineScope,
    private val onBackToLogin: () -> Unit,
    private val email: MutableState<String>,
    private val sendingCode: MutableState<Boolean>,
    private val countdown: MutableIntState,
    private val showCodeDialog: MutableState<Boolean>,
    private val password: MutableState<String>,
    private val confirmPassword: MutableState<String>,
    private val code: MutableState<String>,
    private val loading: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) = with(columnScope) {
        // MARK: --- 输入框和按钮 ---
        // 邮箱输入（含验证码按钮）
        // This setter captures only the state holder, so it is remembered with no keys and built
        // once. Typing writes straight into the state.
        val onEmailChange = remember { { value: String -> email.value = value } }
        AuthTextField(
            email.value,
            onEmailChange,
            "邮箱",
            Icons.Rounded.Email,
            false,
            {
                        // These values are read here, during composition, so the button recomposes
                        // when the email, sending flag or countdown changes.
                        val currentEmail = email.value
                        val isSendingCode = sendingCode.value
                        val countdownValue = countdown.intValue
                        // Keyed on scope because the lambda captures it. The state holders it also
                        // captures are the same objects on every call, so they need no key.
                        val onSendCode: () -> Unit = remember(scope) {
                            {
                                scope.launch {
                                    // The state holders are passed instead of their values. This
                                    // lets sendRegisterCode update the sending flag, countdown and
                                    // dialog while the coroutine runs.
                                    sendRegisterCode(sendingCode, email, countdown, showCodeDialog)
                                }
                            }
                        }
                        SendCodeButton(
                            currentEmail,
                            isSendingCode,
                            countdownValue,
                            onSendCode
                        )
            },
            KeyboardType.Email
        )
        Spacer(Modifier.height(16.dp))
        // 密码
        val onPasswordChange = remember { { value: String -> password.value = value } }
        AuthTextField(
            password.value,
            onPasswordChange,
            "密码（不少于6位）",
            Icons.Rounded.Lock,
            true,
            null,
            KeyboardType.Password
        )
        Spacer(Modifier.height(16.dp))
        // 确认密码
        val onConfirmPasswordChange = remember { { value: String -> confirmPassword.value = value } }
        // Keyed on scope and onBackToLogin, the two captured values that a caller could replace
        // between compositions.
        val onImeDone: () -> Unit = remember(scope, onBackToLogin) {
            {
                // The Done key only starts registration when email, code and password are
                // non-blank. Otherwise pressing Done does nothing.
                if (email.value.isNotBlank() && code.value.isNotBlank() && password.value.isNotBlank()
                ) {
                    scope.launch {
                        // The values are read when the coroutine starts, not when the lambda was
                        // remembered, so the latest typed text is sent. doRegister reports
                        // progress through the trailing callback, which writes the loading flag
                        // that the register button reads.
                        doRegister(
                            email.value,
                            code.value,
                            password.value,
                            confirmPassword.value,
                            onBackToLogin
                        ) { value ->
                            loading.value = value
                        }
                    }
                }
            }
        }
        AuthTextField(
            confirmPassword.value,
            onConfirmPasswordChange,
            "确认密码",
            Icons.Rounded.LockReset,
            true,
            null,
            KeyboardType.Password,
            ImeAction.Done,
            onImeDone
        )
        // The button is enabled only when all four fields are non-blank. For example, a filled
        // form with an empty code leaves it disabled.
        Spacer(Modifier.height(24.dp))
        // 注册按钮
        AuthPrimaryButton(
            "注册",
            loading.value,
            email.value.isNotBlank() && code.value.isNotBlank() && password.value.isNotBlank() &&
                confirmPassword.value.isNotBlank(),
            remember(scope, onBackToLogin) {
                {
                    // This is the same registration call as the Done-key path, launched on the
                    // same scope.
                    scope.launch {
                        doRegister(
                            email.value,
                            code.value,
                            password.value,
                            confirmPassword.value,
                            onBackToLogin
                        ) { value ->
                            loading.value = value
                        }
                    }
                }
            }
        )
        // The outlined button below passes onBackToLogin directly as its click handler, with no
        // coroutine and no check of the form.
        Spacer(Modifier.height(12.dp))
        // 返回登录
        OutlinedButton(
            onBackToLogin,
            Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(12.dp)
        ) { Text("返回登录") }
    }

}
