// Host side: Android's HttpURLConnection is OkHttp's, whose header map ignores the case of names (the JDK's does
// not, and the local server's JDK HttpServer sends "Content-length"). Installed once per JVM by Screens.launch.
package start

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLStreamHandler
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object OkUrls {
    fun install() {
        if (System.getProperty("okUrls") != null) return
        System.setProperty("okUrls", "on")
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "http") null else object : URLStreamHandler() {
                override fun openConnection(u: URL) = Connection(u)
            }
        }
    }

    /** GET/HEAD only: what the app's URL connections (Aria's downloads) ask of it. */
    class Connection(u: URL) : HttpURLConnection(u) {
        private var response: Response? = null

        override fun connect() {
            if (response != null) return
            val client = OkHttpClient.Builder().connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS).followRedirects(instanceFollowRedirects).build()
            val headers = Headers.Builder().apply { requestProperties.forEach { (k, v) -> v.forEach { add(k, it) } } }.build()
            response = client.newCall(Request.Builder().url(url).method(method, null).headers(headers).build()).execute()
            connected = true
        }

        private fun answer() = connect().let { response!! }
        override fun getResponseCode() = answer().code()
        override fun getResponseMessage(): String = answer().message()
        override fun getHeaderField(name: String?): String? = name?.let { answer().header(it) }
        override fun getHeaderFields(): Map<String, List<String>> =
            TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER).apply { putAll(answer().headers().toMultimap()) }
        override fun getInputStream() = answer().body()!!.byteStream()
        override fun getErrorStream() = if (answer().code() >= 400) answer().body()!!.byteStream() else null
        override fun disconnect() { response?.close() }
        override fun usingProxy() = false
    }
}
