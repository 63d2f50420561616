/*
 * Holds one plugin's name, description, site and icon URLs, plus optional popup configuration.
 */
package com.quararex.box.data

data class WebsitePluginItem(
    val id          : Int    = 0,
    val name        : String,
    val description : String,
    val websiteUrl  : String,
    val iconUrl     : String,
    /** 弹窗配置；null 表示未配置 */
    val popupConfig   : NoticeInfo? = null
)
