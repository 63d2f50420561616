/*
 * Renders the forgot-password form inside the caller's column: an email field with a send-code
 * trailing button, two password fields, a reset button and a link back to login. Every value lives
 * in the MutableState holders passed to the constructor, so the UI recomposes when they change and
 * the caller keeps them. A reset starts in the given scope, either from the keyboard's Done action
 * or from the button. No field in this content writes codeState.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockReset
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

internal class ForgotPasswordScreenContent(
    private val scope: CoroutineScope,
    private val onBackToLogin: () -> Unit,
    private val emailState: MutableState<String>,
    private val sendingCodeState: MutableState<Boolean>,
    private val countdownState: MutableIntState,
    private val showCodeDialogState: MutableState<Boolean>,
    private val passwordState: MutableState<String>,
    private val confirmPasswordState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
) {

	@Composable
	operator fun invoke(columnScope: ColumnScope) = with(columnScope) {
		// The send-code button receives the same email holder this field edits, along with the
		// sending, countdown and dialog holders, so both work on one email value.
		AuthTextField(
			value = emailState.value,
			onValueChange = remember { { value -> emailState.value = value } },
			label = "注册邮箱",
			icon = Icons.Rounded.Email,
			isPassword = false,
			keyboardType = KeyboardType.Email,
			trailingIcon = { ForgotPasswordSendCodeButton(
			    scope,
			    emailState,
			    sendingCodeState,
			    countdownState,
			    showCodeDialogState
			) }
		)
		Spacer(modifier = Modifier.height(16.dp))
		AuthTextField(
			value = passwordState.value,
			onValueChange = remember { { value -> passwordState.value = value } },
			label = "新密码（不少于6位）",
			icon = Icons.Rounded.Lock,
			isPassword = true,
			keyboardType = KeyboardType.Password
		)
		Spacer(modifier = Modifier.height(16.dp))
		AuthTextField(
			value = confirmPasswordState.value,
			onValueChange = remember { { value -> confirmPasswordState.value = value } },
			label = "确认新密码",
			icon = Icons.Rounded.LockReset,
			isPassword = true,
			keyboardType = KeyboardType.Password,
			imeAction = ImeAction.Done,
			onImeAction = remember(scope, onBackToLogin) {
				{
					// Done starts a reset only when email, code and new password are non-blank;
					// the confirmation is not checked here, so an empty confirmation still
					// launches the request.
					if (emailState.value.isNotBlank() &&
						codeState.value.isNotBlank() &&
						passwordState.value.isNotBlank()
					) {
						scope.launch {
							resetPasswordAction(
								emailState,
								codeState,
								passwordState,
								confirmPasswordState,
								onBackToLogin,
								loadingState
							)
						}
					}
				}
			}
		)
		Spacer(modifier = Modifier.height(24.dp))
		AuthPrimaryButton(
			text = "重置密码",
			loading = loadingState.value,
			enabled = emailState.value.isNotBlank() &&
				codeState.value.isNotBlank() &&
				passwordState.value.isNotBlank() &&
				confirmPasswordState.value.isNotBlank(),
			onClick = remember(scope, onBackToLogin) {
				{
					// Each click launches a new coroutine in scope; the button is enabled only
					// when all four values are non-blank, so on this path the confirmation must be
					// filled.
					scope.launch {
						resetPasswordClickAction(
							emailState,
							codeState,
							passwordState,
							confirmPasswordState,
							onBackToLogin,
							loadingState
						)
					}
				}
			}
		)
		AuthSwitchRow("想起密码了？", "返回登录", onBackToLogin)
	}
}
