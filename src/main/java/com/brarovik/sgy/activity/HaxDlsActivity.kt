/*
 * Runs the screen for a product that has a left and a right device working in single or double
 * slide mode. The ProductModel from the launching intent goes to DlsViewModel, and this activity
 * renders the view model's LiveData into a state info panel. Slide mode changes switch between
 * three fragments that share one container and are hidden or shown, never replaced. Connection and
 * pairing states drive a loading indicator and two popups whose retry buttons call back into the
 * view model. onResume (except the first), onPause and back presses are forwarded to the view
 * model.
 */
package com.brarovik.sgy.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionManager
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.base.BaseBleStateActivity
import com.brarovik.sgy.ble.data.PairState
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.constans.SlideMode
import com.brarovik.sgy.databinding.HaxActivityDlsBinding
import com.brarovik.sgy.databinding.LayoutDlsStateInfoBinding
import com.brarovik.sgy.dialog.DlsDisconnectedDialog
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.fragment.dls.DlsDoubleSlideFragment
import com.brarovik.sgy.fragment.dls.DlsSingleSlideFragment
import com.brarovik.sgy.fragment.dls.DlsSlideChangeFragment
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.DlsViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

class HaxDlsActivity : BaseBleStateActivity<HaxActivityDlsBinding>(HaxActivityDlsBinding::inflate) {
    /**
     * Nullable because the intent may lack a "model" extra; in that case onCreate skips
     * viewModel.init.
     */
    private val productModel: ProductModel? by lazy {
        intent.getParcelableExtra("model")
    }
    val viewModel: DlsViewModel by viewModels()
    private lateinit var stateInfoLayout: LayoutDlsStateInfoBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        productModel?.apply {
            viewModel.init(this)
        }
    }

    override fun initView() {
        super.initView()
        vb.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        vb.toolbar.inflateMenu(R.menu.question_menu)
        vb.toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.question) {
                val intent = Intent(this, HaxQuestionActivity::class.java)
                // The question screen gets the view model's copy of the model, while the device
                // name is read from the intent's model.
                intent.putExtra("model", viewModel.productModel)
                intent.putExtra("deviceName",productModel?.name)
                startActivity(intent)
            }
            true
        }
        // bind looks up the state info views inside the activity's existing root, so both bindings
        // point at the same views and nothing is inflated twice.
        stateInfoLayout = LayoutDlsStateInfoBinding.bind(vb.root)
    }

    /**
     * Built lazily on first use. Outside touches and back presses cannot dismiss it, so the user
     * must act; the first callback does nothing and the second retries with reconnect.
     */
    private val disconnectDialog: BasePopupView by lazy {
        XPopup.Builder(this)
            .isViewMode(true)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(DlsDisconnectedDialog(this, {
            }, {
                viewModel.reconnect()
            }))
    }
    /**
     * Uses the same dialog class as disconnectDialog, but back presses can dismiss it and its
     * retry button starts pairing again.
     */
    private val pairFailDialog: BasePopupView by lazy {
        XPopup.Builder(this)
            .isViewMode(true)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(true)
            .asCustom(DlsDisconnectedDialog(this, {
            }, {
                viewModel.pair()
            }))
    }

    override fun initEvent() {
        super.initEvent()
        // Every observer uses the activity as lifecycle owner, so updates are delivered only while
        // it is started.
        viewModel.leftState.observe(this) {
            stateInfoLayout.leftDeviceState.state = it
        }
        viewModel.leftRssi.observe(this) {
            stateInfoLayout.leftDeviceState.rssi = it
        }
        viewModel.leftID.observe(this) {
            stateInfoLayout.leftDeviceState.id = it
        }
        viewModel.rightState.observe(this) {
            stateInfoLayout.rightDeviceState.state = it
        }
        viewModel.rightRssi.observe(this) {
            stateInfoLayout.rightDeviceState.rssi = it
        }
        viewModel.rightID.observe(this) {
            stateInfoLayout.rightDeviceState.id = it
        }
        viewModel.leftHardwareVersion.observe(this) {
            // This unformatted text is overwritten at once by showHardwareVersion, which formats
            // by slide mode.
            stateInfoLayout.hardwareVersionTv.text = "${getString(R.string.yingjian_version)}${it}"
            showHardwareVersion()
        }
        viewModel.rightHardwareVersion.observe(this) {
            showHardwareVersion()
        }
        viewModel.slideMode.observe(this) {
            // Animates the button visibility changes made in the branches below.
            TransitionManager.beginDelayedTransition(vb.root)
            when (it) {
                SlideMode.Single -> {
                    stateInfoLayout.doubleBtn.visibility = View.GONE
                    stateInfoLayout.singleBtn.visibility = View.VISIBLE
                    stateInfoLayout.singleBtn.isSelected = true
                    stateInfoLayout.doubleBtn.isSelected = false
                    changeFragment(DlsSingleSlideFragment::class.java)
                }
                SlideMode.Double -> {
                    stateInfoLayout.doubleBtn.visibility = View.VISIBLE
                    stateInfoLayout.singleBtn.visibility = View.GONE
                    stateInfoLayout.singleBtn.isSelected = false
                    stateInfoLayout.doubleBtn.isSelected = true
                    changeFragment(DlsDoubleSlideFragment::class.java)
                }
                SlideMode.Changing -> {
                    // Clears any shown version, leaving only the label prefix, while the mode is
                    // switching.
                    stateInfoLayout.hardwareVersionTv.text = getString(R.string.yingjian_version)
                    stateInfoLayout.doubleBtn.visibility = View.GONE
                    stateInfoLayout.singleBtn.visibility = View.GONE
                    changeFragment(DlsSlideChangeFragment::class.java)
                }
                else -> {}
            }
        }
        // A second observer on leftState handles disconnection apart from the display update
        // above. Unlike the right side, a left disconnect also hides the loading indicator.
        viewModel.leftState.observe(this) {
            if (it is ProductState.Disconnected) {
                dismissLoading()
                // The disconnect popup replaces a visible pair-failure popup, and is never stacked
                // on itself.
                if (!disconnectDialog.isShow) {
                    if (pairFailDialog.isShow) {
                        pairFailDialog.dismiss()
                    }
                    disconnectDialog.show()
                }
                // postValue queues the mode change, so the slideMode observer switches to the
                // single fragment after this callback returns.
                viewModel.slideMode.postValue(SlideMode.Single)
            }
        }
        viewModel.rightState.observe(this) {
            Log.e("DlsActivity", "rightState:${it}")
            if (it is ProductState.Disconnected) {
                if (!disconnectDialog.isShow) {
                    if (pairFailDialog.isShow) {
                        pairFailDialog.dismiss()
                    }
                    disconnectDialog.show()
                }
                viewModel.slideMode.postValue(SlideMode.Single)
            }
        }
        viewModel.pairState.observe(this) {
            when(it) {
                // Both scan states show the pairing spinner; both success states fall back to
                // double mode.
                PairState.Scanning,
                PairState.StartScan -> {
                    showLoading(getString(R.string.pairing))
                }
                PairState.Paired,
                PairState.PairSuccess -> {
                    dismissLoading()
                    viewModel.slideMode.postValue(SlideMode.Double)
                }
                PairState.Disconnected -> {
                    viewModel.slideMode.postValue(SlideMode.Single)
                    dismissLoading()
                    // A pair failure is shown only when no popup is visible, so an open disconnect
                    // popup takes priority.
                    if (!pairFailDialog.isShow && !disconnectDialog.isShow) {
                        pairFailDialog.show()
                    }
                }
                else -> {}
            }
        }
        viewModel.isFoundOtherDevice.observe(this) {
            Log.e("DlsActivity", "isFoundOtherDevice:${it}")
            if (it) {
               showLoading(getString(R.string.search_pair))
            } else {
                dismissLoading()
            }
        }
    }

    // The first onResume after creation does not forward to the view model
    private var isFirstLaunch = true
    /**
     * Example: in Single mode with left "1.2" the text is prefix + ":1.2". In other modes with
     * left "1.2" and right "2.0" it is prefix, newline, "L:1.2-R:2.0". If right is null it ends at
     * "L:1.2".
     */
    private fun showHardwareVersion() {
        if (viewModel.slideMode.value == SlideMode.Single) {
            stateInfoLayout.hardwareVersionTv.text = "${getString(R.string.yingjian_version)}:${viewModel.leftHardwareVersion.value}"
        } else {
            stateInfoLayout.hardwareVersionTv.text =
                "${getString(R.string.yingjian_version)}\n${
                    if (viewModel.leftHardwareVersion.value == null) "" else 
                        "L:${viewModel.leftHardwareVersion.value ?: "-"}"
                }${
                    if (viewModel.rightHardwareVersion.value == null)  ""
                    else "-R:${viewModel.rightHardwareVersion.value ?: "-"}"
                
                }"
        }
    }

    /**
     * Starts as the change fragment, so the first switch finds no fragment under this tag and
     * hides nothing.
     */
    private var currentFragmentClass: Class<out BaseFragment<*>> = DlsSlideChangeFragment::class.java
    private fun changeFragment(fragmentClass: Class<out BaseFragment<*>>) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // The tag is the class's toString, for example "class ...DlsSingleSlideFragment". Each
        // fragment class therefore has one instance, which is created on first request and reused
        // after that.
        val toFragmentTag = fragmentClass.toString()
        var toFragment = supportFragmentManager.findFragmentByTag(toFragmentTag)
        if (toFragment == null) {
            // Reflection needs a public no-argument constructor on each fragment class.
            toFragment = fragmentClass.newInstance()
            transaction.add(
                R.id.fragment_container,
                toFragment,
                toFragmentTag
            )
        }
        val fromFragment = supportFragmentManager.findFragmentByTag(currentFragmentClass.toString())
        fromFragment?.apply {
            transaction.hide(this)
        }
        toFragment?.apply {
            transaction.show(this)
        }
        // Commits even after the state has been saved, which avoids an exception; the change may
        // then not survive a restore.
        transaction.commitAllowingStateLoss()
        // Recorded only after committing, so the next call hides the fragment shown now.
        currentFragmentClass = fragmentClass
    }

    override fun onResume() {
        super.onResume()
        // Each resume after the first reaches the view model, paired with onPause below.
        if (isFirstLaunch) {
            isFirstLaunch = false
        } else {
            viewModel.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }

    override fun onBackPressed() {
        // Runs before super finishes the activity. The toolbar navigation also routes here, so
        // both exits tear down the view model.
        viewModel.destroy()
        super.onBackPressed()
    }
}
