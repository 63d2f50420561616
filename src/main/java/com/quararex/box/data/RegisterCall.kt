/*
 * Posts the registration form with its verification code and returns a partial UserInfo built from
 * data. It does not call saveLogin or store a token.
 */
package com.quararex.box.data

import org.json.JSONObject

/** 注册，返回 userInfo */
suspend fun UserRepository.registerCall(email: String, password: String, confirmPassword: String, code: String): Result<UserInfo> {
    return try {
        val json = UserRepository.postJson(
            "https://api.box-sample.example/api/user/auth/register",
            JSONObject().put("email", email).put("password", password)
                .put("confirmPassword", confirmPassword).put("code", code)
        )
        val d = json.optJSONObject("data") ?: throw UserRepository.ApiException("注册失败")
        // A missing id or coins value becomes 0, and a missing email falls back to the submitted
        // one.
        val userId = d.optInt("id", 0)
        val userEmail = d.optString("email", email)
        val userCoins = d.optInt("coins", 0)
        // 只取 id/email/coins，nickname/avatar/status/createdAt/todayAdCount 用默认值
        Result.success(UserInfo(id = userId, email = userEmail, coins = userCoins))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
