package com.garvidex.plugin.framework.model

import android.content.res.AssetManager
import android.content.res.Resources

/**
 * Description: 插件信息数据类
 *
 * 用于存储已加载插件的运行时信息，包括 Resources、AssetManager、
 * ClassLoader、入口类名等。
 */
data class PluginInfo(
    var pluginName: String? = null,
    var packageName: String? = null,
    var versionName: String? = null,
    var launchClassName: String? = null,
    var classLoader: ClassLoader? = null,
    var pluginDir: String? = null,
    var pluginResources: Resources? = null,
    var pluginAsset: AssetManager? = null,
)
