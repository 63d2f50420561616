// Server stand-in: one small HTTPS server on this machine for every host the app calls (the plugin
// hub, the user API under both of its names, the ad report server and the website plugin pages).
// The hosts file and trust store from stubs/server/setup.sh point those names here. Its catalogue
// is stubs/server/catalogue.json; users, codes, tokens, coins and ad reports live in memory.
package com.quararex.stub

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

class StubServer(catalogueFile: File, private val downloadDir: File) {

    private class User(val id: Int, val email: String, var password: String) {
        var nickname = email.substringBefore('@')
        var avatar = ""
        var coins = 0
        var adDay = ""
        var adCount = 0
        val createdAt: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    }

    private val catalogue = JSONObject(catalogueFile.readText())
    private val users = LinkedHashMap<String, User>()
    private val tokens = HashMap<String, User>()
    private val codes = HashMap<String, String>()
    private val reportedTransactions = HashSet<String>()
    private val avatars = HashMap<String, ByteArray>()
    private val random = SecureRandom()
    private var serverSocket: ServerSocket? = null
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }

    fun start(keystore: File, password: String, port: Int = 443) {
        val keyStore = KeyStore.getInstance("JKS").apply { FileInputStream(keystore).use { load(it, password.toCharArray()) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password.toCharArray()) }.keyManagers
        val ssl = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        val socket = ssl.serverSocketFactory.createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        serverSocket = socket
        executor.execute {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (_: Exception) { break }
                executor.execute { serve(client) }
            }
        }
    }

    fun stop() {
        serverSocket?.close()
    }

    private class Request(val method: String, val uri: URI, val headers: Map<String, String>, val body: ByteArray) {
        fun header(name: String): String? = headers[name.lowercase()]
    }

    private class Reply(val status: Int, val body: ByteArray, val type: String)

    private fun json(data: Any?, code: Int = 0, msg: String = "ok", status: Int = 200) = Reply(
        status,
        JSONObject().put("code", code).put("msg", msg).put("data", data ?: JSONObject.NULL).toString().toByteArray(),
        "application/json; charset=utf-8"
    )

    private fun fail(msg: String, status: Int = 200) = json(null, 1, msg, status)

    /** One HTTP/1.1 request per connection, answered with Connection: close. */
    private fun serve(client: Socket) = client.use {
        try {
            val input = BufferedInputStream(client.getInputStream())
            val head = readHead(input).split("\r\n")
            val (method, target) = head.first().split(" ")
            val headers = head.drop(1).filter { ':' in it }
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            val body = ByteArray(headers["content-length"]?.toInt() ?: 0).also { buffer ->
                var read = 0
                while (read < buffer.size) read += input.read(buffer, read, buffer.size - read).also { if (it < 0) error("truncated body") }
            }
            val reply = try {
                synchronized(this) { route(Request(method, URI(target), headers, body)) }
            } catch (e: Exception) {
                fail("服务器错误: ${e.message}", 500)
            }
            val output = client.getOutputStream()
            output.write(("HTTP/1.1 ${reply.status} ${if (reply.status < 400) "OK" else "Error"}\r\nContent-Type: ${reply.type}\r\n" +
                "Content-Length: ${reply.body.size}\r\nConnection: close\r\n\r\n").toByteArray())
            output.write(reply.body)
            output.flush()
        } catch (_: Exception) {
            // A client that went away or sent no request gets nothing.
        }
    }

    private fun readHead(input: InputStream): String {
        val head = ByteArrayOutputStream()
        while (!head.toString(Charsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            val b = input.read()
            if (b < 0) error("connection closed")
            head.write(b)
        }
        return String(head.toByteArray(), Charsets.UTF_8).trimEnd()
    }

    private fun route(request: Request): Reply {
        val path = request.uri.path
        val query = parseQuery(request.uri.rawQuery)
        val method = request.method
        val body = request.body
        val bearer = request.header("Authorization")?.removePrefix("Bearer ")
        fun jsonBody() = JSONObject(String(body, Charsets.UTF_8).ifBlank { "{}" })

        return when {
            method == "GET" && path == "/api/plugin" -> page(catalogue.getJSONArray("appPlugins"), query, null)
            method == "GET" && path == "/api/plugin/search" -> page(catalogue.getJSONArray("appPlugins"), query, query["keyword"].orEmpty())
            method == "GET" && path == "/api/website-plugin" -> page(catalogue.getJSONArray("websitePlugins"), query, null)
            method == "GET" && path == "/api/website-plugin/search" -> page(catalogue.getJSONArray("websitePlugins"), query, query["keyword"].orEmpty())
            method == "GET" && path.matches(Regex("/api/website-plugin/\\d+/content")) -> websiteContent(path.split("/")[3].toInt())
            method == "GET" && path == "/api/category" -> categories()
            method == "GET" && path == "/api/config/ads" -> json(JSONObject().put("list", catalogue.getJSONArray("banners")))
            method == "GET" && path == "/api/config/app-update" -> json(catalogue.getJSONObject("appUpdate"))
            method == "GET" && path == "/api/config/popup" -> json(catalogue.getJSONObject("popup"))
            method == "POST" && path == "/api/lanzoucloud/parse-direct-url" -> parseCloudLink(jsonBody())
            method == "GET" && path.startsWith("/download/") -> download(path.removePrefix("/download/"))
            method == "GET" && path.startsWith("/avatars/") ->
                avatars[path.removePrefix("/avatars/")]?.let { Reply(200, it, "image/*") } ?: Reply(404, ByteArray(0), "text/plain")
            method == "POST" && path == "/api/user/auth/send-register-code" -> sendRegisterCode(jsonBody())
            method == "POST" && path == "/api/user/auth/register" -> register(jsonBody())
            method == "POST" && path == "/api/user/auth/login" -> login(jsonBody())
            method == "POST" && path == "/api/user/auth/forgot" -> forgot(jsonBody())
            method == "POST" && path == "/api/user/auth/reset" -> reset(jsonBody())
            path.startsWith("/api/user/") || path == "/api/ad/report" -> {
                val user = bearer?.let { tokens[it] } ?: return fail("登录已失效，请重新登录", 401)
                when {
                    method == "GET" && path == "/api/user/me" -> json(userJson(user))
                    method == "POST" && path == "/api/user/send-change-code" -> json(JSONObject().put("debugCode", newCode("change:${user.email}")))
                    method == "POST" && path == "/api/user/change-password" -> changePassword(user, jsonBody())
                    method == "PUT" && path == "/api/user/profile" -> updateProfile(user, jsonBody())
                    method == "POST" && path == "/api/user/avatar" -> uploadAvatar(user, request.header("Content-Type").orEmpty(), body)
                    method == "POST" && path == "/api/ad/report" -> reportAd(user, jsonBody())
                    else -> fail("接口不存在", 404)
                }
            }
            else -> fail("接口不存在", 404)
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    /** One page of a catalogue list, filtered by category and by keyword over name and description. */
    private fun page(all: JSONArray, query: Map<String, String>, keyword: String?): Reply {
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val pageSize = query["pageSize"]?.toIntOrNull()?.coerceIn(1, 100) ?: 10
        val categoryId = query["categoryId"]?.toIntOrNull() ?: 0
        val matches = all.objects().filter { item ->
            (categoryId <= 0 || item.optInt("categoryId") == categoryId) &&
                (keyword.isNullOrBlank() || listOf("name", "description").any { item.optString(it).contains(keyword.trim(), ignoreCase = true) })
        }
        val list = JSONArray(matches.drop((page - 1) * pageSize).take(pageSize))
        return json(JSONObject().put("list", list).put("total", matches.size).put("page", page).put("pageSize", pageSize))
    }

    private fun categories(): Reply {
        val plugins = catalogue.getJSONArray("appPlugins").objects() + catalogue.getJSONArray("websitePlugins").objects()
        val list = JSONArray(catalogue.getJSONArray("categories").objects().map { category ->
            JSONObject(category.toString()).put("pluginCount", plugins.count { it.optInt("categoryId") == category.getInt("id") })
        })
        return json(JSONObject().put("list", list))
    }

    private fun websiteContent(id: Int): Reply {
        val site = catalogue.getJSONArray("websitePlugins").objects().firstOrNull { it.getInt("id") == id }
            ?: return Reply(404, "<h1>Not found</h1>".toByteArray(), "text/html; charset=utf-8")
        val html = "<html><head><title>${site.getString("name")}</title></head><body><h1>${site.getString("name")}</h1>" +
            "<p>${site.getString("description")}</p><a href=\"${site.getString("websiteUrl")}\">${site.getString("websiteUrl")}</a></body></html>"
        return Reply(200, html.toByteArray(), "text/html; charset=utf-8")
    }

    private fun parseCloudLink(body: JSONObject): Reply {
        val url = body.optString("url")
        val plugin = catalogue.getJSONArray("appPlugins").objects().firstOrNull { it.optString("lanzouCloudDownloadUrl") == url && url.isNotEmpty() }
            ?: return fail("分享链接不存在")
        if (plugin.optString("lanzouCloudDownloadPassword") != body.optString("password")) return fail("提取码错误")
        return json(JSONObject().put("directUrl", plugin.getString("downloadUrl")))
    }

    private fun download(name: String): Reply {
        val file = File(downloadDir, name)
        if (name.contains('/') || !file.isFile) return Reply(404, "not found".toByteArray(), "text/plain")
        return Reply(200, file.readBytes(), "application/vnd.android.package-archive")
    }

    private fun newCode(key: String): String = String.format("%06d", random.nextInt(1_000_000)).also { codes[key] = it }

    /** Checks and uses up a code: null when it matches, otherwise the message. */
    private fun useCode(key: String, code: String): String? {
        if (code.isBlank() || codes[key] != code.trim()) return "验证码错误或已过期"
        codes.remove(key)
        return null
    }

    private fun checkPassword(password: String, confirm: String?): String? = when {
        password.length < 6 -> "密码长度不能少于6位"
        confirm != null && confirm != password -> "两次输入的密码不一致"
        else -> null
    }

    private fun sendRegisterCode(body: JSONObject): Reply {
        val email = body.optString("email").trim().lowercase()
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) return fail("邮箱格式不正确")
        if (users.containsKey(email)) return fail("该邮箱已注册")
        return json(JSONObject().put("debugCode", newCode("register:$email")))
    }

    private fun register(body: JSONObject): Reply {
        val email = body.optString("email").trim().lowercase()
        if (users.containsKey(email)) return fail("该邮箱已注册")
        val password = body.optString("password")
        checkPassword(password, body.optString("confirmPassword"))?.let { return fail(it) }
        useCode("register:$email", body.optString("code"))?.let { return fail(it) }
        val user = User(users.size + 1, email, password)
        users[email] = user
        return json(userJson(user))
    }

    private fun login(body: JSONObject): Reply {
        val user = users[body.optString("email").trim().lowercase()]
        if (user == null || user.password != body.optString("password")) return fail("邮箱或密码错误")
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return json(JSONObject().put("token", token).put("user", userJson(user)))
    }

    private fun forgot(body: JSONObject): Reply {
        val email = body.optString("email").trim().lowercase()
        if (!users.containsKey(email)) return fail("该邮箱未注册")
        return json(JSONObject().put("debugCode", newCode("reset:$email")))
    }

    private fun reset(body: JSONObject): Reply {
        val email = body.optString("email").trim().lowercase()
        val user = users[email] ?: return fail("该邮箱未注册")
        checkPassword(body.optString("password"), null)?.let { return fail(it) }
        useCode("reset:$email", body.optString("code"))?.let { return fail(it) }
        user.password = body.optString("password")
        tokens.values.removeAll { it === user }
        return json(null)
    }

    private fun changePassword(user: User, body: JSONObject): Reply {
        val newPassword = body.optString("newPassword")
        checkPassword(newPassword, body.optString("confirmPassword"))?.let { return fail(it) }
        useCode("change:${user.email}", body.optString("code"))?.let { return fail(it) }
        user.password = newPassword
        tokens.values.removeAll { it === user }
        return json(null)
    }

    private fun updateProfile(user: User, body: JSONObject): Reply {
        val nickname = body.optString("nickname").trim()
        if (nickname.isEmpty() || nickname.length > 20) return fail("昵称长度应为1到20个字符")
        user.nickname = nickname
        return json(userJson(user))
    }

    /** multipart/form-data with one file field named avatar. */
    private fun uploadAvatar(user: User, contentType: String, body: ByteArray): Reply {
        val boundary = contentType.substringAfter("boundary=", "").ifEmpty { return fail("请求格式错误") }
        val text = String(body, Charsets.ISO_8859_1)
        val part = text.split("--$boundary").firstOrNull { it.contains("name=\"avatar\"") } ?: return fail("缺少头像文件")
        val ext = Regex("filename=\"[^\"]*\\.(\\w+)\"").find(part)?.groupValues?.get(1) ?: "jpg"
        val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        if (bytes.isEmpty()) return fail("头像文件为空")
        val name = "${user.id}-${UUID.randomUUID()}.$ext"
        avatars[name] = bytes
        user.avatar = "https://box-api.example/avatars/$name"
        return json(JSONObject().put("avatar", user.avatar))
    }

    /** Credits a watched reward ad once per transaction id: 2 coins and one more ad today. */
    private fun reportAd(user: User, body: JSONObject): Reply {
        val transId = body.optString("transId")
        if (transId.isBlank()) return fail("缺少交易号")
        if (!reportedTransactions.add(transId)) return fail("该广告已上报")
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        if (user.adDay != today) {
            user.adDay = today
            user.adCount = 0
        }
        user.adCount++
        user.coins += 2
        return json(userJson(user))
    }

    private fun userJson(user: User): JSONObject {
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        return JSONObject().put("id", user.id).put("email", user.email).put("nickname", user.nickname)
            .put("avatar", user.avatar).put("coins", user.coins).put("status", 1).put("createdAt", user.createdAt)
            .put("todayAdCount", if (user.adDay == today) user.adCount else 0)
    }
}
