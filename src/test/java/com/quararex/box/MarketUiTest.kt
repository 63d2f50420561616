/*
 * Drives the market screens of MainActivity with the Compose test rule under Robolectric, with
 * ServerTest as the base class. Each test starts from an empty installed-plugin registry and a
 * discover grid that already shows the example plugin. It then clicks, scrolls, swipes and types
 * through the UI, and checks both the visible text and the registry or started intents behind it.
 * Install and uninstall are checked twice, as card text and through isPluginInstalled, so a test
 * fails when the UI and the PluginManager registry disagree. Activity launches are read from the
 * application shadow's queue of started intents, which is consumed in order.
 */
package com.quararex.box

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.onFirst
import androidx.test.core.app.ApplicationProvider
import com.garvidex.plugin.framework.PluginManager
import com.garvidex.plugin.framework.activity.ProxyActivity
import androidx.lifecycle.ViewModelProvider
import com.quararex.box.data.DiscoverViewModel
import com.quararex.box.data.PluginItem
import com.quararex.box.data.downloadAndInstallPlugin
import com.quararex.box.data.fetchOnlinePlugins
import com.quararex.box.data.isPluginInstalled
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Discover, online search, install, open, uninstall, the installed list and website plugins
 * through MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MarketUiTest : ServerTest() {
    /**
     * The rule launches MainActivity before each test, and the Before method then runs against
     * that live activity.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<MyApp>()
    /**
     * Package of the example plugin; it must match the packageName in the server list and the
     * extra that ProxyActivity receives, or example() and assertProxyActivityStarted fail.
     */
    private val pkg = "com.garvidex.plugin.example"

    @Before
    fun openMainScreen() {
        // PluginManager's registry is reached statically and outlives a single test, so without
        // clearing it a plugin installed earlier would already show as installed.
        PluginManager.installedPlugins.clear()
        compose.dismissStartDialogs()
        // Waiting for the example plugin's name means no test begins before the discover list has
        // loaded.
        compose.waitForText("示例插件")
    }

    /**
     * Fetches the online list synchronously with runBlocking and picks the example by package;
     * first throws NoSuchElementException if the list lacks it.
     */
    private fun example(): PluginItem = runBlocking { fetchOnlinePlugins().list.first { it.packageName == pkg } }

    private fun assertProxyActivityStarted() {
        // Takes started intents off the shadow queue until one targets ProxyActivity, skipping
        // earlier ones; generateSequence ends at the first null, so if none was started, first
        // throws NoSuchElementException.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == ProxyActivity::class.java.name }
        assertEquals(pkg, intent.getStringExtra("pluginPackageName"))
    }

    @Test
    fun browsesLoadsMoreAndSwitchesCategory() {
        // The chip counts 15 plugins, and index 14 is the last of them (0-based), so the last name
        // appears only once the grid holds the whole list.
        compose.onNodeWithText("全部 15").assertExists()
        compose.onNode(verticalGrid).performScrollToIndex(14)
        compose.waitForText("笑话大全")
        // Back-to-top must bring the header chip, with its count, into view again.
        compose.onNodeWithContentDescription("回到顶部").performClick()
        compose.waitForText("全部 15")
        // Switching to the category that counts 8 must drop the example plugin and show one of
        // that category's items.
        compose.clickText("娱乐 8")
        compose.waitUntilGone("示例插件")
        compose.onNodeWithText("音乐盒").assertExists()
    }

    @Test
    fun installsOpensAndUninstallsFromTheCard() {
        // The first install button belongs to the example's card; afterwards both the card text
        // and the registry must report it installed.
        compose.onAllNodes(hasText("安装")).onFirst().performClick()
        compose.waitForText("已安装 v1.0.0")
        assertTrue(isPluginInstalled(pkg))
        // The card's open starts the installed plugin in ProxyActivity.
        standInForArt(PluginManager.getPluginInfo(pkg)!!)
        compose.onAllNodes(hasText("打开")).onFirst().performClick()
        assertProxyActivityStarted()

        // The first overflow menu belongs to the same card; uninstalling there must show the
        // toast, clear the registry and remove the installed label.
        compose.onAllNodesWithContentDescription("更多").onFirst().performClick()
        compose.clickText("卸载")
        compose.waitForText("已卸载 示例插件")
        assertFalse(isPluginInstalled(pkg))
        compose.onNodeWithText("已安装 v1.0.0").assertDoesNotExist()
    }

    @Test
    fun pullToRefreshShowsWhatChangedOnDisk() {
        // Installing outside the UI leaves the card stale, as the next assertion shows; only the
        // pull-to-refresh re-reads the installed state.
        runBlocking { downloadAndInstallPlugin(app, example()) {} }
        compose.onNodeWithText("已安装 v1.0.0").assertDoesNotExist()
        // The swipe starts 20 px below the grid's top edge, so it lands on the grid, and runs to
        // its bottom over one second.
        compose.onNode(verticalGrid).performTouchInput { swipeDown(startY = top + 20f, endY = bottom, durationMillis = 1000) }
        compose.waitForText("已安装 v1.0.0")
    }

    @Test
    fun onlineSearchWithAndWithoutKeyword() {
        // With no keyword, online search lists an unrelated plugin; a keyword narrows the list,
        // and searching again with a cleared field restores it.
        compose.onNodeWithContentDescription("在线搜索").performClick()
        compose.waitForText("便签")
        compose.onNodeWithTag("searchField").performTextInput("计算")
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.waitForText("计算器")
        compose.onNodeWithText("便签").assertDoesNotExist()
        compose.onNodeWithTag("searchField").performTextClearance()
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.waitForText("便签")
    }

    @Test
    fun installedListOpensFiltersAndUninstalls() {
        compose.onAllNodes(hasText("安装")).onFirst().performClick()
        compose.waitForText("已安装 v1.0.0")
        // Opens the installed tab; its filter matches names, so a term no plugin has shows the
        // empty text, and clearing it brings the example back.
        compose.clickText("已安装")
        compose.waitForText("示例插件")
        compose.onNode(hasText("按名称筛选")).performTextInput("没有这个")
        compose.waitForText("暂无已安装的插件")
        compose.onNode(hasText("没有这个")).performTextClearance()
        compose.waitForText("示例插件")

        standInForArt(PluginManager.getPluginInfo(pkg)!!)
        // Tapping the row starts the plugin, the same ProxyActivity launch as the card's open.
        compose.onNodeWithText("示例插件").performClick()
        assertProxyActivityStarted()

        // onNodeWithContentDescription fails unless exactly one node matches, which holds here
        // because the list has a single plugin.
        compose.onNodeWithContentDescription("更多").performClick()
        compose.clickText("卸载")
        compose.waitForText("暂无已安装的插件")
        assertFalse(isPluginInstalled(pkg))
        // Discover and its online search show the card as not installed again.
        compose.clickText("发现")
        compose.waitUntilGone("已安装 v1.0.0")
        compose.onNodeWithContentDescription("在线搜索").performClick()
        compose.waitForText("便签")
        compose.onNodeWithText("已安装 v1.0.0").assertDoesNotExist()
    }

    @Test
    fun hubErrorShowsRetryAndBannerOpensItsLink() {
        // The first banner starts an activity whose extra_url carries the banner's link.
        compose.onNodeWithContentDescription("广告 1").performClick()
        assertEquals("https://plugins.example/site/games", shadowOf(app).nextStartedActivity.getStringExtra("extra_url"))

        // With the cache preferences cleared, the reload depends on the server alone, so it fails
        // while the server is down and shows retry instead of cached data.
        app.getSharedPreferences("plugin_cache", 0).edit().clear().commit()
        // The activity's ViewModelProvider returns the same DiscoverViewModel the screen uses, so
        // loadPlugins here drives the visible state.
        val viewModel = ViewModelProvider(compose.activity)[DiscoverViewModel::class.java]
        TestServer.whileDown {
            viewModel.loadPlugins()
            compose.waitForText("重试")
        }
        // Retry runs after whileDown returns, so the server answers again and the list comes back.
        compose.clickText("重试")
        compose.waitForText("示例插件")
    }

    @Test
    fun websitePluginOpensWebActivityAfterItsNotice() {
        // Scrolls to the last index so the website plugins near the end are composed and can be
        // clicked.
        compose.onNode(verticalGrid).performScrollToIndex(14)
        // A website plugin without a notice opens at once with its content URL; the next one shows
        // its notice first and starts the web activity only after confirming.
        compose.clickText("在线词典")
        assertEquals("https://plugins.example/api/website-plugin/1/content", shadowOf(app).nextStartedActivity.getStringExtra("extra_url"))

        compose.clickText("小游戏合集")
        compose.waitForText("游戏须知")
        compose.clickText("进入游戏")
        compose.waitUntilGone("游戏须知")
        assertEquals("https://plugins.example/api/website-plugin/2/content", shadowOf(app).nextStartedActivity.getStringExtra("extra_url"))
    }
}
