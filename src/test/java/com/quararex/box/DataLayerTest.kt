/*
 * Runs the discover view model, plugin search, download and install helpers, the update check,
 * banners, popups and notice parsing against the server's fixed catalogue, so exact counts and
 * names can be asserted. The view-model tests poll with waitUntil, because loads run
 * asynchronously and publish into state flows. The suspend helpers run inside runBlocking.
 * TestServer.whileDown simulates an outage to reach the cache and error paths.
 */
package com.quararex.box

import androidx.test.core.app.ApplicationProvider
import com.quararex.box.data.AdBannerCache
import com.quararex.box.data.DiscoverTab
import com.quararex.box.data.DiscoverUiState
import com.quararex.box.data.DiscoverViewModel
import com.quararex.box.data.PluginType
import com.quararex.box.data.PopupCategory
import com.quararex.box.data.PopupType
import com.quararex.box.data.checkAppUpdate
import com.quararex.box.data.compareVersions
import com.quararex.box.data.downloadAndInstallPlugin
import com.quararex.box.data.fetchAdBanners
import com.quararex.box.data.fetchOnlinePlugins
import com.quararex.box.data.fetchPopup
import com.quararex.box.data.getInstalledVersion
import com.quararex.box.data.getPluginDir
import com.quararex.box.data.getPluginTempDir
import com.quararex.box.data.installPlugin
import com.quararex.box.data.isPluginInstalled
import com.quararex.box.data.parseNoticeInfoFromJson
import com.quararex.box.data.parsePopupType
import com.quararex.box.data.resolvePluginDownloadUrl
import com.quararex.box.data.scanInstalledPlugins
import com.quararex.box.data.uninstallPlugin
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Discover, search, install, the update check and the notice at the data layer, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest : ServerTest() {
    private val app = ApplicationProvider.getApplicationContext<MyApp>()

    /**
     * Names of the merged list in display order, for comparing against expected sequences.
     */
    private fun DiscoverViewModel.names() = allPlugins.value.map { it.name }

    @Test
    fun discoverMergesPagesSwitchesTabsAndRefreshes() {
        val vm = DiscoverViewModel()
        vm.initialize(app)
        // Waits for both flows, because the plugin page and the categories arrive on separate
        // loads.
        waitUntil { vm.uiState.value is DiscoverUiState.Success && vm.categories.value.isNotEmpty() }
        // Page 1: ten app plugins, then the three website plugins; the status 0 category is left out.
        val page1 = (vm.uiState.value as DiscoverUiState.Success).plugins
        assertEquals(List(10) { PluginType.APP } + List(3) { PluginType.WEBSITE }, page1.map { it.type })
        // The total is 15 while page 1 holds 13, which is why loadMore still has something to
        // fetch.
        assertEquals(15, vm.allPluginsTotal.value)
        // The category counts, 7 and 8, add up to the 15 total.
        assertEquals(listOf("工具" to 7, "娱乐" to 8), vm.categories.value.map { it.name to it.pluginCount })

        vm.loadMore()
        waitUntil { vm.allPlugins.value.size == 15 && !vm.isLoadingMore.value }
        // Page 2 brings the last two app plugins; the website side was done after page 1.
        assertEquals(listOf("数独", "笑话大全"), vm.names().takeLast(2))
        // A loadMore after all 15 are loaded leaves the list at 15, with nothing appended twice.
        vm.loadMore()
        waitUntil { !vm.isLoadingMore.value }
        assertEquals(15, vm.allPlugins.value.size)

        // Switching tabs reloads from the start and replaces the list, which drops to the 8
        // plugins of category 2.
        vm.setSelectedTab(DiscoverTab.Category(2, "娱乐"))
        waitUntil { vm.allPlugins.value.size == 8 && !vm.isRefreshing.value }
        assertEquals(listOf("音乐盒", "拼图", "贪吃蛇", "象棋", "数独", "笑话大全", "小游戏合集", "影视导航"), vm.names())

        vm.refresh()
        // refresh sets isRefreshing before the call returns, so the check right after it sees
        // true.
        assertTrue(vm.isRefreshing.value)
        waitUntil { !vm.isRefreshing.value }
        assertEquals(8, vm.allPlugins.value.size)
    }

    @Test
    fun hubFailureShowsTheCachedListOrTheError() {
        TestServer.whileDown {
            // Clears the saved plugin cache so this model has nothing to fall back on and must
            // reach Error.
            app.getSharedPreferences("plugin_cache", 0).edit().clear().commit()
            val first = DiscoverViewModel().apply { initialize(app) }
            waitUntil { first.uiState.value is DiscoverUiState.Error }
        }
        // A successful online load fills the cache again for the offline check below.
        val online = DiscoverViewModel().apply { initialize(app) }
        waitUntil { online.uiState.value is DiscoverUiState.Success }
        TestServer.whileDown {
            val offline = DiscoverViewModel().apply { initialize(app) }
            waitUntil { offline.uiState.value !is DiscoverUiState.Loading }
            // Offline, the model shows Success with the cached list instead of Error, and only the
            // 10 app plugins come back from the cache.
            val cached = (offline.uiState.value as DiscoverUiState.Success).plugins
            assertEquals(10, cached.size)
            assertTrue(cached.all { it.type == PluginType.APP })
        }
    }

    @Test
    fun onlineSearchPagesByKeywordAndTab() {
        val vm = DiscoverViewModel()
        // Keyword search works without calling initialize first.
        vm.search("计算")
        waitUntil { !vm.isSearchLoading.value }
        assertEquals(listOf("计算器"), vm.searchResults.value.map { it.name })

        vm.setSearchQuery("")
        vm.search("")
        // An empty keyword matches everything: page 1 gives 13 results and searchLoadMore brings
        // the count to 15.
        waitUntil { !vm.isSearchLoading.value && vm.searchResults.value.size == 13 }
        vm.searchLoadMore()
        waitUntil { !vm.isSearchLoadingMore.value && vm.searchResults.value.size == 15 }

        // Changing the search tab reruns the search within category 1, which gives 7 results.
        vm.setSearchSelectedTab(DiscoverTab.Category(1, "工具"))
        waitUntil { !vm.isSearchLoading.value && vm.searchResults.value.size == 7 }
        assertEquals("在线词典", vm.searchResults.value.last().name)
    }

    @Test
    fun bannersUpdateAndPopupComeFromTheHub() = runBlocking {
        val banners = fetchAdBanners()
        assertEquals(2, banners.size)
        // After saveCache, AdBannerCache.banners holds the same list.
        AdBannerCache.saveCache(app, banners)
        assertEquals(banners, AdBannerCache.banners)

        assertEquals("1.1.0", checkAppUpdate()?.versionName)
        // Compares part by part as numbers, so 10 beats 9; a plain string compare would put 1.0.10
        // first.
        assertTrue(compareVersions("1.0.10", "1.0.9") > 0)
        // Missing parts compare as zero, so 1.0 equals 1.0.0.
        assertEquals(0, compareVersions("1.0", "1.0.0"))

        assertEquals("欢迎使用执念", fetchPopup()?.title)
        // The first bracket selects the category and the second supplies the number, 3 here.
        assertEquals(PopupType(PopupCategory.ShowEveryDay, 3), parsePopupType("Advertisement[ShowEveryDay][3]"))
        // With no bracketed number, the second argument, 2, is used.
        assertEquals(PopupType(PopupCategory.AlwaysShow, 2), parsePopupType("Advertisement[AlwaysShow]", 2))
        // An unrecognised string gives Normal with 0.
        assertEquals(PopupType(PopupCategory.Normal, 0), parsePopupType("Other"))
        val notice = JSONObject().put("isShow", true).put("message", "m").put("button1Text", "ok").put("button1Type", "close")
        // A visible notice with one text button parses to exactly one button.
        assertEquals(1, parseNoticeInfoFromJson(notice)?.buttons?.size)
        assertNull(parseNoticeInfoFromJson(JSONObject(notice.toString()).put("isShow", false)))
        // A notice whose only button has empty text parses to null.
        assertNull(parseNoticeInfoFromJson(JSONObject(notice.toString()).put("button1Text", "")))
    }

    @Test
    fun downloadsResolvesAndInstallsAnAppPlugin() = runBlocking {
        // fetchOnlinePlugins returns the catalogue list, and the example plugin is picked by
        // package name.
        val example = fetchOnlinePlugins().list.first { it.packageName == "com.garvidex.plugin.example" }
        // downloadMode 2: the cloud link is parsed into the direct URL.
        assertEquals("https://plugin-hub.example/download/example.apk", resolvePluginDownloadUrl(example))
        // downloadMode 1 returns downloadUrl unchanged, with no parsing.
        assertEquals("direct", resolvePluginDownloadUrl(example.copy(downloadMode = 1, downloadUrl = "direct")))
        // A wrong extraction password makes resolvePluginDownloadUrl throw an IOException that
        // carries the hub's message.
        val wrong = runCatching { resolvePluginDownloadUrl(example.copy(lanzouCloudDownloadPassword = "nope")) }
        assertEquals("提取码错误", (wrong.exceptionOrNull() as IOException).message)

        val progress = mutableListOf<Int>()
        assertTrue(downloadAndInstallPlugin(app, example) { progress += it }.isSuccess)
        assertEquals(100, progress.last())
        // Progress only rises: the sorted list equals the recorded one and ends at 100.
        assertEquals(progress.sorted(), progress)
        assertTrue(isPluginInstalled(example.packageName))
        assertEquals("1.0.0", getInstalledVersion(example.packageName))
        // The temp folder is removed after a successful install, and the scan then finds exactly
        // this one plugin.
        assertFalse(getPluginTempDir(example.packageName).exists())
        assertEquals(listOf(example.packageName), scanInstalledPlugins().map { it.packageName })

        // A plugin whose APK the hub doesn't have fails and leaves nothing behind.
        val missing = fetchOnlinePlugins().list.first { it.name == "计算器" }
        // This download fails, leaving neither a temp folder nor an installed plugin.
        assertTrue(downloadAndInstallPlugin(app, missing) {}.isFailure)
        assertFalse(getPluginTempDir(missing.packageName).exists())
        assertFalse(isPluginInstalled(missing.packageName))

        // uninstallPlugin returns true and removes the plugin folder.
        assertTrue(uninstallPlugin(example.packageName))
        assertFalse(getPluginDir(example.packageName).exists())

        // A file that isn't a plugin APK fails to install and is rolled back.
        val junk = java.io.File(app.cacheDir, "junk.apk").apply { writeText("not an apk") }
        // A text file named .apk fails to install, and the plugin ends up not installed.
        assertTrue(installPlugin(app, example, junk).isFailure)
        assertFalse(isPluginInstalled(example.packageName))
    }
}
