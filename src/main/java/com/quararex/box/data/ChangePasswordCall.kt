/*
 * Submits the verification code and the new password to the server, sending the password twice as
 * confirmPassword, then logs out locally. Every exception, including a missing token, is returned
 * as Result.failure.
 */
package com.quararex.box.data

import org.json.JSONObject

/** 修改密码，验证码和新密码走 JSON Body */
suspend fun UserRepository.changePasswordCall(code: String, newPassword: String): Result<Unit> {
    return try {
        val t = token ?: throw UserRepository.ApiException("未登录")
        UserRepository.postJson(
            "https://api.box-sample.example/api/user/change-password",
            JSONObject().put("code", code).put("newPassword", newPassword).put("confirmPassword", newPassword),
            t
        )
        // This line runs only if postJson returned without throwing.
        logout()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
