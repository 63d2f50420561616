/*
 * Requests a change-password code for the logged-in user by posting an empty JSON body with the
 * token. It returns debugCode, or null when that is missing or empty. Without a saved token it
 * fails before any request is sent.
 */
package com.quararex.box.data

import org.json.JSONObject

/** 发送修改密码验证码（已登录），返回 debugCode */
suspend fun UserRepository.sendChangePasswordCodeCall(): Result<String?> {
    return try {
        val t = token ?: throw UserRepository.ApiException("未登录")
        val json = UserRepository.postJson("https://api.box-sample.example/api/user/send-change-code", JSONObject(), t)
        val debugCode = json.optJSONObject("data")?.optString("debugCode", "")
        Result.success(if (debugCode.isNullOrEmpty()) null else debugCode)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
