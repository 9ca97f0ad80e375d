// Stand-in for DownloadX (zlc.season.downloadx), not served by any registry: only the members this app calls, written from its callers.
package zlc.season.downloadx.core

import java.io.File
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import zlc.season.downloadx.Progress
import zlc.season.downloadx.State

/** One file fetched with OkHttp (served); state() follows it from None to Succeed / Failed / Stopped. */
class DownloadTask(private val url: String) {
    private val state = MutableStateFlow<State>(State.None())
    private val file = File(
        System.getProperty("java.io.tmpdir"),
        URL(url).path.substringAfterLast('/').ifEmpty { "download" }
    )

    fun state(): Flow<State> = state

    fun file() = file

    /** Fetches the file; returns once it is saved, throws (after a Failed / Stopped state) if not. */
    suspend fun suspendStart() {
        state.value = State.Waiting()
        var progress = Progress()
        try {
            withContext(Dispatchers.IO) {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
                    val body = response.body()!!
                    val total = body.contentLength()
                    file.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var done = 0L
                            while (true) {
                                ensureActive()
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                progress = Progress(done, total)
                                state.value = State.Downloading(progress)
                            }
                        }
                    }
                }
            }
            state.value = State.Succeed(progress)
        } catch (e: CancellationException) {
            state.value = State.Stopped(progress)
            throw e
        } catch (e: Exception) {
            state.value = State.Failed(progress)
            throw e
        }
    }

    private companion object {
        val client = OkHttpClient()
    }
}
