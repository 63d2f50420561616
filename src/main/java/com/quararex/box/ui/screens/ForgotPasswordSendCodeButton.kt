/*
 * Connects a send-code button to the reset-code request, keeping all progress in the caller's
 * state holders, which SendCodeButton receives as plain values. A click launches a coroutine in
 * the caller's scope and sets the sending flag. It then requests a code for the trimmed email. On
 * success it sets the countdown to 60 and opens the code dialog. On failure it shows an error
 * toast.
 */
package com.quararex.box.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.quararex.box.data.UserRepository
import com.quararex.box.ui.components.toastError
import com.quararex.box.ui.components.toastInfo
import com.quararex.box.ui.components.toastSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ForgotPasswordSendCodeButton(
    scope: CoroutineScope,
    email: MutableState<String>,
    sendingCode: MutableState<Boolean>,
    countdown: MutableIntState,
    showCodeDialog: MutableState<Boolean>
) {
    SendCodeButton(
        email = email.value,
        sendingCode = sendingCode.value,
        countdown = countdown.intValue,
        onSendCode = {
            scope.launch {
                sendingCode.value = true
                // Trimmed so surrounding spaces aren't sent; the field keeps its raw text.
                val safeEmail = email.value.trim()
                UserRepository.requestResetCode(safeEmail)
                    .onSuccess { debugCode ->
                        sendingCode.value = false
                        toastSuccess("验证码已发送，请查收邮箱")
                        // A returned code is also shown in a toast; null or empty means none came
                        // back.
                        if (!debugCode.isNullOrEmpty()) {
                            toastInfo("调试模式验证码：$debugCode")
                        }
                        countdown.intValue = 60
                        showCodeDialog.value = true
                    }
                    .onFailure {
                        // Cleared on both paths so the button leaves its sending state either way.
                        sendingCode.value = false
                        toastError(it.message ?: "获取验证码失败")
                    }
            }
        }
    )
}
