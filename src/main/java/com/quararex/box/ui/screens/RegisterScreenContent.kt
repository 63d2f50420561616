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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Column content for the registration form. It holds the screen's state holders and reads them
 * only during composition or when a callback runs, so each run sees the current values.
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
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        columnScope: ColumnScope,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C492@16564L14,496@16730L1023,490@16494L1269,521@17772L41,524@17895L17,522@17822L260,530@18091L41,533@18221L24,539@18473L285,531@18141L627,547@18777L41,552@19031L151,548@18827L355,557@19191L41,558@19241L387:AuthScreens.kt#o87wfc")
        // MARK: --- 输入框和按钮 ---
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1494427296,
                changed,
                -1,
                "com.quararex.box.ui.screens.RegisterScreen.<anonymous> (AuthScreens.kt:490)"
            )
        }
        // 邮箱输入（含验证码按钮）
        val emailValue = email.value
        val emailIcon = Icons.Rounded.Email
        val emailKeyboardType = KeyboardType.Email
        composer.startReplaceGroup(-87055454)
        sourceInformation(composer, "CC(remember):AuthScreens.kt#9igjgp")
        // This setter captures only the state holder, so it is remembered with no keys and built
        // once. Typing writes straight into the state.
        var onEmailChange = composer.rememberedValue()
        if (onEmailChange == Composer.Empty) {
            val setEmail: (String) -> Unit = { it: String -> email.value = it }
            composer.updateRememberedValue(setEmail)
            onEmailChange = setEmail
        }
        composer.endReplaceGroup()
        AuthTextField(
            emailValue,
            onEmailChange as (String) -> Unit,
            "邮箱",
            emailIcon,
            false,
            rememberComposableLambda(
                288513611,
                true,
                { trailingComposer: Composer, trailingChanged: Int ->
                    sourceInformation(trailingComposer, "C501@16918L803,497@16748L991:AuthScreens.kt#o87wfc")
                    // Same skip rule as the outer body, applied only to the trailing send-code
                    // slot.
                    if ((trailingChanged and 3) == 2 && trailingComposer.skipping) {
                        trailingComposer.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                288513611,
                                trailingChanged,
                                -1,
                                "com.quararex.box.ui.screens.RegisterScreen.<anonymous>.<anonymous> (AuthScreens.kt:497)"
                            )
                        }
                        // These states are read inside this lambda, so a countdown tick or a
                        // change in sending state recomposes only the send-code button, not the
                        // whole column.
                        val currentEmail = email.value
                        val isSendingCode = sendingCode.value
                        val countdownValue = countdown.intValue
                        trailingComposer.startReplaceGroup(990516982)
                        sourceInformation(trailingComposer, "CC(remember):AuthScreens.kt#9igjgp")
                        // The send action is rebuilt whenever a new scope instance arrives, so a
                        // launch never targets a scope that is no longer in use.
                        val scopeChanged = trailingComposer.changedInstance(scope)
                        var onSendCode = trailingComposer.rememberedValue()
                        if (scopeChanged || onSendCode == Composer.Empty) {
                            val sendCode: () -> Unit = {
                                scope.launch {
                                    // The state holders are passed instead of their values. This
                                    // lets doSendCode update the sending flag, countdown and
                                    // dialog while the coroutine runs.
                                    doSendCode(sendingCode, email, countdown, showCodeDialog)
                                }
                            }
                            trailingComposer.updateRememberedValue(sendCode)
                            onSendCode = sendCode
                        }
                        // Every startReplaceGroup needs a matching endReplaceGroup before the next
                        // sibling call, or the slot table gets out of step.
                        trailingComposer.endReplaceGroup()
                        SendCodeButton(
                            currentEmail,
                            isSendingCode,
                            countdownValue,
                            onSendCode as () -> Unit,
                            trailingComposer,
                            0
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                },
                composer,
                54
            ),
            emailKeyboardType,
            ImeAction.None,
            null,
            null,
            composer,
            1769904,
            912
        )
        Spacer(Modifier.height(16.dp), composer, 6)
        // 密码
        val passwordValue = password.value
        composer.startReplaceGroup(-87012859)
        sourceInformation(composer, "CC(remember):AuthScreens.kt#9igjgp")
        var onPasswordChange = composer.rememberedValue()
        if (onPasswordChange == Composer.Empty) {
            val setPassword: (String) -> Unit = { it: String -> password.value = it }
            composer.updateRememberedValue(setPassword)
            onPasswordChange = setPassword
        }
        composer.endReplaceGroup()
        AuthTextField(
            passwordValue,
            onPasswordChange as (String) -> Unit,
            "密码（不少于6位）",
            Icons.Rounded.Lock,
            true,
            null,
            KeyboardType.Password,
            ImeAction.None,
            null,
            null,
            composer,
            1597872,
            928
        )
        Spacer(Modifier.height(16.dp), composer, 6)
        // 确认密码
        val confirmPasswordValue = confirmPassword.value
        composer.startReplaceGroup(-87002420)
        sourceInformation(composer, "CC(remember):AuthScreens.kt#9igjgp")
        var onConfirmPasswordChange = composer.rememberedValue()
        if (onConfirmPasswordChange == Composer.Empty) {
            val setConfirmPassword: (String) -> Unit = { it: String -> confirmPassword.value = it }
            composer.updateRememberedValue(setConfirmPassword)
            onConfirmPasswordChange = setConfirmPassword
        }
        composer.endReplaceGroup()
        val confirmPasswordIcon = Icons.Rounded.LockReset
        val confirmPasswordKeyboardType = KeyboardType.Password
        val onAction = ImeAction.Done
        composer.startReplaceGroup(-86994095)
        sourceInformation(composer, "CC(remember):AuthScreens.kt#9igjgp")
        // Keyed on the scope instance and onBackToLogin, the two values the action uses that are
        // not state holders.
        val imeActionChanged =
            (composer.changedInstance(scope)) or (composer.changed(onBackToLogin))
        var onImeDone = composer.rememberedValue()
        if (imeActionChanged || onImeDone == Composer.Empty) {
            val submitFromKeyboard: () -> Unit = {
                if (email.value.isNotBlank() && code.value.isNotBlank() && password.value.isNotBlank()
                ) {
                    scope.launch {
                        // Field values are read when the coroutine starts, not when the lambda was
                        // remembered, so later edits are picked up.
                        doRegister(
                            email.value,
                            code.value,
                            password.value,
                            confirmPassword.value,
                            onBackToLogin,
                            object :
                                Function1<Boolean, Unit> {
                                // doRegister reports progress through this callback. It drives the
                                // button's loading flag.
                                override fun invoke(`value`: Boolean) {
                                    loading.value = `value`
                                }
                            })
                    }
                }
            }
            composer.updateRememberedValue(submitFromKeyboard)
            onImeDone = submitFromKeyboard
        }
        composer.endReplaceGroup()
        AuthTextField(
            confirmPasswordValue,
            onConfirmPasswordChange as (String) -> Unit,
            "确认密码",
            confirmPasswordIcon,
            true,
            null,
            confirmPasswordKeyboardType,
            onAction,
            onImeDone as () -> Unit,
            null,
            composer,
            14180784,
            544
        )
        Spacer(Modifier.height(24.dp), composer, 6)
        // 注册按钮
        AuthPrimaryButton(
            "注册",
            loading.value,
            email.value.isNotBlank() && code.value.isNotBlank() && password.value.isNotBlank() &&
                confirmPassword.value.isNotBlank(),
            run {
                composer.startReplaceGroup(-86976373)
                sourceInformation(composer, "CC(remember):AuthScreens.kt#9igjgp")
                // Uses the same keys as the keyboard action. The button's action is rebuilt only
                // when the scope or the back-to-login callback changes.
                val registerChanged =
                    (composer.changedInstance(scope)) or (composer.changed(onBackToLogin))
                var onRegister = composer.rememberedValue()
                if (registerChanged || onRegister == Composer.Empty) {
                    val register: () -> Unit = {
                        scope.launch {
                            doRegister(
                                email.value,
                                code.value,
                                password.value,
                                confirmPassword.value,
                                onBackToLogin,
                                object :
                                    Function1<Boolean, Unit> {
                                    override fun invoke(`value`: Boolean) {
                                        loading.value = `value`
                                    }
                                })
                        }
                    }
                    composer.updateRememberedValue(register)
                    onRegister = register
                }
                composer.endReplaceGroup()
                // The run block yields the remembered lambda itself. Because the same instance is
                // passed on each recomposition, the button sees an unchanged argument.
                onRegister as () -> Unit
            },
            composer,
            6
        )
        Spacer(Modifier.height(12.dp), composer, 6)
        // 返回登录
        OutlinedButton(
            onBackToLogin,
            Modifier.fillMaxWidth().height(48.dp),
            false,
            RoundedCornerShape(12.dp),
            null,
            null,
            null,
            null,
            null,
            `ComposableSingletons$AuthScreensKt`.INSTANCE.`getLambda_7$app_release`(),
            composer,
            805306416,
            500
        )
        // Closes the trace section opened at the top. Both calls are guarded by the same check so
        // they stay paired.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

}
