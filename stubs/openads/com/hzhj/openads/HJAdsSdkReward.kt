// Stand-in for the HJ ads SDK's rewarded video (com.hzhj.openads): loadAd reports a load success;
// show plays the ad through (play start, play end, a verified reward with a fresh transaction id),
// and the close, which a user gives after the ad has ended, comes later on the main thread.
package com.hzhj.openads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.hzhj.openads.listener.HJOnAdsSdkRewardListener
import com.hzhj.openads.req.HJRewardAdRequest
import java.util.UUID

class HJAdsSdkReward(
    private val activity: Activity,
    private val request: HJRewardAdRequest,
    private val listener: HJOnAdsSdkRewardListener
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadAd() {
        mainHandler.post { listener.onVideoAdLoadSuccess(request.placementId) }
    }

    fun show(options: Map<String, Any>?) {
        listener.onVideoAdPlayStart()
        listener.onVideoAdPlayEnd()
        listener.onVideoRewarded(UUID.randomUUID().toString(), HJRewardVerify(true, ""))
        mainHandler.postDelayed({ listener.onVideoAdClosed() }, CLOSE_DELAY_MS)
    }

    companion object {
        /** How long after the end of the ad the user closes it. */
        const val CLOSE_DELAY_MS = 1000L
    }
}
