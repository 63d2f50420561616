/*
 * Builds the app's root screen: a bottom navigation bar over three tabs, plus a stack of
 * full-screen sub-pages that replaces the whole scaffold while it is non-empty. The tab index and
 * the sub-page stack are remembered Compose state. Children push onto the stack through callbacks
 * and pop it with the shared back lambda. One launched effect checks for an app update and then
 * fetches a popup notice. The end of the composition shows at most one dialog, and the update
 * dialog takes priority over the queued notice.
 */
package com.quararex.box

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Apps
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.quararex.box.data.AppUpdateInfo
import com.quararex.box.data.DiscoverViewModel
import com.quararex.box.data.checkAppUpdate
import com.quararex.box.data.fetchPopup
import com.quararex.box.ui.components.ToastHost
import com.quararex.box.ui.screens.ChangePasswordScreen
import com.quararex.box.ui.screens.DiscoverScreen
import com.quararex.box.ui.screens.InstalledPluginsScreen
import com.quararex.box.ui.screens.NoticeDialog
import com.quararex.box.ui.screens.NoticeHost
import com.quararex.box.ui.screens.OnlineSearchScreen
import com.quararex.box.ui.screens.ProfileScreen
import com.quararex.box.ui.screens.SettingsScreen
import com.quararex.box.ui.screens.UpdateDialog
import com.quararex.box.ui.theme.QuararexTheme

/** 从底栏页面进入的子页面 */
private enum class SubScreen { SEARCH, SETTINGS, CHANGE_PASSWORD }

/**
 * Order matters: each pair's index is the tab number compared against tab.intValue, so 0 is
 * discover, 1 is installed and 2 falls to the profile branch.
 */
private val tabs = listOf("发现" to Icons.Rounded.Explore, "已安装" to Icons.Rounded.Apps, "我的" to Icons.Rounded.Person)

/**
 * 主界面：底栏切换发现、已安装、我的；子页面（在线搜索、设置、修改密码）返回上一页。
 * 启动时检查更新并拉取公告弹窗。
 */
@Composable
fun ModernMainScreen() {
    QuararexTheme {
        // Obtained once here and handed to both the discover tab and the search sub-page, so the
        // two share one instance and its state.
        val viewModel: DiscoverViewModel = viewModel()
        val tab = remember { mutableIntStateOf(0) }
        // Stack of open sub-pages: only the last entry is drawn, and an empty stack means the
        // tabbed scaffold is shown.
        val subScreens = remember { mutableStateListOf<SubScreen>() }
        val update = remember { mutableStateOf<AppUpdateInfo?>(null) }
        // Pops the top sub-page; it is handed only to sub-pages, which are composed only while the
        // stack holds at least one entry.
        val back: () -> Unit = { subScreens.removeAt(subScreens.lastIndex) }
        // Keyed on Unit, so it runs once when this screen enters composition, and the popup fetch
        // waits for the update check to finish. The popup key hashes title plus message, so an
        // identical notice maps to the same key and to the same per-day ad count.
        LaunchedEffect(Unit) {
            update.value = checkAppUpdate()
            fetchPopup()?.let { NoticeHost.show(it, "popup_${(it.title + it.message).hashCode()}") }
        }
        // Enabled only on the tab layer away from the first tab, where back returns to tab 0
        // instead of leaving. On tab 0, or with a sub-page open, this handler stays out of the
        // way.
        BackHandler(enabled = subScreens.isEmpty() && tab.intValue != 0) { tab.intValue = 0 }

        // 子页面没有自己的 Scaffold：这层 Surface 给它们主题的背景色和文字颜色
        Surface(Modifier.fillMaxSize()) {
            when (subScreens.lastOrNull()) {
                SubScreen.SEARCH -> OnlineSearchScreen(viewModel, back)
                SubScreen.SETTINGS -> SettingsScreen(back)
                SubScreen.CHANGE_PASSWORD -> ChangePasswordScreen(back)
                null -> Scaffold(
                    bottomBar = {
                        NavigationBar {
                            tabs.forEachIndexed { index, (label, icon) ->
                                NavigationBarItem(
                                    selected = tab.intValue == index,
                                    onClick = { tab.intValue = index },
                                    icon = { Icon(icon, contentDescription = null) },
                                    label = { Text(label) }
                                )
                            }
                        }
                    }
                ) { padding ->
                    Box(Modifier.padding(padding)) {
                        // Any index other than 0 or 1 shows the profile page.
                        when (tab.intValue) {
                            0 -> DiscoverScreen(viewModel) { subScreens.add(SubScreen.SEARCH) }
                            1 -> InstalledPluginsScreen()
                            else -> ProfileScreen(
                                onNavigateToSettings = { subScreens.add(SubScreen.SETTINGS) },
                                onChangePassword = { subScreens.add(SubScreen.CHANGE_PASSWORD) }
                            )
                        }
                    }
                }
            }
            // Placed after the content inside the Surface, so toasts draw above both the tabs and
            // the sub-pages.
            ToastHost()
        }
        // A pending update keeps the notice dialog hidden. A notice stored by the popup fetch
        // stays in NoticeHost and appears once the update dialog calls its dismiss callback, which
        // a forced update never does.
        val updateInfo = update.value
        if (updateInfo != null) {
            UpdateDialog(updateInfo) { update.value = null }
        } else {
            NoticeHost.current.value?.let { NoticeDialog(it) }
        }
    }
}
