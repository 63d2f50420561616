/*
 * Draws three tappable account rows in a column, separated by dividers: watch an ad, coin balance
 * and email. While logged out, each row shows a not-logged-in subtitle and sends taps to
 * onLoginClick. While logged in, a tap on the ad row clears the caller-owned watched flag and
 * passes callbacks to RewardAdManager.requestAndShowAd. The watch-success callback sets that flag
 * and the close callback reads it, so a reward counts only if success fires before close. A
 * counted close raises UserRepository.todayAdCount and starts refreshUserAfterDelay in the
 * caller's scope.
 */
package com.quararex.box.ui.screens

import android.app.Activity
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.PlayCircle
import androidx.compose.material.icons.rounded.Toll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.quararex.box.data.RewardAdManager
import com.quararex.box.data.UserRepository
import com.quararex.box.ui.components.ToastManager
import com.quararex.box.ui.components.toastError
import com.quararex.box.ui.components.toastLoading
import com.quararex.box.ui.components.toastSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The State parameters are read during composition, so the subtitles update when login, ad count,
 * balance or email change. The watched flag is a MutableState owned by the caller because the ad
 * callbacks write it after this call returns.
 */
@Composable
internal fun ColumnScope.ProfileAccountSection(
    loggedIn: State<Boolean>,
    onLoginClick: () -> Unit,
    activity: Activity,
    scope: CoroutineScope,
    todayAdCount: State<Int>,
    isVideoAdWatchedSuccessfully: MutableState<Boolean>,
    coinBalance: State<Int>,
    userEmail: MutableState<String>
) {

    ProfileInfoItem(
        icon = Icons.Rounded.PlayCircle,
        iconBg = Color(0xFFF59E0B).copy(alpha = 0.12f),
        iconColor = Color(0xFFF59E0B),
        title = "观看广告",
        subtitle = if (!loggedIn.value) "未登录账号~" else "今天已观看广告 ${todayAdCount.value} 次，观看广告可以获得执念币哦~",
        onClick = {
            if (!loggedIn.value) onLoginClick()
            else {
                // This loading toast is dismissed by onVideoAdLoadSuccess or onVideoAdLoadError.
                toastLoading("正在请求广告...")
                // Reset before every request so a flag left true by an earlier ad cannot make this
                // ad's onVideoAdClosed count as a reward.
                isVideoAdWatchedSuccessfully.value = false
                // Both load callbacks dismiss the loading toast, and the error callback then shows
                // the failure text.
                RewardAdManager.requestAndShowAd(
                    activity = activity,
                    onVideoAdLoadSuccess = {
                        ToastManager.dismiss()
                    },
                    onVideoAdLoadError = { error ->
                        ToastManager.dismiss()
                        toastError("请求广告失败: $error")
                    },
                    onVideoAdWatchSuccess = {
                        isVideoAdWatchedSuccessfully.value = true
                    },
                    onVideoAdClosed = {
                        if (isVideoAdWatchedSuccessfully.value) {
                            // Counted only when onVideoAdWatchSuccess set the flag for this ad.
                            toastSuccess("观看广告成功，奖励执念币+2，奖励到账可能会存在延迟。")
                            // The counter is raised locally at once, and the delayed refresh then
                            // reloads the user info.
                            UserRepository.todayAdCount += 1
                            // Running in the passed scope keeps the three second wait off the ad
                            // callback; if that scope is cancelled first, the refresh does not
                            // run.
                            scope.launch {
                                refreshUserAfterDelay()
                            }
                        }
                    },
                    onVideoAdWatchError = { error ->
                        toastError(error)
                    }
                )
            }
        }
    )

    ProfileDivider()

    // While logged in, a tap on this row does nothing.
    ProfileInfoItem(
        icon = Icons.Rounded.Toll,
        iconBg = Color(0xFF10B981).copy(alpha = 0.12f),
        iconColor = Color(0xFF10B981),
        title = "执念币",
        subtitle = if (loggedIn.value) "${coinBalance.value} 枚" else "未登录账号~",
        onClick = { if (!loggedIn.value) onLoginClick() }
    )

    ProfileDivider()

    // Because of ifBlank, an empty or whitespace-only email shows as a dash.
    ProfileInfoItem(
        icon = Icons.Rounded.Email,
        iconBg = Color(0xFF3B82F6).copy(alpha = 0.12f),
        iconColor = Color(0xFF3B82F6),
        title = "邮箱",
        subtitle = if (!loggedIn.value) "未登录账号~" else userEmail.value.ifBlank { "-" },
        onClick = { if (!loggedIn.value) onLoginClick() }
    )
}
