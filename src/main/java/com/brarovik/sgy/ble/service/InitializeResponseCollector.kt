/*
 * Takes each notification's packet, when one is present, and pushes it into the service's packet
 * flow, where command filters pick replies.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.response.DLSNotificationResponse_1_0
import kotlinx.coroutines.flow.FlowCollector

private class InitializeResponseCollector(
    val service: CustomDLSService_1_0
) : FlowCollector<DLSNotificationResponse_1_0> {
    override suspend fun emit(value: DLSNotificationResponse_1_0) {
        // Notifications with a null packet are skipped, and tryEmit's result is not checked.
        value.packet?.let { packet ->
            service.packetFlow.tryEmit(packet)
        }
    }
}
