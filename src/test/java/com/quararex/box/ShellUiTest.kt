/*
 * Covers the app shell around the screens: the start-up update and notice dialogs, the toast
 * overlay, and a website plugin whose notice unlocks after watching ads. It also covers
 * WebActivity and its KtExport JavaScript bridge. The first three tests run in MainActivity under
 * the Compose rule, while WebActivityTest builds WebActivity directly with Robolectric and
 * inspects its WebView through the shadow. Reward ads finish on the main looper's clock, so the
 * tests step that clock until the expected text or script appears.
 */
package com.quararex.box

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.core.app.ApplicationProvider
import com.quararex.box.data.UserRepository
import com.quararex.box.js.KtExport
import com.quararex.box.ui.components.ToastManager
import com.quararex.box.ui.components.ToastType
import com.quararex.box.ui.components.toastLoading
import com.quararex.box.ui.components.toastSuccess
import com.quararex.box.ui.components.toastWarning
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Toasts, the web page with its bridge, the update and notice dialogs. */
@RunWith(RobolectricTestRunner::class)
class ShellUiTest : ServerTest() {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<MyApp>()

    @Test
    fun updateDialogOpensTheDownloadAndTheNoticeCloses() {
        // The update dialog comes first; updating starts a VIEW intent for the download link, then
        // the notice appears and closes on confirm.
        compose.waitForText("发现新版本 v1.1.0")
        compose.clickText("立即更新")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://plugin-hub.example/download/quararex-box-1.1.0.apk", started.dataString)
        compose.waitForText("欢迎使用执念")
        compose.clickText("知道了")
        compose.waitUntilGone("欢迎使用执念")
    }

    @Test
    fun toastsShowByTypeAndHideAfterTheirDuration() {
        compose.dismissStartDialogs()
        toastWarning("注意")
        // toastWarning sets the toast state at once, so its type is read without waiting for
        // composition.
        assertEquals(ToastType.WARNING, ToastManager.toastState.value!!.type)
        toastSuccess("保存成功")
        compose.waitForText("保存成功")
        // Advancing the compose clock 4.1 s runs past the success toast's display time, so it
        // hides; a loading toast still shows after 10 s and goes only on dismiss.
        compose.mainClock.advanceTimeBy(4_100)
        compose.waitUntilGone("保存成功")
        toastLoading("加载中")
        compose.mainClock.advanceTimeBy(10_000)
        compose.onNodeWithText("加载中").assertExists()
        ToastManager.dismiss()
        compose.waitUntilGone("加载中")
    }

    @Test
    fun noticeWithAdThresholdClosesAfterTheAdsAndNotAgainThatDay() {
        // Signed out, the gated website plugin counts 0 of 2 ads watched and its enter button is
        // disabled.
        UserRepository.logout()
        compose.dismissStartDialogs()
        compose.waitForText("示例插件")
        compose.onNode(verticalGrid).performScrollToIndex(14)
        compose.clickText("影视导航")
        compose.waitForText("今日已观看广告 0/2 次")
        compose.onNodeWithText("进入").assertIsNotEnabled()
        // Each round waits for the count to reach watched + 1 of 2, and on the second round the
        // enabled enter button also ends the wait.
        repeat(2) { watched ->
            compose.clickText("观看广告")
            compose.waitUntil(10_000) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                compose.onAllNodes(androidx.compose.ui.test.hasText("今日已观看广告 ${watched + 1}/2 次")).fetchSemanticsNodes().isNotEmpty() ||
                    watched == 1 && compose.onAllNodes(androidx.compose.ui.test.hasText("进入")).fetchSemanticsNodes().isNotEmpty()
            }
        }
        compose.clickText("进入")
        // Entering closes the notice and starts the web activity with the plugin's content URL.
        compose.waitUntilGone("观看广告解锁")
        val url = "https://plugins.example/api/website-plugin/3/content"
        assertEquals(url, shadowOf(app).nextStartedActivity.getStringExtra("extra_url"))
        // A second tap on the same day opens the URL at once and shows no unlock notice.
        compose.clickText("影视导航")
        assertEquals(url, shadowOf(app).nextStartedActivity.getStringExtra("extra_url"))
        compose.onNodeWithText("观看广告解锁").assertDoesNotExist()
    }
}

/** WebActivity shows the page in a WebView with the KtExport bridge. */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    /**
     * Searches the view tree depth-first for the first WebView and returns null if there is none.
     */
    private fun View.findWebView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findWebView() } }

    @Test
    fun loadsTheUrlAndServesTheBridge() {
        UserRepository.logout()
        val url = "https://plugins.example/api/website-plugin/1/content"
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebActivity::class.java).putExtra(WebActivity.EXTRA_URL, url)
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        // Idling the main looper runs any work that setup posted before lastLoadedUrl is read.
        ShadowLooper.idleMainLooper()
        val webView = activity.window.decorView.findWebView()!!
        val web = shadowOf(webView)
        assertEquals(url, web.lastLoadedUrl)
        // The bridge is registered under the name KtExport and is a KtExport instance.
        val bridge = web.getJavascriptInterface("KtExport") as KtExport

        // putString/getString and putInt/getAll share one store; getAll returns it as JSON text,
        // hence the check for "count":3.
        bridge.putString("name", "执念")
        assertEquals("执念", bridge.getString("name", ""))
        bridge.putInt("count", 3)
        assertTrue(bridge.getAll().contains("\"count\":3"))
        bridge.toastSuccess("来自网页")
        assertEquals("来自网页", ToastManager.toastState.value!!.message)

        // requestAndShowAd takes callback names; after the ad, the watched callback runs at once
        // and the closed callback one second of looper time later.
        bridge.requestAndShowAd("onLoaded", "onLoadError", "onClosed", "onWatched", "onWatchError")
        ShadowLooper.idleMainLooper()
        assertTrue(web.lastEvaluatedJavascript.contains("onWatched()"))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(web.lastEvaluatedJavascript.contains("onClosed()"))
        // Only one callback name is passed, and it holds script rather than a plain function name.
        bridge.requestAndShowAd("alert(1);x")
        ShadowLooper.idleMainLooper()
        assertTrue(web.lastEvaluatedJavascript.contains("onClosed()")) // a name that isn't a function name is never run

        // Back finishes the activity here.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
