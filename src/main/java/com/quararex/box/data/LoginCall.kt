/*
 * Posts the email and password without a token and builds a UserInfo from data.user. It saves the
 * token and the user through saveLogin, then returns the user. Any exception, or a missing data or
 * user object, becomes Result.failure.
 */
package com.quararex.box.data

import org.json.JSONObject

/** 登录，保存 token 并返回 userInfo */
suspend fun UserRepository.loginCall(email: String, password: String): Result<UserInfo> {
    return try {
        val json = UserRepository.postJson(
            "https://api.box-sample.example/api/user/auth/login",
            JSONObject().put("email", email).put("password", password)
        )
        val d = json.optJSONObject("data") ?: throw UserRepository.ApiException("登录失败")
        val userObj = d.optJSONObject("user") ?: throw UserRepository.ApiException("登录失败")
        val userInfo = UserInfo(
            id = userObj.optInt("id", 0),
            email = userObj.optString("email", email),
            nickname = userObj.optString("nickname", ""),
            avatar = userObj.optString("avatar", ""),
            coins = userObj.optInt("coins", 0),
            status = userObj.optInt("status", 1),
            createdAt = userObj.optString("createdAt", ""),
            todayAdCount = userObj.optInt("todayAdCount", 0)
        )
        // A missing token field is saved as an empty string, and the login still succeeds.
        saveLogin(d.optString("token", ""), userInfo)
        Result.success(userInfo)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
