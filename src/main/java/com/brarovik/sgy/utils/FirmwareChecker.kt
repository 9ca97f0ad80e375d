/*
 * Finds firmware update and fallback version details for a Bluetooth device by reading its device
 * information and querying the server according to its hardware revision. The three
 * fetchUpdateInfo overloads chain together: a product model resolves to a manager, the manager
 * reads device information on the IO dispatcher, and that information picks the server call.
 * fetchFallbackVersion reads the device's fallback version first. For AXO hardware it derives a
 * product name from the Bluetooth device name before querying.
 */
package com.brarovik.sgy.utils

import com.brarovik.sgy.api.Api
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.data.HardwareVersion
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.model.DeviceInformation
import com.brarovik.sgy.model.DfuInfoModel
import com.brarovik.sgy.model.FallbackVersionModel
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.model.UpdateInfoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FirmwareChecker {

    /**
     * 获取[productModel]对应设备的固件更新信息，返回服务器的[UpdateInfoModel]（获取失败或硬件不支持时为null）和设备的[DeviceInformation]
     */
    suspend fun fetchUpdateInfo(productModel: ProductModel): DfuInfoModel {
        // The manager lookup by address runs on the caller's dispatcher, before the next overload
        // switches to IO.
        val manager = BleHolder.get(productModel.address, BasicManager::class.java)
        return fetchUpdateInfo(manager)
    }

    /**
     * 获取[manager]对应设备的固件更新信息，返回服务器的[UpdateInfoModel]（获取失败或硬件不支持时为null）和设备的[DeviceInformation]
     */
    suspend fun fetchUpdateInfo(manager: BasicManager): DfuInfoModel = withContext(Dispatchers.IO) {
        val deviceInfo = manager.deviceInformationService.getDeviceInfo()
        fetchUpdateInfo(deviceInfo)
    }

    /**
     * 根据[deviceInfo]获取固件更新信息，返回服务器的[UpdateInfoModel]（获取失败或硬件不支持时为null）和[deviceInfo]
     */
    suspend fun fetchUpdateInfo(deviceInfo: DeviceInformation) = withContext(Dispatchers.IO) {
        // runCatching turns any exception from the server calls into null, so the caller still
        // receives the device information.
        val updateInfo: UpdateInfoModel? = runCatching {
            when {
                // Branch order matters: DLS 1.0 needs an exact match, while JT and AXO match by
                // prefix, and the first match wins.
                deviceInfo.hardwareRevision == HardwareVersion.DLS_1_0.value -> {
                    Api.shared.getFirmwareVersion(deviceInfo.hardwareRevision).data
                }

                deviceInfo.hardwareRevision?.startsWith(HardwareVersion.JT_1_0.value) == true -> {
                    Api.shared.getFirmwareVersion(deviceInfo.hardwareRevision).data
                }

                deviceInfo.hardwareRevision?.startsWith(HardwareVersion.AXO_2_0.value) == true -> {
                    // The AXO branch queries the older endpoint with the fixed name "AXO" and the
                    // firmware revision rather than the hardware revision.
                    Api.shared.getFirmwareVersionOld("AXO", deviceInfo.firmwareRevision, null, true).data
                }

                else -> {
                    // An unrecognized or null hardware revision yields null update info.
                    null
                }
            }
        }.getOrNull()
        DfuInfoModel(updateInfo, deviceInfo)
    }

    /**
     * 获取设备的回退版本，并向服务器查询对应的版本，结果为[FallbackVersionModel]
     * [manager] 设备需要通过蓝牙已连接且服务已加载
     */
    suspend fun fetchFallbackVersion(manager: BasicManager): FallbackVersionModel = withContext(Dispatchers.IO) {
        // With no fallback version reported, both fields come back null and the device-information
        // read and server query are skipped.
        val fallbackVersion = manager.dlsServiceV10.getFallbackVersion().fallbackVersion
            ?: return@withContext FallbackVersionModel(null, null)
        val deviceInfo = manager.deviceInformationService.getDeviceInfo()

        // There is no runCatching here, so server exceptions reach the caller.
        val newVer = when {
            deviceInfo.hardwareRevision == HardwareVersion.DLS_1_0.value -> {
                Api.shared.getFallbackVersion(deviceInfo.hardwareRevision, fallbackVersion, null, true).data
            }

            deviceInfo.hardwareRevision?.startsWith(HardwareVersion.JT_1_0.value) == true-> {
                Api.shared.getFallbackVersion(deviceInfo.hardwareRevision, fallbackVersion, null, true).data
            }

            deviceInfo.hardwareRevision?.startsWith(HardwareVersion.AXO_2_0.value) == true-> {
                val remoteName = manager.device.name
                val realName = remoteName.let {
                    when {
                        // "AXOCC" must be checked before "AXO", which it contains: "AXOCC-12" maps
                        // to "AXOcc". A name matching none of these sends "".
                        remoteName.contains("AXOCC") || remoteName.contains("AXOcc") -> "AXOcc"
                        remoteName.contains("AXO") || remoteName.contains("SPM2") -> "AXO"
                        remoteName.contains("DLS_L") -> "DLS_L"
                        remoteName.contains("DLS_R") -> "DLS_R"
                        remoteName.contains("AXPOWER") -> "AXPOWER"
                        remoteName.contains("HIFLOW") -> "HIFLOW"
                        else -> ""
                    }
                }
                Api.shared.getFallbackVersionOld(realName, fallbackVersion, null, true).data
            }

            else -> {
                null
            }
        }
        // newVer is null when no hardware branch matched.
        FallbackVersionModel(fallbackVersion, newVer)
    }
}
