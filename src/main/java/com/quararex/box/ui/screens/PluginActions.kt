/*
 * Holds the actions behind plugin cards: opening an installed plugin through PluginManager,
 * installing or updating and then opening, and opening a website plugin after an optional notice.
 * Install progress is stored in the ViewModel as two kinds of state. A key in downloadProgress
 * means a download is running, and true in installingMap means the install step is running; the
 * card reads both to choose its label. installAndOpenPlugin sets and clears these in a fixed order
 * so a card never stays stuck in a busy state after a download ends.
 */
package com.quararex.box.ui.screens

import android.content.Context
import com.garvidex.plugin.framework.PluginManager
import com.quararex.box.data.DiscoverViewModel
import com.quararex.box.data.PLUGIN_APK_NAME
import com.quararex.box.data.PluginItem
import com.quararex.box.data.UnifiedPluginItem
import com.quararex.box.data.compareVersions
import com.quararex.box.data.downloadAndInstallPlugin
import com.quararex.box.data.getPluginDir
import com.quararex.box.ui.components.toastError
import com.quararex.box.ui.components.toastSuccess
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 打开已安装的插件：尚未在 PluginManager 中登记时先从插件目录登记，再启动（ProxyActivity）。
 */
internal fun openInstalledPlugin(context: Context, packageName: String) {
    // Any exception from registering or starting the plugin is turned into an error toast with its
    // message.
    try {
        if (!PluginManager.isPluginInstalled(packageName)) {
            // The APK is registered from PLUGIN_APK_NAME inside the plugin's own directory, for
            // plugins that are on disk but not yet known to PluginManager.
            PluginManager.install(context, File(getPluginDir(packageName), PLUGIN_APK_NAME).absolutePath)
        }
        PluginManager.startPlugin(packageName)
    } catch (e: Exception) {
        toastError("打开插件失败：${e.message}")
    }
}

/** 已安装列表中打开插件 */
internal class OpenPluginAction(
    private val item: PluginItem,
    private val context: Context
) : () -> Unit {
    /**
     * Implements () -> Unit, so an instance can be passed wherever a plain click callback is
     * expected.
     */
    override fun invoke() = openInstalledPlugin(context, item.packageName)
}

/**
 * 卡片的打开动作：未安装或有更新时先下载（带进度）并安装，然后打开；已安装的直接打开。
 */
internal fun installAndOpenPlugin(context: Context, viewModel: DiscoverViewModel, scope: CoroutineScope, plugin: PluginItem) {
    val pkg = plugin.packageName
    val installedVersion = viewModel.installedVersionMap.value[pkg]
    // A negative compareVersions result for installed versus offered version counts as an update;
    // with no installed version there is never an update.
    val hasUpdate = installedVersion != null && compareVersions(installedVersion, plugin.versionName) < 0
    // Only an installed plugin with no update skips the download path.
    if (viewModel.installedMap.value[pkg] == true && !hasUpdate) {
        openInstalledPlugin(context, pkg)
        return
    }
    // 正在下载或安装时忽略重复点击
    if (viewModel.downloadProgress.value.containsKey(pkg) || viewModel.installingMap.value[pkg] == true) return
    // Progress is set to 0 before the coroutine starts, so a second tap in that gap already hits
    // the guard above.
    viewModel.setDownloadProgress(pkg, 0)
    scope.launch {
        val result = downloadAndInstallPlugin(context, plugin) { progress ->
            if (progress < 100) {
                viewModel.setDownloadProgress(pkg, progress)
            } else {
                viewModel.setDownloadProgress(pkg, null)
                viewModel.setInstalling(pkg, true)
            }
        }
        // Both flags are cleared whatever the result, so on success or failure the card drops its
        // busy label.
        viewModel.setDownloadProgress(pkg, null)
        viewModel.setInstalling(pkg, false)
        result
            .onSuccess {
                // The plugin is marked installed with the new version before opening, so the card
                // shows the installed state even if opening fails.
                viewModel.markInstalled(pkg, plugin.versionName)
                toastSuccess("${plugin.name} 安装成功")
                openInstalledPlugin(context, pkg)
            }
            .onFailure { toastError("安装失败：${it.message}") }
    }
}

/** 网站插件的打开动作：带弹窗配置的先显示公告，关闭后再打开 */
internal class OnlineSearchWebsiteAction(
    private val item: UnifiedPluginItem,
    private val context: Context
) : () -> Unit {
    /**
     * The open step is DiscoverPluginOpenAction, run either at once or after the notice closes.
     */
    override fun invoke() = showNoticeThen(item, DiscoverPluginOpenAction(item, context))
}

internal fun showNoticeThen(item: UnifiedPluginItem, open: () -> Unit) {
    val notice = item.popupConfig
    // With no popupConfig the plugin opens at once; otherwise NoticeHost shows the notice keyed by
    // "website_" plus the item id and runs open afterward.
    if (notice == null) open() else NoticeHost.show(notice, "website_${item.id}", open)
}
