/*
 * Runs a zero calibration on one or two devices and publishes the outcome through LiveData for a
 * screen to observe. Call init first: it stores the device type and starts listening on the left
 * device, and on the right one only when the product has one. startAdjust chooses the paired or
 * single path by isDoubleSlide, posts Loading and asks each device's dlsServiceV10 to adjust zero.
 * Each result becomes a failure message, or on success the device's adjustment records are fetched
 * into leftRecords or rightRecords and pageState moves to Success.
 */
package com.brarovik.sgy.viewModel

import androidx.lifecycle.MutableLiveData
import com.brarovik.sgy.R
import com.brarovik.sgy.ble.model.AdjustZeroRecordModel
import com.brarovik.sgy.constans.AdjustZeroResult
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.model.UIState
import com.brarovik.sgy.viewModel.base.BaseDlsViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay

class AdjustZeroViewModel : BaseDlsViewModel() {
    /**
     * Goes to Loading while a calibration runs, then to Fail with a message resource or throwable,
     * or to Success.
     */
    val adjustState = MutableLiveData<UIState<Unit>>()
    /**
     * Starts as Normal and is set to Success only after a calibration succeeds.
     */
    val pageState = MutableLiveData<PageState>(PageState.Normal)
    val leftRecords = MutableLiveData<List<AdjustZeroRecordModel.Record>>()
    val rightRecords = MutableLiveData<List<AdjustZeroRecordModel.Record>>()
    /**
     * Holds JT_L until init replaces it with the product's type.
     */
    var deviceType: DeviceType = DeviceType.JT_L

    private var isNeedAlertConnectLeft = false
    private var isNeedAlertConnectRight = false

    fun init(productModel: ProductModel) {
        deviceType = productModel.type
        listenLeftDevice(productModel)
        // The right device is listened to only when rightModel is non-null.
        productModel.rightModel?.also {
            listenRightDevice(it)
        }
    }

    fun startAdjust() {
        // Any exception thrown inside either coroutine is printed and posted as a Fail that
        // carries the throwable.
        val handler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            adjustState.postValue(UIState.Fail(throwable))
        }

        if (isDoubleSlide) {
            safeScope(
                context = handler,
                block = {
                    var resultLeft: AdjustZeroResult = AdjustZeroResult.Fail
                    var resultRight: AdjustZeroResult = AdjustZeroResult.Fail
                    adjustState.postValue(UIState.Loading)
                    useLeftManager {
                        // The 300 ms pause comes before the left request only, and the right
                        // request follows without one.
                        delay(300)
                        resultLeft = manager.dlsServiceV10.adjustZero()
                    }
                    useRightManager {
                        resultRight = manager.dlsServiceV10.adjustZero()
                    }
                    if (resultLeft is AdjustZeroResult.Charging || resultRight is AdjustZeroResult.Charging) {
                        adjustState.postValue(
                            UIState.Fail(msgRes = R.string.adjust_zero_fail_charging)
                        )
                        return@safeScope
                    }
                    if (resultLeft is AdjustZeroResult.Vertical || resultRight is AdjustZeroResult.Vertical) {
                        adjustState.postValue(
                            UIState.Fail(msgRes = R.string.adjust_zero_fail_no_vertical)
                        )
                        return@safeScope
                    }
                    if (resultLeft is AdjustZeroResult.Fail || resultRight is AdjustZeroResult.Fail) {
                        adjustState.postValue(UIState.Fail(msgRes = R.string.check_fail))
                        return@safeScope
                    }
                    if (resultLeft is AdjustZeroResult.Success && resultRight is AdjustZeroResult.Success) {
                        useLeftManager {
                            val records = manager.dlsServiceV10.fetchAdjustZeroRecord()
                            leftRecords.postValue(records.toList())
                        }
                        useRightManager {
                            val records = manager.dlsServiceV10.fetchAdjustZeroRecord()
                            rightRecords.postValue(records.toList())
                        }
                        adjustState.postValue(UIState.Success(Unit))
                        pageState.postValue(PageState.Success)
                    }
                })
        } else {
            safeScope(
                context = handler,
                block = {
                    useLeftManager {
                        // On this path Loading is posted inside the left-manager block, not before
                        // it.
                        adjustState.postValue(UIState.Loading)
                        delay(300)
                        val result = manager.dlsServiceV10.adjustZero()
                        // Charging, Fail and Vertical are compared by equality, while Success is
                        // matched by type.
                        if (result == AdjustZeroResult.Charging) {
                            adjustState.postValue(
                                UIState.Fail(msgRes = R.string.adjust_zero_fail_charging)
                            )
                            // This return leaves only the lambda, so nothing after the checks runs
                            // for this result.
                            return@useLeftManager
                        }
                        if (result == AdjustZeroResult.Fail) {
                            adjustState.postValue(UIState.Fail(msgRes = R.string.check_fail))
                            return@useLeftManager
                        }
                        if (result == AdjustZeroResult.Vertical) {
                            adjustState.postValue(
                                UIState.Fail(msgRes = R.string.adjust_zero_fail_no_vertical)
                            )
                            return@useLeftManager
                        }
                        if (result is AdjustZeroResult.Success) {
                            val records = manager.dlsServiceV10.fetchAdjustZeroRecord()
                            leftRecords.postValue(records.toList())
                            adjustState.postValue(UIState.Success(Unit))
                            pageState.postValue(PageState.Success)
                            return@useLeftManager
                        }
                    }
                })
        }
    }

    /**
     * The screen's page mode: Normal at start, Success after calibration.
     */
    sealed class PageState {
        object Normal : PageState()
        object Success : PageState()
        object Record : PageState()
    }
}
