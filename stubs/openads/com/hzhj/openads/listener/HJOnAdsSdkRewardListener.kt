// Stand-in for the HJ ads SDK's rewarded video listener (com.hzhj.openads.listener).
package com.hzhj.openads.listener

import com.hzhj.openads.HJRewardVerify
import com.hzhj.openads.domain.HJAdError

interface HJOnAdsSdkRewardListener {
    fun onVideoAdLoadSuccess(placementId: String?)
    fun onVideoAdLoadError(error: HJAdError?, placementId: String?)
    fun onVideoAdPlayStart()
    fun onVideoAdPlayEnd()
    fun onVideoAdPlayError(error: HJAdError?, placementId: String?)
    fun onVideoAdClicked()
    fun onVideoAdClosed()
    fun onVideoRewarded(transId: String, rewardVerify: HJRewardVerify)
}
