/*
 * Uploads an image from a content Uri as the user's avatar. It builds a multipart/form-data body
 * in memory and posts it with HttpURLConnection. The reply must be JSON whose code is 0, and the
 * returned avatar URL is then cached in prefs. Every exception is returned as Result.failure,
 * including a missing token, an unreadable or oversized image and unparsable JSON. The connection
 * is closed in finally.
 */
package com.quararex.box.data

import android.net.Uri
import com.quararex.box.data.UserRepository.ApiException
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal fun UserRepository.uploadAvatarRequest(uri: Uri): Result<String> {
    var conn: HttpURLConnection? = null
    return try {
        val token = token ?: throw ApiException("未登录")

        val cr = appContext.contentResolver
        val mimeType = cr.getType(uri) ?: "image/jpeg"
        // The extension is picked by substring match, so image/png gives png, while image/svg+xml
        // or the default image/jpeg gives jpg.
        val ext = when {
            mimeType.contains("png")  -> "png"
            mimeType.contains("gif")  -> "gif"
            mimeType.contains("webp") -> "webp"
            else                      -> "jpg"
        }

        val imageBytes = cr.openInputStream(uri)?.use { it.readBytes() }
            ?: throw ApiException("无法读取图片")

        // The whole file is already in memory when this check runs; 5 * 1024 * 1024 is 5,242,880
        // bytes, so a file of exactly that size passes.
        if (imageBytes.size > 5 * 1024 * 1024)
            throw ApiException("头像图片大小不能超过 5MB")

        val boundary = "----QuararexBoundary${System.currentTimeMillis()}"
        val body = ByteArrayOutputStream()
        val header = "--$boundary\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\"avatar.$ext\"\r\nContent-Type: $mimeType\r\n\r\n"
        body.write(header.toByteArray(Charsets.UTF_8))
        body.write(imageBytes)
        body.write("\r\n--$boundary--\r\n".toByteArray(Charsets.UTF_8))

        conn = (URL(USER_AVATAR_URL).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout    = 30_000
            requestMethod  = "POST"
            doOutput       = true
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Authorization", "Bearer $token")
        }
        conn.outputStream.use { body.writeTo(it) }

        val code = conn.responseCode
        val respText = if (code in 200..299) {
            conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } else {
            // With no error body, a JSON object carrying the HTTP code is built, so the code check
            // below fails with that message; a non-JSON error body makes JSONObject throw instead.
            conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                ?: """{"code":$code,"msg":"上传失败($code)"}"""
        }

        val json = JSONObject(respText)
        if (json.optInt("code", -1) != 0) throw ApiException(json.optString("msg", "上传失败"))
        val avatarUrl = json.optJSONObject("data")?.optString("avatar", "") ?: ""
        prefs.edit().putString("user_avatar", avatarUrl).apply()
        Result.success(avatarUrl)
    } catch (e: Exception) {
        Result.failure(e)
    } finally {
        conn?.disconnect()
    }
}
