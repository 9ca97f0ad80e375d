/*
 * Suspends while collecting the task's state flow, passing every state to the view model through
 * DownloadStateCollector.
 */
package com.brarovik.sgy.viewModel

import zlc.season.downloadx.core.DownloadTask

class DownloadStateJob(private val task: DownloadTask, private val viewModel: DfuViewModel) {

    suspend operator fun invoke() {
        task.state().collect(DownloadStateCollector(viewModel))
    }

}
