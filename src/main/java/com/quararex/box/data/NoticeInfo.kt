/*
 * Holds the content and display settings of one notice popup.
 */
package com.quararex.box.data

data class NoticeInfo(
    val isShow: Boolean,
    val title: String,
    val message: String,
    val popupType: PopupType,
    val showCloseButton: Boolean,
    val buttons: List<NoticeButton>
)
