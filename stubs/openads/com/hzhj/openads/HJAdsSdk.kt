// Stand-in for the HJ ads SDK (com.hzhj.openads), which no registry serves: only the members the
// app calls. It shows no real ads; it records its settings and lets the app's code run.
package com.hzhj.openads

import android.content.Context

class HJAdsSdk private constructor() {
    var personalizedAdvertisingOn = false
        private set
    var debugEnable = false
        private set
    var appId: String? = null
        private set

    fun setPersonalizedAdvertisingOn(on: Boolean) { personalizedAdvertisingOn = on }

    fun setDebugEnable(enable: Boolean) { debugEnable = enable }

    fun startWithAppId(context: Context, appId: String) { this.appId = appId }

    companion object {
        private val instance = HJAdsSdk()

        @JvmStatic
        fun sharedAds(): HJAdsSdk = instance
    }
}
