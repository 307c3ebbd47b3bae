// Stand-in for the OA servers (the unit-code lookup at configureUrl's host, and a unit's own site), which can't be had
// here; compiled for the tests and the start only. The app reaches it through the JVM's proxy setting (useAsProxy).
package oaserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** On 127.0.0.1: GET /wap/server/ajax_geturl.asp?code=C answers units[C] (empty when none), any other GET the file under root. */
class OaServer(units: Map<String, String>, root: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { exchange ->
            val uri = exchange.requestURI
            val body = if (uri.path == "/wap/server/ajax_geturl.asp") {
                val code = uri.query.orEmpty().split("&").find { it.startsWith("code=") }?.substringAfter("=")
                units[code].orEmpty().toByteArray()
            } else {
                File(root, uri.path).takeIf { it.isFile }?.readBytes()
            }
            val size = body?.size ?: 0
            exchange.sendResponseHeaders(if (body == null) 404 else 200, if (size == 0) -1 else size.toLong())
            if (size > 0) exchange.responseBody.write(body)
            exchange.close()
        }
        server.start()
    }

    fun useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
    }

    override fun close() = server.stop(0)
}
