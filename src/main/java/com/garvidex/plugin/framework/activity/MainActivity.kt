/*
 * Bootstraps the framework: it initializes PluginManager with the private "plugins" directory,
 * installs the bundled example APK from assets, starts it, then finishes itself.
 */
package com.garvidex.plugin.framework.activity

import android.app.Activity
import android.os.Bundle
import com.garvidex.plugin.framework.PluginManager

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dir = getDir("plugins", MODE_PRIVATE)
        PluginManager.init(this, dir)
        val inputStream = assets.open("plugins/example.apk")
        val info = PluginManager.install(
            this, inputStream
        )
        PluginManager.startPlugin(info)
        finish()
    }
}
