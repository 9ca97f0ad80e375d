package com.brarovik.sgy.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionManager
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.base.BaseActivity
import com.brarovik.sgy.ble.data.PairState
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.constans.SlideMode
import com.brarovik.sgy.databinding.ActivityPedalBinding
import com.brarovik.sgy.databinding.LayoutDlsStateInfoBinding
import com.brarovik.sgy.dialog.DlsDisconnectedDialog
import com.brarovik.sgy.extensions.buildAlert
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.fragment.pedal.PedalDoubleSlideFragment
import com.brarovik.sgy.fragment.pedal.PedalSingleSlideFragment
import com.brarovik.sgy.fragment.pedal.PedalSlideChangeFragment
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.PedalViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

/**
 * 设备是脚踏时所需要显示的页面
 */
class PedalActivity : BaseActivity<ActivityPedalBinding>(ActivityPedalBinding::inflate) {
    private lateinit var stateInfoLayout: LayoutDlsStateInfoBinding
    /**
     * Read lazily from the "model" extra on first access; when the extra is absent this is null,
     * so onCreate skips viewModel.init and the question screen gets no device name.
     */
    private val productModel by lazy { intent.getParcelableExtra<ProductModel>("model") }
    private val viewModel by viewModels<PedalViewModel>()

    /**
     * Built once on first use and then reused, so the isShow check in initEvent refers to the same
     * popup each time; the cancel path goes through onBackPressed, which also tears down the view
     * model.
     */
    private val disconnectDialog by lazy {
        buildAlert(
            content = R.string.disconnected_back_reconnect,
            submitAction = { viewModel.reconnect() },
            cancelAction = { onBackPressed() },
            cancelText = R.string.btn_back,
            submitText = R.string.btn_reconnect,
        )
    }

    /**
     * Touching outside cannot dismiss this popup, so the user has to pick back or retry pairing.
     */
    private val pairFailDialog by lazy {
        XPopup.Builder(this)
            .isViewMode(true)
            .dismissOnTouchOutside(false)
            .asCustom(
                DlsDisconnectedDialog(
                    this,
                    onBackAction = { onBackPressed() },
                    onRetryAction = { viewModel.pair() })
            )
    }

