/*
 * Runs a device self-check and resumes the continuation with a DetectionResultModel. The check
 * reads the device state, polls torque ten times, then reads the motion sensor, in that order.
 * Each step calls request with a one-byte zero payload and names the same command as the expected
 * reply. The pauses between torque polls make one run take at least five seconds. A missing reply
 * leaves the matching fields as the model starts them, not an error.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.DetectionResultModel
import com.brarovik.sgy.ble.model.OriginalModel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import no.nordicsemi.android.ble.data.Data
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.abs
import kotlin.math.sqrt

internal suspend fun CustomDLSService_1_0.runDetection(continuation: CancellableContinuation<DetectionResultModel>) {
    if (writeCharacteristic == null) continuation.resumeWithException(RuntimeException("not writeCharacteristic"))
    else if (this.manager.get() == null) continuation.resumeWithException(RuntimeException("not manager"))
    // The checks above only fail the continuation, so these returns stop the run and keep it from
    // being resumed a second time.
    if (writeCharacteristic == null) return
    this.manager.get() ?: return

    val data = DetectionResultModel()
    val response = request(
        OriginalModel::class.java,
        SgyCMD.getDeviceState, ByteArray(1) { 0x00 },
        SgyCMD.getDeviceState
    )
    // Replies under 11 bytes are ignored. The layout is one UINT8 state byte, then five 16-bit
    // little-endian fields at offsets 1, 3, 5, 7 and 9, with only temperature signed. An
    // unreadable field becomes Int.MAX_VALUE.
    response.value?.let { originalValue ->
        if (originalValue.size() < 11) return@let
        data.sensorState = originalValue.getIntValue(Data.FORMAT_UINT8, 0) ?: Int.MAX_VALUE
        data.battery = originalValue.getIntValue(Data.FORMAT_UINT16_LE, 1) ?: Int.MAX_VALUE
        data.ratio = originalValue.getIntValue(Data.FORMAT_UINT16_LE, 3) ?: Int.MAX_VALUE
        data.temperature = originalValue.getIntValue(Data.FORMAT_SINT16_LE, 5) ?: Int.MAX_VALUE
        data.zeroPoint = originalValue.getIntValue(Data.FORMAT_UINT16_LE, 7) ?: Int.MAX_VALUE
        data.zeroOffset = originalValue.getIntValue(Data.FORMAT_UINT16_LE, 9) ?: Int.MAX_VALUE
    }

    val torques = ArrayList<Int>()
    // A poll with no reply adds nothing, so the list can hold fewer than ten readings.
    for (i in 0 until 10) {
        val responseData = this.request(
            OriginalModel::class.java,
            SgyCMD.getTorqueData, ByteArray(1) { 0x00 },
            SgyCMD.getTorqueData
        )
        responseData.value?.getIntValue(Data.FORMAT_UINT16_LE, 0)?.let { torques.add(it) }
        delay(500)
    }

    val avg = torques.average()
    // Torque is normal when every reading is within 15 of the mean; readings 100 and 120 give mean
    // 110, each off by 10. With no readings it is not normal.
    val torqueNormal = torques.isNotEmpty() && torques.all { abs(it - avg) < 15.0 }
    data.isTorqueNormal = torqueNormal
    data.torqueList = torques

    var sensorNormal = false
    val responseSensor = request(
        OriginalModel::class.java,
        SgyCMD.getSensorData, ByteArray(1) { 0x00 },
        SgyCMD.getSensorData
    )
    // An empty reply gives sensorType 0, which neither branch below accepts. Only 4-byte replies
    // (SINT8 axes) and 7-byte replies (SINT16 little-endian axes) are parsed. Any other length
    // leaves sensorData unset and the sensor not normal.
    responseSensor.value?.let { originalValue ->
        val sensorType: Int = if (originalValue.size() >= 1) originalValue.getIntValue(Data.FORMAT_UINT8, 0) ?: 0 else 0
        data.sensorType = sensorType
        if (originalValue.size() == 4) {
            val sensorData = mutableListOf<Int>()
            val x = originalValue.getIntValue(Data.FORMAT_SINT8, 1) ?: 0
            val y = originalValue.getIntValue(Data.FORMAT_SINT8, 2) ?: 0
            val z = originalValue.getIntValue(Data.FORMAT_SINT8, 3) ?: 0
            sensorData.add(x)
            sensorData.add(y)
            sensorData.add(z)
            data.sensorData = sensorData

            //判断传感器信息是否正常
            if (sensorType == 1) {
                // Multiplying z*z by 1.0f makes the sum a Float before the square root. The length
                // is then divided by 256.
                val dis = sqrt(x * x + y * y + z * z * 1.0f) / 0x100
                sensorNormal = 60.0 <= dis && dis <= 68.0
            }
            if (sensorType == 2) {
                // Type 2 passes only when every axis magnitude is below 20.
                sensorNormal = abs(x) < 20 && abs(y) < 20 && abs(z) < 20
            }
        }
        if (originalValue.size() == 7) {
            val sensorData = mutableListOf<Int>()
            val x = originalValue.getIntValue(Data.FORMAT_SINT16_LE, 1) ?: 0
            val y = originalValue.getIntValue(Data.FORMAT_SINT16_LE, 3) ?: 0
            val z = originalValue.getIntValue(Data.FORMAT_SINT16_LE, 5) ?: 0
            sensorData.add(x)
            sensorData.add(y)
            sensorData.add(z)
            data.sensorData = sensorData

            //判断传感器信息是否正常
            if (sensorType == 1) {
                // For example, x=0, y=0, z=16384 gives a length of 16384, and 16384/256 = 64 lies
                // inside 60..68, so the sensor is normal.
                val dis = sqrt(x * x + y * y + z * z * 1.0f) / 0x100
                sensorNormal = 60.0 <= dis && dis <= 68.0
            }
            if (sensorType == 2) {
                // The same type 2 rule as for 8-bit axes applies to the 16-bit values.
                sensorNormal = abs(x) < 20 && abs(y) < 20 && abs(z) < 20
            }
        }
    }

    // Both the torque and the sensor check must pass.
    data.result = data.isTorqueNormal && sensorNormal
    continuation.resume(data)
}
