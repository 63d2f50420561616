/*
 * Wraps a plugin-hub HTTP API and the app's local plugin storage. Network calls run on
 * Dispatchers.IO and parse an envelope of the form {code, msg, data}. The list calls share
 * fetchPaginated and throw on failure, while the ad, update and popup calls return empty or null
 * instead. Installed plugins live under filesDir/plugins/<packageName>, marked by
 * plugin_info.json, and downloads are staged in filesDir/downloads/.tmp_<packageName>. The install
 * flow runs in this order: downloadPlugin, then installPlugin (PluginManager plus the info file),
 * then removal of the temp directory.
 */
package com.quararex.box.data

import android.content.Context
import android.content.pm.PackageManager
import com.garvidex.plugin.framework.PluginManager
import com.quararex.box.MyApp
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// ==================== 接口地址与文件名 ====================

const val BASE_URL = "https://plugin-hub.example"
/**
 * Every endpoint is built from BASE_URL, so changing it moves all requests together.
 */
const val APP_PLUGINS_API_URL = "$BASE_URL/api/plugin"
const val APP_PLUGINS_SEARCH_URL = "$BASE_URL/api/plugin/search"
const val WEBSITE_PLUGINS_API_URL = "$BASE_URL/api/website-plugin"
const val WEBSITE_PLUGINS_SEARCH_URL = "$BASE_URL/api/website-plugin/search"
const val CATEGORY_API_URL = "$BASE_URL/api/category"
const val ADS_API_URL = "$BASE_URL/api/config/ads"
const val APP_UPDATE_URL = "$BASE_URL/api/config/app-update"
const val POPUP_URL = "$BASE_URL/api/config/popup"
/**
 * Only resolvePluginDownloadUrl uses this endpoint, as the target of a JSON POST that turns a
 * share link into a direct file URL.
 */
const val LANZOU_CLOUD_PARSE_URL = "$BASE_URL/api/lanzoucloud/parse-direct-url"
/**
 * The APK is written inside the per-package temp directory. The presence of PLUGIN_INFO_NAME
 * inside a plugin directory is what marks a plugin as installed.
 */
const val PLUGIN_APK_NAME = "plugin.apk"
const val PLUGIN_INFO_NAME = "plugin_info.json"

// ==================== 应用版本信息 ====================

/** 应用版本号，启动时初始化 */
var APP_VERSION_NAME: String = "1.0.0"
    /**
     * Only initAppVersion can change this value. Until it runs, checkAppUpdate compares against
     * the default "1.0.0".
     */
    private set

/** 初始化应用版本号 */
fun initAppVersion(context: Context) {
    try {
        val pm = context.packageManager
        val packageInfo = pm.getPackageInfo(context.packageName, 0)
        // A missing versionName, or any exception from the package lookup, leaves the default in
        // place.
        APP_VERSION_NAME = packageInfo.versionName ?: "1.0.0"
    } catch (_: Exception) {
        // 忽略获取版本失败，使用默认值
    }
}

// ==================== API 响应数据类 ====================


// ==================== 广告轮播数据类 ====================


/** 后备广告数据 */
val fallbackAdBanners = listOf(
    AdBanner(
        imageUrl = "",
        clickUrl = "https://www.example.com/promo/plugins"
    )
)

// ==================== API 请求函数 ====================

/** 通用分页请求 */
private fun <T> fetchPaginated(
    urlString: String,
    itemParser: (JSONObject) -> T?
): PaginatedResult<T> {
    // This function is not suspend and blocks while it reads, so every caller wraps it in
    // withContext(Dispatchers.IO).
    val url = URL(urlString)
    val connection = url.openConnection() as HttpURLConnection
    try {
        connection.apply {
            connectTimeout = 10000
            readTimeout = 15000
            requestMethod = "GET"
            instanceFollowRedirects = true
        }

        connection.connect()

        // A non-2xx status throws, and the exception reaches the caller because nothing here
        // catches it.
        if (connection.responseCode !in 200..299) {
            throw IOException("服务器响应异常（HTTP ${connection.responseCode}）")
        }

        val responseText = connection.inputStream.bufferedReader().use { it.readText() }
        val json = JSONObject(responseText)

        val code = json.optInt("code", -1)
        // A missing code field reads as -1, so only an explicit code of 0 counts as success.
        if (code != 0) throw IOException(json.optString("msg", "接口错误"))

        val data = json.getJSONObject("data")
        val total = data.optInt("total", 0)
        val page = data.optInt("page", 1)
        // Missing paging fields fall back to total 0, page 1 and pageSize 10. A missing data
        // object or list array throws instead.
        val pageSize = data.optInt("pageSize", 10)
        val listArray = data.getJSONArray("list")

        val list = mutableListOf<T>()
        for (i in 0 until listArray.length()) {
            // Non-object entries and entries the parser rejects are skipped, so list can hold
            // fewer than pageSize items while total still reflects the server count.
            val itemJson = listArray.optJSONObject(i) ?: continue
            val item = itemParser(itemJson) ?: continue
            list.add(item)
        }

        return PaginatedResult(list = list, total = total, page = page, pageSize = pageSize)
    } finally {
        connection.disconnect()
    }
}

