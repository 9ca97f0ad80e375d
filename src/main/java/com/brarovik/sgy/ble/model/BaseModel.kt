/*
 * Base for models that each fill their own fields from a packet.
 */
package com.brarovik.sgy.ble.model

import com.brarovik.sgy.ble.data.Packet

abstract class BaseModel {
    abstract fun handle(packet: Packet)
}
