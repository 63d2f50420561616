package com.quararex.box.data

/**
 * 用户信息
 */
data class UserInfo(
    val id: Int,
    val email: String,
    val nickname: String = "",
    val avatar: String = "",
    val coins: Int,
    val status: Int = 1,
    val createdAt: String = "",
    val todayAdCount: Int = 0
)
