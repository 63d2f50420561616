/*
 * Hosts the auth screen full-screen and closes itself either when the user backs out of it or once
 * the login state later turns true.
 */
package com.quararex.box

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import com.quararex.box.data.UserRepository
import com.quararex.box.ui.screens.AuthScreen
import com.quararex.box.ui.theme.QuararexTheme
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 登录页：承载登录、注册、找回密码（AuthRoute），登录成功后关闭。
 */
class LoginActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        lifecycleScope.launch {
            // drop(1) skips the first emitted value, so a state already present at start cannot
            // close the page at once; first then suspends until a later true arrives.
            UserRepository.isLoggedIn.drop(1).first { it }
            finish()
        }
        setContent {
            QuararexTheme {
                AuthScreen(onBack = { finish() })
            }
        }
    }
}
