package com.brarovik.sgy.ble.data

import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.data.DataMerger
import no.nordicsemi.android.ble.data.DataStream

class PacketDataMerger : DataMerger {//数据进行合并 可以解决不满一个包的数据问题
    /**
     * Returning true ends merging, so notifications accumulate until the buffer parses as one
     * complete packet, or until it can no longer become one (another header, or more bytes than
     * its declared length): that buffer is handed on and dropped, so the next frame starts clean.
     */
    override fun merge(output: DataStream, lastPacket: ByteArray?, index: Int): Boolean {
        output.write(lastPacket)
        val data = output.toData()
        return Packet.from(data) != null || data.getByte(0) != 0x55.toByte() ||
                (data.size() > 1 && data.getByte(1) != 0xaa.toByte()) ||
                data.size() > 8 + (data.getIntValue(Data.FORMAT_UINT16_LE, 4) ?: data.size())
    }
}
