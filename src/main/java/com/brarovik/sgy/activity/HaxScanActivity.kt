/*
 * Shows a pull-to-refresh list of Bluetooth scan results from Scanner, with a footer holding a
 * rescan button and a help link. Pulling to refresh or tapping rescan calls Scanner.start, and
 * Scanner's LiveData then refills the list and drives the refresh animation. Failures arriving on
 * scanFail open an alert. Tapping a result saves it through ScanViewModel, returns it to the
 * caller as the "model" extra with RESULT_OK, and closes the screen.
 */
package com.brarovik.sgy.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.base.BaseActivity
import com.brarovik.sgy.ble.Scanner
import com.brarovik.sgy.databinding.HaxActivityScanBinding
import com.brarovik.sgy.databinding.LayoutScanFooterBinding
import com.brarovik.sgy.extensions.renderScanModel
import com.brarovik.sgy.extensions.showAlert
import com.brarovik.sgy.viewModel.ScanViewModel
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.launch
import zlc.season.yasha.YashaBindingItemDsl
import zlc.season.yasha.YashaDataSource
import zlc.season.yasha.YashaItem
import zlc.season.yasha.getInflateMethod
import zlc.season.yasha.linear

class HaxScanActivity : BaseActivity<HaxActivityScanBinding>(HaxActivityScanBinding::inflate) {

    protected val dataSource = YashaDataSource()
    val viewModel: ScanViewModel by viewModels()

    data class Footer(val isButtonOn: Boolean) : YashaItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        vb.recyclerView.linear(dataSource) {
            renderScanModel {
                // setResult and finish run in the coroutine only after saveOrUpdate returns, so
                // the caller gets the model once it has been stored.
                lifecycleScope.launch {
                    viewModel.saveOrUpdate(it)
                    setResult(RESULT_OK, Intent().putExtra("model", it))
                    finish()
                }
            }
            // Footer with the rescan button and the "machine not found" help link
            val footerItem = YashaBindingItemDsl<Footer, LayoutScanFooterBinding>(
                getInflateMethod(LayoutScanFooterBinding::class.java)
            )
            footerItem.onBind {
                itemBinding.rescan.isClickable = data.isButtonOn
                itemBinding.rescan.setShadowHidden(data.isButtonOn.not())
                itemBinding.rescan.setOnClickListener {
                    // autoRefresh fires the refresh listener set in initEvent, which restarts the
                    // scan.
                    vb.refreshLayout.autoRefresh()
                }
                itemBinding.unFind.setOnClickListener {
                    this@HaxScanActivity.start(
                        WebActivity.Type.Help,
                        getString(R.string.no_find_my_michine)
                    )
                }
            }
            // Registers the footer view type with the adapter, keyed by the Footer class hash
            // code.
            footerItem.prepare(Footer::class.hashCode(), adapter)
        }

        lifecycleScope.launch {
            // Each failure emission opens its own alert, and collection lasts as long as
            // lifecycleScope.
            Scanner.scanFail.collect {
                showAlert(
                    content = "${it?.getErrorCodeDesc()}\n${getString(R.string.restart_bluetooth)}",
                    submitAction = {}
                )
            }
        }

        // The footer is added with the button enabled.
        dataSource.addFooter(Footer(true))
    }

    @SuppressLint("MissingPermission")
    private fun showConnectedDevices(activity: HaxScanActivity, view: View?): Boolean {
        // Lists the names of devices connected over GATT in a centered popup, and picking one does
        // nothing.
        val bluetoothManager = activity.getSystemService(BluetoothManager::class.java)!!
        XPopup.Builder(activity)
            .isViewMode(true)
            .asCenterList(
                "已连接设备",
                bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)
                    .map { it.name }
                    .toTypedArray(),
                null
            ) { _, _ ->

            }.show()
        return true
    }

    override fun initEvent() {
        vb.toolbar.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        vb.refreshLayout.setOnRefreshListener {
            Scanner.start()
            // The spinner is closed at once and comes back through the isScanningLiveData observer
            // while scanning runs.
            vb.refreshLayout.finishRefresh()
        }

        Scanner.scanResults.observe(this) {
            // Each emission replaces the whole list, and a null result leaves it empty.
            dataSource.clearItem(true)
            dataSource.addItems(it.orEmpty())
        }

        Scanner.isScanningLiveData.observe(this) {
            if (it) {
                vb.refreshLayout.autoRefreshAnimationOnly()
            } else {
                vb.refreshLayout.finishRefresh()
            }
        }
    }

}
