package com.brarovik.sgy.viewModel

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import zlc.season.downloadx.download

class StartDownloadBlock(private val url: String, private val viewModel: DfuViewModel) {
    suspend operator fun invoke(scope: CoroutineScope): File {
        // Timestamp query parameter makes every download request unique
        val task = scope.download("$url?t=${System.currentTimeMillis()}")
        // Forwards download progress to the view model until the download finishes
        val job = scope.async {
            DownloadStateJob(task, viewModel).invoke()
        }
        task.suspendStart()
        // Cancelled only after suspendStart returns, so states up to the end of the download reach
        // the view model.
        job.cancel()
        return task.file()
    }
}
