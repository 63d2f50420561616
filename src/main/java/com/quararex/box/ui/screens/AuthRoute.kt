package com.quararex.box.ui.screens

/**
 * File-private, so these routes can only be referenced from this file.
 */
private enum class AuthRoute {
    LOGIN,
    REGISTER,
    FORGOT
}
