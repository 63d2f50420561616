/*
 * Drives UserRepository and the two reward-ad managers against the server that TestServer
 * controls, checking both results and the exact error messages the repository passes through. Each
 * test creates its own random account through registerAndLogin, so tests never share credentials.
 * UserRepository is a singleton, though, so its logged-in state carries from one call to the next.
 * The ad tests record their callbacks in a list and assert the order.
 */
package com.quararex.box

import android.app.Activity
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.hzhj.openads.HJAdsSdkReward
import com.quararex.box.data.RewardAdManager
import com.quararex.box.data.UserRepository
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** At the data layer: accounts through UserRepository, and the reward ad report. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : ServerTest() {
    /**
     * Placed in the companion so AuthUiTest can call it without an AccountTest instance.
     */
    companion object {
        /** Registers and logs in a new user through the app's repository. */
        fun registerAndLogin(password: String = "secret1"): String = runBlocking {
            val email = "u${UUID.randomUUID().toString().take(8)}@example.com"
            // The register code comes back inside the Result, so no mail is read. getOrThrow and
            // !! make any failure fail the calling test.
            val code = UserRepository.requestRegisterCode(email).getOrThrow()!!
            UserRepository.register(email, password, password, code).getOrThrow()
            // Leaves the repository logged in, so callers start from an active session.
            UserRepository.login(email, password).getOrThrow()
            email
        }
    }

    private val app = ApplicationProvider.getApplicationContext<MyApp>()

    @Test
    fun registerLoginRestoreChangePasswordAndLogout() = runBlocking {
        val email = registerAndLogin()
        assertTrue(UserRepository.isLoggedIn.value)
        UserRepository.init(app) // as at the next start: the saved session comes back
        assertTrue(UserRepository.getToken()!!.isNotEmpty())
        assertEquals(email, UserRepository.email)
        // A fresh account starts with zero coins.
        assertEquals(0, UserRepository.fetchUserInfo().getOrThrow().coins)

        val code = UserRepository.sendChangePasswordCode().getOrThrow()!!
        // Picks a code that surely differs from the real one: 000000, unless that happens to be
        // the real code, in which case 111111.
        assertEquals("验证码错误或已过期", UserRepository.changePassword("000000".takeIf { it != code } ?: "111111", "newpass1").exceptionOrNull()?.message)
        assertTrue(UserRepository.changePassword(code, "newpass1").isSuccess)
        // A successful change ends the session: the token is cleared, and afterwards the old
        // password is refused.
        assertFalse(UserRepository.isLoggedIn.value)
        assertNull(UserRepository.getToken())
        assertEquals("邮箱或密码错误", UserRepository.login(email, "secret1").exceptionOrNull()?.message)
        assertTrue(UserRepository.login(email, "newpass1").isSuccess)

        UserRepository.logout()
        assertFalse(UserRepository.isLoggedIn.value)
        // With no session, fetchUserInfo fails with the not-logged-in message rather than
        // returning empty info.
        assertEquals("未登录", UserRepository.fetchUserInfo().exceptionOrNull()?.message)
    }

    @Test
    fun wrongCodeAndTakenEmailAreRefusedAndForgottenPasswordIsReset() = runBlocking {
        val email = registerAndLogin()
        UserRepository.logout()
        // Asking for a register code for a taken email fails with the already-registered message.
        assertEquals("该邮箱已注册", UserRepository.requestRegisterCode(email).exceptionOrNull()?.message)
        val other = "x${UUID.randomUUID().toString().take(8)}@example.com"
        UserRepository.requestRegisterCode(other).getOrThrow()
        // other did receive a real code, but the literal "bad" is sent instead, so registration
        // fails with the wrong-or-expired message.
        assertEquals("验证码错误或已过期", UserRepository.register(other, "secret1", "secret1", "bad").exceptionOrNull()?.message)

        // The reset code is also returned directly, and the reset works while logged out.
        val code = UserRepository.requestResetCode(email).getOrThrow()!!
        assertTrue(UserRepository.resetPassword(email, code, "another1").isSuccess)
        assertTrue(UserRepository.login(email, "another1").isSuccess)
    }

    @Test
    fun nicknameAndAvatarAreSaved() = runBlocking {
        registerAndLogin()
        assertTrue(UserRepository.updateNickname("小明").isSuccess)
        assertEquals("小明", UserRepository.nickname)
        // Four arbitrary bytes are enough, because the test checks only the returned URL and that
        // user info reports the same avatar.
        val image = File(app.cacheDir, "me.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val url = UserRepository.uploadAvatar(Uri.fromFile(image)).getOrThrow()
        assertTrue(url.startsWith("https://box-api.example/avatars/"))
        assertEquals(url, UserRepository.fetchUserInfo().getOrThrow().avatar)
    }

    /**
     * Shows one reward ad on a fresh Robolectric activity. It waits for two events, the load and
     * the watch result, then advances the main looper by the SDK's close delay so that the closed
     * callback runs before it returns.
     */
    private fun watchAd(events: MutableList<String>) {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        RewardAdManager.requestAndShowAd(
            activity,
            onVideoAdLoadSuccess = { events += "loaded" },
            onVideoAdLoadError = { events += "loadError" },
            onVideoAdClosed = { events += "closed" },
            onVideoAdWatchSuccess = { events += "watched" },
            onVideoAdWatchError = { events += "watchError:$it" }
        )
        waitUntil { events.size >= 2 }
        ShadowLooper.idleMainLooper(HJAdsSdkReward.CLOSE_DELAY_MS, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    @Test
    fun rewardAdIsReportedAndCredited() = runBlocking {
        registerAndLogin()
        val events = mutableListOf<String>()
        watchAd(events)
        assertEquals(listOf("loaded", "watched", "closed"), events)
        val info = UserRepository.fetchUserInfo().getOrThrow()
        // One watch credits 2 coins and counts 1 ad for today, and coinsFlow updates as well as
        // the fetched info.
        assertEquals(2, info.coins)
        assertEquals(1, info.todayAdCount)
        assertEquals(2, UserRepository.coinsFlow.value)

        events.clear()
        // With the server down the ad still loads and closes, but the report fails and reaches
        // onVideoAdWatchError with the network message.
        TestServer.whileDown { watchAd(events) }
        assertEquals(listOf("loaded", "watchError:网络异常，上报广告数据失败", "closed"), events)

        UserRepository.logout()
        events.clear()
        // Logged out, the sequence is still loaded, watched, closed, with no watch error.
        watchAd(events)
        assertEquals(listOf("loaded", "watched", "closed"), events)
    }

    @Test
    fun hostApiRewardAdCallsEachCallbackByItsName() {
        UserRepository.logout()
        val events = mutableListOf<String>()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        com.quararex.box.api.RewardAdManager.requestAndShowAd(
            activity,
            onVideoAdLoadSuccess = { events += "loaded" },
            onVideoAdClosed = { events += "closed" },
            onVideoAdLoadError = { events += "loadError" },
            onVideoAdWatchSuccess = { events += "watched" },
            onVideoAdWatchError = { events += "watchError" }
        )
        // No waitUntil here: idling the looper past the close delay is enough for all three
        // callbacks to run.
        ShadowLooper.idleMainLooper(HJAdsSdkReward.CLOSE_DELAY_MS, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(listOf("loaded", "watched", "closed"), events)
    }
}
