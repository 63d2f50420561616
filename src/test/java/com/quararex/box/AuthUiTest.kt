/*
 * Works LoginActivity's login, register and reset forms by finding text fields by label and
 * clicking buttons by their text. Every test starts logged out and uses a fresh random email. Each
 * verification code is read from the toast shown after sending, by taking the text after the
 * full-width colon. A successful login shows up as the activity finishing.
 */
package com.quararex.box

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.quararex.box.data.UserRepository
import com.quararex.box.ui.components.ToastManager
import java.util.UUID
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Accounts through LoginActivity: register with the emailed (debug) code, log in, reset a password. */
@RunWith(RobolectricTestRunner::class)
class AuthUiTest : ServerTest() {
    @get:Rule
    val compose = createAndroidComposeRule<LoginActivity>()

    /**
     * The email is random per test instance, so a rerun never hits the already-registered case.
     */
    private val email = "r${UUID.randomUUID().toString().take(8)}@example.com"

    @Before
    fun loggedOut() = UserRepository.logout()

    /**
     * Needs both a set-text action and the label, so a button carrying the same words is never
     * matched.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /** Sends a code, reads it from the debug toast and enters it (or a wrong one) in the code dialog. */
    private fun sendAndEnterCode(wrong: Boolean = false) {
        compose.clickButton("获取验证码")
        compose.waitForText("输入验证码")
        // Takes the text after the first full-width colon in the current toast; !! throws if no
        // toast is showing.
        val debugCode = ToastManager.toastState.value!!.message.substringAfter("：")
        // Prefixing 0 always yields a wrong code, for example 123456 becomes 0123456.
        field("邮箱验证码").performTextInput(if (wrong) "0$debugCode" else debugCode)
        compose.clickButton("确定")
    }

    /**
     * Replaces whatever is already in the password field, then waits up to 10 s for the activity
     * to finish, which is how a successful login appears here.
     */
    private fun logIn(password: String) {
        field("密码").performTextClearance()
        field("密码").performTextInput(password)
        compose.clickButton("登录")
        compose.waitUntil(10_000) { compose.activity.isFinishing }
    }

    @Test
    fun registersWithTheEmailedCodeThenLogsIn() {
        // From the login form, switches to registration before any field is filled.
        compose.clickButton("去注册")
        field("邮箱").performTextInput(email)
        sendAndEnterCode()
        field("密码（不少于6位）").performTextInput("secret1")
        field("确认密码").performTextInput("secret1")
        compose.clickButton("注册")
        compose.waitForText("注册成功，请登录")
        logIn("secret1")
    }

    @Test
    fun refusesAnEmptyFieldMismatchedPasswordsAndAWrongCode() {
        field("邮箱").performTextInput(email)
        // An IME action with the password still empty triggers the empty-field message without any
        // button click.
        field("密码").performImeAction()
        compose.waitForText("请输入邮箱和密码")

        compose.clickButton("去注册")
        sendAndEnterCode(wrong = true)
        // The send button stays off while the countdown runs down to 0.
        compose.onNodeWithText("60s").assertIsNotEnabled()
        // Advances the test clock past the 60-second countdown so the send button shows its label
        // again.
        compose.mainClock.advanceTimeBy(61_000)
        compose.waitForText("获取验证码")
        field("密码（不少于6位）").performTextInput("secret1")
        field("确认密码").performTextInput("secret2")
        compose.clickButton("注册")
        compose.waitForText("两次输入的密码不一致")
        field("确认密码").performTextClearance()
        field("确认密码").performTextInput("secret1")
        compose.clickButton("注册")
        compose.waitForText("验证码错误或已过期")
        assertFalse(UserRepository.isLoggedIn.value)
    }

    @Test
    fun resetsAForgottenPasswordThenLogsIn() {
        // Creates the account through the repository rather than the UI, then logs out so the
        // activity begins on the login form.
        val registered = AccountTest.registerAndLogin("oldpass1")
        UserRepository.logout()
        compose.clickButton("找回密码")
        field("注册邮箱").performTextInput(registered)
        sendAndEnterCode()
        field("新密码（不少于6位）").performTextInput("newpass1")
        field("确认新密码").performTextInput("newpass1")
        compose.clickButton("重置密码")
        compose.waitForText("密码已重置，请登录")
        compose.onNodeWithText(registered).assertExists() // the email carries over to the login form
        logIn("newpass1")
    }
}
