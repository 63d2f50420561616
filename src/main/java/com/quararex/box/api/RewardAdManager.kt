/*
 * Exposes a single entry point that starts the reward-video ad flow for a host Activity. Every
 * optional callback is forwarded, unchanged, to the data-layer object of the same name.
 */
package com.quararex.box.api

import android.app.Activity

/**
 * 对外暴露的激励视频广告管理器入口
 */
object RewardAdManager {
    /**
     * 触发广告播放流水线
     * @param activity 触发广告的宿主界面
     */
    fun requestAndShowAd(
        activity: Activity,
        onVideoAdLoadSuccess: (() -> Unit)? = null,
        onVideoAdClosed: (() -> Unit)? = null,
        onVideoAdLoadError: ((msg: String) -> Unit)? = null,
        onVideoAdWatchSuccess: (() -> Unit)? = null,
        onVideoAdWatchError: ((msg: String) -> Unit)? = null
    ) {
        com.quararex.box.data.RewardAdManager.requestAndShowAd(
            activity,
            onVideoAdLoadSuccess,
            onVideoAdLoadError,
            onVideoAdClosed,
            onVideoAdWatchSuccess,
            onVideoAdWatchError
        )
    }
}
