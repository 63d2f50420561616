/*
 * Enumerates two plugin kinds: an application or a website.
 */
package com.quararex.box.data

/**
 * 插件类型枚举
 */
enum class PluginType {
    APP,
    WEBSITE
}
