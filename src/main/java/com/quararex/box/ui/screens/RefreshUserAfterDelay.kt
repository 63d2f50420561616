package com.quararex.box.ui.screens

import com.quararex.box.data.UserRepository
import kotlinx.coroutines.delay

// Gives the server time to credit the ad reward before reloading the user info.
internal suspend fun refreshUserAfterDelay() {
    // Fixed 3000 ms wait, then a single fetch with no retry.
    delay(3000)
    UserRepository.fetchUserInfo()
}
