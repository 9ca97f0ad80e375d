/*
 * Drives the screen for a single Bluetooth slide device whose ProductModel comes from the "model"
 * intent extra and is handed to DlsViewModel in onCreate. initView binds the state info layout and
 * shows the first fragment. initEvent then observes the view model's LiveData to fill that layout,
 * show or hide the loading indicator and disconnect dialog, and post the slide mode. initView must
 * run before initEvent, because initEvent reads the lateinit stateInfoLayout directly. Lifecycle
 * events reach the view model too: onPause always, onResume after the first time, and destroy on
 * back press.
 */
package com.brarovik.sgy.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.FragmentTransaction
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.base.BaseBleStateActivity
import com.brarovik.sgy.ble.data.PairState
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.constans.SlideMode
import com.brarovik.sgy.databinding.HaxActivityDlsBinding
import com.brarovik.sgy.databinding.LayoutDlsStateInfoBinding
import com.brarovik.sgy.dialog.DlsDisconnectedDialog
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.fragment.dls.DlsSingleSlideFragment
import com.brarovik.sgy.fragment.dls.DlsSlideChangeFragment
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.DlsViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

class HaxSingleDlsActivity : BaseBleStateActivity<HaxActivityDlsBinding>(HaxActivityDlsBinding::inflate) {
    /**
     * Null when the extra is missing, in which case onCreate never calls viewModel.init.
     */
    private val productModel by lazy {
        intent.getParcelableExtra<ProductModel>("model")
    }
    val viewModel by viewModels<DlsViewModel>()
    private lateinit var stateInfoLayout: LayoutDlsStateInfoBinding

    /**
     * Built on first show and reused. It cannot be dismissed by an outside touch or the back key,
     * so one of its callbacks must close it. The first callback does nothing and the second asks
     * the view model to reconnect.
     */
    private val disconnectDialog: BasePopupView by lazy {
        XPopup.Builder(this)
            .isViewMode(true)
            .dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .asCustom(DlsDisconnectedDialog(this, {

            }, {
                viewModel.reconnect()
            }))
    }

    /**
     * Tag source for the fragment to hide on the next switch. If no fragment with this class's tag
     * exists yet, the first switch hides nothing.
     */
    private var currentFragmentClass: Class<out BaseFragment<*>> = DlsSlideChangeFragment::class.java

