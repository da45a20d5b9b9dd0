/*
 * Local HTTP server for network tests, plus a helper that pumps the Robolectric main looper until
 * a condition holds. The server binds an ephemeral loopback port and handles each request on a
 * pooled thread. For each request it records the parsed params, then takes the status and body
 * from reply; reply is a var, so a test can change the answer between requests.
 */
package com.tornebex.common

import android.os.Looper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/** A server on 127.0.0.1 that records each request's path and params (query and form) and answers with [reply]. */
class NetTestServer(var reply: (HttpExchange) -> Pair<Int, String> = { 200 to "{}" }) : AutoCloseable {
    // Appended on server threads and read on the test thread, hence a copy-on-write list.
    val requests = CopyOnWriteArrayList<Map<String, String>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val form = ex.requestBody.readBytes().decodeToString()
            // Query and form are joined with '&' and parsed as one string, so a form key that
            // repeats a query key wins, because associate keeps the last. "path" is added last and
            // overrides any param of that name.
            requests += params("${ex.requestURI.rawQuery ?: ""}&$form") + ("path" to ex.requestURI.path)
            val (code, text) = reply(ex)
            val bytes = text.toByteArray()
            // HttpServer reads -1 as no body; 0 would mean a chunked body of unknown length.
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        executor = Executors.newCachedThreadPool()
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    private fun params(q: String) = q.split('&').filter { it.isNotEmpty() }.associate {
        val kv = it.split('=', limit = 2).map { s -> URLDecoder.decode(s, "UTF-8") }
        // A pair with no '=' maps to an empty value, e.g. "a&b=1" gives a="" and b="1".
        kv[0] to kv.getOrElse(1) { "" }
    }
}

/** Idles the main looper until [done] holds, for at most 5 s. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        // After 5 s the check throws IllegalStateException "timed out".
        check(System.currentTimeMillis() < end) { "timed out" }
        // Runs the tasks posted to the main looper, such as delivered callbacks that can make
        // done() true.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
