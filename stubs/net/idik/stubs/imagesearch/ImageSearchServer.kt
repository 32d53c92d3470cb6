// Stand-in for the online image search (image.baidu.com search/acjson): searches and serves a folder of image files over HTTP.
package net.idik.stubs.imagesearch

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * GET /search/acjson?word=…&pn=…&rn=… answers {"data":[{"middleURL":"…"},…]} with the images whose
 * names hold the word (case-insensitive), sorted by name, rn of them from offset pn.
 * GET /images/<name> answers that file's bytes.
 */
class ImageSearchServer(private val folder: File) {

    private var server: HttpServer? = null

    val baseUrl: String
        get() = "http://" + hostOf(InetAddress.getLoopbackAddress()) + ":" + server!!.address.port + "/"

    /**
     * Listens on the loopback address; port 0 takes a free one. Returns the bound port.
     */
    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        this.server = server
        return server.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            exchange.requestMethod != "GET" -> send(exchange, 405, "text/plain", "method not allowed".toByteArray())
            path == SEARCH_PATH -> search(exchange)
            path.startsWith(IMAGES_PATH) -> image(exchange, path.removePrefix(IMAGES_PATH))
            else -> send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun search(exchange: HttpExchange) {
        val query = parseQuery(exchange.requestURI.rawQuery)
        val word = query["word"].orEmpty()
        val offset = query["pn"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val count = query["rn"]?.toIntOrNull()?.coerceAtLeast(0) ?: DEFAULT_COUNT
        val host = exchange.requestHeaders.getFirst("Host") ?: baseUrl.removePrefix("http://").trimEnd('/')
        // Matching is only a case-insensitive substring of the file name, and each item carries
        // only middleURL, unlike the real acjson answer, which ranks images by the query and gives
        // each item further fields such as thumbURL and objURL.
        val data = images()
            .filter { it.name.contains(word, ignoreCase = true) }
            .drop(offset)
            .take(count)
            .map { mapOf("middleURL" to "http://" + host + IMAGES_PATH + URLEncoder.encode(it.name, "UTF-8").replace("+", "%20")) }
        send(exchange, 200, "application/json; charset=utf-8", Gson().toJson(mapOf("data" to data)).toByteArray())
    }

    private fun image(exchange: HttpExchange, name: String) {
        val file = images().firstOrNull { it.name == name }
        if (file == null) {
            send(exchange, 404, "text/plain", "not found".toByteArray())
        } else {
            send(exchange, 200, contentType(file)!!, file.readBytes())
        }
    }

    /**
     * The folder's image files by name; only these are searched and served.
     */
    private fun images(): List<File> =
        (folder.listFiles() ?: emptyArray()).filter { it.isFile && contentType(it) != null }.sortedBy { it.name }

    private fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        private const val SEARCH_PATH = "/search/acjson"
        private const val IMAGES_PATH = "/images/"
        private const val DEFAULT_COUNT = 30
        private val IMAGE_TYPES = mapOf(
            "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png",
            "gif" to "image/gif", "webp" to "image/webp", "bmp" to "image/bmp")

        private fun contentType(file: File) = IMAGE_TYPES[file.extension.lowercase()]

        private fun hostOf(address: InetAddress) =
            if (address is Inet6Address) "[" + address.hostAddress + "]" else address.hostAddress

        private fun parseQuery(rawQuery: String?): Map<String, String> =
            rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val parts = it.split('=', limit = 2)
                URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
            }

        /**
         * Runs the server by hand: `folder [port]`. The app finds it through the system property
         * artemis.image.search.url set to the printed base URL.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            if (args.isEmpty()) {
                System.err.println("usage: ImageSearchServer <image folder> [port]")
                return
            }
            val server = ImageSearchServer(File(args[0]))
            server.start(args.getOrNull(1)?.toInt() ?: 0)
            println("Image search on " + server.baseUrl + " (-Dartemis.image.search.url=" + server.baseUrl + ")")
        }
    }
}
