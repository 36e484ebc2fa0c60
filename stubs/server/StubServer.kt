// Stands in for the app's backend on this machine: serves the documents in stubs/server/docs by
// path (a path without an extension is its .json document), with {{server}} replaced by the
// server's own address; /status/CODE answers with that status. start() points the app at it by the
// "yl.server" system property.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

object StubServer {

    private var server: HttpServer? = null
    private val docs = File(System.getProperty("stub.docs") ?: "../stubs/server/docs")

    val url: String
        get() = "http://127.0.0.1:${server!!.address.port}/"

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

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trimStart('/')
            if (path.startsWith("status/")) {
                exchange.sendResponseHeaders(path.removePrefix("status/").toInt(), -1)
                return
            }
            if (exchange.requestMethod == "POST" && path == "auth/login") {
                login(exchange)
                return
            }
            val file = File(docs, path).takeIf { f -> f.isFile } ?: File(docs, "$path.json")
            if (!file.isFile) {
                exchange.sendResponseHeaders(404, -1)
                return
            }
            val body = when (file.extension) {
                "json", "html" -> file.readText().replace("{{server}}", url).toByteArray()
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
