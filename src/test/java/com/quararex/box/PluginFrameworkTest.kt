/*
 * Exercises the plugin framework directly under Robolectric, without the Compose UI. It covers
 * installing a bundled example APK, running it inside ProxyActivity, uninstalling it, the
 * framework's own launcher activity, the host's ProxyPackageManager and the zip extractor.
 * exampleApk copies the APK out of the app's assets into the cache directory because install takes
 * a file path. PluginManager's registry is static, so each test clears it first. Tests that start
 * the plugin pass the installed info through standInForArt before ProxyActivity loads the plugin
 * class, and they read started intents from the shadow queues of the application or the launcher.
 */
package com.quararex.box

import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.garvidex.plugin.framework.PluginManager
import com.garvidex.plugin.framework.activity.BasePluginActivity
import com.garvidex.plugin.framework.activity.MainActivity as FrameworkLauncher
import com.garvidex.plugin.framework.activity.ProxyActivity
import com.garvidex.plugin.framework.exception.PluginNotInstallException
import com.garvidex.plugin.framework.util.unzipTo
import com.quararex.box.data.uninstallPlugin
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The plugin framework: install, run in ProxyActivity, uninstall, its launcher and the proxy package manager. */
@RunWith(RobolectricTestRunner::class)
class PluginFrameworkTest {
    private val app = ApplicationProvider.getApplicationContext<MyApp>()
    private val pkg = "com.garvidex.plugin.example"

    /**
     * Clearing the registry makes install parse the APK afresh; as the test below shows, a
     * registered package is otherwise returned as is.
     */
    @Before
    fun clearInstalled() = PluginManager.installedPlugins.clear()

    /**
     * Writes the same cache file on every call, so repeated calls give the same path; use closes
     * both streams even if copying fails.
     */
    private fun exampleApk(): File = File(app.cacheDir, "example.apk").apply {
        app.assets.open("plugins/example.apk").use { input -> outputStream().use { input.copyTo(it) } }
    }

    @Test
    fun installParsesUnpacksAndRegistersThePlugin() {
        val apk = exampleApk()
        // install reads package, version, label and launch class from the APK, unpacks classes.dex
        // and a copy of the APK into the plugin directory, and builds its resources and class
        // loader.
        val info = PluginManager.install(app, apk.path)
        assertEquals(pkg, info.packageName)
        assertEquals("1.0.0", info.versionName)
        assertEquals("示例插件", info.pluginName)
        assertEquals("com.garvidex.plugin.example.ExampleActivity", info.launchClassName)
        assertTrue(File(info.pluginDir, "classes.dex").isFile)
        assertTrue(File(info.pluginDir, "plugin.apk").isFile)
        assertNotNull(info.pluginResources)
        assertNotNull(info.classLoader)
        assertTrue(PluginManager.isPluginInstalled(pkg))
        // Installing a registered package again returns the very same info object, not a new
        // parse.
        assertSame(info, PluginManager.install(app, apk.path))

        // After a restart, files unpacked from another APK of the same package are replaced.
        PluginManager.installedPlugins.clear()
        // contentEquals compares every byte, so the check passes only if install rewrites the
        // whole file from the given APK.
        File(info.pluginDir, "plugin.apk").writeText("old")
        PluginManager.install(app, apk.path)
        assertTrue(File(info.pluginDir, "plugin.apk").readBytes().contentEquals(apk.readBytes()))

        // A missing path surfaces as FileNotFoundException, not as a null or false result.
        assertThrows(FileNotFoundException::class.java) { PluginManager.install(app, File(app.cacheDir, "none.apk").path) }
        // The app's own resource APK has no GARVIDEX_PLUGIN_LAUNCHER_CLASS meta-data.
        assertThrows(IOException::class.java) { PluginManager.install(app, app.applicationInfo.sourceDir) }
    }

    @Test
    fun startedPluginRunsInProxyActivity() {
        val info = PluginManager.install(app, exampleApk().path)
        standInForArt(info)
        // startPlugin creates no activity itself; it starts an intent to ProxyActivity carrying
        // the package and launch class, so the test builds the activity from that intent.
        PluginManager.startPlugin(pkg)

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ProxyActivity::class.java.name, intent.component!!.className)
        assertEquals("com.garvidex.plugin.example.ExampleActivity", intent.getStringExtra("pluginClassName"))
        // setup runs create, start and resume, during which the proxy loads the plugin class and
        // the plugin sets its content view.
        val controller = Robolectric.buildActivity(ProxyActivity::class.java, intent).setup()
        val activity = controller.get()
        // The plugin's view is the first child of the content frame.
        val text = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        assertEquals("Hello from the example plugin", text.text.toString())
        // assertSame shows that the proxy hands out the plugin's own Resources and AssetManager
        // objects.
        assertSame(info.pluginResources, activity.resources)
        assertSame(info.pluginAsset, activity.assets)
        assertFalse(activity.isFinishing)
        // A BasePluginActivity attached to the proxy forwards both setTitle overloads to it, for a
        // string and for a resource id.
        val plugin = BasePluginActivity().apply { attach(activity) }
        plugin.setTitle("示例")
        assertEquals("示例", activity.title.toString())
        plugin.setTitle(R.string.app_name)
        assertEquals(app.getString(R.string.app_name), activity.title.toString())
        // Finishes the proxy's lifecycle so that uninstall runs after the plugin's activity is
        // destroyed.
        controller.pause().stop().destroy()