/** 拉取网站套壳插件分页数据 */
suspend fun fetchWebsitePlugins(
    page: Int = 1,
    pageSize: Int = 10,
    categoryId: Int = 0
): PaginatedResult<WebsitePluginItem> = withContext(Dispatchers.IO) {
    // A categoryId of 0 or less adds no filter. For example, categoryId 3 appends "&categoryId=3".
    val catParam = if (categoryId > 0) "&categoryId=$categoryId" else ""
    fetchPaginated("${WEBSITE_PLUGINS_API_URL}?page=$page&pageSize=$pageSize$catParam") { itemJson ->
        val id = itemJson.optInt("id", 0)
        val name = itemJson.optString("name", "")
        val websiteUrl = itemJson.optString("websiteUrl", "")
        // Entries with an empty name or a non-positive id are dropped by returning null, which
        // fetchPaginated skips.
        if (name.isEmpty() || id <= 0) null
        else WebsitePluginItem(
            id = id,
            name = name,
            description = itemJson.optString("description", ""),
            websiteUrl = websiteUrl,
            iconUrl = itemJson.optString("iconUrl", ""),
            popupConfig = itemJson.optJSONObject("popupConfig")?.let { parseNoticeInfoFromJson(it) }
        )
    }
}

/** 搜索网站套壳插件 */
suspend fun searchWebsitePlugins(
    keyword: String,
    page: Int = 1,
    pageSize: Int = 10,
    categoryId: Int = 0
): PaginatedResult<WebsitePluginItem> = withContext(Dispatchers.IO) {
    val catParam = if (categoryId > 0) "&categoryId=$categoryId" else ""
    // The keyword is URL-encoded as UTF-8, so "a b" becomes "a+b" in the query string.
    fetchPaginated("${WEBSITE_PLUGINS_SEARCH_URL}?keyword=${URLEncoder.encode(keyword, "UTF-8")}&page=$page&pageSize=$pageSize$catParam") { itemJson ->
        val id = itemJson.optInt("id", 0)
        val name = itemJson.optString("name", "")
        val websiteUrl = itemJson.optString("websiteUrl", "")
        if (name.isEmpty() || id <= 0) null
        else WebsitePluginItem(
            id = id,
            name = name,
            description = itemJson.optString("description", ""),
            websiteUrl = websiteUrl,
            iconUrl = itemJson.optString("iconUrl", ""),
            popupConfig = itemJson.optJSONObject("popupConfig")?.let { parseNoticeInfoFromJson(it) }
        )
    }
}

/** AppPlugin → 统一插件数据 */
fun PluginItem.toUnified(): UnifiedPluginItem {
    // App plugins use packageName as their unified id.
    return UnifiedPluginItem(
        id = packageName,
        name = name,
        description = description,
        iconUrl = iconUrl,
        type = PluginType.APP,
        appPlugin = this
    )
}

/** WebsitePlugin → 统一插件数据 */
fun WebsitePluginItem.toUnified(): UnifiedPluginItem {
    return UnifiedPluginItem(
        id = if (id > 0) id.toString() else websiteUrl,
        name = name,
        description = description,
        iconUrl = iconUrl,
        type = PluginType.WEBSITE,
        websiteUrl = websiteUrl,
        websitePluginId = id,
        popupConfig = popupConfig
    )
}

