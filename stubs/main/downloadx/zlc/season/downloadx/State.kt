// Stand-in for DownloadX (zlc.season.downloadx), not served by any registry: only the members this app calls, written from its callers.
package zlc.season.downloadx

import java.util.Locale

/** Bytes fetched so far of the whole (totalSize <= 0: not known). */
class Progress(val downloadSize: Long = 0, val totalSize: Long = 0) {
    fun percentStr(): String =
        String.format(Locale.US, "%.2f%%", if (totalSize > 0) downloadSize * 100.0 / totalSize else 0.0)

    override fun toString() = "$downloadSize/$totalSize"
}

sealed class State(val progress: Progress = Progress()) {
    class None : State()
    class Waiting : State()
    class Downloading(progress: Progress) : State(progress)
    class Stopped(progress: Progress = Progress()) : State(progress)
    class Failed(progress: Progress = Progress()) : State(progress)
    class Succeed(progress: Progress) : State(progress)

    override fun toString() = "${javaClass.simpleName}($progress)"
}