        // Uninstall removes the registry entry and the plugin directory, after which startPlugin
        // throws PluginNotInstallException.
        assertTrue(PluginManager.uninstall(pkg))
        assertFalse(PluginManager.isPluginInstalled(pkg))
        assertFalse(File(info.pluginDir!!).exists())
        assertThrows(PluginNotInstallException::class.java) { PluginManager.startPlugin(pkg) }
        // The app layer's uninstallPlugin still returns true for a package that the framework has
        // already removed.
        assertTrue(uninstallPlugin(pkg))
    }

    @Test
    fun proxyActivityRefusesMissingExtrasAndUninstalledPlugins() {
        // Built without an intent, the proxy finds neither extra, shows the missing-parameter
        // toast and finishes during setup.
        val missing = Robolectric.buildActivity(ProxyActivity::class.java).setup().get()
        assertTrue(missing.isFinishing)
        assertEquals("启动插件时出现错误: 缺少运行时必要参数", ShadowToast.getTextOfLatestToast())

        val intent = android.content.Intent(app, ProxyActivity::class.java)
            .putExtra("pluginPackageName", "com.none").putExtra("pluginClassName", "com.none.Main")
        // With both extras set but the package not registered, it finishes with the not-installed
        // toast instead.
        val uninstalled = Robolectric.buildActivity(ProxyActivity::class.java, intent).setup().get()
        assertTrue(uninstalled.isFinishing)
        assertEquals("插件未安装，无法启动", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun frameworkLauncherInstallsTheExampleAndStartsIt() {
        // The launcher's install finds the plugin registered already (with the JVM class loader
        // that stands in for ART, see standInForArt in TestServer.kt), so its start can run the plugin here.
        standInForArt(PluginManager.install(app, exampleApk().path))
        // By the time setup returns, the launcher is finishing and has started ProxyActivity for
        // the example package.
        val launcher = Robolectric.buildActivity(FrameworkLauncher::class.java).setup().get()
        assertTrue(launcher.isFinishing)
        // The start may be recorded on the launcher's shadow or on the application's, so the
        // launcher's queue is read first and the application's second.
        val intent = shadowOf(launcher).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(ProxyActivity::class.java.name, intent.component!!.className)
        assertEquals(pkg, intent.getStringExtra("pluginPackageName"))
    }

    @Test
    fun proxyPackageNameAnswersWithTheHostPackage() {
        // app.packageManager is the host's ProxyPackageManager; it answers for the proxy's package
        // and the host's own with the host's info, and throws NameNotFoundException for any other
        // package.
        val pm = app.packageManager
        assertTrue(pm is ProxyPackageManager)
        assertEquals(app.packageName, pm.getPackageInfo("com.mcmykjnov.mcapp.zl.lz", 0).packageName)
        assertEquals(app.packageName, pm.getPackageInfo(app.packageName, 0).packageName)
        assertThrows(PackageManager.NameNotFoundException::class.java) { pm.getPackageInfo("com.other.app", 0) }
        // Lookups by the proxy's component or package answer for the host's.
        val main = ComponentName("com.mcmykjnov.mcapp.zl.lz", MainActivity::class.java.name)
        assertEquals(app.packageName, pm.getActivityInfo(main, 0).packageName)
        assertNotNull(pm.getResourcesForActivity(main))
        val icon = android.graphics.drawable.ColorDrawable()
        // The icon is set on the base context's package manager; getting that same instance
        // through the proxy's package shows the call is forwarded with the host package.
        shadowOf(app.baseContext.packageManager).setApplicationIcon(app.packageName, icon)
        assertSame(icon, pm.getApplicationIcon("com.mcmykjnov.mcapp.zl.lz"))
        assertEquals(pm.getApplicationEnabledSetting(app.packageName), pm.getApplicationEnabledSetting("com.mcmykjnov.mcapp.zl.lz"))
    }

    @Test
    fun unzipSkipsEntriesOutsideTheTarget() {
        // One entry's name climbs out of the target with ../, the other is an ordinary nested
        // path; each entry holds its own name, so file contents show which entry was written.
        val zip = File(app.cacheDir, "evil.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            for (name in listOf("../escaped.txt", "inside/ok.txt")) {
                out.putNextEntry(ZipEntry(name))
                out.write(name.toByteArray())
                out.closeEntry()
            }
        }
        val target = File(app.cacheDir, "out")
        // unzipTo still reports success, writes only the nested entry, and leaves nothing in the
        // target's parent directory.
        assertTrue(zip.unzipTo(target))
        assertEquals("inside/ok.txt", File(target, "inside/ok.txt").readText())
        assertFalse(File(app.cacheDir, "escaped.txt").exists())
    }
}
