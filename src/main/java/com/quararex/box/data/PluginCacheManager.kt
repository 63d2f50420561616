/*
 * Stores a plugin list as a JSON array string in private shared preferences, along with the time
 * of the last save. saveCache writes the list and its timestamp together, and loadCache reads the
 * list back. hasCache and getCacheTimestamp report whether and when a list was saved. loadCache
 * relies on pluginItemFromJsonObject to rebuild each item.
 */
package com.quararex.box.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

object PluginCacheManager {
    private const val PREF_NAME = "plugin_cache"
    private const val KEY_CACHED_PLUGINS = "cached_plugins"
    private const val KEY_CACHE_TIMESTAMP = "cache_timestamp"

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 保存插件列表到本地缓存
     */
    fun saveCache(context: Context, plugins: List<PluginItem>) {
        val jsonArray = JSONArray()
        for (plugin in plugins) {
            val obj = JSONObject().apply {
                put("packageName", plugin.packageName)
                put("name", plugin.name)
                put("type", plugin.type)
                put("description", plugin.description)
                put("downloadUrl", plugin.downloadUrl)
                put("downloadMode", plugin.downloadMode)
                put("lanzouCloudDownloadUrl", plugin.lanzouCloudDownloadUrl)
                put("lanzouCloudDownloadPassword", plugin.lanzouCloudDownloadPassword)
                put("versionName", plugin.versionName)
                put("iconUrl", plugin.iconUrl)
            }
            jsonArray.put(obj)
        }
        // Both keys go in one edit so the list and its timestamp are replaced together; apply
        // writes to disk asynchronously.
        getPrefs(context).edit()
            .putString(KEY_CACHED_PLUGINS, jsonArray.toString())
            .putLong(KEY_CACHE_TIMESTAMP, System.currentTimeMillis())
            .apply()
    }

    /**
     * 从本地缓存加载插件列表
     */
    fun loadCache(context: Context): List<PluginItem> {
        // With nothing saved, returns an empty list without parsing.
        val json = getPrefs(context).getString(KEY_CACHED_PLUGINS, null) ?: return emptyList()
        return try {
            // Entries that are not JSON objects are skipped, and any parsing failure makes the
            // whole load return an empty list.
            val jsonArray = JSONArray(json)
            (0 until jsonArray.length()).mapNotNull { i ->
                jsonArray.optJSONObject(i)?.let { pluginItemFromJsonObject(it) }
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * 获取缓存时间戳
     */
    fun getCacheTimestamp(context: Context): Long {
        // Returns 0 when no save has happened yet.
        return getPrefs(context).getLong(KEY_CACHE_TIMESTAMP, 0L)
    }

    /**
     * 是否有缓存
     */
    fun hasCache(context: Context): Boolean {
        return getPrefs(context).contains(KEY_CACHED_PLUGINS)
    }
}
