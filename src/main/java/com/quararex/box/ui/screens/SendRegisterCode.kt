/*
 * Requests a registration code for the trimmed email, with sendingCode true only while the request
 * runs. On success it shows a toast, also shows any non-empty debug code, sets countdown to 60 and
 * opens the code dialog. On failure it shows the error message, or a fallback when the message is
 * null.
 */
package com.quararex.box.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.quararex.box.data.UserRepository
import com.quararex.box.ui.components.toastError
import com.quararex.box.ui.components.toastInfo
import com.quararex.box.ui.components.toastSuccess

internal suspend fun sendRegisterCode(
    sendingCode: MutableState<Boolean>,
    email: MutableState<String>,
    countdown: MutableIntState,
    showCodeDialog: MutableState<Boolean>,
) {
    sendingCode.value = true
    val result = UserRepository.requestRegisterCode(email.value.trim())
    sendingCode.value = false
    result
        .onSuccess { debugCode ->
            toastSuccess("验证码已发送，请查收邮箱")
            if (!debugCode.isNullOrEmpty()) {
                toastInfo("调试模式验证码：$debugCode")
            }
            countdown.intValue = 60
            showCodeDialog.value = true
        }
        .onFailure { error -> toastError(error.message ?: "获取验证码失败") }
}
