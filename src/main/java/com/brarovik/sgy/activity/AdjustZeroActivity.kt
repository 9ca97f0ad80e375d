/*
 * Runs the zero-adjustment flow for the ProductModel passed in the intent extra "model". It hands
 * that model to AdjustZeroViewModel and writes the device ID text. The view model's pageState
 * LiveData picks which of three pages fills R.id.container. Each page's fragment is kept under a
 * class-name tag and switched with hide/show, not replaced. currentFragmentClass records the
 * visible page, and back navigation depends on it.
 */
package com.brarovik.sgy.activity

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.FragmentTransaction
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.base.BaseBleStateActivity
import com.brarovik.sgy.databinding.ActivityAdjustZeroBinding
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.fragment.adjustZero.AdjustZeroFragment
import com.brarovik.sgy.fragment.adjustZero.AdjustZeroRecordFragment
import com.brarovik.sgy.fragment.adjustZero.AdjustZeroSuccessFragment
import com.brarovik.sgy.fragment.dls.DlsSlideChangeFragment
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.AdjustZeroViewModel

class AdjustZeroActivity : BaseBleStateActivity<ActivityAdjustZeroBinding>(ActivityAdjustZeroBinding::inflate) {
    /**
     * Lazy, so the extra is read on first access only; when it is absent, viewModel.init is
     * skipped and the ID text is never set.
     */
    private val productModel: ProductModel? by lazy { intent.getParcelableExtra("model") }
    val viewModel: AdjustZeroViewModel by viewModels()
    /**
     * changeFragment uses this to find the fragment to hide, and onBackPressed branches on it.
     */
    private var currentFragmentClass: Class<out BaseFragment<*>> = DlsSlideChangeFragment::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        productModel?.let {
            viewModel.init(it)
            // Double-slide products show both sides, e.g. deviceId 12 with right deviceId 34 gives
            // "ID:L:12-R:34".
            if (it.isDoubleSlide) {
                vb.idTextView.text = "ID:L:${it.deviceId}-R:${productModel?.rightModel?.deviceId}"
            } else {
                vb.idTextView.text = "ID:${it.deviceId}"
            }
        }
        listenBleState(viewModel)

        vb.toolbar.setNavigationOnClickListener { onBackPressed() }
        viewModel.pageState.observe(this) {
            // States other than Normal, Record and Success leave the page and the ID visibility
            // unchanged.
            when (it) {
                AdjustZeroViewModel.PageState.Normal -> {
                    vb.idTextView.visibility = View.GONE
                    changeFragment(AdjustZeroFragment::class.java)
                }
                AdjustZeroViewModel.PageState.Record -> {
                    vb.idTextView.visibility = View.VISIBLE
                    changeFragment(AdjustZeroRecordFragment::class.java)
                }
                AdjustZeroViewModel.PageState.Success -> {
                    vb.idTextView.visibility = View.GONE
                    changeFragment(AdjustZeroSuccessFragment::class.java)
                }
                else -> {}
            }
        }
    }

    // Fragments are tagged by their class name and reused; the previous one is hidden.
    private fun changeFragment(fragmentClass: Class<out BaseFragment<*>>) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // Class.toString() gives "class " plus the full name, for example "class
        // com.brarovik.sgy.fragment.adjustZero.AdjustZeroFragment". The hide lookup below must build
        // the tag the same way.
        val tag = fragmentClass.toString()
        var fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            // newInstance needs a public no-argument constructor; later calls with the same class
            // reuse this instance through its tag.
            fragment = fragmentClass.newInstance()
            transaction.add(R.id.container, fragment, tag)
        }
        // If the requested page is already current, it is hidden and then shown in the same
        // transaction, so it stays visible.
        supportFragmentManager.findFragmentByTag(currentFragmentClass.toString())
            ?.let { transaction.hide(it) }
        fragment?.let { transaction.show(it) }
        // This commits even after the state is saved; the switch may then be lost if the activity
        // is restored.
        transaction.commitAllowingStateLoss()
        currentFragmentClass = fragmentClass
    }

    override fun onBackPressed() {
        // The success page, and any page other than the record page, closes through the default
        // back handling.
        if (currentFragmentClass == AdjustZeroSuccessFragment::class.java) {
            super.onBackPressed()
        } else if (currentFragmentClass == AdjustZeroRecordFragment::class.java) {
            // Leaving the record page shows the success page instead of closing
            vb.idTextView.visibility = View.GONE
            changeFragment(AdjustZeroSuccessFragment::class.java)
        } else {
            super.onBackPressed()
        }
    }
}
