/*
 * Decodes a 25-byte packet into five zero-point records, each with a formatted date.
 */
package com.brarovik.sgy.ble.model

import com.brarovik.sgy.ble.data.Packet

import java.text.SimpleDateFormat
import java.util.Date

import no.nordicsemi.android.ble.data.Data

class AdjustZeroRecordModel : BaseModel() {

    val records = mutableListOf<Record>()

    override fun handle(packet: Packet) {
        val data = Data(packet.data)
        // Packets of any other size add no records, but the list is still reversed.
        if (data.size() == 25) {
            // Each record takes 5 bytes: a 16-bit zero point at i and a 24-bit time at i+2. The
            // offsets are 0, 5, 10, 15 and 20.
            for (i in 0..data.size() - 1 step 5) {
                val zeroPoint = data.getIntValue(Data.FORMAT_UINT16_LE, i) ?: 0xffff
                val time = data.getIntValue(Data.FORMAT_UINT24_LE, i + 2) ?: 0
                val date = Date()
                date.time = time * 1000000L
                val day = SimpleDateFormat("yyyy-MM-dd").format(date)
                records.add(Record(zeroPoint, day))
            }
        }
        // The whole list is reversed, so records from earlier calls flip order on every call.
        records.reverse()
    }


    data class Record(val zeroPoint: Int, val time: String)
}
