/*
 * Drives a password change form: the user asks for an email verification code, enters it plus a
 * new password twice, then submits. The composable keeps every form field and busy flag in
 * remembered MutableState holders and hands them to the private helpers sendCode and submit. Those
 * helpers launch coroutines in the composable's scope and write results back into the same
 * holders, so the UI recomposes with new labels, spinners and prefilled text. A successful send
 * starts a 60-second countdown that blocks further sends, and a successful change calls onBack to
 * leave the screen.
 */
package com.quararex.box.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quararex.box.data.UserRepository
import com.quararex.box.ui.components.TvButtonVariant
import com.quararex.box.ui.components.TvIcons
import com.quararex.box.ui.components.TvSettingsButton
import com.quararex.box.ui.components.TvSettingsCard
import com.quararex.box.ui.components.TvSettingsLabel
import com.quararex.box.ui.components.TvSettingsSectionTitle
import com.quararex.box.ui.components.QuararexTextField
import com.quararex.box.ui.components.toastError
import com.quararex.box.ui.components.toastInfo
import com.quararex.box.ui.components.toastSuccess
import com.quararex.box.ui.theme.QuararexAmber400
import com.quararex.box.ui.theme.QuararexRadius
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ChangePasswordScreen(onBack: () -> Unit = {}) {
    val scope = rememberCoroutineScope()
    // Read from UserRepository during composition; when it is empty the card shows a loading
    // placeholder instead of an address.
    val email = UserRepository.email

    // Held with remember rather than rememberSaveable, so typed values and the countdown are kept
    // across recompositions but reset if the composition is recreated.
    val code = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    // Together with countdown this gates sendCode: a send is ignored while one is in flight or
    // while the countdown is still running.
    val sendingCode = remember { mutableStateOf(false) }
    // Seconds left before another code may be requested; 0 means a request is allowed.
    val countdown = remember { mutableStateOf(0) }
    val submitting = remember { mutableStateOf(false) }

    // 系统返回键拦截
    BackHandler(onBack = onBack)

    // The top bar's container is transparent, so the screen background shows behind the title and
    // back arrow.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "修改密码",
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 20.sp,
                            color = MaterialTheme.colorScheme.onBackground
                        )
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = onBack,
                        colors = IconButtonDefaults.iconButtonColors(
                            contentColor = MaterialTheme.colorScheme.onSurface
                        )
                    ) {
                        Icon(
                            imageVector = TvIcons.ArrowLeft,
                            contentDescription = "返回"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 32.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            TvSettingsSectionTitle(text = "邮箱安全验证")

            // 说明
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Icon(
                    imageVector = TvIcons.Shield,
                    contentDescription = null,
                    tint = QuararexAmber400,
                    modifier = Modifier.size(18.dp)
                )
                Text(
                    "修改密码需要通过邮箱验证码确认本人操作",
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                )
            }

            // 当前邮箱
            TvSettingsCard {
                Text(
                    email.ifEmpty { "加载中..." },
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                )
            }

            TvSettingsSectionTitle(text = "输入验证码与新密码")

            // 验证码输入行
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // weight(1f) lets the code field take whatever width the send button leaves in the
                // row.
                Column(modifier = Modifier.weight(1f)) {
                    TvSettingsLabel("邮箱验证码")
                    Spacer(modifier = Modifier.height(6.dp))
                    QuararexTextField(
                        value = code.value,
                        onValueChange = { code.value = it },
                        placeholder = "请输入验证码",
                        singleLine = true,
                        shape = RoundedCornerShape(QuararexRadius.Input)
                    )
                }
                // Label and variant both follow countdown, for example "42s" in outline style
                // while waiting. The button stays clickable, and sendCode itself ignores taps
                // during the countdown.
                TvSettingsButton(
                    text = if (countdown.value > 0) "${countdown.value}s" else "获取验证码",
                    onClick = { sendCode(scope, sendingCode, countdown, code) },
                    loading = sendingCode.value,
                    modifier = Modifier,
                    variant = if (countdown.value > 0) TvButtonVariant.Outline else TvButtonVariant.Filled
                )
            }

            // 新密码
            TvSettingsLabel("新密码")
            QuararexTextField(
                value = newPassword.value,
                onValueChange = { newPassword.value = it },
                placeholder = "请输入新密码（至少6位）",
                singleLine = true,
                shape = RoundedCornerShape(QuararexRadius.Input),
                isPassword = true
            )

            // 确认密码
            TvSettingsLabel("确认新密码")
            QuararexTextField(
                value = confirmPassword.value,
                onValueChange = { confirmPassword.value = it },
                placeholder = "请再次输入新密码",
                singleLine = true,
                shape = RoundedCornerShape(QuararexRadius.Input),
                isPassword = true
            )

            Spacer(modifier = Modifier.height(8.dp))

            // All input checks happen inside submit, so this button is never disabled by invalid
            // input.
            TvSettingsButton(
                text = "确认修改",
                onClick = { submit(scope, code, newPassword, confirmPassword, submitting, onBack) },
                loading = submitting.value,
                variant = TvButtonVariant.Filled
            )

            TvSettingsButton(
                text = "取消",
                onClick = onBack,
                variant = TvButtonVariant.Ghost
            )
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Sets the value to 60 and then subtracts one after each one-second delay, so after 3 seconds it
 * shows 57 and the loop stops at 0. The loop runs in the composable's scope and is cancelled when
 * the screen leaves composition.
 */
