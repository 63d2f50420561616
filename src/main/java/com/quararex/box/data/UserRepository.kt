/*
 * Keeps the signed-in user's session in SharedPreferences and mirrors coins, daily ad count and
 * login state in StateFlows for observers. init must run first, because prefs and appContext are
 * lateinit and every getter reads prefs. saveLogin writes all fields and updates the flows, and
 * logout clears them. Network calls go through request, which turns a non-JSON reply or a code
 * other than 0 into ApiException. The suspend wrappers move each call onto Dispatchers.IO.
 */
package com.quararex.box.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject

// ===== 账号体系 =====

const val USER_REGISTER_URL          = "https://box-api.example/api/user/auth/register"
const val USER_FORGOT_URL            = "https://box-api.example/api/user/auth/forgot"
const val USER_LOGIN_URL             = "https://box-api.example/api/user/auth/login"
const val USER_INFO_URL              = "https://box-api.example/api/user/me"

const val USER_SEND_REGISTER_CODE_URL = "https://box-api.example/api/user/auth/send-register-code"
const val USER_RESET_URL              = "https://box-api.example/api/user/auth/reset"
const val USER_SEND_CHANGE_CODE_URL   = "https://box-api.example/api/user/send-change-code"
const val USER_CHANGE_PASSWORD_URL    = "https://box-api.example/api/user/change-password"
const val USER_AVATAR_URL             = "https://box-api.example/api/user/avatar"
const val USER_PROFILE_URL            = "https://box-api.example/api/user/profile"

/**
 * 用户仓库：登录态（保存在 SharedPreferences）、用户信息与账号接口调用。
 */
object UserRepository {

    private const val PREFS_NAME = "quararex_user"
    private const val KEY_TOKEN = "user_token"

    class ApiException(message: String) : Exception(message)

    lateinit var appContext: Context
        private set
    lateinit var prefs: SharedPreferences
        private set

    /**
     * Internal so code in this module can write the value; outside code only gets the read-only
     * StateFlow view.
     */
    internal val _coins = MutableStateFlow(0)
    val coinsFlow: StateFlow<Int> = _coins

    internal val _todayAdCount = MutableStateFlow(0)
    val todayAdCountFlow: StateFlow<Int> = _todayAdCount

    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn

    /** 恢复已保存的登录态 */
    fun init(context: Context) {
        appContext = context.applicationContext
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        _coins.value = prefs.getInt("user_coins", 0)
        _todayAdCount.value = prefs.getInt("user_today_ad_count", 0)
        // Login state comes only from whether a non-empty token is stored, not from the cached
        // user info.
        _isLoggedIn.value = token != null
    }

    /**
     * The JvmName stops the generated getter from clashing with the explicit getToken(), which has
     * the same JVM signature; an empty stored token reads as null.
     */
    @get:JvmName("tokenValue")
    val token: String?
        get() = prefs.getString(KEY_TOKEN, null)?.takeIf { it.isNotEmpty() }

    fun getToken(): String? = token

    /**
     * JvmName for the same reason as token; 0 means no id is stored.
     */
    @get:JvmName("userIdValue")
    val userId: Int
        get() = prefs.getInt("user_id", 0)

    fun getUserId(): Int = userId

    /**
     * These read prefs on every access, so they reflect the last saveLogin, nickname update or
     * avatar upload, and they are empty strings after logout.
     */
    val email: String get() = prefs.getString("user_email", "") ?: ""
    val nickname: String get() = prefs.getString("user_nickname", "") ?: ""
    val avatar: String get() = prefs.getString("user_avatar", "") ?: ""
    val coins: Int get() = _coins.value

    /**
     * The setter changes only the in-memory flow and writes nothing to prefs, so init restores the
     * last value that saveLogin stored.
     */
    var todayAdCount: Int
        get() = _todayAdCount.value
        set(value) { _todayAdCount.value = value }

    fun saveLogin(token: String, info: UserInfo) {
        // apply writes asynchronously, but the flows below update at once, so observers see the
        // new values before the disk write finishes.
        prefs.edit()
            .putString(KEY_TOKEN, token)
            .putInt("user_id", info.id)
            .putString("user_email", info.email)
            .putString("user_nickname", info.nickname)
            .putString("user_avatar", info.avatar)
            .putInt("user_coins", info.coins)
            .putInt("user_today_ad_count", info.todayAdCount)
            .apply()
        _coins.value = info.coins
        _todayAdCount.value = info.todayAdCount
        // An empty token is still saved but leaves the user logged out, and token then reads as
        // null.
        _isLoggedIn.value = token.isNotEmpty()
    }

    fun logout() {
        // clear removes every key in this prefs file, including the token and all cached profile
        // fields.
        prefs.edit().clear().apply()
        _coins.value = 0
        _todayAdCount.value = 0
        _isLoggedIn.value = false
    }

    fun getJson(url: String, token: String? = null): JSONObject = request("GET", url, null, token)

    fun postJson(url: String, body: JSONObject, token: String? = null): JSONObject = request("POST", url, body, token)

    fun putJson(url: String, body: JSONObject, token: String? = null): JSONObject = request("PUT", url, body, token)

    /** JSON 请求；HTTP 失败或 code 不为 0 时抛出带服务端 msg 的 ApiException */
    private fun request(method: String, url: String, body: JSONObject?, token: String?): JSONObject {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            conn.requestMethod = method
            conn.setRequestProperty("Accept", "application/json")
            if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val code = conn.responseCode
            // For a non-2xx reply the error stream can be null; orEmpty then gives an empty
            // string, which fails JSON parsing below.
            val text = (if (code in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            val json = try { JSONObject(text) } catch (_: Exception) { null }
            // Example: HTTP 500 with an HTML page leaves json null and throws a generic message
            // carrying 500; HTTP 200 with code 3 and msg X throws X; an empty msg also falls back
            // to the generic message.
            if (json == null || json.optInt("code", -1) != 0) {
                throw ApiException(json?.optString("msg")?.ifEmpty { null } ?: "请求失败($code)")
            }
            return json
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Each wrapper runs its blocking call on Dispatchers.IO and returns whatever that call
     * returns; updateNickname and uploadAvatar yield a Result instead of throwing.
     */
    suspend fun requestRegisterCode(email: String) = withContext(Dispatchers.IO) { requestRegisterCodeCall(email) }

    suspend fun register(email: String, password: String, confirmPassword: String, code: String) =
        withContext(Dispatchers.IO) { registerCall(email, password, confirmPassword, code) }

    suspend fun login(email: String, password: String) = withContext(Dispatchers.IO) { loginCall(email, password) }

    suspend fun requestResetCode(email: String) = withContext(Dispatchers.IO) { requestResetCodeCall(email) }

    suspend fun resetPassword(email: String, code: String, password: String) =
        withContext(Dispatchers.IO) { resetPasswordCall(email, code, password) }

    suspend fun fetchUserInfo() = withContext(Dispatchers.IO) { fetchUserInfoCall() }

    suspend fun sendChangePasswordCode() = withContext(Dispatchers.IO) { sendChangePasswordCodeCall() }

    suspend fun changePassword(code: String, newPassword: String) =
        withContext(Dispatchers.IO) { changePasswordCall(code, newPassword) }

    suspend fun updateNickname(nickname: String) = withContext(Dispatchers.IO) { updateNicknameRequest(nickname) }

    suspend fun uploadAvatar(uri: Uri) = withContext(Dispatchers.IO) { uploadAvatarRequest(uri) }
}
