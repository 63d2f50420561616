package com.quararex.box.data

/**
 * Popup Type 分类
 */
enum class PopupCategory {
    /**
     * Names are PascalCase; enum valueOf lookups must match this case exactly.
     */
    Normal,
    AlwaysShow,
    ShowEveryDay
}
