/*
 * Holds a notice button's display text, type string and URL.
 */
package com.quararex.box.data

data class NoticeButton(
    val text: String,
    val type: String,
    val url: String,
)