/** 拉取广告轮播图列表 */
suspend fun fetchAdBanners(): List<AdBanner> = withContext(Dispatchers.IO) {
    // The connection is nullable so the finally block can still run when URL creation or
    // openConnection fails first.
    var connection: HttpURLConnection? = null
    try {
        val url = URL(ADS_API_URL)
        connection = url.openConnection() as HttpURLConnection
        connection.apply {
            connectTimeout = 10000
            readTimeout = 15000
            requestMethod = "GET"
            instanceFollowRedirects = true
        }

        connection.connect()

        if (connection.responseCode !in 200..299) {
            throw IOException("服务器响应异常（HTTP ${connection.responseCode}）")
        }

        val responseText = connection.inputStream.bufferedReader().use { it.readText() }
        // If the body is not a JSON object, json becomes null and only the bare-array fallback
        // below is tried.
        val json = try { JSONObject(responseText) } catch (_: Exception) { null }

        // Three response shapes are accepted, tried in order: {data:{list:[...]}}, then
        // {data:[...]}, then a top-level array. Anything else yields an empty array.
        val listArray = json?.optJSONObject("data")?.takeIf { it.has("list") }?.getJSONArray("list")
            ?: json?.takeIf { it.has("data") && it["data"] is JSONArray }?.getJSONArray("data")
            ?: run {
                try { JSONArray(responseText) } catch (_: Exception) { JSONArray() }
            }

        val results = mutableListOf<AdBanner>()
        for (i in 0 until listArray.length()) {
            val item = listArray.optJSONObject(i) ?: continue
            val imageUrl = item.optString("imageUrl", "")
            val clickUrl = item.optString("clickUrl", "")
            // Entries without an imageUrl are dropped, while an empty clickUrl is kept.
            if (imageUrl.isNotEmpty()) results.add(AdBanner(imageUrl, clickUrl))
        }

        return@withContext results
    } catch (_: Exception) {
        // Any failure, including a non-2xx status, returns an empty list, so this function never
        // throws to its caller.
        return@withContext emptyList<AdBanner>()
    } finally {
        connection?.disconnect()
    }
}


/**
 * Returns update info only when the server version is newer than APP_VERSION_NAME. Returns null
 * for no update and for any failure alike.
 */
suspend fun checkAppUpdate(): AppUpdateInfo? = withContext(Dispatchers.IO) {
    var connection: HttpURLConnection? = null
    try {
        val url = URL(APP_UPDATE_URL)
        connection = url.openConnection() as HttpURLConnection
        connection.apply {
            connectTimeout = 10000
            readTimeout = 15000
            requestMethod = "GET"
            instanceFollowRedirects = true
        }

        connection.connect()

        if (connection.responseCode !in 200..299) {
            throw IOException("服务器响应异常（HTTP ${connection.responseCode}）")
        }

        val responseText = connection.inputStream.bufferedReader().use { it.readText() }
        val json = JSONObject(responseText)
        // The fields may sit under "data" or at the top level. The envelope code is not checked
        // here.
        val data = json.optJSONObject("data") ?: json

        val downloadUrl = data.optString("downloadUrl", "")
        val newVersionName = data.optString("versionName", "")
        val updateContent = data.optString("updateContent", "")
        val forceUpdate = data.optBoolean("forceUpdate", false)

        // Both a download URL and a version name are required before any comparison happens.
        if (downloadUrl.isEmpty() || newVersionName.isEmpty()) return@withContext null

        // 比较版本号
        val current = APP_VERSION_NAME
        // For example, current "1.0.0" against server "1.0.1" compares as 0 − 1 = −1, so an update
        // is returned. An equal or older server version returns null.
        if (compareVersions(current, newVersionName) < 0) {
            return@withContext AppUpdateInfo(downloadUrl, newVersionName, updateContent, forceUpdate)
        }
        null
    } catch (_: Exception) {
        // Network, HTTP and JSON errors all become null, so callers cannot tell a failure apart
        // from "no update".
        null
    } finally {
        connection?.disconnect()
    }
}

// ==================== 弹窗功能 ====================

/** 获取弹窗配置，返回 null 表示不弹窗 */
suspend fun fetchPopup(): NoticeInfo? = withContext(Dispatchers.IO) {
    var connection: HttpURLConnection? = null
    try {
        val url = URL(POPUP_URL)
        connection = url.openConnection() as HttpURLConnection
        connection.apply {
            connectTimeout = 10000
            readTimeout = 15000
            requestMethod = "GET"
            instanceFollowRedirects = true
        }

        connection.connect()

        if (connection.responseCode !in 200..299) {
            throw IOException("服务器响应异常（HTTP ${connection.responseCode}）")
        }

        val responseText = connection.inputStream.bufferedReader().use { it.readText() }
        val json = JSONObject(responseText)
        // Unlike fetchPaginated, a non-zero code here quietly means "no popup" and does not throw.
        if (json.optInt("code", -1) != 0) return@withContext null

        val data = json.optJSONObject("data") ?: return@withContext null
        // This can still return null when the config disables the popup or lacks a message or a
        // usable button.
        parseNoticeInfoFromJson(data)
    } catch (_: Exception) {
        null
    } finally {
        connection?.disconnect()
    }
}

