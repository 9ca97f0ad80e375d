/*
 * Shows firmware update progress by observing a DfuViewModel that is shared with the host
 * activity. A new device name resets the progress text and bar. Each process-state event is routed
 * by type: download events go to handleDownloadState, events from the left and right device both
 * go to handleDfuState, and Done changes nothing. handleDfuState writes a label for each DFU step
 * and moves the bar between indeterminate and determinate modes. Errors open a single dialog that
 * closes the activity.
 */
package com.brarovik.sgy.fragment.dfu

import android.util.Log
import android.view.View
import androidx.fragment.app.viewModels
import com.brarovik.sgy.R
import com.brarovik.sgy.databinding.FragmentDfuUpdateBinding
import com.brarovik.sgy.extensions.buildAlert
import com.brarovik.sgy.extensions.showAlert
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.utils.DfuStarter
import com.brarovik.sgy.viewModel.DfuViewModel
import zlc.season.downloadx.State

class DfuUpdateFragment : BaseFragment<FragmentDfuUpdateBinding>(
    FragmentDfuUpdateBinding::inflate
) {

    /**
     * Passing requireActivity() as the owner makes this fragment share the activity's ViewModel
     * instance, so it outlives the fragment's view.
     */
    private val viewModel: DfuViewModel by viewModels({ requireActivity() })

    /**
     * Built lazily on the first DFU error and then reused, which lets the isShow check stop
     * dialogs from stacking. Confirming it finishes the host activity.
     */
    private val errorDialog by lazy {
        requireActivity().buildAlert(
            content = R.string.ota_error, submitAction = { requireActivity().finish() })
    }

    override fun initView() {
        super.initView()
        // A new device name marks a fresh update run, so any percentage left from the previous
        // device is cleared.
        viewModel.dfuDeviceName.observe(viewLifecycleOwner) {
            vb.tvDevice.text = "$it ${getString(R.string.updating)}"
            vb.tvProgress.text = null
            vb.progressView.setProgress(0);
        }
        // Left and right events share one handler, so the screen shows whichever side reported
        // most recently.
        viewModel.dfuProcessState.observe(viewLifecycleOwner) {
            when (it) {
                is DfuViewModel.DfuProcessState.Download -> handleDownloadState(it.state)
                is DfuViewModel.DfuProcessState.LeftDeviceState -> handleDfuState(it.state)
                is DfuViewModel.DfuProcessState.RightDeviceState -> handleDfuState(it.state)
                is DfuViewModel.DfuProcessState.Done -> {}
            }
        }
    }

    private fun handleDownloadState(state: State) {
        Log.e("DfuUpdateFragment", "handleDownloadState:$state")
        vb.tvDevice.text = getString(R.string.firmware_downloading)
        vb.progressView.visibility = View.VISIBLE
        // The bar stays indeterminate for every download state, and download progress appears only
        // as text.
        vb.progressView.isIndeterminate = true

        when (state) {
            is State.Downloading -> {
                vb.tvProgress.text = state.progress.percentStr()
            }

            is State.None -> {

            }

            is State.Stopped -> {

            }

            is State.Succeed -> {
                // After the download succeeds, the text shows a waiting message until DFU states
                // take over.
                vb.tvDevice.text = getString(R.string.wait_update)
            }

            is State.Waiting -> {

            }

            is State.Failed -> {
                // Unlike a DFU error, a failed download does not finish the activity.
                // Acknowledging the alert calls viewModel.showInfo().
                requireActivity().showAlert(
                    content = R.string.download_fail,
                    submitAction = { viewModel.showInfo() },
                    submitText = R.string.i_know
                )
            }
        }
    }

    private fun handleDfuState(state: DfuStarter.Process) {
        Log.e("DfuUpdateFragment", "handleLeftDfuState:$state")
        // The when is used as an expression, so the last string in each branch becomes the tvState
        // text. Block branches change the bar first.
        vb.tvState.text = when (state) {
            DfuStarter.Process.DeviceConnected -> "DeviceConnected"
            // The bar is reset to zero and set to indeterminate so a second device's run does not
            // start at the first one's final percentage.
            DfuStarter.Process.DeviceConnecting -> {
                vb.progressView.visibility = View.VISIBLE
                vb.progressView.isIndeterminate = true
                vb.tvProgress.text = null
                vb.progressView.setProgress(0);
                "DeviceConnecting"
            }

            DfuStarter.Process.DeviceDisconnected -> "DeviceDisconnected"
            DfuStarter.Process.DeviceDisconnecting -> "DeviceDisconnecting"
            DfuStarter.Process.DfuAborted -> "DfuAborted"
            is DfuStarter.Process.Error -> {
                Log.e(
                    "DfuUpdateFragment",
                    "DfuStarter.Process.Error:${state.error},${state.errorType},${state.message}"
                )
                // Repeated Error events show only one dialog.
                if (!errorDialog.isShow)
                    errorDialog.show()
                "Error"
            }

            DfuStarter.Process.DfuCompleted -> "DfuCompleted"
            DfuStarter.Process.DfuProcessStarted -> "DfuProcessStarted"
            DfuStarter.Process.DfuProcessStarting -> {
                vb.progressView.visibility = View.VISIBLE
                vb.progressView.isIndeterminate = true
                vb.tvProgress.text = null
                vb.progressView.setProgress(0);
                "DfuProcessStarting"
            }

            DfuStarter.Process.EnablingDfuMode -> "EnablingDfuMode"
            DfuStarter.Process.FirmwareValidating -> "FirmwareValidating"
            DfuStarter.Process.IDLE -> "IDLE"
            is DfuStarter.Process.ProgressChanged -> {
                // For example, a percent of 42 sets a determinate bar at 42 and the text "42%".
                vb.progressView.isIndeterminate = false
                vb.progressView.setProgress(state.percent)
                vb.tvProgress.text = "${state.percent}%"
                "ProgressChanged"
            }
        }
    }

}
