/*
 * Loads a rewarded video ad for the current user, shows it as soon as it loads, and passes SDK
 * events to optional caller callbacks. When the SDK confirms a reward and a user token exists, the
 * transaction id is posted to a report endpoint with a bearer token. The `code` in the JSON reply
 * then picks the watch-success or watch-error callback, posted to the main thread. Without a
 * token, success is signalled at once with no network call. One lazily built HTTP client and
 * main-thread handler are shared by all calls.
 */
package com.quararex.box.data

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.hzhj.openads.HJAdsSdkReward
import com.hzhj.openads.HJRewardVerify
import com.hzhj.openads.domain.HJAdError
import com.hzhj.openads.listener.HJOnAdsSdkRewardListener
import com.hzhj.openads.req.HJRewardAdRequest
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

object RewardAdManager {

    private const val PLACEMENT_ID = "YOUR_PLACEMENT_ID"
    private const val AD_REPORT_URL = "https://ad-report.example/api/ad/report"

    /**
     * Overwritten by each requestAndShowAd call, so it keeps a reference to the latest ad object.
     */
    private var rewardVideoAd: HJAdsSdkReward? = null

    /**
     * Built on first use and reused by every report request.
     */
    private val httpClient: OkHttpClient by lazy { OkHttpClient() }
    /**
     * Bound to the main looper so lambdas from OkHttp's worker-thread callbacks run on the UI
     * thread.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 请求广告，并挂回调
     */
    fun requestAndShowAd(
        activity: Activity,
        onVideoAdLoadSuccess: (() -> Unit)? = null,
        onVideoAdLoadError: ((String) -> Unit)? = null,
        onVideoAdClosed: (() -> Unit)? = null,
        onVideoAdWatchSuccess: (() -> Unit)? = null,
        onVideoAdWatchError: ((String) -> Unit)? = null
    ) {
        // userID使用用户ID
        val userID = UserRepository.getUserId().toString()
        val request = HJRewardAdRequest(PLACEMENT_ID, userID, null)
        // Each listener shows its own ad, so a newer request does not take over an earlier load.
        lateinit var ad: HJAdsSdkReward
        // lateinit lets the listener refer to the ad it belongs to; the callbacks run later, after
        // this assignment has finished.
        ad = HJAdsSdkReward(activity, request, object : HJOnAdsSdkRewardListener {
            /**
             * 视频加载成功
             * @param placementId 广告位ID
             */
            override fun onVideoAdLoadSuccess(placementId: String?) {
                onVideoAdLoadSuccess?.invoke()
                // Playback starts right after load, and the caller's load-success callback runs
                // before it.
                ad.show(null)
            }

            /**
             * 视频加载失败
             * @param error 错误信息
             * @param placementId 广告位ID
             */
            override fun onVideoAdLoadError(error: HJAdError?, placementId: String?) {
                // A missing error or message falls back to a fixed "unknown error" text.
                onVideoAdLoadError?.invoke(error?.msg ?: "未知错误")
            }

            /**
             * 视频播放开始
             */
            override fun onVideoAdPlayStart() { }

            /**
             * 视频播放结束
             */
            override fun onVideoAdPlayEnd() { }

            /**
             * 视频播放错误
             * @param error 错误信息
             * @param placementId 广告位ID
             */
            override fun onVideoAdPlayError(error: HJAdError?, placementId: String?) { }

            /**
             * 视频播放点击
             */
            override fun onVideoAdClicked() { }

            /**
             * 视频播放关闭
             */
            override fun onVideoAdClosed() { onVideoAdClosed?.invoke() }

            /**
             * 视频奖励下发
             * @param rewardVerify 奖励验证信息
             */
            override fun onVideoRewarded(transId: String, rewardVerify: HJRewardVerify) {
                // Only a verified reward leads to reporting; otherwise the SDK's errorMsg goes to
                // the watch-error callback.
                if (rewardVerify.isReward) {
                    // A null token counts as success without any report, and the method returns
                    // early.
                    val userToken = UserRepository.getToken() ?: run {
                        onVideoAdWatchSuccess?.invoke()
                        return
                    }
                    // With a token, the outcome is decided later by the report response.
                    reportAd(userToken, transId, onVideoAdWatchSuccess, onVideoAdWatchError)
                } else {
                    onVideoAdWatchError?.invoke(rewardVerify.errorMsg)
                }
            }
        })
        rewardVideoAd = ad
        ad.loadAd()
    }

    private fun reportAd(
        userToken: String,
        transactionId: String,
        onSuccess: (() -> Unit)?,
        onError: ((String) -> Unit)?
    ) {
        // Builds a one-field JSON body; for example, transId abc123 gives {"transId":"abc123"}.
        val json = """{"transId":"$transactionId"}"""
        val request = Request.Builder()
            .url(AD_REPORT_URL)
            .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .header("Authorization", "Bearer $userToken")
            .build()

        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Network failures send a fixed message to onError on the main thread and never
                // call onSuccess.
                mainHandler.post { onError?.invoke("网络异常，上报广告数据失败") }
            }

            override fun onResponse(call: Call, response: Response) {
                // A read or parse failure, a non-JSON body or a missing code field all give -1 and
                // count as failure; {"code":0} succeeds, while {"code":1} or an empty body fails.
                val code = try {
                    val body = response.body?.string().orEmpty()
                    JSONObject(body).optInt("code", -1)
                } catch (_: Exception) {
                    -1
                } finally {
                    // The response is closed in finally, so it is released even when reading or
                    // parsing throws.
                    response.close()
                }
                mainHandler.post {
                    if (code == 0) onSuccess?.invoke()
                    else onError?.invoke("上报广告数据失败，请稍后重试")
                }
            }
        })
    }
}
