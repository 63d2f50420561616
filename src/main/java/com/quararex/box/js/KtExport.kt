/*
 * Bridges a WebView page to native features: key-value storage in the private "app_preferences"
 * SharedPreferences file, toast messages and a rewarded ad flow. Every storage call reads or edits
 * the one prefs instance, and writes go through apply. For ads, the page passes the names of its
 * own JS functions. Each RewardAdManager event checks its name against a dotted-identifier
 * pattern, then posts a script that calls that function only if it exists.
 */
package com.quararex.box.js

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.quararex.box.data.RewardAdManager

import org.json.JSONObject

class KtExport(
    val context: Context,
    val activity: Activity,
    val webView: WebView
) {
    private val prefs: SharedPreferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    /**
     * Accepts one or more dot-separated identifiers of letters, digits, underscores or dollar
     * signs, none starting with a digit: "app.onDone" matches, while "alert(1)" and the empty
     * default name do not, so an empty name skips its callback.
     */
    private val callbackNamePattern = Regex("^[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*$")

    private fun isCallbackName(name: String): Boolean = callbackNamePattern.matches(name)
    
    // ===== SharedPreferences 相关方法 =====
    
    @JavascriptInterface
    fun putString(key: String, value: String) {
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate get sees the new value.
        prefs.edit().putString(key, value).apply()
    }
    
    @JavascriptInterface
    fun getString(key: String, defaultValue: String = ""): String {
        return prefs.getString(key, defaultValue) ?: defaultValue
    }
    
    @JavascriptInterface
    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }
    
    @JavascriptInterface
    fun getInt(key: String, defaultValue: Int = 0): Int {
        return prefs.getInt(key, defaultValue)
    }
    
    @JavascriptInterface
    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
    
    @JavascriptInterface
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }
    
    @JavascriptInterface
    fun putFloat(key: String, value: Float) {
        prefs.edit().putFloat(key, value).apply()
    }
    
    @JavascriptInterface
    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return prefs.getFloat(key, defaultValue)
    }
    
    @JavascriptInterface
    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }
    
    @JavascriptInterface
    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return prefs.getLong(key, defaultValue)
    }
    
    @JavascriptInterface
    fun putJSON(key: String, jsonString: String) {
        // The string is stored unparsed, so getJSON returns exactly what was put, and an absent
        // key yields "{}".
        prefs.edit().putString(key, jsonString).apply()
    }
    
    @JavascriptInterface
    fun getJSON(key: String): String {
        return prefs.getString(key, "{}") ?: "{}"
    }
    
    @JavascriptInterface
    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
    
    @JavascriptInterface
    fun clear() {
        // Removes every key in the file, not only those written through this bridge.
        prefs.edit().clear().apply()
    }
    
    @JavascriptInterface
    fun contains(key: String): Boolean {
        return prefs.contains(key)
    }
    
    @JavascriptInterface
    fun getAll(): String {
        // Each stored value is copied under its own key, so a string "a" and an int 3 give
        // {"name":"a","score":3}.
        val allPrefs = prefs.all
        val jsonObj = JSONObject()
        allPrefs.forEach { (key, value) ->
            jsonObj.put(key, value)
        }
        return jsonObj.toString()
    }
    
    // ===== Toast 提示方法 =====
    
    @JavascriptInterface
    fun toastError(message: String) {
        // Delegates to the toast helper of the same name in the ui.components package.
        com.quararex.box.ui.components.toastError(message)
    }
    
    @JavascriptInterface
    fun toastInfo(message: String) {
        com.quararex.box.ui.components.toastInfo(message)
    }
    
    @JavascriptInterface
    fun toastSuccess(message: String) {
        com.quararex.box.ui.components.toastSuccess(message)
    }
    
    @JavascriptInterface
    fun toastWarning(message: String) {
        com.quararex.box.ui.components.toastWarning(message)
    }
    
    // ===== 激励广告相关方法（多回调版） =====
    
    /**
     * @param onVideoAdLoadSuccess 广告加载完成回调函数名
     * @param onVideoAdLoadError 广告加载错误回调函数名
     * @param onVideoAdClosed 广告关闭回调函数名
     * @param onVideoAdWatchSuccess 广告播放成功回调函数名
     * @param onVideoAdWatchError 广告播放错误回调函数名
     */
    @JavascriptInterface
    fun requestAndShowAd(
        onVideoAdLoadSuccess: String = "",
        onVideoAdLoadError: String = "",
        onVideoAdClosed: String = "",
        onVideoAdWatchSuccess: String = "",
        onVideoAdWatchError: String = ""
    ) {
        // 在Activity中获取并显示广告
        RewardAdManager.requestAndShowAd(
            activity,
            onVideoAdLoadSuccess = {
                if (isCallbackName(onVideoAdLoadSuccess)) {
                    // post moves the call onto the WebView's UI thread, which evaluateJavascript
                    // requires; the typeof guard skips the call when the name is not a defined
                    // function.
                    webView.post {
                        webView.evaluateJavascript("javascript:if(typeof $onVideoAdLoadSuccess === 'function') $onVideoAdLoadSuccess();", null)
                    }
                }
            },
            onVideoAdLoadError = { error ->
                if (isCallbackName(onVideoAdLoadError)) {
                    // 错误信息作为转义后的字符串字面量传入
                    val quotedError = JSONObject.quote(error)
                    webView.post {
                        // Example: for the error text a"b, quote yields "a\"b", so the script runs
                        // onErr("a\"b") with one intact string argument.
                        webView.evaluateJavascript("javascript:if(typeof $onVideoAdLoadError === 'function') $onVideoAdLoadError($quotedError);", null)
                    }
                }
            },
            onVideoAdClosed = {
                if (isCallbackName(onVideoAdClosed)) {
                    webView.post {
                        webView.evaluateJavascript("javascript:if(typeof $onVideoAdClosed === 'function') $onVideoAdClosed();", null)
                    }
                }
            },
            onVideoAdWatchSuccess = {
                if (isCallbackName(onVideoAdWatchSuccess)) {
                    webView.post {
                        webView.evaluateJavascript("javascript:if(typeof $onVideoAdWatchSuccess === 'function') $onVideoAdWatchSuccess();", null)
                    }
                }
            },
            onVideoAdWatchError = { _ ->
                if (isCallbackName(onVideoAdWatchError)) {
                    webView.post {
                        // The manager's error value is dropped, so this callback always runs with
                        // no arguments.
                        webView.evaluateJavascript("javascript:if(typeof $onVideoAdWatchError === 'function') $onVideoAdWatchError();", null)
                    }
                }
            }
        )
    }
}
