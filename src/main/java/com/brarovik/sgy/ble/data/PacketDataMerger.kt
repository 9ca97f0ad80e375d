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
        return Packet.from(output.toData()) != null || output.toData().let {
            it.getByte(0) != 0x55.toByte() || (it.size() > 1 && it.getByte(1) != 0xaa.toByte()) ||
                it.size() > 8 + (it.getIntValue(Data.FORMAT_UINT16_LE, 4) ?: it.size())
        }
    }
}
