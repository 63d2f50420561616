/*
 * Keeps carousel banners in memory and mirrors them to private SharedPreferences as a JSON array
 * of imageUrl/clickUrl objects. saveCache writes both stores, update changes memory only, and
 * loadCache reads disk at most once, then returns memory.
 */
package com.quararex.box.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * 轮播广告缓存（内存 + SharedPreferences 持久化）
 */
object AdBannerCache {

    private const val PREF_NAME = "ad_banner_cache"
    private const val KEY_CACHED_BANNERS = "cached_banners"

    private var _banners: List<AdBanner> = emptyList()
    /**
     * Set by the first loadCache call even when nothing was stored, so later calls never read disk
     * again.
     */
    private var _isLoaded = false

    val banners: List<AdBanner>
        get() = _banners

    private fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /** 是否已有缓存数据 */
    fun hasData(): Boolean = _banners.isNotEmpty()

    /** 覆盖内存缓存 */
    fun update(banners: List<AdBanner>) {
        // Nothing is persisted; if loadCache has not run yet, its first call replaces this list
        // with the disk data.
        _banners = banners
    }

    /**
     * 持久化缓存到 SharedPreferences JSON。
     */
    fun saveCache(context: Context, banners: List<AdBanner>) {
        val jsonArray = JSONArray()
        for (item in banners) {
            jsonArray.put(JSONObject().apply {
                put("imageUrl", item.imageUrl)
                put("clickUrl", item.clickUrl)
            })
        }
        getPrefs(context)
            .edit().putString(KEY_CACHED_BANNERS, jsonArray.toString()).apply()
        _banners = banners
    }

    /** 从 SharedPreferences 恢复缓存（只读取一次） */
    fun loadCache(context: Context): List<AdBanner> {
        if (_isLoaded) return _banners
        val json = getPrefs(context)
            .getString(KEY_CACHED_BANNERS, null)
        if (json != null) {
            // Stored text that is not valid JSON leaves an empty list instead of throwing.
            _banners = try {
                val jsonArray = JSONArray(json)
                (0 until jsonArray.length()).mapNotNull { i ->
                    jsonArray.optJSONObject(i)?.let {
                        val imgUrl = it.optString("imageUrl", "")
                        val clkUrl = it.optString("clickUrl", "")
                        // Entries with an empty imageUrl, and elements that are not objects, are
                        // dropped; a missing clickUrl becomes empty.
                        if (imgUrl.isNotEmpty()) AdBanner(imgUrl, clkUrl) else null
                    }
                }
            } catch (_: Exception) { emptyList() }
        }
        _isLoaded = true
        return _banners
    }
}
