/*
 * Holds one plugin's immutable record: identity, text, download links and mode, version, icon,
 * category, tags and top flags, with defaults for optional fields.
 */
package com.quararex.box.data

data class PluginItem(
    val packageName: String,
    val name: String,
    val type: String = "Normal",
    val description: String,
    val downloadUrl: String,
    val downloadMode: Int = 1,
    val lanzouCloudDownloadUrl: String = "",
    val lanzouCloudDownloadPassword: String = "",
    val versionName: String,

    val iconUrl: String,
    val categoryId: Int = 0,
    val tags: List<String> = emptyList(),
    val isTop: Boolean = false,
    val topOrder: Int = 0
)
