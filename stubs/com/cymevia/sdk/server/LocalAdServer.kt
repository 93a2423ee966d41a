package com.cymevia.sdk.server

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * Stand-in for the ad server that the SDK's init, waterfall and file requests go to: a small HTTP
 * server on 127.0.0.1, on a port chosen at start. Every request is answered with status, headers
 * and body, and kept with its Access-Key header. The SDK reaches it through its own settings: the
 * multi-env flag lets plain http through, and the environment URL points here.
 */
class LocalAdServer : AutoCloseable {
    var status = 200
    var body = "{\"ok\":true}"
    val headers = HashMap<String, String>()
    val requests = ArrayList<Uri>()
    val accessKeys = ArrayList<String?>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            synchronized(this) {
                requests.add(Uri.parse(exchange.requestURI.toString()))
                accessKeys.add(exchange.requestHeaders.getFirst("Access-Key"))
            }
            for ((key, value) in headers) exchange.responseHeaders.add(key, value)
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
