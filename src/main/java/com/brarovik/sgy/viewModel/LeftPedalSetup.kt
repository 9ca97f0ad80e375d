/*
 * Starts the left pedal's work only when its manager is ready, inside safeScope with the given
 * exception handler. A child job, stored in model.leftProductJob, collects RSSI and upload data
 * and turns on data upload. In double-slide mode it also logs pair states while requesting pair
 * state 2. Next to that job, the same coroutine reads device info, battery and scale factor inside
 * retry and posts each to the model's LiveData.
 */
package com.brarovik.sgy.viewModel

import android.util.Log
import com.brarovik.sgy.extensions.retry
import com.brarovik.sgy.viewModel.base.BasePedalViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

class LeftPedalSetup(
    private val safeScope: CoroutineScope,
    private val coroutineExceptionHandler: CoroutineExceptionHandler,
    private val model: PedalViewModel,
) {
    suspend fun run(pedalScope: BasePedalViewModel.PedalManagerScope) {
        pedalScope.takeIf { it.manager.isReady }?.manager?.let { manager ->
            safeScope.launch(coroutineExceptionHandler) {
                // Cancelling the earlier job keeps a second run from leaving two collectors
                // posting to the same LiveData.
                model.leftProductJob?.cancel()
                model.leftProductJob = launch {
                    // These async results are never awaited; they serve only as concurrent
                    // children of leftProductJob.
                    async { pedalScope.collectLeftRssi(model) }
                    async { pedalScope.collectUploadData(model) }

                    manager.dlsServiceV10.toggleDataUpload(true)

                    if (model.isDoubleSlide) {
                        // setPairState's flow only writes: the states come on pairState.
                        async { manager.dlsServiceV10.pairState.mapNotNull { it.state }.collect(PairStateLogCollector(model)) }
                        async {
                            manager
                                .dlsServiceV10
                                .setPairState(2)
                                .collect(LeftPairStateCollector(model))
                        }
                    }
                }

                // These reads run in the outer coroutine, not in leftProductJob, so cancelling
                // that job does not stop them.
                retry {
                    manager.deviceInformationService
                        .getDeviceInfo()
                        .also { deviceInfo ->
                            deviceInfo.hardwareRevision?.let {
                                model.leftHardwareVersion.postValue(it)
                            }
                            deviceInfo.firmwareRevision?.let {
                                Log.e("固件版本", it)
                                model.leftFirmwareVersion.postValue(it)
                            }

                            model.checkFirmwareVersion(deviceInfo)
                        }.let {
                            manager.batteryService.readBattery().let {
                                model.leftBattery.postValue(it)
                            }
                        }

                    // The scale factor is posted only when the returned value is non-null.
                    manager.dlsServiceV10
                        .getScaleFactor("updateOnResume leftManagerScope getScaleFactor")
                        .value
                        ?.let {
                            model.leftScaleFactor.postValue(it)
                        }
                }
            }
        }
    }
}
