/*
 * Hosts a plugin screen inside a host activity. onCreate reads the plugin package and class names
 * from the intent, fetches the installed PluginInfo from PluginManager, loads and instantiates the
 * class through the plugin's class loader, attaches itself and calls the plugin's onCreate. Later
 * lifecycle, key and permission callbacks are forwarded after the host's own super call. They do
 * nothing while no plugin instance exists. getResources, getAssets and getClassLoader return the
 * plugin's objects once onCreate has stored them, and the host's before that. Each startup failure
 * shows a toast and finishes the activity.
 */
package com.garvidex.plugin.framework.activity

import android.content.res.AssetManager
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.garvidex.plugin.framework.PluginManager
import com.garvidex.plugin.framework.model.PluginInfo

open class ProxyActivity : ComponentActivity() {
    private lateinit var pluginPackageName: String
    private lateinit var pluginClassName: String
    private var pluginDir: String? = null
    private lateinit var pluginClassLoader: ClassLoader
    private var pluginActivity: IPluginActivity? = null
    private lateinit var pluginInfo: PluginInfo
    /**
     * These stay null until onCreate copies them from PluginInfo, so super.onCreate and any failed
     * start see the host's resources and assets.
     */
    private var pluginAsset: AssetManager? = null
    private var pluginResources: Resources? = null

    /**
     * 请求权限结果返回时调用，转发给插件
     */
    public override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray, deviceId: Int
    ) {
        pluginActivity?.onRequestPermissionsResult(requestCode, permissions, grantResults, deviceId)
    }

    fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * 从 Intent 获取插件包名和实现 IPluginActivity 接口的插件类名，
     * 通过插件的 ClassLoader 加载并实例化插件类，然后把生命周期回调转发给它。
     *
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //从Intent中获取包名和类名
        try {
            // A missing extra makes !! throw NullPointerException, which the catch below turns
            // into the missing-parameter message.
            pluginPackageName = intent.getStringExtra("pluginPackageName")!!
            pluginClassName = intent.getStringExtra("pluginClassName")!!
        } catch (e: NullPointerException) {
            toast("启动插件时出现错误: 缺少运行时必要参数")
            finish()
            return
        }
        try {
            // A null result from getPluginInfo and an exception thrown by it both land in this
            // catch, because !! raises an Exception subtype.
            try {
                //获取已安装插件的信息
                pluginInfo = PluginManager.getPluginInfo(pluginPackageName)!!
            } catch (e: Exception) {
                Log.e(TAG, "插件未安装，无法启动", e)
                toast("插件未安装，无法启动")
                finish()
                return
            }
            try {
                pluginClassLoader = pluginInfo.classLoader!! //获取classLoader
            } catch (e: NullPointerException) {
                Log.e(TAG, "启动插件时出现错误: 获取ClassLoader失败", e)
                toast("启动插件时出现错误: 获取ClassLoader失败")
                finish()
                return
            }
            // An unknown name gives ClassNotFoundException, and a class that does not implement
            // IPluginActivity gives ClassCastException. Both reach the outer Exception catch and
            // leave pluginActivity null.
            pluginActivity = pluginClassLoader.loadClass(pluginClassName) //通过classLoader加载类
                .getDeclaredConstructor().newInstance() as IPluginActivity //将其实例化
            // attach comes before onCreate because the plugin's delegating methods need the
            // activity. Resources and assets are stored before the plugin's onCreate, so lookups
            // made there go to the plugin's objects.
            pluginActivity!!.attach(this) //传入当前Activity
            pluginAsset = pluginInfo.pluginAsset //获取Asset
            pluginResources = pluginInfo.pluginResources //获取Resources
            pluginActivity!!.onCreate(savedInstanceState) //生命周期方法，onCreate
        } catch (e: Error) {
            //捕获掉所有错误，防止整个App崩溃
            toast("启动插件时出现错误")
            Log.e(TAG, "启动插件时出现错误", e)
            finish()
        } catch (e: Exception) {
            toast("启动插件失败")
            Log.e(TAG, "启动插件失败", e)
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        pluginActivity?.onStart()
    }

    override fun onResume() {
        super.onResume()
        pluginActivity?.onResume()
    }

    override fun onPause() {
        super.onPause()
        pluginActivity?.onPause()
    }

    override fun onStop() {
        super.onStop()
        pluginActivity?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        pluginActivity?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pluginActivity?.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        pluginActivity?.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * The plugin handles the key first; a false or absent result falls through to the default key
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (pluginActivity?.onKeyDown(keyCode, event) == true) true
        else super.onKeyDown(keyCode, event)
    }

    override fun getResources(): Resources {
        return pluginResources ?: PluginManager.hostResources
    }

    override fun getAssets(): AssetManager {
        return pluginAsset ?: PluginManager.hostAsset
    }

    override fun getClassLoader(): ClassLoader {
        // The host's class loader serves until onCreate assigns the plugin's, or if it never does.
        return if (::pluginClassLoader.isInitialized) pluginClassLoader else super.getClassLoader()
    }

    companion object {
        private const val TAG = "BaseProxyActivity"
    }
}
