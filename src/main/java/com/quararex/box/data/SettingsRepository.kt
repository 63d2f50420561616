/*
 * Keeps the dark mode and color scheme options as integers in a private SharedPreferences file and
 * mirrors them into StateFlows for observers. init must run before any other call, since it
 * creates prefs and loads both options, defaulting to 0. Each setter saves its option, then
 * updates its flow. Popup ad watch counts are stored per key as a date stamp plus a count, so a
 * count only counts on its stamped day.
 */
package com.quararex.box.data

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object SettingsRepository {

    private const val PREFS_NAME = "quararex_settings"
    private const val KEY_DARK_MODE = "dark_mode"
    private const val KEY_COLOR_SCHEME = "color_scheme"

    /**
     * Set only in init; calling any other prefs method first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences
    private lateinit var appContext: Context

    private val _darkModeOption = MutableStateFlow(0)
    val darkModeOption: StateFlow<Int> = _darkModeOption

    private val _colorSchemeOption = MutableStateFlow(0)
    val colorSchemeOption: StateFlow<Int> = _colorSchemeOption

    fun init(context: Context) {
        // Holding the application context keeps this singleton from retaining an Activity.
        appContext = context.applicationContext
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        _darkModeOption.value = prefs.getInt(KEY_DARK_MODE, 0)
        _colorSchemeOption.value = prefs.getInt(KEY_COLOR_SCHEME, 0)
    }

    fun setDarkModeOption(option: Int) {
        // apply saves in the background, so the flow gets the new value without waiting for the
        // disk write.
        prefs.edit().putInt(KEY_DARK_MODE, option).apply()
        _darkModeOption.value = option
    }

    fun setColorSchemeOption(option: Int) {
        prefs.edit().putInt(KEY_COLOR_SCHEME, option).apply()
        _colorSchemeOption.value = option
    }

    private fun todayString(): String {
        // Uses the device's default time zone, so the day rolls over at local midnight.
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    }

    /**
     * 获取弹出广告今日观看次数。
     * @param key 存储键名
     */
    fun getPopupAdWatchCount(key: String): Int {
        val dateKey = "popup_ad_date_$key"
        val countKey = "popup_ad_count_$key"
        val today = todayString()
        // A count stamped on an earlier day reads as 0, but it stays stored until a write replaces
        // it.
        return if (prefs.getString(dateKey, "") == today) {
            prefs.getInt(countKey, 0)
        } else {
            0
        }
    }

    /**
     * 增加指定弹窗的广告观看次数。
     */
    fun incrementPopupAdWatchCount(key: String) {
        val dateKey = "popup_ad_date_$key"
        val countKey = "popup_ad_count_$key"
        // Takes the day-checked count: if 3 was stored yesterday, this writes 1 with today's
        // stamp.
        val currentCount = getPopupAdWatchCount(key)
        prefs.edit()
            .putString(dateKey, todayString())
            .putInt(countKey, currentCount + 1)
            .apply()
    }

    /**
     * 重置指定弹窗的广告观看次数。
     */
    fun resetPopupAdWatchCount(key: String) {
        val dateKey = "popup_ad_date_$key"
        val countKey = "popup_ad_count_$key"
        prefs.edit()
            .putString(dateKey, todayString())
            .putInt(countKey, 0)
            .apply()
    }

    /**
     * 日期不是今天时，重置指定弹窗的每日计数。
     */
    fun refreshPopupAdWatchCountForNewDay(key: String) {
        val dateKey = "popup_ad_date_$key"
        val countKey = "popup_ad_count_$key"
        // Writes only when the stamp is not today, so today's count is kept; reset always writes
        // 0.
        if (prefs.getString(dateKey, "") != todayString()) {
            prefs.edit()
                .putString(dateKey, todayString())
                .putInt(countKey, 0)
                .apply()
        }
    }
}