    /**
     * Holds the class whose tag marks the fragment currently shown; changeFragment hides the
     * fragment under this tag and then replaces the value, and at start no fragment carries this
     * tag yet, so the first switch hides nothing.
     */
    private var currentFragmentClass: Class<out BaseFragment<*>> =
        PedalSlideChangeFragment::class.java
    /**
     * Lets the first onResume, which follows onCreate, pass without calling viewModel.onResume, so
     * only later returns to the screen resume the view model.
     */
    private var isFirstLaunch = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is set up only when a model arrived with the intent.
        productModel?.let { viewModel.init(it) }
    }

    override fun initView() {
        super.initView()
        // The state-info views are reached through this binding made on the root view; touching
        // stateInfoLayout before this assignment throws UninitializedPropertyAccessException.
        stateInfoLayout = LayoutDlsStateInfoBinding.bind(vb.root)

        vb.toolbar.setNavigationOnClickListener { onBackPressed() }
        vb.toolbar.inflateMenu(R.menu.question_menu)
        vb.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.question -> {
                    val intent = Intent(this, HaxQuestionActivity::class.java)
                    // The model comes from the view model, while the device name comes from this
                    // activity's intent extra.
                    intent.putExtra("model", viewModel.productModel)
                    intent.putExtra("deviceName", productModel?.name)
                    startActivity(intent)
                }

                else -> {}
            }
            // Returning true marks every menu click as handled, including ids other than question.
            true
        }
        stateInfoLayout.deviceTypeTv.text = "脚踏"
        stateInfoLayout.singleBtn.setOnClickListener { viewModel.changeSlideMode(SlideMode.Single) }
        stateInfoLayout.doubleBtn.setOnClickListener { viewModel.changeSlideMode(SlideMode.Double) }
    }

    override fun initEvent() {
        super.initEvent()
        viewModel.leftState.observe(this) { stateInfoLayout.leftDeviceState.state = it }
        // Only a left-side Disconnected state opens the reconnect dialog, and the isShow check
        // keeps repeated updates from reopening it while it is visible.
        viewModel.leftState.observe(this) { if (it is ProductState.Disconnected && !disconnectDialog.isShow) disconnectDialog.show() }
        viewModel.leftRssi.observe(this) { stateInfoLayout.leftDeviceState.rssi = it }
        viewModel.leftID.observe(this) { stateInfoLayout.leftDeviceState.id = it }
        viewModel.rightState.observe(this) { stateInfoLayout.rightDeviceState.state = it }
        viewModel.rightRssi.observe(this) { stateInfoLayout.rightDeviceState.rssi = it }
        viewModel.rightID.observe(this) { stateInfoLayout.rightDeviceState.id = it }
        viewModel.leftHardwareVersion.observe(this) {
            stateInfoLayout.hardwareVersionTv.text = getString(R.string.yingjian_version) + it;
            showHardwareVersion(this)
        }
        // A change on the right side only re-renders the combined version text from both stored
        // values.
        viewModel.rightHardwareVersion.observe(this) { showHardwareVersion(this) }

        viewModel.slideMode.observe(this) {
            // Animates the visibility changes made in the branches below.
            TransitionManager.beginDelayedTransition(vb.root)
            when (it) {
                SlideMode.Single -> {
                    stateInfoLayout.doubleBtn.visibility = View.VISIBLE
                    stateInfoLayout.singleBtn.visibility = View.VISIBLE
                    stateInfoLayout.rightDeviceState.visibility = View.GONE
                    stateInfoLayout.singleBtn.isSelected = true
                    stateInfoLayout.doubleBtn.isSelected = false
                    changeFragment(PedalSingleSlideFragment::class.java)
                }

                SlideMode.Double -> {
                    stateInfoLayout.doubleBtn.visibility = View.VISIBLE
                    stateInfoLayout.singleBtn.visibility = View.VISIBLE
                    stateInfoLayout.rightDeviceState.visibility = View.VISIBLE
                    stateInfoLayout.singleBtn.isSelected = false
                    stateInfoLayout.doubleBtn.isSelected = true
                    changeFragment(PedalDoubleSlideFragment::class.java)
                }

                // Mode switch in progress: the mode buttons hide, the version text drops back to
                // the bare label, and the right panel toggles, so coming from Double (visible) it
                // becomes GONE and coming from Single (GONE) it becomes VISIBLE.
                SlideMode.Changing -> {
                    stateInfoLayout.hardwareVersionTv.text = getString(R.string.yingjian_version)
                    stateInfoLayout.doubleBtn.visibility = View.GONE
                    stateInfoLayout.singleBtn.visibility = View.GONE
                    stateInfoLayout.rightDeviceState.visibility =
                        if (stateInfoLayout.rightDeviceState.visibility != View.VISIBLE) View.VISIBLE else View.GONE
                    changeFragment(PedalSlideChangeFragment::class.java)
                }

                else -> {}
            }
        }

        viewModel.pairState.observe(this) {
            if (it == PairState.Disconnected && !pairFailDialog.isShow) {
                pairFailDialog.show()
            }
        }

        viewModel.isFoundOtherDevice.observe(this) {
            if (it) {
                showLoading("正在查找单侧设备")
            } else {
                dismissLoading()
            }
        }
    }

    /**
     * Single mode shows "label:left" and prints "null" when the left value is unset; any other
     * mode gives two lines with "-" for missing values, for example left "1.2" and right unset
     * give "label\nL:1.2-R:-".
     */
    private fun showHardwareVersion(activity: PedalActivity) {
        if (activity.viewModel.slideMode.value == SlideMode.Single) {
            activity.stateInfoLayout.hardwareVersionTv.text =
                "${activity.getString(R.string.yingjian_version)}:${activity.viewModel.leftHardwareVersion.value}"
        } else {
            activity.stateInfoLayout.hardwareVersionTv.text =
                "${activity.getString(R.string.yingjian_version)}\n" +
                        "L:${activity.viewModel.leftHardwareVersion.value ?: "-"}-" +
                        "R:${activity.viewModel.rightHardwareVersion.value ?: "-"}"
        }
    }

    /**
     * Fragments are kept alive and toggled by hide and show, not replaced, and each is tagged with
     * clazz.toString(); when clazz equals the current class, the same fragment is hidden and then
     * shown, so it stays visible.
     */
    private fun changeFragment(clazz: Class<out BaseFragment<*>>) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)

        var targetFragment =
            supportFragmentManager.findFragmentByTag(clazz.toString())
        if (targetFragment == null) {
            // Reflective creation needs a public no-argument constructor and throws otherwise.
            targetFragment = clazz.newInstance()
            transaction.add(
                R.id.fragment_container, targetFragment, clazz.toString()
            )
        }

        val currentFragment = supportFragmentManager.findFragmentByTag(
            currentFragmentClass.toString()
        )
        if (currentFragment != null) {
            transaction.hide(currentFragment)
        }

        if (targetFragment != null) {
            transaction.show(targetFragment)
        }

        // Allows committing after state has been saved, at the cost of the change possibly being
        // lost if the activity is restored.
        transaction.commitAllowingStateLoss()
        currentFragmentClass = clazz
    }

    override fun onResume() {
        super.onResume()
        if (isFirstLaunch) {
            isFirstLaunch = false
            return
        }
        // Runs on every resume after the first.
        viewModel.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Unlike onResume, every pause is forwarded, including the first.
        viewModel.onPause()
    }

    override fun onBackPressed() {
        // Runs before super so the view model is torn down on every back exit, including exits
        // from the two dialogs' back actions.
        viewModel.destroy()
        super.onBackPressed()
    }
}
