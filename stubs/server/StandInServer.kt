// Stand-in for the app's own server, which can't be reached here: answers the two calls that
// ApiService makes (GET getfiles, POST sendmail) on loopback. Start it with
//   mvn -q compile exec:java -Dexec.mainClass=server.StandInServer [-Dstub.port=8089]
// It stops on Ctrl-C, or by itself after -Dstub.minutes (60 by default).
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

object StandInServer {
    private val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "ico")
    private val videoExtensions = setOf("mp4", "webm", "mkv", "avi", "mov", "3gp", "m4v")
    private val audioExtensions = setOf("mp3", "wav", "ogg", "m4a", "aac", "flac")
    private val pageExtensions = setOf("html", "htm", "php", "asp", "aspx", "jsp")

    @JvmStatic
    fun main(args: Array<String>) {
        val port = System.getProperty("stub.port", "8089").toInt()
        val mailDir = File(System.getProperty("stub.mail.dir", "target/stub-mail"))
        val server = start(port, mailDir)
        Runtime.getRuntime().addShutdownHook(Thread { server.stop(0) })
        println("stand-in server on http://127.0.0.1:${server.address.port}/ , messages kept in ${mailDir.absolutePath}")
        Thread.sleep(System.getProperty("stub.minutes", "60").toLong() * 60_000)
        server.stop(0)
    }

    /** Listens on loopback; port 0 takes a free one. Messages are appended to mailDir/messages.txt. */
    fun start(port: Int, mailDir: File): HttpServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange ->
            try {
                val path = exchange.requestURI.path
                when {
                    path.endsWith("/getfiles") && exchange.requestMethod == "GET" -> getFiles(exchange)
                    path.endsWith("/sendmail") && exchange.requestMethod == "POST" -> sendMail(exchange, mailDir)
                    else -> reply(exchange, 404, error("no such call"))
                }
            } catch (e: Exception) {
                reply(exchange, 500, error(e.toString()))
            }
        }
        server.start()
        return server
    }

    private fun getFiles(exchange: HttpExchange) {
        val page = query(exchange.requestURI.rawQuery)["url"]
        if (page.isNullOrEmpty()) return reply(exchange, 400, error("url is required"))
        val document = try {
            Jsoup.connect(page).userAgent("Mozilla").get()
        } catch (e: IOException) {
            return reply(exchange, 502, error("cannot read $page: $e"))
        } catch (e: IllegalArgumentException) {
            return reply(exchange, 400, error("cannot read $page: $e"))
        }
        val found = LinkedHashMap<String, String>()
        fun add(url: String, type: String?) {
            if (type != null && url.startsWith("http") && url !in found) found[url] = type
        }
        // An empty attribute would resolve to the page's own address, so it gives no file.
        fun url(e: Element, key: String) = if (e.attr(key).isBlank()) "" else e.absUrl(key)
        for (e in document.select("img[src], img[data-src]")) {
            add(url(e, "src"), "image")
            add(url(e, "data-src"), "image")
        }
        for (e in document.select("video[src], video source[src]")) add(url(e, "src"), "video")
        for (e in document.select("audio[src], audio source[src]")) add(url(e, "src"), "audio")
        for (e in document.select("a[href]")) add(url(e, "href"), typeOf(extension(url(e, "href"))))
        for (e in document.select("embed[src], source[src]")) add(url(e, "src"), typeOf(extension(url(e, "src"))))

        val files = JsonArray()
        for ((url, type) in found) {
            files.add(JsonObject().apply {
                addProperty("url", url)
                addProperty("name", fileName(url))
                addProperty("type", type)
                addProperty("extension", extension(url))
                addProperty("isChecked", false)
            })
        }
        reply(exchange, 200, files.toString())
    }

    private fun sendMail(exchange: HttpExchange, mailDir: File) {
        val body = JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val fields = listOf("name", "email", "message").map {
            if (body.isJsonObject && body.asJsonObject.has(it)) body.asJsonObject.get(it).asString.trim() else ""
        }
        if (fields.any { it.isEmpty() }) return reply(exchange, 400, error("name, email and message are required"))
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        mailDir.mkdirs()
        synchronized(this) {
            File(mailDir, "messages.txt").appendText("$time\n${fields[0]} <${fields[1]}>\n${fields[2]}\n\n")
        }
        reply(exchange, 200, JsonObject().apply {
            addProperty("success", "true")
            addProperty("msg", "Thank you ${fields[0]}, your message was received at $time")
            addProperty("datetime", time)
        }.toString())
    }

    private fun typeOf(extension: String): String? = when (extension) {
        "", in pageExtensions -> null
        in imageExtensions -> "image"
        in videoExtensions -> "video"
        in audioExtensions -> "audio"
        else -> "other"
    }

    private fun fileName(url: String): String =
        URLDecoder.decode(URI(url).rawPath.orEmpty().substringAfterLast('/'), "UTF-8")

    private fun extension(url: String): String {
        val name = try { fileName(url) } catch (e: Exception) { return "" }
        return if ('.' in name) name.substringAfterLast('.').lowercase() else ""
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun error(message: String) = JsonObject().apply {
        addProperty("success", "false")
        addProperty("msg", message)
    }.toString()

    private fun reply(exchange: HttpExchange, status: Int, json: String) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
