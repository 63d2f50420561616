/*
 * Builds the profile tab, reading login state, coin balance and today's ad count from
 * UserRepository flows. Email, nickname and avatar are read into local state and re-read whenever
 * the login state changes. A logged-out user sees login prompts in place of the avatar and name
 * actions, which lead to UserManager.toLogin. A logged-in user can pick and upload an avatar, edit
 * the nickname in a dialog, change the password and log out. The ad-watching and coin rows are
 * delegated to ProfileAccountSection, which receives the relevant states.
 */
package com.quararex.box.ui.screens

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.quararex.box.api.UserManager
import com.quararex.box.data.UserRepository
import com.quararex.box.ui.components.InputDialog
import com.quararex.box.ui.components.toastError
import com.quararex.box.ui.components.toastSuccess
import kotlinx.coroutines.launch

/** 个人页的一行：图标、标题、副标题，可点击 */
@Composable
internal fun ProfileInfoItem(
    icon: ImageVector,
    iconBg: Color,
    iconColor: Color,
    title: String,
    subtitle: String,
    onClick: (() -> Unit)? = null
) {
    // The clickable modifier is added only when onClick is non-null, and it goes before padding so
    // the padded area is tappable too.
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(iconBg), contentAlignment = Alignment.Center) {
            Icon(icon, contentDescription = null, tint = iconColor)
        }
        Column {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
internal fun ProfileDivider() {
    // The divider is inset 16dp on both sides to line up with the rows' padding.
    HorizontalDivider(Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.outlineVariant)
}

/**
 * 个人页：头像与昵称（未登录时为登录入口）、账号信息（观看广告、执念币、邮箱）、设置；
 * 登录后可修改昵称、上传头像、修改密码、退出登录。
 */
@Composable
internal fun ProfileScreen(onNavigateToSettings: () -> Unit, onChangePassword: () -> Unit) {
    // The screen must be hosted directly in an Activity, because the cast throws otherwise; the
    // activity is needed for login and the account section.
    val activity = LocalContext.current as Activity
    val scope = rememberCoroutineScope()
    val loggedIn = UserRepository.isLoggedIn.collectAsState()
    val coinBalance = UserRepository.coinsFlow.collectAsState()
    val todayAdCount = UserRepository.todayAdCountFlow.collectAsState()
    // These fields are not observed here, so they are copied into local state and refreshed by the
    // effect below.
    val userEmail = remember { mutableStateOf(UserRepository.email) }
    val nickname = remember { mutableStateOf(UserRepository.nickname) }
    val avatar = remember { mutableStateOf(UserRepository.avatar) }
    val isVideoAdWatchedSuccessfully = remember { mutableStateOf(false) }
    // Null hides the nickname dialog, and a non-null value is the text being edited.
    val editingNickname = remember { mutableStateOf<String?>(null) }
    val onLoginClick = { UserManager.toLogin(activity) }
    // This runs on first composition and on each login state change; when logged in it fetches
    // user info first, then copies the repository fields in both cases.
    LaunchedEffect(loggedIn.value) {
        if (loggedIn.value) UserRepository.fetchUserInfo()
        userEmail.value = UserRepository.email
        nickname.value = UserRepository.nickname
        avatar.value = UserRepository.avatar
    }
    // GetContent returns a null uri when the user cancels, and that case is ignored.
    val pickAvatar = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            UserRepository.uploadAvatar(uri)
                .onSuccess { avatar.value = it; toastSuccess("头像已更新") }
                .onFailure { toastError(it.message ?: "头像上传失败") }
        }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            AsyncImage(
                model = avatar.value,
                contentDescription = "头像",
                modifier = Modifier.size(64.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer)
                    .clickable { if (loggedIn.value) pickAvatar.launch("image/*") else onLoginClick() }
            )
            // Tapping the name area opens the dialog filled with the current nickname, or goes to
            // login.
            Column(Modifier.clickable { if (loggedIn.value) editingNickname.value = nickname.value else onLoginClick() }) {
                Text(
                    if (loggedIn.value) nickname.value.ifBlank { userEmail.value } else "点击登录",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                Text(if (loggedIn.value) "点击修改昵称" else "登录后可观看广告获得执念币", style = MaterialTheme.typography.bodySmall)
            }
        }
        Card {
            Column {
                ProfileAccountSection(loggedIn, onLoginClick, activity, scope, todayAdCount, isVideoAdWatchedSuccessfully, coinBalance, userEmail)
            }
        }
        Card { Column { ProfileSettingsSection(onNavigateToSettings) } }
        // The password and logout card exists only while logged in.
        if (loggedIn.value) {
            Card {
                Column {
                    ProfileInfoItem(
                        Icons.Rounded.Lock, MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.colorScheme.onSurfaceVariant,
                        "修改密码", "通过邮箱验证码修改", onChangePassword
                    )
                    ProfileDivider()
                    ProfileInfoItem(
                        Icons.AutoMirrored.Rounded.Logout, MaterialTheme.colorScheme.errorContainer, MaterialTheme.colorScheme.error,
                        "退出登录", userEmail.value
                    ) {
                        // Logging out changes isLoggedIn, which hides this card and reruns the
                        // effect above to refresh the copied fields.
                        UserRepository.logout()
                        toastSuccess("已退出登录")
                    }
                }
            }
        }
    }

    // The dialog is shown while editingNickname holds text. Confirm trims the value and closes the
    // dialog before the request runs, and the local nickname changes only on success; a failure
    // shows its message or a fallback text.
    editingNickname.value?.let { value ->
        InputDialog(
            title = "修改昵称",
            value = value,
            onValueChange = { editingNickname.value = it },
            label = "昵称",
            onConfirm = {
                val newNickname = value.trim()
                editingNickname.value = null
                scope.launch {
                    UserRepository.updateNickname(newNickname)
                        .onSuccess { nickname.value = newNickname; toastSuccess("昵称已更新") }
                        .onFailure { toastError(it.message ?: "昵称修改失败") }
                }
            },
            onDismiss = { editingNickname.value = null }
        )
    }
}
