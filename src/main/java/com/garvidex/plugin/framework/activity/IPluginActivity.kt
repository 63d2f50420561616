/*
 * Declares the contract between the host's ProxyActivity and a plugin screen. ProxyActivity loads
 * the implementing class by name, creates it through its no-argument constructor, calls attach,
 * and then forwards its own lifecycle, permission and key callbacks. The remaining methods let the
 * plugin reach the window, view and resource services of the attached activity.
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
import androidx.compose.runtime.Composable

/**
 * 插件Activity接口
 */
interface IPluginActivity {
    /**
     * 宿主框架会调用此方法为插件注入这些信息后才会调用其他方法
     * @param activity ProxyActivity 代理Activity
     */
    fun attach(activity: ComponentActivity)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray, deviceId: Int
    )

    fun onCreate(savedInstanceState: Bundle?)

    fun onResume()

    fun onPause()

    fun onStart()

    fun onStop()

    fun onSaveInstanceState(outState: Bundle)

    fun onRestoreInstanceState(savedInstanceState: Bundle)

    fun onDestroy()

    /**
     * Return true to consume the key; false lets ProxyActivity apply its default handling.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean

    fun setContentView(layoutResID: Int)

    fun setContentView(view: View)

    fun <T : View> findViewById(id: Int): T


    fun getContext(): Context

    fun getAssets(): AssetManager

    fun getResources(): Resources

    fun getLayoutInflater(): LayoutInflater

    fun startActivity(intent: Intent)

    fun finish()

    fun setTitle(title: CharSequence)

    fun setTitle(titleId: Int)

    fun enableEdgeToEdge()

    fun setContent(content: @Composable () -> Unit)
}