/** 从 JSONObject 解析 NoticeInfo，返回 null 表示不弹窗 */
fun parseNoticeInfoFromJson(obj: JSONObject): NoticeInfo? {
    // A popup is produced only when isShow is true, message is non-empty and at least one button
    // has both text and type. Otherwise the result is null.
    val isShow = obj.optBoolean("isShow", false)
    if (!isShow) return null

    val message = obj.optString("message", "")
    if (message.isEmpty()) return null

    val title = obj.optString("title", "")
    val watchingAdNumber = obj.optInt("watchingAdNumber", 0)
    val popupTypeRaw = obj.optString("popupType", "Normal")
    // watchingAdNumber only takes effect when popupType carries no bracketed count, as in
    // "Advertisement[ShowEveryDay]".
    val popupType = parsePopupType(popupTypeRaw, watchingAdNumber)
    val showCloseButton = obj.optBoolean("showCloseButton", false)

    val buttons = mutableListOf<NoticeButton>()
    // Only button1 and button2 are read. A button needs text and type, while its URL may be empty.
    for (i in 1..2) {
        val text = obj.optString("button${i}Text", "")
        val type = obj.optString("button${i}Type", "")
        val url = obj.optString("button${i}Url", "")
        if (text.isNotEmpty() && type.isNotEmpty()) {
            buttons.add(NoticeButton(text, type, url))
        }
    }

    // A valid message alone is not enough, because without a button no NoticeInfo is produced.
    if (buttons.isEmpty()) return null

    return NoticeInfo(
        isShow = isShow,
        title = title,
        message = message,
        popupType = popupType,
        showCloseButton = showCloseButton,
        buttons = buttons
    )
}

/** 解析 popupType 字符串为 PopupType 对象 */
fun parsePopupType(raw: String, fallbackCount: Int = 0): PopupType {
    val trimmed = raw.trim()
    // Matches the form with an explicit count. For example, "Advertisement[AlwaysShow][3]" yields
    // AlwaysShow with threshold 3.
    val regex = Regex("^Advertisement\\[(AlwaysShow|ShowEveryDay)\\]\\[(\\d+)]$")
    val match = regex.matchEntire(trimmed)
    if (match != null) {
        val category = when (match.groupValues[1]) {
            "AlwaysShow" -> PopupCategory.AlwaysShow
            "ShowEveryDay" -> PopupCategory.ShowEveryDay
            else -> PopupCategory.Normal
        }
        return PopupType(category, match.groupValues[2].toIntOrNull() ?: 0)
    }
    // Matches the form without a count, which takes fallbackCount. For example,
    // "Advertisement[ShowEveryDay]" with fallbackCount 2 yields ShowEveryDay with threshold 2.
    val regexNo = Regex("^Advertisement\\[(AlwaysShow|ShowEveryDay)]$")
    val matchNo = regexNo.matchEntire(trimmed)
    if (matchNo != null) {
        val category = when (matchNo.groupValues[1]) {
            "AlwaysShow" -> PopupCategory.AlwaysShow
            "ShowEveryDay" -> PopupCategory.ShowEveryDay
            else -> PopupCategory.Normal
        }
        return PopupType(category, fallbackCount)
    }
    // Any other string, including "Normal", an unknown category or a negative count, becomes
    // Normal with threshold 0.
    return PopupType(PopupCategory.Normal, 0)
}

// ==================== NoticeInfo JSON 序列化 ====================

fun NoticeInfo.toJson(): String {
    val json = JSONObject()
    json.put("isShow", isShow)
    json.put("title", title)
    json.put("message", message)
    // The threshold is always written in brackets, so reading the string back through
    // parsePopupType hits the first regex and restores the same category and threshold.
    json.put("popupType", when (popupType.category) {
        PopupCategory.AlwaysShow -> "Advertisement[AlwaysShow][${popupType.threshold}]"
        PopupCategory.ShowEveryDay -> "Advertisement[ShowEveryDay][${popupType.threshold}]"
        PopupCategory.Normal -> "Normal"
    })
    json.put("showCloseButton", showCloseButton)
    // Button keys are numbered from 1 to match the parser, which reads back only the first two
    // buttons.
    for ((i, btn) in buttons.withIndex()) {
        json.put("button${i + 1}Text", btn.text)
        json.put("button${i + 1}Type", btn.type)
        json.put("button${i + 1}Url", btn.url)
    }
    return json.toString()
}

