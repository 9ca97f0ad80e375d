/*
 * Gives BLE activities two things: observers on left and right connection state that open a dialog
 * which finishes the activity, and the suspend check ensureConnected, which reports whether a
 * product's device or device pair is connected. ensureConnected gets CompatibleManager instances
 * from BleHolder by address. It then connects at once, or first asks the user through a confirm
 * dialog that suspends the coroutine. On any exception the connect helpers ask whether to retry
 * and call ensureConnected again, so retries go on while the user keeps choosing reconnect.
 */
package com.brarovik.sgy.activity.base

import androidx.viewbinding.ViewBinding
import com.brarovik.sgy.R
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.extensions.buildAlert
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.base.BleStateViewModel
import com.lxj.xpopup.XPopup
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import android.view.LayoutInflater

open class BaseBleStateActivity<VB : ViewBinding>(inflater: (LayoutInflater) -> VB) : BaseActivity<VB>(inflater) {

    /**
     * Built on first use and shared by both observers; the isShow check keeps a second disconnect
     * from stacking another dialog while one is open.
     */
    private val bleDisconnectedDialog by lazy {
        buildAlert(R.string.hint, R.string.disconnected_back_reconnect, submitAction = {
            finish()
        }, submitText = R.string.sure)
    }

    protected fun listenBleState(bleStateViewModel: BleStateViewModel) {
        bleStateViewModel.leftState.observe(this) { state ->
            if (!bleDisconnectedDialog.isShow && !state.isConnected)
                bleDisconnectedDialog.show()
        }
        bleStateViewModel.rightState.observe(this) { state ->
            if (!bleDisconnectedDialog.isShow && !state.isConnected)
                bleDisconnectedDialog.show()
        }
    }

    /**
     * Returns false for a null model, for a double-slide model with no rightModel, or when the
     * user declines a dialog; forceConnect skips the first prompt.
     */
    protected suspend fun ensureConnected(productModel: ProductModel?, forceConnect: Boolean = false): Boolean {
        if (productModel == null) return false
        return if (productModel.isDoubleSlide) {
            val rightModel = productModel.rightModel ?: return false
            val rightManager = BleHolder.get(rightModel.address, CompatibleManager::class.java)
            val leftManager = BleHolder.get(productModel.address, CompatibleManager::class.java)
            // Both sides must be up; if only one is, connectPair is still used and connects just
            // the side that is down.
            val connect = (leftManager.isConnected && rightManager.isConnected)
            if (connect)
                true
            else if (forceConnect)
                // leftManager is the primary address and rightManager the right model, so they go in
                // as leftM and rightM.
                connectPair(this, leftManager, rightManager, productModel)
            else {
                if (showEnsureConnectDialog()) {
                    connectPair(this, leftManager, rightManager, productModel)
                } else false
            }
        } else {
            val manager = BleHolder.get(productModel.address, CompatibleManager::class.java)
            if (manager.isConnected) true
            else if (forceConnect) {
                connectSingle(manager, this, productModel)
            } else {
                if (showEnsureConnectDialog()) {
                    connectSingle(manager, this, productModel)
                } else false
            }
        }
    }

    private suspend fun connectPair(activity: BaseBleStateActivity<*>, leftM: CompatibleManager, rightM: CompatibleManager, model: ProductModel): Boolean {
        try {
            activity.showLoading(activity.getString(R.string.connecting))
            if (!leftM.isConnected)
                leftM.suspendConnect(timeout = 10000)
            if (!rightM.isConnected)
                rightM.suspendConnect(timeout = 10000)
            // Waits 500 ms after the connect calls return before closing the loading view and
            // reporting success.
            delay(500)
            activity.dismissLoading()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            activity.dismissLoading()
            // Any failure, a timeout included, ends here. Choosing reconnect retries with
            // forceConnect true, so connecting starts again without the disconnected prompt.
            val dialogResult = activity.showAlertConnectDialog()
            if (!dialogResult) return false
            return activity.ensureConnected(model, true)
        }
    }

    private suspend fun connectSingle(manager: CompatibleManager, activity: BaseBleStateActivity<*>, model: ProductModel): Boolean {
        try {
            manager.suspendConnect(timeout = 10000)
            delay(500)
            activity.dismissLoading()
            return true
        } catch (e: Exception) {
            activity.dismissLoading()
            e.printStackTrace()
           val dialogResult = activity.showAlertConnectDialog()
               if (!dialogResult) return false
            // This retry passes forceConnect false, so if the device is still down the user sees
            // the disconnected prompt again before the next attempt.
            return activity.ensureConnected(model, false)
        }
    }

    /**
     * Suspends until a button is pressed. Touching outside and back are turned off, so only the
     * reconnect button (true) or cancel (false) resumes the coroutine.
     */
    private suspend fun showEnsureConnectDialog() = suspendCancellableCoroutine<Boolean> { continuation ->
        XPopup.Builder(this)
            .isViewMode(true)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asConfirm(null, getString(R.string.device_disconnected), getString(R.string.cancel), getString(R.string.btn_reconnect), {
                continuation.resume(true)

            }, {
                continuation.resume(false)
            }, false)
            .show()
    }

    /**
     * Same suspending pattern, with a title, shown after a connect attempt throws.
     */
    private suspend fun showAlertConnectDialog() = suspendCancellableCoroutine<Boolean> { continuation ->
        XPopup.Builder(this)
            .isViewMode(true)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asConfirm(getString(R.string.connect_fail_check), getString(R.string.content_dls_device_disconnected), getString(R.string.cancel), getString(R.string.btn_reconnect), {
                continuation.resume(true)
            }, {
                continuation.resume(false)
            }, false)
            .show()
    }
}
