package com.quararex.box.ui.screens

/**
 * The screens LoginActivity switches between.
 */
internal enum class AuthRoute {
    LOGIN,
    REGISTER,
    FORGOT
}
