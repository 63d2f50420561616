/*
 * Lists five color schemes, each with a Chinese display label and an index.
 */
package com.quararex.box.data

enum class ColorSchemeOption(val label: String, val index: Int) {
    INDIGO_VIOLET("靛蓝紫", 0),
    CORAL_ORANGE("珊瑚橙", 1),
    ROSE_GOLD("玫瑰金", 2),
    OCEAN_BLUE("海洋蓝", 3),
    FOREST_DARK("森林暗", 4),
}
