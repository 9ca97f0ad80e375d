/*
 * Runs the firmware-update screen. It watches the shared DfuViewModel's LiveData to switch the
 * state layout between loading, content and error, and to show the current and new firmware
 * versions. Its two buttons launch coroutines that check the view model before starting an update
 * or a fallback. The left and right firmware observers both write the same current-version text,
 * so on double-slide devices each one rebuilds the whole line using the other side's latest value.
 */
package com.brarovik.sgy.fragment.dfu

import android.graphics.Color
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.brarovik.sgy.R
import com.brarovik.sgy.databinding.FragmentDfuInfoBinding
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.viewModel.DfuViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class DfuInfoFragment :
    BaseFragment<FragmentDfuInfoBinding>(FragmentDfuInfoBinding::inflate) {
    // Scoped to the host activity so the DFU state is shared with it
    private val viewModel by viewModels<DfuViewModel>({ requireActivity() })
    override fun initData() {
        super.initData()
    }

    override fun initView() {
        super.initView()
        // The progress view starts in loading mode, and each tap flips its loading flag.
        vb.progressView.apply {
            setColor(Color.valueOf(Color.WHITE))
            setIndeterminate(false)
            loading = true
            setOnClickListener { loading = !loading }
        }

        vb.stateLayout.apply {
            setRetryIds(R.id.retry_btn)
            // The tag here is whatever was passed to showError, which is the throwable from
            // FetchUpdateInfoFail. Only Exception instances get their message shown in the info
            // view; other Throwables leave that text as it was.
            onError { v, tag ->
                if (tag is Exception) {
                    v.findViewById<TextView>(R.id.info)!!.text = tag.localizedMessage
                }
            }
        }

        viewModel.dfuUiState.observe(viewLifecycleOwner) {
            // The ToastFail state and any other unlisted state change nothing in the state layout.
            when (it) {
                DfuViewModel.UIState.Loading -> vb.stateLayout.showLoading()
                DfuViewModel.UIState.FetchUpdateInfoSuccess -> vb.stateLayout.showContent()
                is DfuViewModel.UIState.FetchUpdateInfoFail -> vb.stateLayout.showError(
                    it.throwable
                )

                is DfuViewModel.UIState.ToastFail -> {
                }
                else -> {}
            }
        }
        viewModel.leftFirmware.observe(viewLifecycleOwner) {
            vb.currentVersionTv.apply {
                text = with(this) {
                    if (viewModel.isDoubleSlide) {
                        getString(R.string.current_version) + " \nL:$it R:${viewModel.rightFirmware.value}"
                    } else
                        getString(R.string.current_version) + " $it"
                }
            }
        }
        // For single-side devices the right firmware value is ignored, so the left observer alone
        // sets the text.
        viewModel.rightFirmware.observe(viewLifecycleOwner) {
            vb.currentVersionTv.apply {
                if (viewModel.isDoubleSlide) {
                    text = getString(R.string.current_version) + " \nL:${viewModel.leftFirmware.value} R:$it"
                }
            }

        }
        viewModel.leftUpdateInfoModel.observe(viewLifecycleOwner) { model ->
            vb.newVersionTv.text = getString(R.string.new_version) + " " + model?.version
            vb.contentTv.text = model?.getUpdateContentWithLang().toString()
            // The new version is compared only with the left firmware. For example, version "1.2"
            // with a left firmware of "1.2" clears the content and shows no_new_version. This
            // check runs again only when the update info changes, not when the firmware value
            // changes.
            if (model?.version == viewModel.leftFirmware.value) {
                vb.contentTv.text = ""
                vb.newVersionTv.text = getString(R.string.no_new_version)
            }
        }
    }

    override fun initEvent() {
        super.initEvent()
        val handler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            showWaring(getString(R.string.ota_error))
        }
        // The synchronous new-version check runs first. The suspending isCanUpdate check runs only
        // if it passes, inside a coroutine tied to the fragment's lifecycle.
        vb.startUpdateBtn.setOnClickListener {
            if (viewModel.hasNewVersionForUpdate()) {
                // The handler logs exceptions thrown by the update check or start and tells the user.
                lifecycleScope.launch(handler) {
                    if (viewModel.isCanUpdate()) {
                        // The application context is passed because it outlives this fragment.
                        viewModel.startUpdate(requireContext().applicationContext)
                    } else {
                        showWaring(getString(R.string.ota_error))
                    }
                }
            } else {
                showWaring(getString(R.string.current_version_is_new))
            }
        }
        vb.fallbackBtn.setOnClickListener {
            lifecycleScope.launch {
                // When no fallback version is available, the user is warned and no fallback is
                // started.
                if (viewModel.checkFallback()) {
                    viewModel.startFallback(requireContext().applicationContext)
                } else {
                    showWaring(getString(R.string.no_back_version))
                }
            }
        }
    }
}
