/*
 * Checks the profile tab of MainActivity from start to finish: the login hand-off, account
 * details, nickname and avatar changes, the reward ad, password change and the settings screen.
 * Each test logs out and opens the tab, so it starts at the login prompt. Tests that need an
 * account create one with AccountTest.registerAndLogin and wait until the profile shows it.
 * Assertions check both the UI text and the repositories and managers behind it, such as
 * UserRepository, UserManager and the settings holders.
 */
package com.quararex.box

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import com.quararex.box.api.SettingsManager
import com.quararex.box.api.UserManager
import com.quararex.box.data.SettingsRepository
import com.quararex.box.data.UserRepository
import com.quararex.box.ui.theme.ocean_dark_primary
import com.quararex.box.ui.theme.quararexColorScheme
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Account, reward ad, settings and the host API through the profile tab of MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ProfileUiTest : ServerTest() {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun openProfile() {
        // Logging out first makes every test start signed out, whatever an earlier test left in
        // UserRepository.
        UserRepository.logout()
        compose.dismissStartDialogs()
        compose.clickText("我的")
        compose.waitForText("点击登录")
    }

    private fun logInAndShowProfile(): String {
        val email = AccountTest.registerAndLogin()
        // The profile shows the part of the email before the at sign, so waiting for that prefix
        // confirms the signed-in profile is on screen.
        compose.waitForText(email.substringBefore('@'))
        return email
    }

    @Test
    fun loginPromptOpensLoginActivityAndGivesPluginsTheToken() {
        compose.clickText("点击登录")
        // The prompt starts LoginActivity with the slide-in-from-bottom enter animation.
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        assertEquals(R.anim.slide_in_bottom, shadowOf(compose.activity).pendingTransitionEnterAnimationResourceId)
        // Plugins see an empty token while signed out; after login, UserManager carries the same
        // token that UserRepository holds.
        assertEquals("", UserManager.userToken)
        logInAndShowProfile()
        assertEquals(UserRepository.getToken(), UserManager.userToken)
    }

    @Test
    fun showsAccountAndChangesNicknameAndAvatar() {
        val email = logInAndShowProfile()
        // A new account starts with 0 coins and shows its email.
        compose.waitForText("0 枚")
        compose.waitForText(email)

        compose.clickText("点击修改昵称")
        // The nickname dialog holds the only editable field, which hasSetTextAction finds;
        // clearing it first makes the input replace the old name.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("小红")
        compose.clickButton("确定")
        compose.waitForText("昵称已更新")
        compose.onNode(hasText("小红")).assertExists()

        compose.onNodeWithContentDescription("头像").performClick()
        val shadow = shadowOf(compose.activity)
        // The avatar tap asks for content with ACTION_GET_CONTENT; once a file URI comes back as
        // the result, the stored avatar starts with the server's avatar URL prefix.
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val image = File(compose.activity.cacheDir, "me.png").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        compose.waitForText("头像已更新")
        assertEquals(true, UserRepository.avatar.startsWith("https://box-api.example/avatars/"))
    }

    @Test
    fun watchingAnAdCreditsCoinsAndCountsToday() {
        logInAndShowProfile()
        compose.clickText("观看广告")
        // The ad closes a moment after it ends: move the main looper's clock on in small steps,
        // so the reward's report (a real request) comes back first.
        compose.waitUntil(10_000) {
            // The short sleep lets the reward request answer between 100 ms clock steps, and the
            // wait ends when the success text appears or fails after 10 seconds.
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            compose.onAllNodes(hasText("观看广告成功，奖励执念币+2，奖励到账可能会存在延迟。")).fetchSemanticsNodes().isNotEmpty()
        }
        // The reward is 2 coins, so the fresh account goes from 0 to 2 coins and today's count
        // goes to 1.
        compose.waitForText("今天已观看广告 1 次，观看广告可以获得执念币哦~")
        compose.waitForText("2 枚")
    }

    @Test
    fun changingThePasswordLogsOut() {
        logInAndShowProfile()
        compose.clickText("修改密码")
        // The code field keeps at least 120 dp of width.
        compose.onNode(hasSetTextAction() and hasText("请输入验证码")).assertWidthIsAtLeast(120.dp)
        compose.clickButton("获取验证码")
        // Requesting a code starts a countdown from 60 seconds.
        compose.waitForText("60s")
        compose.onNode(hasSetTextAction() and hasText("请输入新密码（至少6位）")).performTextInput("changed1")
        compose.onNode(hasSetTextAction() and hasText("请再次输入新密码")).performTextInput("changed1")
        // A successful change ends the session: the login prompt returns, the success text shows
        // and no token is stored.
        compose.clickButton("确认修改")
        compose.waitForText("点击登录")
        compose.onNode(hasText("密码修改成功，请重新登录")).assertExists()
        assertEquals(null, UserRepository.getToken())
    }

    @Test
    fun settingsChangeDarkModeAndColourScheme() {
        compose.clickText("设置")
        // Choosing dark and the ocean blue scheme stores options 2 and 3.
        compose.clickText("深色")
        compose.clickText("海洋蓝")
        assertEquals(2, SettingsManager.darkModeOption.value)
        assertEquals(3, SettingsRepository.colorSchemeOption.value)
        // With option 3 and dark on, quararexColorScheme gives ocean_dark_primary as the primary
        // colour.
        assertEquals(ocean_dark_primary, quararexColorScheme(SettingsRepository.colorSchemeOption.value, true).primary)
        // Re-reading settings from storage must still give dark mode 2, so the choice was saved
        // and not only held in memory.
        SettingsRepository.init(compose.activity) // as at the next start
        assertEquals(2, SettingsRepository.darkModeOption.value)
        // Back leaves settings for the profile tab.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForText("点击登录")
    }
}
