/*
 * Either the unfiltered All tab or one category identified by id and name.
 */
package com.quararex.box.data

/**
 * 发现页 / 搜索页的分类标签：全部，或某个分类。
 */
sealed interface DiscoverTab {
    data object All : DiscoverTab
    data class Category(val id: Int, val name: String) : DiscoverTab
}
