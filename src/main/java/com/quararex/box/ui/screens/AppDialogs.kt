/*
 * Holds one pending notice in NoticeHost and shows the update and notice dialogs. NoticeHost.show
 * either skips a daily notice whose ad quota for its key is already met, calling onClosed at once,
 * or stores the request for NoticeDialog to render. NoticeDialog keeps its close and link buttons
 * disabled until the day's rewarded-ad count for the key reaches the threshold. Each successful ad
 * is counted through SettingsRepository, and closing clears the slot and runs onClosed.
 */
package com.quararex.box.ui.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.quararex.box.WebActivity
import com.quararex.box.data.AppUpdateInfo
import com.quararex.box.data.NoticeInfo
import com.quararex.box.data.PopupCategory
import com.quararex.box.data.RewardAdManager
import com.quararex.box.data.SettingsRepository
import com.quararex.box.ui.components.toastError

/** 待显示的公告；key 用于按天记录该公告的广告观看次数 */
internal class NoticeRequest(val notice: NoticeInfo, val key: String, val onClosed: () -> Unit)

internal object NoticeHost {
    /**
     * A single slot: a new show replaces any request still pending.
     */
    val current = mutableStateOf<NoticeRequest?>(null)

    /** ShowEveryDay 类公告当天已看够广告后不再显示，直接继续 */
    fun show(notice: NoticeInfo, key: String, onClosed: () -> Unit = {}) {
        val type = notice.popupType
        // With threshold 3 and a stored count of 3 for this key, the dialog is skipped and
        // onClosed runs immediately. With threshold 0 the notice is always stored.
        if (type.category == PopupCategory.ShowEveryDay && type.threshold > 0 &&
            SettingsRepository.getPopupAdWatchCount(key) >= type.threshold
        ) {
            onClosed()
            return
        }
        current.value = NoticeRequest(notice, key, onClosed)
    }
}

/**
 * 公告弹窗：标题、内容、每个按钮（有链接的用 WebActivity 打开后关闭）、可选的关闭按钮。
 * AlwaysShow / ShowEveryDay 且门槛为 N 时，当天看满 N 次激励广告后才能关闭。
 */
@Composable
internal fun NoticeDialog(request: NoticeRequest) {
    val context = LocalContext.current
    val notice = request.notice
    // Normal notices ignore the threshold, so canClose is true from the start.
    val threshold = if (notice.popupType.category == PopupCategory.Normal) 0 else notice.popupType.threshold
    // Read again from SettingsRepository when a different request arrives; between ads it changes
    // only through the success callback.
    val watched = remember(request) { mutableIntStateOf(SettingsRepository.getPopupAdWatchCount(request.key)) }
    val canClose = watched.intValue >= threshold
    // Does nothing while the quota is unmet.
    val close = {
        if (canClose) {
            NoticeHost.current.value = null
            request.onClosed()
        }
    }
    // onDismissRequest is empty, so tapping outside or pressing back never closes the notice; only
    // its buttons can.
    AlertDialog(
        onDismissRequest = {},
        title = { Text(notice.title) },
        text = {
            Column {
                Text(notice.message)
                if (threshold > 0) {
                    Spacer(Modifier.height(8.dp))
                    Text("今日已观看广告 ${watched.intValue}/$threshold 次", style = MaterialTheme.typography.labelMedium)
                }
            }
        },
        confirmButton = {
            Row {
                if (!canClose) {
                    // The count is incremented first and then read back, so the shown count and
                    // canClose follow the stored value. With threshold 2 and 1 watched, the dialog
                    // shows 1/2 until one more success makes it 2/2 and enables closing.
                    TextButton(onClick = {
                        RewardAdManager.requestAndShowAd(
                            context as Activity,
                            onVideoAdLoadError = { toastError("请求广告失败: $it") },
                            onVideoAdWatchSuccess = {
                                SettingsRepository.incrementPopupAdWatchCount(request.key)
                                watched.intValue = SettingsRepository.getPopupAdWatchCount(request.key)
                            },
                            onVideoAdWatchError = { toastError(it) }
                        )
                    }) { Text("观看广告") }
                }
                // A button with a non-empty url opens it in WebActivity, titled after the notice,
                // and then closes the dialog.
                notice.buttons.forEach { button ->
                    TextButton(enabled = canClose, onClick = {
                        if (button.url.isNotEmpty()) WebActivity.start(context, button.url, notice.title)
                        close()
                    }) { Text(button.text) }
                }
            }
        },
        dismissButton = if (notice.showCloseButton) {
            { TextButton(enabled = canClose, onClick = close) { Text("关闭") } }
        } else null
    )
}

/** 更新弹窗：立即更新交给系统下载安装包；强制更新时无法关闭 */
@Composable
internal fun UpdateDialog(info: AppUpdateInfo, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // For a forced update, outside taps, back and the update button all leave the dialog up, and
    // no later button is offered.
    AlertDialog(
        onDismissRequest = { if (!info.forceUpdate) onDismiss() },
        title = { Text("发现新版本 v${info.versionName}") },
        text = { Text(info.updateContent) },
        confirmButton = {
            TextButton(onClick = {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)))
                if (!info.forceUpdate) onDismiss()
            }) { Text("立即更新") }
        },
        dismissButton = if (info.forceUpdate) null else {
            { TextButton(onClick = onDismiss) { Text("稍后") } }
        }
    )
}
