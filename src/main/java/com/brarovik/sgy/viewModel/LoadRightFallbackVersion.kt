/*
 * Fetches the right device's fallback version through the scope's manager, storing the download
 * URL in rightFallbackUrl and handing the version back through the caller's Ref holder.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.model.FallbackVersionModel
import com.brarovik.sgy.utils.FirmwareChecker
import com.brarovik.sgy.viewModel.base.BleStateViewModel
import kotlin.jvm.internal.Ref

/**
 * 拉取右侧设备的保底版本号和下载地址。
 */
public suspend fun DfuViewModel.loadRightFallbackVersion(
    scope: BleStateViewModel.BasicManagerScope,
    rightVersion: Ref.ObjectRef<String?>
) {
    val fallbackVersionModel: FallbackVersionModel =
        FirmwareChecker.fetchFallbackVersion(scope.manager)
    rightFallbackUrl = fallbackVersionModel.url
    rightVersion.element = fallbackVersionModel.fallbackVersion
}