/**
 * Malformed JSON and configs that parse to "no popup" both give null.
 */
fun noticeInfoFromJson(json: String): NoticeInfo? {
    return try {
        val obj = JSONObject(json)
        parseNoticeInfoFromJson(obj)
    } catch (_: Exception) { null }
}

// ==================== 本地插件管理 ====================

/** 获取插件根目录 */
fun getPluginsRootDir(): File {
    // The directory is not created here. Callers check exists() or create it themselves.
    return File(MyApp.appContext.filesDir, "plugins")
}

/** 获取指定插件的安装目录 */
fun getPluginDir(packageName: String): File {
    return File(getPluginsRootDir(), packageName)
}

/** 获取下载缓存目录 */
fun getPluginDownloadDir(): File {
    return File(MyApp.appContext.filesDir, "downloads")
}

/** 获取临时下载目录 */
fun getPluginTempDir(packageName: String): File {
    // The ".tmp_" prefix keeps each package's staging area separate inside the downloads
    // directory.
    return File(getPluginDownloadDir(), ".tmp_$packageName")
}

/** 检查插件是否已安装 */
fun isPluginInstalled(packageName: String): Boolean {
    // Installed means only that the info file exists. PluginManager's own state is not consulted.
    val infoFile = File(getPluginDir(packageName), PLUGIN_INFO_NAME)
    return infoFile.exists()
}

/** 获取已安装插件的版本名 */
fun getInstalledVersion(packageName: String): String? {
    val infoFile = File(getPluginDir(packageName), PLUGIN_INFO_NAME)
    if (!infoFile.exists()) return null
    return try {
        val json = infoFile.readText()
        // Reads versionName from the saved info. An unreadable or invalid file gives null.
        val info = pluginItemFromJson(json)
        info?.versionName
    } catch (_: Exception) { null }
}

/** 版本号比较：v1 > v2 → 正数，v1 < v2 → 负数，相等 → 0 */
fun compareVersions(v1: String, v2: String): Int {
    // Non-numeric segments count as 0. For example, "1.2-beta" becomes [1, 0].
    val currentParts = v1.split(".").map { it.toIntOrNull() ?: 0 }
    val newParts = v2.split(".").map { it.toIntOrNull() ?: 0 }
    // Missing trailing segments count as 0, so "1.0" and "1.0.0" compare equal.
    val maxLen = maxOf(currentParts.size, newParts.size)
    for (i in 0 until maxLen) {
        val c = currentParts.getOrElse(i) { 0 }
        val n = newParts.getOrElse(i) { 0 }
        // Returns the raw difference, not −1 or 1. For example, "1.2.10" against "1.2.9" returns
        // 1, so callers should rely only on the sign.
        if (c != n) return c - n
    }
    return 0
}

/**
 * 卸载插件：使用 PluginManager 移除，成功或本地目录已不存在时返回 true
 */
fun uninstallPlugin(packageName: String): Boolean {
    // If PluginManager.uninstall returns true, the directory check is skipped because of
    // short-circuit evaluation.
    return PluginManager.uninstall(packageName) || !getPluginDir(packageName).exists()
}

/** 保存插件信息到 JSON */
fun PluginItem.toJson(): String {
    // Only these fields are saved. categoryId, tags, isTop and topOrder are not written, so
    // pluginItemFromJson returns their defaults for installed plugins.
    val json = JSONObject()
    json.put("packageName", packageName)
    json.put("name", name)
    json.put("type", type)
    json.put("description", description)
    json.put("downloadUrl", downloadUrl)
    json.put("downloadMode", downloadMode)
    json.put("lanzouCloudDownloadUrl", lanzouCloudDownloadUrl)
    json.put("lanzouCloudDownloadPassword", lanzouCloudDownloadPassword)
    json.put("versionName", versionName)
    json.put("iconUrl", iconUrl)
    return json.toString()
}

