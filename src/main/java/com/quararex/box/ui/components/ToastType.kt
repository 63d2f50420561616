package com.quararex.box.ui.components

/**
 * ToastManager gives LOADING an unbounded duration; the other types default to 4000 ms.
 */
enum class ToastType { 
    SUCCESS,    // 成功
    ERROR,      // 错误
    INFO,       // 信息
    WARNING,    // 警告
    LOADING     // 加载中
}
