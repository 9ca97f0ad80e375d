/*
 * Downloads the left side's upgrade package and then starts a firmware update on the left manager,
 * wiring progress, start, finish and failure callbacks from the view model. On a two-sided device
 * it runs the same setup on the right manager with the same downloaded firmware. Finally it posts
 * the success page state.
 */
package com.brarovik.sgy.viewModel

import android.content.Context
import android.util.Log
import com.brarovik.sgy.BuildConfig
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

fun CoroutineScope.launchStartUpdate(
    handler: CoroutineExceptionHandler,
    model: DfuViewModel,
    context: Context
) {
    async(handler) {
        // Missing update info or package ends the coroutine silently, so no page state is posted.
        val upgradePackage = model.leftUpdateInfoModel.value?.upgradePackage ?: return@async
        // A null download result also ends it before any manager is configured.
        val firmware = model.startDownload(upgradePackage) ?: return@async

        model.useLeftManager {
            setFirmware(firmware)
            useManager {
                setLoggable(BuildConfig.DEBUG)
                setOnProgressUpdateBlock(model.updateProgress)
                setOnUpdateStartBlock(model.startUpdateCallBack)
                setOnUpdatedBlock(updatedCallBack)
                setOnUpdateFailedBlock(model.updateException)
                setOnProgressUpdateBlock(model.updateProgress)
                updateFirmware()
            }
        }

        // The right side is only updated when its firmware differs from the left side's target version.
        if (model.isDoubleSlide()) {
            val rightFirmware = model.rightFirmware.value
            // Both values null skips the right update; null on only one side counts as different.
            if (rightFirmware != model.leftUpdateInfoModel.value?.version) {
                Log.e("DfuViewModel", "更新右边")
                model.useRightManager {
                    setFirmware(firmware)
                    useManager {
                        setLoggable(BuildConfig.DEBUG)
                        setOnProgressUpdateBlock(model.updateProgress)
                        setOnUpdateStartBlock(model.startUpdateCallBack)
                        setOnUpdatedBlock(updatedCallBack)
                        setOnUpdateFailedBlock(model.updateException)
                        setOnProgressUpdateBlock(model.updateProgress)
                        updateFirmware()
                    }
                }
            }
        }

        // Reached only past both early returns; posted once the update calls return, without
        // checking the failure callback here.
        model.pageState.postValue(DfuViewModel.Page.Success)
    }
}
