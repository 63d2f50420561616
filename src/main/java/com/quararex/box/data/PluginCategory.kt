package com.quararex.box.data

/**
 * 分类数据类
 */
data class PluginCategory(
    val id: Int,
    val name: String,
    val iconUrl: String = "",
    val sortOrder: Int = 0,
    val status: Int = 1,
    val pluginCount: Int = 0
)
