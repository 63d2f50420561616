package com.quararex.box.data

/**
 * Popup Type 数据类
 */
data class PopupType(
    val category: PopupCategory,
    val threshold: Int
)
