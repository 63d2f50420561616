/*
 * Gives callers the current auth token, which is an empty string when the repository returns null,
 * and opens the login screen with a custom entry animation and a fade-out exit.
 */
package com.quararex.box.api

import android.app.Activity
import android.content.Intent
import com.quararex.box.LoginActivity
import com.quararex.box.MyApp
import com.quararex.box.R
import com.quararex.box.data.UserRepository

/**
 * 用户态管理器门面模块。
 * 用于读取全局的身份 TOKEN 或跳转到登录页面。
 */
object UserManager {
    /**
     * 获取当前的鉴权 TOKEN
     */
    val userToken: String
        get() = UserRepository.getToken() ?: ""

    /**
     * 跳转至标准登录页面，并设置转场动画
     */
    fun toLogin(activity: Activity) {
        activity.startActivity(Intent(MyApp.appContext, LoginActivity::class.java))
        // This call must come after startActivity so that the transition applies to that launch.
        activity.overridePendingTransition(R.anim.slide_in_bottom, android.R.anim.fade_out)
    }
}