    // 判断是否是第一次启动
    private var isFirstLaunch = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before initView and initEvent register any observers.
        productModel?.let {
            viewModel.init(it)
        }
    }

    override fun initView() {
        super.initView()
        // onBackPressed itself, so the view model is torn down (the dispatcher's fallback skips the override).
        vb.toolbar.setNavigationOnClickListener { onBackPressed() }
        vb.toolbar.inflateMenu(R.menu.question_menu)

        // Returns true for every item, so clicks on ids other than question are consumed too.
        vb.toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.question -> {
                    val intent = Intent(this, HaxQuestionActivity::class.java)
                    // The product comes from the view model, while deviceName is read from the
                    // intent's model.
                    intent.putExtra("model", viewModel.productModel)
                    intent.putExtra("deviceName", productModel?.name)
                    startActivity(intent)
                }
            }
            true
        }

        // Bound to the activity root, so the state info views must be part of this activity's
        // layout.
        stateInfoLayout = LayoutDlsStateInfoBinding.bind(vb.root)
        // The single-slide fragment is the first one shown.
        changeFragment(DlsSingleSlideFragment::class.java)
    }

    override fun initEvent() {
        super.initEvent()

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
            // This text has no separator, and showHardwareVersion replaces it right away with the
            // formatted label.
            stateInfoLayout.hardwareVersionTv.setText(this.getString(R.string.yingjian_version) + it)
            showHardwareVersion(this)

        }

        // Only rebuilds the combined label, so that a right version also appears in double mode.
        viewModel.rightHardwareVersion.observe(this) {
            showHardwareVersion(this)
        }


        // 设置默认按钮样式
        stateInfoLayout.singleBtn.visibility = View.VISIBLE
        // Starts in single mode with the double button and right device panel hidden, whatever the
        // pair state is later.
        stateInfoLayout.singleBtn.isSelected = true
        stateInfoLayout.doubleBtn.visibility = View.GONE
        stateInfoLayout.rightDeviceState.visibility = View.GONE


        // A second observer on leftState, beside the one above, so both run on each change. On
        // disconnect it clears loading, shows the dialog only if it is not already showing, and
        // drops back to single mode. postValue applies that mode asynchronously.
        viewModel.leftState.observe(this) {
            when (it) {
                is ProductState.Disconnected -> {
                    dismissLoading()
                    if (!disconnectDialog.isShow) {
                        disconnectDialog.show()
                    }
                    viewModel.slideMode.postValue(
                        SlideMode.Single
                    )
                }
                else -> {}
            }
        }

        // Same handling as the left side, except the loading indicator is left as it is.
        viewModel.rightState.observe(this) {
            Log.e("DlsActivity", "rightState:$it")
            when (it) {
                is ProductState.Disconnected -> {
                    if (!disconnectDialog.isShow) {
                        disconnectDialog.show()
                    }
                    viewModel.slideMode.postValue(
                        SlideMode.Single
                    )
                }
                else -> {}
            }
        }

        viewModel.pairState.observe(this) {
            // 配对状态改变，更新加载框与滑动模式
            when (it) {
                // Both scan states show the same pairing message.
                PairState.Scanning, PairState.StartScan -> {
                    showLoading(getString(R.string.pairing))
                }

                // Either success state ends loading and switches to double mode.
                PairState.Paired, PairState.PairSuccess -> {
                        dismissLoading()
                        viewModel.slideMode.postValue(
                            SlideMode.Double
                        )
                }

                PairState.Disconnected -> {
                    viewModel.slideMode.postValue(
                        SlideMode.Single
                    )
                    dismissLoading()
                }

                else -> {
                }
            }
        }

        // true shows the search message and false hides any loading indicator, including one
        // started by pairing.
        viewModel.isFoundOtherDevice.observe(this) {
            Log.e("DlsActivity", "isFoundOtherDevice:$it")
            if (it) {
                showLoading(getString(R.string.search_pair))
            } else {
                dismissLoading()
            }
        }
    }

    /**
     * 切换 Fragment
     */
    private fun changeFragment(fragmentClass: Class<out BaseFragment<*>>) {
        // 开始事务
        val transaction = supportFragmentManager.beginTransaction()
        // 设置切换动效
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)

        // 以类名作为 Fragment 的 tag
        val tag = fragmentClass.toString()

        // 检查 FragmentManager 中是否已经有了该 Fragment 实例
        var fragment = supportFragmentManager.findFragmentByTag(tag)

        // 如果 Fragment 不存在于 FragmentManager 中，则通过反射创建并添加到容器
        if (fragment == null) {
            // Reflection needs a public no-argument constructor, or this throws.
            fragment = fragmentClass.newInstance()
            transaction.add(R.id.fragment_container, fragment, tag)
        }
        // 隐藏当前显示的 Fragment
        supportFragmentManager.findFragmentByTag(currentFragmentClass.toString())?.let {
            transaction.hide(it)
        }

        // 显示目标 Fragment
        fragment?.let {
            transaction.show(it)
        }
        // 提交事务
        transaction.commitAllowingStateLoss()

        // 更新当前显示的 Fragment 子类
        currentFragmentClass = fragmentClass
    }

    companion object {
        @SuppressLint("SetTextI18n")
        private fun showHardwareVersion(activity: HaxSingleDlsActivity) {
            // If slideMode is still null, this takes the double branch. Example: single mode with
            // left "1.2" gives label + ":1.2". Double mode with left "1.2" and right "1.3" gives
            // label, a newline, then "L:1.2-R:1.3". With left null it gives label, a newline, then
            // "-R:1.3".
            if (activity.viewModel.slideMode.value == SlideMode.Single) {
                activity.stateInfoLayout.hardwareVersionTv.setText(
                    activity.getString(R.string.yingjian_version) + ":" + activity.viewModel.leftHardwareVersion.value
                )
            } else {
                // 双向滑模式
                activity.stateInfoLayout.hardwareVersionTv.setText(
                    activity.getString(R.string.yingjian_version) + "\n" +
                            when {
                                activity.viewModel.leftHardwareVersion.value == null -> {
                                    ""
                                }

                                else -> {
                                    "L:${activity.viewModel.leftHardwareVersion.value ?: "-"}"
                                }
                            } + when {
                        activity.viewModel.rightHardwareVersion.value == null -> {
                            ""
                        }

                        else -> {
                            "-R:${activity.viewModel.rightHardwareVersion.value ?: "-"}"
                        }
                    }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 第一次启动时不调用 viewModel.onResume
        if (isFirstLaunch) {
            // The first resume only clears the flag, so viewModel.onResume runs on returns to this
            // screen.
            isFirstLaunch = false
        } else {
            // 后续的 onResume 正常执行
            viewModel.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwarded on every pause, including the first one, unlike onResume.
        viewModel.onPause()
    }

    override fun onBackPressed() {
        // The view model is torn down before the activity finishes, and only on this back path.
        viewModel.destroy()
        super.onBackPressed()
    }
}
