/*
 * Turns a scan record's raw advertising bytes into a ScanRecordInfo: a serial from the 0xFF entry,
 * a device id from the 0x09 entry, and a slide flag set while the serial is read.
 */
package com.brarovik.sgy.model

import com.brarovik.sgy.ble.Gap
import no.nordicsemi.android.support.v18.scanner.ScanRecord

fun ScanRecord.getScanRecordInfo(): ScanRecordInfo {
    // With no raw bytes, the result has empty strings and a null flag.
    val bytes = this.bytes ?: return ScanRecordInfo("", "", null)
    val gap = Gap.from(bytes)
    // This flag is written inside the first argument's block, and arguments are evaluated left to
    // right, so the third argument sees it. It stays null when there is no 0xFF entry, or when a
    // DLS value's first byte is 0xFF or neither T nor S.
    var isDoubleSlide: Boolean? = null
    // 0xFF 厂商自定义数据，0x09 完整设备名
    return ScanRecordInfo(
        gap.get(0xFF)?.run {
            // For DLS names the first byte is a flag, T for true and S for false, and the rest is
            // the serial; for example, T,1,0xFF,2 gives true and 102.
            if (deviceName?.startsWith("DLS") == true){
                if (value.first()!=(0xFF).toByte()){
                    when (String(byteArrayOf(value.first()))){
                        "T" -> {
                            isDoubleSlide = true
                        }
                        "S" -> {
                            isDoubleSlide = false
                        }
                    }
                }
                if (value.size>1) {
                    // Each 0xFF byte becomes the character 0 and every other byte a one-byte
                    // string.
                    value.drop(1).joinToString(separator = ""){ byte->
                        if (byte==(0xFF).toByte()) "0" else String(byteArrayOf(byte))
                    }
                } else ""
            }else{
                // Other names have no flag byte, so the flag is false and the whole value is the
                // serial.
                isDoubleSlide = false
                value.joinToString(separator = ""){ byte->
                    if (byte==(0xFF).toByte()) "0" else String(byteArrayOf(byte))
                }
            }
        }.orEmpty(),
        gap.get(0x09)?.run {
            // The id is the last five bytes as text, e.g. ABC12345 gives 12345; shorter values
            // give an empty id.
            if (value.size<5) "" else String(value.takeLast(5).toByteArray())
        }.orEmpty(),
        isDoubleSlide
    )
}
