/*
 * Launches MainActivity through the compose rule, which starts MyApp the way Android would. It
 * first checks the start-up wiring: the plugin manager's host and folder, the version name, the ad
 * SDK's app id and both repositories. It then waits for the main screen to list the example
 * plugin.
 */
package com.quararex.box

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import com.garvidex.plugin.framework.PluginManager
import com.hzhj.openads.HJAdsSdk
import com.quararex.box.data.APP_VERSION_NAME
import com.quararex.box.data.SettingsRepository
import com.quararex.box.data.UserRepository
import com.quararex.box.data.getPluginsRootDir
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Start: MyApp starts as Android starts it, then MainActivity shows the main screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : ServerTest() {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsAppAndShowsMainScreen() {
        val app = ApplicationProvider.getApplicationContext<MyApp>()
        assertEquals(app.packageName, PluginManager.hostPackageName)
        // PluginManager works in the app's plugins folder.
        assertTrue(File(getPluginsRootDir(), "probe").mkdirs())
        // uninstall returning true shows that the probe folder was created where PluginManager
        // looks.
        assertTrue(PluginManager.uninstall("probe"))
        assertEquals("1.0.0", APP_VERSION_NAME)
        assertEquals("YOUR_ADS_APP_ID", HJAdsSdk.sharedAds().appId)
        // Both repositories were initialised (their preferences are read here).
        assertEquals(0, SettingsRepository.getPopupAdWatchCount("start"))
        // The logged-in flag must agree with whether a token was restored, whichever way that
        // turned out.
        assertEquals(UserRepository.getToken() != null, UserRepository.isLoggedIn.value)

        // Waits up to 10 seconds because the plugin list loads asynchronously; once it appears, an
        // 已安装 label must also be present.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("示例插件")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("已安装")).assertExists()
        // The README's start command runs this test: it prints what the first screen holds.
        val roots = compose.onAllNodes(isRoot())
        for (i in roots.fetchSemanticsNodes().indices) println(roots[i].printToString(maxDepth = 30))
    }
}
