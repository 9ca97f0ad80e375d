/*
 * Shows the sensor types of the left and right devices and lets the UI change them. init registers
 * the device listeners. When the left product is ready, it reads the left sensor type, and the
 * right one too when isDoubleSlide is set. Each setter sends the new type, then posts Loading,
 * Success or Fail through _uiState.
 */
package com.brarovik.sgy.viewModel

import androidx.lifecycle.MutableLiveData
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.model.UIState
import com.brarovik.sgy.viewModel.base.BaseDlsViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

class DeviceSettingViewModel : BaseDlsViewModel() {

    /**
     * True while a left set is in flight, so that a second setLeftSensor call is rejected.
     */
    private var isSettingLeft = false

    /** 左侧设备传感器类型 **/
    val leftSensorType = MutableLiveData<Int>()

    /** 右侧设备传感器类型 **/
    val rightSensorType = MutableLiveData<Int>()

    fun init(productModel: ProductModel) {
        listenLeftDevice(productModel)
        productModel.rightModel?.let { listenRightDevice(it) }
    }

    override fun onLeftProductReady(manager: BasicManager) {
        super.onLeftProductReady(manager)
        safeScope {
            useLeftManager {
                leftSensorType.postValue(
                    this.manager.dlsServiceV10.getSensorType().value
                )
            }
            if (isDoubleSlide) {
                useRightManager {
                    rightSensorType.postValue(
                        this.manager.dlsServiceV10.getSensorType().value
                    )
                }
            }
        }
    }

    fun setLeftSensor(type: Int) {
        safeScope {
            // 正在设置时，把界面上的选择恢复为另一种类型
            if (isSettingLeft) {
                // Example: a repeated tap with type 1 posts 2, and any other value posts 1.
                leftSensorType.postValue(if (type == 1) 2 else 1)
                return@safeScope
            } else isSettingLeft = true
            runCatching {
                useLeftManager {
                    // Loading is posted only if setSensorType takes longer than 250 ms.
                    val loading = async { delay(250);_uiState.postValue(UIState.Loading) }
                    val result = manager.dlsServiceV10.setSensorType(type)
                    // Once Loading has been shown, it stays for at least another 300 ms before the
                    // result is posted.
                    if (loading.isCompleted) delay(300)
                    // 设备应答成功即说明设置成功了
                    if (result.ack) {
                        leftSensorType.postValue(type)
                        _uiState.postValue(UIState.Success(Unit))
                    } else _uiState.postValue(UIState.Fail())
                    // Stops the pending Loading post when the reply arrived within 250 ms.
                    loading.cancel()
                }
            }.onFailure { _uiState.postValue(UIState.Fail(it)) }
            // runCatching swallows failures, so the flag is always cleared and later calls are
            // accepted again.
            isSettingLeft = false
        }
    }

    fun setRightSensor(type: Int) {
        safeScope {
            // Unlike the left setter, nothing blocks overlapping calls here.
            runCatching { useRightManager {
                val loading = async { delay(250);_uiState.postValue(UIState.Loading) }
                val result = manager.dlsServiceV10.setSensorType(type)
                if (loading.isCompleted) delay(300)
                // 设备应答成功即说明设置成功了
                if (result.ack) {
                    rightSensorType.postValue(type)
                    _uiState.postValue(UIState.Success(Unit))
                }
                else _uiState.postValue(UIState.Fail())
                loading.cancel()
            } }.onFailure { _uiState.postValue(UIState.Fail(it)) }
        }
    }
}