private fun startCountdown(scope: CoroutineScope, countdown: MutableState<Int>) {
    scope.launch {
        countdown.value = 60
        while (countdown.value > 0) {
            delay(1000L)
            countdown.value--
        }
    }
}

private fun sendCode(
    scope: CoroutineScope,
    sendingCode: MutableState<Boolean>,
    countdown: MutableState<Int>,
    code: MutableState<String>
) {
    // This early return prevents a second request while one is pending or the previous code's
    // countdown is active.
    if (sendingCode.value || countdown.value > 0) return
    scope.launch {
        // Set inside the coroutine, so the spinner covers the whole suspending repository call.
        sendingCode.value = true
        toastInfo("正在发送验证码...")
        // On success the result carries a nullable string. When that string is non-empty it is
        // placed straight into the code field; otherwise only a sent-to-email message is shown.
        // Either success path starts the countdown, and a failure shows the exception message or a
        // default text.
        UserRepository.sendChangePasswordCode().fold(
            onSuccess = { debugCode ->
                if (!debugCode.isNullOrEmpty()) {
                    code.value = debugCode
                    toastInfo("验证码：$debugCode（调试模式，请复制到输入框）")
                } else {
                    toastSuccess("验证码已发送至邮箱")
                }
                startCountdown(scope, countdown)
            },
            onFailure = { toastError(it.message ?: "验证码发送失败") }
        )
        // Runs after either fold branch, which clears the loading state on both success and
        // failure.
        sendingCode.value = false
    }
}

private fun submit(
    scope: CoroutineScope,
    code: MutableState<String>,
    newPassword: MutableState<String>,
    confirmPassword: MutableState<String>,
    submitting: MutableState<Boolean>,
    onBack: () -> Unit
) {
    // The trimmed code is used both for the empty check and for the request. The password fields
    // are not trimmed, so spaces count toward their length.
    val trimCode = code.value.trim()
    // The checks run in order and only the first failing one is reported, each with its own error
    // toast.
    if (trimCode.isEmpty()) { toastError("请先获取并填写邮箱验证码"); return }
    // A password such as "abc12" has length 5 and is rejected here before any network call.
    if (newPassword.value.length < 6) { toastError("新密码长度不能少于6位"); return }
    if (confirmPassword.value != newPassword.value) { toastError("两次输入的密码不一致"); return }

    // Reached only when all three checks pass.
    scope.launch {
        submitting.value = true
        // On success the user is told to log in again and onBack leaves the screen. On failure the
        // form stays filled in so the user can retry.
        UserRepository.changePassword(trimCode, newPassword.value).fold(
            onSuccess = { toastSuccess("密码修改成功，请重新登录"); onBack() },
            onFailure = { toastError(it.message ?: "密码修改失败") }
        )
        // Cleared after either outcome, so the confirm button stops showing its spinner.
        submitting.value = false
    }
}
