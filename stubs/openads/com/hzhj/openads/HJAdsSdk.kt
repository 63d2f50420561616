// Stand-in for the HJ ads SDK (com.hzhj.openads), which no registry serves: only the members the
// app calls. It shows no real ads; it lets the app's code run.
package com.hzhj.openads

import android.content.Context

class HJAdsSdk private constructor() {
    /** The app id the SDK was started with; null until startWithAppId. */
    var appId: String? = null
        private set

    fun setPersonalizedAdvertisingOn(on: Boolean) {}

    fun setDebugEnable(enable: Boolean) {}

    fun startWithAppId(context: Context, appId: String) { this.appId = appId }

    companion object {
        private val instance = HJAdsSdk()

        @JvmStatic
        fun sharedAds(): HJAdsSdk = instance
    }
}
