package com.brarovik.sgy.ble.data

import no.nordicsemi.android.ble.data.DataMerger
import no.nordicsemi.android.ble.data.DataStream

class PacketDataMerger : DataMerger {//数据进行合并 可以解决不满一个包的数据问题
    /**
     * Returning true ends merging, so notifications accumulate until the buffer parses as one
     * complete packet.
     */
    override fun merge(output: DataStream, lastPacket: ByteArray?, index: Int): Boolean {
        output.write(lastPacket)
        return Packet.from(output.toData()) != null
    }
}
