/*
 * Sends the new nickname in a PUT with the saved token and caches it in prefs only if that request
 * did not throw; any exception becomes Result.failure.
 */
package com.quararex.box.data

import com.quararex.box.data.UserRepository.ApiException
import org.json.JSONObject

internal fun UserRepository.updateNicknameRequest(nickname: String): Result<Unit> =
    try {
        val token = token ?: throw ApiException("未登录")
        putJson(USER_PROFILE_URL, JSONObject().put("nickname", nickname), token)
        prefs.edit().putString("user_nickname", nickname).apply()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