fun pluginItemFromJsonObject(obj: JSONObject): PluginItem? {
    return try {
        // packageName and name are required. If either is missing, getString throws and the whole
        // item becomes null.
        PluginItem(
            packageName = obj.getString("packageName"),
            name = obj.getString("name"),
            type = obj.optString("type", "Normal"),
            description = obj.optString("description"),
            downloadUrl = obj.optString("downloadUrl"),
            downloadMode = obj.optInt("downloadMode", 1),
            lanzouCloudDownloadUrl = obj.optString("lanzouCloudDownloadUrl", ""),
            lanzouCloudDownloadPassword = obj.optString("lanzouCloudDownloadPassword", ""),
            versionName = obj.optString("versionName").ifEmpty { obj.optString("version") },
            iconUrl = obj.optString("iconUrl"),
            categoryId = obj.optInt("categoryId", 0),
            tags = runCatching {
                val arr = obj.getJSONArray("tags")
                val list = mutableListOf<String>()
                for (i in 0 until arr.length()) list.add(arr.optString(i))
                list
            }.getOrDefault(emptyList()),
            isTop = obj.optBoolean("isTop", false),
            topOrder = obj.optInt("topOrder", 0)
        )
    } catch (_: Exception) { null }
}

fun pluginItemFromJson(json: String): PluginItem? {
    return try {
        pluginItemFromJsonObject(JSONObject(json))
    } catch (_: Exception) { null }
}

// ==================== 在线API：拉取插件列表 ====================

/** 拉取插件分类列表 */
suspend fun fetchCategories(): List<PluginCategory> = withContext(Dispatchers.IO) {
    // Unlike the ad and popup fetchers, failures here throw to the caller. Categories are kept
    // whatever their status value.
    val url = URL(CATEGORY_API_URL)
    val connection = url.openConnection() as HttpURLConnection
    try {
        connection.apply {
            connectTimeout = 10000
            readTimeout = 15000
            requestMethod = "GET"
        }

        connection.connect()

        if (connection.responseCode !in 200..299) {
            throw IOException("服务器响应异常（HTTP ${connection.responseCode}）")
        }

        val responseText = connection.inputStream.bufferedReader().use { it.readText() }
        val json = JSONObject(responseText)

        val code = json.optInt("code", -1)
        if (code != 0) throw IOException(json.optString("msg", "接口错误"))

        val data = json.getJSONObject("data")
        val listArray = data.getJSONArray("list")

        val categories = mutableListOf<PluginCategory>()
        for (i in 0 until listArray.length()) {
            val item = listArray.optJSONObject(i) ?: continue
            categories.add(
                PluginCategory(
                    id = item.optInt("id", 0),
                    name = item.optString("name"),
                    iconUrl = item.optString("iconUrl"),
                    sortOrder = item.optInt("sortOrder", 0),
                    status = item.optInt("status", 1),
                    pluginCount = item.optInt("pluginCount", 0)
                )
            )
        }
        return@withContext categories
    } finally {
        connection.disconnect()
    }
}

/** 拉取在线插件列表（分页） */
suspend fun fetchOnlinePlugins(
    page: Int = 1,
    pageSize: Int = 10,
    categoryId: Int = 0
): PaginatedResult<PluginItem> = withContext(Dispatchers.IO) {
    val catParam = if (categoryId > 0) "&categoryId=$categoryId" else ""
    // Entries missing packageName or name are dropped because pluginItemFromJsonObject returns
    // null for them.
    fetchPaginated("${APP_PLUGINS_API_URL}?page=$page&pageSize=$pageSize$catParam") { itemJson ->
        pluginItemFromJsonObject(itemJson)
    }
}

suspend fun searchOnlinePlugins(
    keyword: String,
    page: Int = 1,
    pageSize: Int = 10,
    categoryId: Int = 0
): PaginatedResult<PluginItem> = withContext(Dispatchers.IO) {
    val catParam = if (categoryId > 0) "&categoryId=$categoryId" else ""
    fetchPaginated("${APP_PLUGINS_SEARCH_URL}?keyword=${URLEncoder.encode(keyword, "UTF-8")}&page=$page&pageSize=$pageSize$catParam") { itemJson ->
        pluginItemFromJsonObject(itemJson)
    }
}

/** 扫描本地已安装的插件 */
fun scanInstalledPlugins(): List<PluginItem> {
    val root = getPluginsRootDir()
    // A missing plugins root means nothing is installed, so the result is an empty list.
    if (!root.exists() || !root.isDirectory) return emptyList()

    val installed = mutableListOf<PluginItem>()
    // Only subdirectories are checked, and a directory without a readable, valid info file is
    // silently skipped.
    root.listFiles { file -> file.isDirectory }?.forEach { dir ->
        val infoFile = File(dir, PLUGIN_INFO_NAME)
        if (infoFile.exists()) {
            try {
                val json = infoFile.readText()
                val item = pluginItemFromJson(json)
                if (item != null) installed.add(item)
            } catch (_: Exception) {}
        }
    }
    return installed
}

