/*
 * Resets the password for an email using its code, with no token. The response body is ignored, so
 * success only means postJson returned without throwing.
 */
package com.quararex.box.data

import org.json.JSONObject

/** 重置密码（未登录，验证码走 JSON Body） */
suspend fun UserRepository.resetPasswordCall(email: String, code: String, password: String): Result<Unit> {
    return try {
        UserRepository.postJson(
            "https://api.box-sample.example/api/user/auth/reset",
            JSONObject().put("email", email).put("code", code).put("password", password)
        )
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
