/*
 * Reads and changes a power offset on a left device and, when isDoubleSlide is set, on a paired
 * right device, reporting results through LiveData. init registers the devices; once the left one
 * is ready the current value is read into powerOffset. Adjust and reset send the command to the
 * left side, then the right, and combine both answers into one Success or Fail state. A delayed
 * job posts Loading only when the commands run long.
 */
package com.brarovik.sgy.viewModel

import androidx.lifecycle.MutableLiveData
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.model.UIState
import com.brarovik.sgy.viewModel.base.BaseDlsViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

class AdjustPowerOffsetViewModel : BaseDlsViewModel() {
    /**
     * Posted from background work with postValue, so observers receive it on the main thread.
     */
    val powerOffset = MutableLiveData<Int>()

    fun init(productModel: ProductModel) {
        listenLeftDevice(productModel)
        productModel.rightModel?.let {
            listenRightDevice(it)
        }
    }

    override fun onLeftProductReady(manager: BasicManager) {
        getPowerOffset()
    }

    fun getPowerOffset() {
        safeScope {
            useLeftManager {
                val powerValue =
                    manager.dlsServiceV10.getScaleFactor("$this, leftManagerScope getPowerOffset")
                // A null value leaves powerOffset unchanged, so observers keep the previous
                // reading.
                powerValue.value?.let {
                    powerOffset.postValue(it)
                }
            }
        }
    }

    /**
     * 调整屈光度
     */
    fun adjustPowerOffset(value: Int) {
        safeScope {
            useLeftManager {
                // Loading is posted only if the job is still running after 250 ms.
                val loading = async {
                    delay(250)
                    _uiState.postValue(UIState.Loading)
                }
                val leftResult = manager.dlsServiceV10.adjustPower(value)
                // Starts true so a single-device product is judged on the left ack alone.
                var rightAck = true
                if (isDoubleSlide) {
                    useRightManager {
                        rightAck =
                            manager.dlsServiceV10.adjustPower(value).ack
                    }
                }
                // When the commands finish within 250 ms, waiting 300 ms lets Loading post first:
                // a 100 ms reply gives Loading at 250 ms and the result at 400 ms.
                if (!loading.isCompleted) {
                    delay(300)
                }
                if (leftResult.ack && rightAck) {
                    _uiState.postValue(UIState.Success(Unit))
                } else {
                    _uiState.postValue(UIState.Fail())
                }
            }
        }
    }

    /**
     * 重置屈光度
     */
    fun resetPowerOffset() {
        safeScope {
            useLeftManager {
                val loading = async {
                    delay(250)
                    _uiState.postValue(UIState.Loading)
                }
                // Reset is judged by a non-null reply on each side rather than an ack flag.
                val leftResult = manager.dlsServiceV10.resetAdjustPower()
                var rightAck = true
                if (isDoubleSlide) {
                    useRightManager {
                        rightAck =
                            manager.dlsServiceV10.resetAdjustPower() != null
                    }
                }
                if (!loading.isCompleted) {
                    delay(300)
                }
                if (leftResult != null && rightAck) {
                    _uiState.postValue(UIState.Success(Unit))
                } else {
                    _uiState.postValue(UIState.Fail())
                }
            }
        }
    }
}