/** 获取 APK 信息 */
fun getApkInfo(context: Context, apkFile: File): ApkInfo? {
    if (!apkFile.exists()) return null
    return try {
        val pm: PackageManager = context.packageManager
        // GET_PERMISSIONS is what fills requestedPermissions on the returned PackageInfo.
        val flags = PackageManager.GET_PERMISSIONS
        val packageInfo = pm.getPackageArchiveInfo(apkFile.absolutePath, flags)
            ?: return null

        val packageName = packageInfo.packageName
        // A missing versionName is shown as "未知", and a null permission array becomes an empty
        // list.
        val versionName = packageInfo.versionName ?: "未知"
        val permissions = packageInfo.requestedPermissions?.toList() ?: emptyList()
        val fileSize = apkFile.length()

        ApkInfo(
            packageName = packageName,
            versionName = versionName,
            permissions = permissions,
            fileSize = fileSize
        )
    } catch (_: Exception) {
        null
    }
}

/** 格式化文件大小 */
fun formatFileSize(bytes: Long): String {
    return when {
        // Integer division truncates, so 1536 bytes prints "1KB" while 1572864 bytes prints
        // "1.5MB".
        bytes < 1024 -> "${bytes}B"
        bytes < 1024 * 1024 -> "${bytes / 1024}KB"
        else -> String.format("%.1f", bytes / (1024.0 * 1024.0)) + "MB"
    }
}

/** 格式化权限名称（简化显示） */
fun formatPermissionName(permission: String): String {
    // For example, "android.permission.READ_EXTERNAL_STORAGE" becomes "Read external storage".
    // Names without that prefix are only lowercased and capitalised.
    return permission
        .removePrefix("android.permission.")
        .replace("_", " ")
        .lowercase()
        .replaceFirstChar { it.uppercase() }
}

/** 解析插件下载地址，失败时抛出异常 */
suspend fun resolvePluginDownloadUrl(plugin: PluginItem): String = withContext(Dispatchers.IO) {
    // The parse service is called only for downloadMode 2 with a non-empty lanzouCloudDownloadUrl.
    // In every other case downloadUrl is returned without any network call.
    if (plugin.downloadMode != 2 || plugin.lanzouCloudDownloadUrl.isEmpty()) {
        return@withContext plugin.downloadUrl
    }

    var connection: HttpURLConnection? = null
    try {
        val parseUrl = URL(LANZOU_CLOUD_PARSE_URL)
        connection = parseUrl.openConnection() as HttpURLConnection
        connection.apply {
            connectTimeout = 15000
            readTimeout = 30000
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Accept", "application/json")
        }

        // The password key is added only when a password is set.
        val body = JSONObject().apply {
            put("url", plugin.lanzouCloudDownloadUrl)
            if (plugin.lanzouCloudDownloadPassword.isNotEmpty()) {
                put("password", plugin.lanzouCloudDownloadPassword)
            }
        }.toString()

        // The body must be written before responseCode is read, because reading the response sends
        // the request.
        connection.outputStream.use { os ->
            os.write(body.toByteArray(Charsets.UTF_8))
        }

        if (connection.responseCode !in 200..299) {
            throw IOException("蓝奏云直链提取失败（HTTP ${connection.responseCode}）")
        }

        val responseText = connection.inputStream.bufferedReader().use { it.readText() }
        val json = JSONObject(responseText)

        val code = json.optInt("code", -1)
        if (code != 0) {
            throw IOException(json.optString("msg", "蓝奏云直链提取失败"))
        }

        val data = json.optJSONObject("data")
            ?: throw IOException("蓝奏云直链提取失败：返回数据为空")

        // An empty directUrl is treated as failure, so a successful return is never an empty
        // string.
        val directUrl = data.optString("directUrl", "")
        if (directUrl.isEmpty()) {
            throw IOException("蓝奏云直链提取失败：未获取到直链")
        }

        directUrl
    } catch (e: IOException) {
        // IOExceptions pass through unchanged, while others such as JSONException are wrapped, so
        // callers only ever see an IOException.
        throw e
    } catch (e: Exception) {
        throw IOException("蓝奏云直链提取失败：${e.message}", e)
    } finally {
        connection?.disconnect()
    }
}

