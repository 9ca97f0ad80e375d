/*
 * Runs a firmware-update screen that a DfuViewModel drives. The product model from the intent
 * seeds the view model, and the view model's page state picks which of three fragments is visible.
 * Two wait flags raise a dialog that either reconnects the left or right device or closes the
 * screen. Fragments stay attached and are switched with hide and show, with currentFragmentClass
 * recording which one is showing. Back navigation is allowed only while the process state is null
 * or Done.
 */
package com.brarovik.sgy.activity

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.viewModels
import androidx.fragment.app.FragmentTransaction
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.base.BaseActivity
import com.brarovik.sgy.databinding.ActivityDfuBinding
import com.brarovik.sgy.extensions.showAlert
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.fragment.dfu.DfuInfoFragment
import com.brarovik.sgy.fragment.dfu.DfuSuccessFragment
import com.brarovik.sgy.fragment.dfu.DfuUpdateFragment
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.DfuViewModel

class DfuActivity : BaseActivity<ActivityDfuBinding>(ActivityDfuBinding::inflate) {
    /**
     * Read lazily on first use in onCreate; if the extra is absent, init is never called.
     */
    private val productModel by lazy { intent.getParcelableExtra<ProductModel>("model") }
    internal val viewModel: DfuViewModel by viewModels()

    /**
     * Starts as the info class, so the first switch looks up the info tag, and the hide step is
     * skipped if that fragment was never added.
     */
    private var currentFragmentClass: Class<out BaseFragment<*>> = DfuInfoFragment::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        productModel?.let {
            viewModel.init(it)
        }
    }

    override fun initView() {
        super.initView()
        vb.apply {
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }
        }

        //show fragment
        viewModel.pageState.observe(this) {
            if (it == DfuViewModel.Page.Info) {
                changeFragment(DfuInfoFragment::class.java)
            } else if (it == DfuViewModel.Page.Success) {
                changeFragment(DfuSuccessFragment::class.java)
            } else if (it == DfuViewModel.Page.Update) {
                changeFragment(DfuUpdateFragment::class.java)
            }
        }
    }

    override fun initEvent() {
        super.initEvent()

        //左耳升级前，弹窗提示需要连接左耳
        viewModel.waitLeftDeviceConnected.observe(this) {
            // When the flag is true, the reconnect button shows a loading indicator before asking
            // the view model to connect.
            if (it) {
                showAlert(
                    content = R.string.wait_left_device_connect,
                    submitAction = {
                        showLoading(getString(R.string.connecting))
                        viewModel.connectLeft()
                    },
                    cancelAction = {
                        finish()
                    },
                    cancelText = R.string.btn_back,
                    submitText = R.string.btn_reconnect
                )
            } else {
                // A false value hides the loading shown by the reconnect button; it also runs if
                // the flag starts out false.
                dismissLoading()
            }
        }

        //右耳升级前，弹窗提示需要连接右耳
        viewModel.waitRightDeviceConnected.observe(this) {
            if (it) {
                showAlert(
                    content = R.string.wait_right_device_connect,
                    submitAction = {
                        showLoading(getString(R.string.connecting))
                        viewModel.connectRight()
                    },
                    cancelAction = {
                        finish()
                    },
                    cancelText = R.string.btn_back,
                    submitText = R.string.btn_reconnect
                )
            } else {
                dismissLoading()
            }
        }
    }

    /**
     * Adds each fragment only once and reuses it later by tag. For example, going from Info to
     * Update creates and adds Update, hides Info and shows Update, all in one faded transaction.
     */
    private fun changeFragment(clazz: Class<out BaseFragment<*>>) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // The tag is the class's string form, so each class maps to exactly one tag.
        val className = clazz.toString()
        var fragment = supportFragmentManager.findFragmentByTag(className)
        if (fragment == null) {
            // Reflection needs a public no-argument constructor on the fragment class.
            fragment = clazz.newInstance()
            transaction.add(R.id.fragment_container, fragment, className)
        }
        supportFragmentManager.findFragmentByTag(currentFragmentClass.toString())?.let {
            transaction.hide(it)
        }
        fragment?.let {
            transaction.show(it)
        }
        // This commits even after the state has been saved, and the change may be lost if the
        // activity is later restored.
        transaction.commitAllowingStateLoss()
        // This is updated after the commit, so the next switch hides this fragment.
        currentFragmentClass = clazz
    }

    override fun onBackPressed() {
        Log.e("DfuActivity","viewModel.dfuProcessState.value:${viewModel.dfuProcessState.value}")
        // A null state means no process has started yet, so leaving is allowed just as after Done.
        when (viewModel.dfuProcessState.value) {
            null, is DfuViewModel.DfuProcessState.Done -> {
                super.onBackPressed()
            }

            is DfuViewModel.DfuProcessState.Download,
            is DfuViewModel.DfuProcessState.LeftDeviceState,
            is DfuViewModel.DfuProcessState.RightDeviceState -> {
                // While downloading or updating either device, back only shows a toast and the
                // screen stays open.
                Toast.makeText(this, getString(R.string.ufu_update),Toast.LENGTH_SHORT).show()
            }
        }
    }
}
