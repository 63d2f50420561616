package com.quararex.box.data

// imageUrl: 广告图片地址
// clickUrl: 点击跳转链接
data class AdBanner(
    val imageUrl: String,
    val clickUrl: String,
)
