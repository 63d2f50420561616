package com.quararex.box.data

/**
 * 提取分类 ID 的便捷扩展函数，非分类标签返回 0
 */
fun DiscoverTab.categoryId(): Int = (this as? DiscoverTab.Category)?.id ?: 0
