/*
 * Holds the card composables for plugin lists. CardHeader provides the common icon, title,
 * subtitle and trailing slot used by every card. PluginCard shows an app plugin's version,
 * installed version and the one action that fits its state, which are progress, installing,
 * uninstalling or a single button. WebsitePluginCard is clickable as a whole. SearchResultCard is
 * the installed-list card with an open and uninstall menu. The cards hold only their own menu-open
 * state and report every action through callbacks.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.automirrored.rounded.OpenInNew
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.quararex.box.data.PluginItem
import com.quararex.box.data.UnifiedPluginItem
import com.quararex.box.ui.components.ExpandableDescription

/** 菜单「打开」的文字 */
internal val openMenuItemText: @Composable () -> Unit = {
    Text("打开", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
}

/** 菜单「打开」的图标 */
internal val openMenuItemIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Rounded.OpenInNew, contentDescription = null)
}

/** 插件图标：图片未加载时显示主色方块 */
@Composable
private fun PluginIcon(url: String) {
    // The primary-container background sits under the image, so the 44dp rounded square shows that
    // colour until the image loads or if it fails.
    AsyncImage(
        model = url,
        contentDescription = null,
        modifier = Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)).background(MaterialTheme.colorScheme.primaryContainer)
    )
}

/**
 * The text column takes the remaining width with weight(1f), pushing the menu slot to the end; the
 * name is cut to one line with an ellipsis, and the slot defaults to nothing.
 */
@Composable
private fun CardHeader(iconUrl: String, name: String, subtitle: String, menu: @Composable () -> Unit = {}) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        PluginIcon(iconUrl)
        Column(Modifier.weight(1f)) {
            Text(name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        menu()
    }
}

/**
 * APP 插件卡片：版本、已安装版本、更新、下载进度、安装/卸载状态与菜单（打开、卸载）。
 */
@Composable
fun PluginCard(
    plugin: PluginItem,
    isInstalled: Boolean,
    installedVersion: String?,
    hasUpdate: Boolean,
    downloadingProgress: Int?,
    isInstalling: Boolean,
    isUninstalling: Boolean,
    onInstallClick: () -> Unit,
    onUninstallClick: () -> Unit,
    onOpenClick: () -> Unit
) {
    // Menu visibility is local to each card and is not saved across configuration changes.
    val showMenu = remember { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CardHeader(plugin.iconUrl, plugin.name, "v${plugin.versionName}") {
                // The overflow menu exists only for installed plugins.
                if (isInstalled) {
                    Box {
                        IconButton(onClick = { showMenu.value = true }, modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Rounded.MoreVert, contentDescription = "更多")
                        }
                        DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                            // The menu content receives showMenu so it can close the menu after a
                            // choice.
                            with(PluginCardMenu(onOpenClick, isUninstalling, onUninstallClick, showMenu)) { Content() }
                        }
                    }
                }
            }
            ExpandableDescription(plugin.description)
            // The installed version line appears whenever a version is known, even when it equals
            // the offered version.
            if (installedVersion != null) {
                Text("已安装 v$installedVersion", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.secondary)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Download progress comes first, then installing, then uninstalling, and only an
                // idle card shows the button; progress 0 already shows the progress label.
                when {
                    downloadingProgress != null -> with(DownloadingProgressLabel(downloadingProgress)) { Content() }
                    isInstalling -> Text("安装中...", style = MaterialTheme.typography.labelMedium)
                    isUninstalling -> Text("卸载中...", style = MaterialTheme.typography.labelMedium)
                    else -> FilledTonalButton(onClick = onOpenClick) {
                        // All three labels call the same onOpenClick, so the handler decides
                        // whether to install, update or open.
                        Text(if (!isInstalled) "安装" else if (hasUpdate) "更新" else "打开")
                    }
                }
            }
        }
    }
}

/** 网站插件卡片 */
@Composable
fun WebsitePluginCard(plugin: UnifiedPluginItem, onClick: () -> Unit) {
    // The whole card is the click target, and the language icon in the header is only decoration.
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CardHeader(plugin.iconUrl, plugin.name, "网站") {
                Icon(Icons.Rounded.Language, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            }
            ExpandableDescription(plugin.description)
        }
    }
}

/** 已安装插件卡片：点击打开，菜单中打开或卸载 */
@Composable
fun SearchResultCard(item: PluginItem, isUninstalling: Boolean, onOpen: () -> Unit, onUninstall: () -> Unit) {
    val showMenu = remember { mutableStateOf(false) }
    // Tapping the card body opens the plugin, and the menu offers open and uninstall as well.
    Card(onClick = onOpen, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CardHeader(item.iconUrl, item.name, "v${item.versionName}") {
                Box {
                    IconButton(onClick = { showMenu.value = true }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Rounded.MoreVert, contentDescription = "更多")
                    }
                    DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                        // DropdownMenuContent returns a function of the menu's column scope, which
                        // is applied here.
                        DropdownMenuContent(onOpen, isUninstalling, onUninstall, showMenu)(this)
                    }
                }
            }
            ExpandableDescription(item.description)
        }
    }
}
