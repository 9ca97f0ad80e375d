// Local replacement of the app's vendor server (not available): serves the paths that Api and UrlConfig call,
// answering from the files in data/ (firmware, update texts, DFU zips, pages) and from the hitch records
// clients upload (kept in memory). Every JSON answer is {code: "0" ok / "1" failed, msg, data}.
package server

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder

class LocalServer(private val dir: File = File("stubs/host/server/data")) {
    private val firmware = JSON.parseObject(File(dir, "firmware.json").readText())
    private val hitchFix = JSON.parseObject(File(dir, "hitch-fix.json").readText())
    private val hitches = ArrayList<JSONObject>()
    private var http: HttpServer? = null

    /** Starts on 127.0.0.1:[port] (0: a free port); returns the port. */
    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex -> ex.use { answer(it) } }
        server.start()
        http = server
        return server.address.port
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun answer(ex: HttpExchange) {
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2).map { s -> URLDecoder.decode(s, "UTF-8").trim() }
            k to v
        }
        val body = if (ex.requestMethod == "POST") JSON.parseObject(ex.requestBody.readBytes().decodeToString()) else null
        val path = ex.requestURI.path
        if (path.startsWith("/firmware/")) {
            val zip = File(dir, "firmware/" + path.substringAfterLast('/')).takeIf { it.isFile }?.readBytes()
            // A byte range (Range: bytes=a-[b]), as a file server answers downloaders such as Aria.
            val range = ex.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }?.groupValues
            if (zip != null && range != null) {
                val (from, to) = range[1].toInt() to (range[2].toIntOrNull() ?: (zip.size - 1))
                ex.responseHeaders.add("Content-Range", "bytes $from-$to/${zip.size}")
                return send(ex, 206, "application/zip", zip.copyOfRange(from, to + 1))
            }
            return send(ex, if (zip == null) 404 else 200, "application/zip", zip ?: ByteArray(0))
        }
        val data: Any? = when (path) {
            // New devices: the latest firmware for a hardware revision; the app compares the version.
            "/getFirmwareVersion" ->
                info(ex, latest(q["hardware"], q["newVersion"]) ?: return fail(ex, "No firmware for ${q["hardware"]}"), q["lang"])
            // Old devices: the latest firmware only when it is newer than currentVision.
            "/getVersion" -> latest(q["deviceType"], q["newVersion"])?.takeIf { compare(it.getString("version"), q["currentVision"]) > 0 }
                ?.let { info(ex, it, q["lang"]) }
            // The zip of the version a device can fall back to, "" when it is not shipped.
            "/getFallbackVersion" -> shipped(q["hardware"], q["newVersion"], q["fallbackVersion"])?.let { url(ex, it) } ?: ""
            "/getPreVersion" -> shipped(q["deviceType"], q["newVersion"], q["currentVision"])?.let { url(ex, it) } ?: ""
            "/getAppHelp", "/no_find_my_ble" -> page("help", q["lang"]) ?: page("help", "en")
            "/getQuestion" -> page("question", q["deviceType"]) ?: return fail(ex, "No questions for ${q["deviceType"]}")
            "/uploadHitchRecord" -> hitches.add(body!!.fluentPut("id", "${hitches.size + 1}").fluentPut("isFixed", false)).let { null }
            // The newest record of a device, with the fix shipped for its type (needToWrite when there is one).
            "/checkHitch" -> hitches.lastOrNull { it["productSn"] == q["productSn"] && it["deviceId"] == q["deviceId"] }?.let { record ->
                val fix = hitchFix.getJSONObject(record.getString("deviceType") ?: "")
                JSONObject().fluentPutAll(fix ?: JSONObject()).fluentPut("needToWrite", fix != null)
                    .fluentPutAll(record.filterKeys { it in listOf("id", "deviceId", "productSn", "isFixed") })
            }
            "/fixHitch" -> (hitches.find { it["id"] == body?.getString("id") } ?: return fail(ex, "No record ${body?.getString("id")}"))
                .fluentPut("isFixed", true).let { null }
            else -> return send(ex, 404, "text/plain", "Not found".toByteArray())
        }
        json(ex, "0", "ok", data)
    }

    /** Shipped firmware of a type: the entries whose type is the longest prefix of [type]; an entry without newVersion serves both lines. */
    private fun entries(type: String?, newVersion: String?): List<JSONObject> {
        val all = firmware.getJSONArray("firmware").map { it as JSONObject }.filter {
            type != null && type.startsWith(it.getString("type")) &&
                (newVersion == null || it["newVersion"] ?: newVersion.toBoolean() == newVersion.toBoolean())
        }
        val longest = all.maxOfOrNull { it.getString("type").length }
        return all.filter { it.getString("type").length == longest }
    }

    private fun latest(type: String?, newVersion: String?) =
        entries(type, newVersion).maxWithOrNull { a, b -> compare(a.getString("version"), b.getString("version")) }

    private fun shipped(type: String?, newVersion: String?, version: String?) =
        entries(type, newVersion).find { compare(it.getString("version"), version) == 0 }

    /** Compares versions number by number ("1.52" > "1.48", "V2.1" > "2.0"); no numbers counts as 0. */
    private fun compare(a: String?, b: String?): Int {
        val (x, y) = listOf(a, b).map { Regex("\\d+").findAll(it ?: "").map { m -> m.value.toInt() }.toList() }
        return (0 until maxOf(x.size, y.size)).map { x.getOrElse(it) { 0 } - y.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0
    }

    private fun url(ex: HttpExchange, entry: JSONObject) = "http://${ex.requestHeaders.getFirst("Host")}/firmware/${entry.getString("file")}"

    /** The update info the app reads (UpdateInfoModel): updateContent in [lang] (default zh) and each language's text. */
    private fun info(ex: HttpExchange, entry: JSONObject, lang: String?): JSONObject {
        val notes = firmware.getJSONObject("notes").getJSONObject(entry.getString("notes"))
        return JSONObject().fluentPut("version", entry["version"]).fluentPut("deviceType", mapOf("type" to entry["type"]))
            .fluentPut("newVersion", entry["newVersion"] ?: true).fluentPut("upgradePackage", url(ex, entry))
            .fluentPut("updateContent", notes[lang ?: "zh"] ?: notes["en"]).fluentPut("enUpdateContent", notes["en"])
            .fluentPut("spainUpdateContent", notes["es"]).fluentPut("italianUpdateContent", notes["it"])
            .fluentPut("portugueseUpdateContent", notes["pt"]).fluentPut("germanyUpdateContent", notes["de"])
            .fluentPut("franceUpdateContent", notes["fr"])
    }

    private fun page(folder: String, name: String?) =
        name?.takeIf { it.matches(Regex("[A-Za-z0-9_-]+")) }?.let { File(dir, "$folder/$it.html") }?.takeIf { it.isFile }?.readText()

    private fun fail(ex: HttpExchange, msg: String) = json(ex, "1", msg, null)

    private fun json(ex: HttpExchange, code: String, msg: String, data: Any?) =
        send(ex, 200, "application/json; charset=utf-8",
            JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", data).toJSONString().toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        /** For tests: one free port per JVM (Robolectric's sandboxes each read UrlConfig once), handed to the app by the system property server.baseUrl. */
        fun startForTests(): LocalServer {
            val port = System.getProperties().getOrPut("server.testPort") { ServerSocket(0).use { it.localPort }.toString() }.toString().toInt()
            System.setProperty("server.baseUrl", "http://127.0.0.1:$port/")
            return LocalServer().apply { start(port) }
        }
    }
}

/** Standalone run: LocalServer [port (default 8765)] [data folder]. */
fun main(args: Array<String>) {
    val server = args.getOrNull(1)?.let { LocalServer(File(it)) } ?: LocalServer()
    println("Serving on http://127.0.0.1:${server.start(args.getOrNull(0)?.toInt() ?: 8765)}/ (Ctrl-C stops)")
}
