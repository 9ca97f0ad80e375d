// Stand-in for DownloadX (zlc.season.downloadx), not served by any registry: only the members this app calls, written from its callers.
package zlc.season.downloadx

import kotlinx.coroutines.CoroutineScope
import zlc.season.downloadx.core.DownloadTask

/** A task that fetches [url] into the temporary folder when started. */
fun CoroutineScope.download(url: String) = DownloadTask(url)
