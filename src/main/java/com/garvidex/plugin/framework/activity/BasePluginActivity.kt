/*
 * Gives plugin classes a default IPluginActivity in which every lifecycle callback is an empty
 * hook to override. Every window, view, resource and navigation call is delegated to the
 * ComponentActivity handed in through attach. In this framework that activity is the
 * ProxyActivity, so getResources and getAssets here go through its overrides and yield the
 * plugin's objects once the proxy has stored them. attach must run before any delegating method,
 * because the lateinit field otherwise throws UninitializedPropertyAccessException.
 */
package com.garvidex.plugin.framework.activity

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable

/**
 * 插件Activity基类
 */
/**
 * 插件继承这个类后不能继承其他Activity
 */
open class BasePluginActivity : IPluginActivity {
    /**
     * Set only by attach and used as the target of every delegation.
     */
    protected lateinit var activity: ComponentActivity

    override fun attach(activity: ComponentActivity) {
        this.activity = activity
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray, deviceId: Int
    ) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {}

    override fun onResume() {}

    override fun onPause() {}

    override fun onStart() {}

    override fun onStop() {}

    override fun onSaveInstanceState(outState: Bundle) {}
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {}

    override fun onDestroy() {}

    /**
     * Returning false tells ProxyActivity the key was not consumed, so it falls back to its own
     * super.onKeyDown.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun setContentView(layoutResID: Int) {
        activity.setContentView(layoutResID)
    }

    override fun setContentView(view: View) {
        activity.setContentView(view)
    }

    /**
     * The cast is unchecked because T is erased, so a mismatched view type shows up only where the
     * caller uses the result.
     */
    override fun <T : View> findViewById(id: Int): T {
        return activity.findViewById<View>(id) as T
    }

    override fun getContext(): Context {
        return activity
    }

    override fun getAssets(): AssetManager {
        return activity.assets
    }

    override fun getResources(): Resources {
        return activity.resources
    }

    override fun getLayoutInflater(): LayoutInflater {
        return activity.layoutInflater
    }

    override fun startActivity(intent: Intent) {
        activity.startActivity(intent)
    }

    override fun finish() {
        activity.finish()
    }

    override fun setTitle(title: CharSequence) {
        activity.title = title
    }

    override fun setTitle(titleId: Int) {
        activity.setTitle(titleId)
    }

    override fun enableEdgeToEdge() {
        activity.enableEdgeToEdge()
    }

    override fun setContent(content: @Composable () -> Unit) {
        activity.setContent(content = content)
    }
}
