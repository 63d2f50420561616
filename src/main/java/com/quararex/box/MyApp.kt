package com.quararex.box

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import com.garvidex.plugin.framework.PluginManager
import com.hzhj.openads.HJAdsSdk
import com.quararex.box.data.SettingsRepository
import com.quararex.box.data.UserRepository
import com.quararex.box.data.initAppVersion
import com.quararex.box.data.getPluginsRootDir
import kotlin.io.resolve

/**
 * Description: 自定义 Application
 *
 * 负责在应用启动时初始化 [PluginManager]、广告 SDK 及各数据仓库。
 * 同时配置 Coil 图片加载器提供内存缓存和磁盘缓存。
 */
class MyApp : Application(), ImageLoaderFactory {

    companion object {
        @Volatile
        lateinit var appContext: Context
            private set
    }

    /**
     * 代理包名。
     */
    private val proxyPackageName = "com.mcmykjnov.mcapp.zl.lz"

    /**
     * 应用的 PackageManager：代理包名按宿主包名应答，其余查询交给宿主。
     */
    private val proxyPackageManager by lazy { ProxyPackageManager(baseContext, proxyPackageName) }

    override fun getPackageManager(): PackageManager = proxyPackageManager

    /**
     * This runs before any ContentProvider and before onCreate, so PluginManager is ready before
     * other startup code runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Assigned first. Reading appContext before this point throws
        // UninitializedPropertyAccessException.
        appContext = this
        // 初始化 PluginManager
        val rootDir = getPluginsRootDir()
        PluginManager.init(base, rootDir)
    }

    override fun onCreate() {
        super.onCreate()
        // 初始化应用版本信息
        initAppVersion(this)
        // 初始化广告 SDK
        HJAdsSdk.sharedAds().apply {
            setPersonalizedAdvertisingOn(true)
            setDebugEnable(true)
            startWithAppId(this@MyApp, "YOUR_ADS_APP_ID")
        }
        // 初始化设置仓库
        SettingsRepository.init(this)
        // 初始化用户仓库
        UserRepository.init(this)
    }

    /**
     * 配置 Coil 图片加载器
     *
     * 提供内存缓存（最大占用 25% 可用内存）和磁盘缓存（最大占用 2% 可用存储空间）。
     */
    override fun newImageLoader(): ImageLoader {
        // Coil calls this when its singleton loader is first needed, not at startup.
        return ImageLoader.Builder(this)
            // 启用并配置内存缓存
            .memoryCachePolicy(CachePolicy.ENABLED)
            .memoryCache {
                // A fraction of the app's available memory. For example, 256 MB available gives
                // about 64 MB of cache.
                MemoryCache.Builder(this)
                    .maxSizePercent(0.25)
                    .build()
            }
            // 启用并配置磁盘缓存
            .diskCachePolicy(CachePolicy.ENABLED)
            .diskCache {
                // Kept under cacheDir, so the system may clear it when storage is low.
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache"))
                    .maxSizePercent(0.02)
                    .build()
            }
            // 启用淡入效果
            .crossfade(true)
            .build()
    }
}