/** 下载插件APK */
suspend fun downloadPlugin(
    plugin: PluginItem,
    onProgress: (Int) -> Unit
): Result<File> = withContext(Dispatchers.IO) {
    val tempDir = getPluginTempDir(plugin.packageName)
    val apkFile = File(tempDir, PLUGIN_APK_NAME)

    try {
        // mkdirs reports false on failure, which becomes an exception so the catch block below
        // cleans up.
        if (!tempDir.exists() && !tempDir.mkdirs()) {
            throw IOException("无法创建临时下载目录")
        }

        // Resolution failures land in the same catch block, which removes the temp directory.
        val downloadUrl = resolvePluginDownloadUrl(plugin)

        val url = URL(downloadUrl)
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.apply {
                connectTimeout = 15000
                readTimeout = 30000
                requestMethod = "GET"
                instanceFollowRedirects = true
            }

            connection.connect()

            if (connection.responseCode !in 200..299) {
                throw IOException("服务器响应异常（HTTP ${connection.responseCode}）")
            }

            // contentLength is −1 when the server sends no length, and in that case no
            // intermediate progress is reported.
            val totalLength = connection.contentLength.toLong()
            val buffer = ByteArray(8192)
            var bytesRead: Int
            var totalBytesRead = 0L

            connection.inputStream.use { input ->
                FileOutputStream(apkFile).use { output ->
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        totalBytesRead += bytesRead

                        if (totalLength > 0) {
                            // For example, 4096 of 16384 bytes gives (4096 × 100) / 16384 = 25.
                            val progress = ((totalBytesRead * 100) / totalLength).toInt()
                            onProgress(progress.coerceIn(0, 100))
                        }
                    }
                }
            }
        } finally {
            connection.disconnect()
        }

        // 100 is always reported on success, even when the length was unknown.
        onProgress(100)
        Result.success(apkFile)
    } catch (e: Exception) {
        // Any failure deletes the whole temp directory, so no partial APK is left behind.
        tempDir.deleteRecursively()
        Result.failure(e)
    }
}

/** 安装插件到HuaLuo虚拟容器 */
suspend fun installPlugin(
    context: Context,
    plugin: PluginItem,
    apkFile: File
): Result<Unit> = withContext(Dispatchers.IO) {
    // Removing any existing copy first lets a reinstall or upgrade replace the same package name.
    val dir = getPluginDir(plugin.packageName)
    try {
        // 先从 GarviDex 容器中卸载同包名插件
        PluginManager.uninstall(plugin.packageName)

        // 安装到 GarviDex 虚拟容器
        PluginManager.install(context, apkFile.absolutePath)

        // 保存插件信息
        val infoFile = File(dir, PLUGIN_INFO_NAME)
        // The info file is written only after install returns, so a failed install never leaves a
        // file that makes isPluginInstalled report true.
        infoFile.writeText(plugin.toJson())
        Result.success(Unit)
    } catch (e: Exception) {
        // 安装失败，从容器中卸载
        PluginManager.uninstall(plugin.packageName)
        Result.failure(e)
    }
}

/** 清理下载缓存（公开方法） */
fun cancelPluginDownload(packageName: String) {
    val tempDir = getPluginTempDir(packageName)
    // Calling this is harmless when nothing was downloaded. The install flow also uses it as
    // cleanup.
    if (tempDir.exists()) tempDir.deleteRecursively()
}

/** 下载并安装一体化方法 */
suspend fun downloadAndInstallPlugin(
    context: Context,
    plugin: PluginItem,
    onProgress: (Int) -> Unit
): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        // 下载
        val apkFileResult = downloadPlugin(plugin, onProgress)
        // getOrThrow turns a failed Result into an exception, so the single catch block below
        // handles both steps.
        val apkFile = apkFileResult.getOrThrow()

        // 安装
        val installResult = installPlugin(context, plugin, apkFile)
        // When installation fails, the downloaded APK is still in the temp directory at this
        // point, and the catch block removes it.
        installResult.getOrThrow()

        // 清理临时文件
        cancelPluginDownload(plugin.packageName)

        Result.success(Unit)
    } catch (e: Exception) {
        // 清理临时文件
        cancelPluginDownload(plugin.packageName)
        // Temp files are removed on both success and failure before the Result is returned.
        Result.failure(e)
    }
}
