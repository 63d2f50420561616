/*
 * Asks the server to send a registration code and returns data.debugCode when it is present. An
 * absent or empty debugCode, or a missing data object, gives success with null.
 */
package com.quararex.box.data

import org.json.JSONObject

suspend fun UserRepository.requestRegisterCodeCall(email: String): Result<String?> {
    return try {
        val json = UserRepository.postJson(
            "https://api.box-sample.example/api/user/auth/send-register-code",
            JSONObject().put("email", email)
        )
        val debugCode = json.optJSONObject("data")?.optString("debugCode", "")
        Result.success(if (debugCode.isNullOrEmpty()) null else debugCode)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
