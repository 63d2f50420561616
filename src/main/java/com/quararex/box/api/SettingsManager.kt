package com.quararex.box.api

import com.quararex.box.data.SettingsRepository
import kotlinx.coroutines.flow.StateFlow

/**
 * 全局偏好设置读取入口
 */
object SettingsManager {
    /**
     * 外部获取夜间模式选项
     */
    val darkModeOption: StateFlow<Int>
        get() = SettingsRepository.darkModeOption
}
