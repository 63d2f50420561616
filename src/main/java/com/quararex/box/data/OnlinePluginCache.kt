/*
 * Keeps the last plugin list given to update in memory, keyed by package name.
 */
package com.quararex.box.data

/**
 * 在线插件数据缓存，按包名索引
 */
object OnlinePluginCache {
    private var _plugins: Map<String, PluginItem> = emptyMap()

    fun update(plugins: List<PluginItem>) {
        // Later items win on duplicate package names.
        _plugins = plugins.associateBy { it.packageName }
    }

    fun getOnlinePlugin(packageName: String): PluginItem? {
        return _plugins[packageName]
    }

    fun hasData(): Boolean = _plugins.isNotEmpty()
}
