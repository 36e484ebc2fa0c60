// Stands in for the app's backend on this machine: serves the documents in stubs/server/docs by
// path (a path without an extension is its .json document), with {{server}} replaced by the
// server's own address; /status/CODE answers with that status. start() points the app at it by the
// "yl.server" system property. The coupon and device-id POSTs are done here with their state in
// memory: used and favourite coupons ({{used:ID}} and {{favorite:ID}} in documents), the coupon
// uses handed over by devices (coupon/shared), and one device id per UUID (409 for a known UUID).
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object StubServer {

    private var server: HttpServer? = null
    private val docs = File(System.getProperty("stub.docs") ?: "../stubs/server/docs")

    val url: String
        get() = "http://127.0.0.1:${server!!.address.port}/"

    // Documents that a POST has changed, by path: served in place of their files.
    val changed = HashMap<String, String>()

    // The POSTs by the path's first segment: (path, form fields) → the answer, or null for 400.
    private val posts: Map<String, (String, Map<String, String>) -> String?> = mapOf(
        "stampcard" to StampcardCheckinPosts::stampcard,
        "checkin" to StampcardCheckinPosts::checkin,
    )

    fun document(path: String): String? = changed[path] ?: File(docs, "$path.json").takeIf { it.isFile }?.readText()

    @JvmStatic
    fun start(): String {
        if (server == null) {
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
                createContext("/") { handle(it) }
                start()
            }
        }
        System.setProperty("yl.server", url)
        return url
    }

    private val usedCoupons = mutableSetOf<String>()
    private val favoriteCoupons = mutableSetOf<String>()
    private val sharedCoupons = mutableSetOf<String>()
    val deviceIds = mutableMapOf<String, String>()

    private fun coupons(exchange: HttpExchange, path: String): Boolean {
        if (path !in listOf("coupon/use", "coupon/favorite", "coupon/migrate", "coupon/shared", "device_id")) return false
        val body = exchange.requestBody.readBytes().decodeToString()
        val form = body.split('&').filter { '=' in it }.associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val answer = when (path) {
            "coupon/use" -> usedCoupons.add(form.getValue("id")).let { "" }
            "coupon/favorite" -> form.getValue("id").let { if (form["favorite"] == "true") favoriteCoupons += it else favoriteCoupons -= it }.let { "" }
            "coupon/migrate" -> Regex("\"couponId\":\"([^\"]*)\"").findAll(body).forEach { sharedCoupons += it.groupValues[1] }.let { "" }
            "coupon/shared" -> sharedCoupons.joinToString(",", "[", "]") { "\"$it\"" }
            "device_id" -> {
                val uuid = exchange.requestHeaders.getFirst("X-UUID")
                if (uuid in deviceIds) return exchange.sendResponseHeaders(409, -1).let { true }
                "{\"adid\": \"" + "adid-${deviceIds.size + 1}".also { deviceIds[uuid] = it } + "\"}"
            }
            else -> ""
        }.toByteArray()
        exchange.sendResponseHeaders(200, answer.size.toLong())
        exchange.responseBody.write(answer)
        return true
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trimStart('/')
            if (coupons(exchange, path)) return
            if (path.startsWith("status/")) {
                exchange.sendResponseHeaders(path.removePrefix("status/").toInt(), -1)
                return
            }
            if (exchange.requestMethod == "POST" && path == "auth/login") {
                login(exchange)
                return
            }
            if (exchange.requestMethod == "POST" || path in changed) {
                val form = exchange.requestBody.readBytes().decodeToString().split("&").filter { "=" in it }
                    .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                val answer = if (exchange.requestMethod == "POST") posts[path.substringBefore("/")]?.invoke(path, form) else changed[path]
                val body = answer?.replace("{{server}}", url)?.toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(if (body == null) 400 else 200, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                return
            }
            val file = File(docs, path).takeIf { f -> f.isFile } ?: File(docs, "$path.json")
            if (!file.isFile) {
                exchange.sendResponseHeaders(404, -1)
                return
            }
            val body = when (file.extension) {
                "json", "html" -> file.readText().replace("{{server}}", url)
                    .replace(Regex("\\{\\{(used|favorite):([^}]*)}}")) { (it.groupValues[2] in if (it.groupValues[1] == "used") usedCoupons else favoriteCoupons).toString() }
                    .toByteArray()
                else -> file.readBytes()
            }
            exchange.responseHeaders.add("Content-Type", if (file.extension == "html") "text/html" else "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.write(body)
        } finally {
            exchange.close()
        }
    }

    // A member signs in with the email and password listed in docs/auth/members.json, and gets
    // that member's token.
    private fun login(exchange: HttpExchange) {
        val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&")
            .associate { java.net.URLDecoder.decode(it.substringBefore("="), "UTF-8") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val members = org.json.JSONArray(File(docs, "auth/members.json").readText())
        val member = (0 until members.length()).map { members.getJSONObject(it) }
            .firstOrNull { it.getString("email") == form["email"] && it.getString("password") == form["password"] }
        if (member == null) {
            exchange.sendResponseHeaders(401, -1)
            return
        }
        val body = org.json.JSONObject().put("token", member.getString("token")).toString().toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
