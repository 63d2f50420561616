package com.quararex.box.data

/**
 * 统一插件数据：APP 插件带 appPlugin，网站插件带 websiteUrl / websitePluginId / popupConfig。
 */
data class UnifiedPluginItem(
    val id: String,
    val name: String,
    val description: String,
    val iconUrl: String,
    val type: PluginType,
    val appPlugin: PluginItem? = null,
    val websiteUrl: String? = null,
    val websitePluginId: Int? = null,
    val popupConfig: NoticeInfo? = null
)
