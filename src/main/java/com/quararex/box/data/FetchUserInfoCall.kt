/*
 * Fetches the current user's profile with the saved token and builds a UserInfo from data. It
 * writes the user to prefs and pushes coins and todayAdCount into the repository's shared
 * StateFlows. Missing id, email, nickname, avatar and coins fields keep the locally saved values.
 * A missing token or a missing data object throws, and the error is returned as Result.failure.
 */
package com.quararex.box.data

suspend fun UserRepository.fetchUserInfoCall(): Result<UserInfo> {
    return try {
        val t = token ?: throw UserRepository.ApiException("未登录")
        val json = UserRepository.getJson("https://api.box-sample.example/api/user/me", t)

        val d = json.optJSONObject("data")
            ?: throw UserRepository.ApiException("获取用户信息失败")

        // 缺省字段沿用本地已保存的值
        val userId = d.optInt("id", this.userId)
        val userEmail = d.optString("email", email)
        val userNickname = d.optString("nickname", nickname)
        val userAvatar = d.optString("avatar", avatar)
        val userCoins = d.optInt("coins", coins)
        // status, createdAt and todayAdCount have no saved fallback, so missing values become 1,
        // an empty string and 0.
        val userStatus = d.optInt("status", 1)
        val userCreatedAt = d.optString("createdAt", "")
        val userTodayAdCount = d.optInt("todayAdCount", 0)

        val info = UserInfo(
            id = userId,
            email = userEmail,
            nickname = userNickname,
            avatar = userAvatar,
            coins = userCoins,
            status = userStatus,
            createdAt = userCreatedAt,
            todayAdCount = userTodayAdCount
        )

        // status and createdAt are not persisted here.
        prefs.edit()
            .putInt("user_id", info.id)
            .putString("user_email", info.email)
            .putString("user_nickname", info.nickname)
            .putString("user_avatar", info.avatar)
            .putInt("user_coins", info.coins)
            .putInt("user_today_ad_count", info.todayAdCount)
            .apply()

        // 更新独立 StateFlow
        UserRepository._coins.value = info.coins
        UserRepository._todayAdCount.value = info.todayAdCount

        Result.success(info)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
