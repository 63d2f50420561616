package com.quararex.box.data

// ===== 账号体系 =====

const val USER_REGISTER_URL          = "https://box-api.example/api/user/auth/register"
const val USER_FORGOT_URL            = "https://box-api.example/api/user/auth/forgot"
const val USER_LOGIN_URL             = "https://box-api.example/api/user/auth/login"
const val USER_INFO_URL              = "https://box-api.example/api/user/me"

const val USER_SEND_REGISTER_CODE_URL = "https://box-api.example/api/user/auth/send-register-code"
const val USER_RESET_URL              = "https://box-api.example/api/user/auth/reset"
const val USER_SEND_CHANGE_CODE_URL   = "https://box-api.example/api/user/send-change-code"
const val USER_CHANGE_PASSWORD_URL    = "https://box-api.example/api/user/change-password"
/**
 * The avatar endpoint takes a multipart field named avatar; the profile endpoint takes a JSON body
 * with nickname.
 */
const val USER_AVATAR_URL             = "https://box-api.example/api/user/avatar"
const val USER_PROFILE_URL            = "https://box-api.example/api/user/profile"
