package com.brarovik.sgy.ble

import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.extensions.suspendConnect
import com.brarovik.sgy.utils.BleGattCallbackWrapper
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.device.StandInDevices
import standin.device.Units
import start.Screens

@RunWith(RobolectricTestRunner::class)
class BleRoundTripTest {
    /** The old screens' FastBle link to a unit out of range fails once the stack gives up (the main list then shows an alert). */
    @Test fun fastBleConnectToAUnitAwayFails() {
        val unit = Units.dlsOld().apply { inRange = false }
        Screens.forget()
        StandInDevices.install(unit)
        val device = BleDevice(BleHolder.get(unit.address, CompatibleManager::class.java).device)
        var result: Boolean? = null
        // Runs the suspending connect on the main dispatcher, which Screens.until drives; result
        // stays null until the connect returns.
        MainScope().launch { result = BleManager.getInstance().suspendConnect(device, object : BleGattCallbackWrapper() {}) }
        // Up to 40000 is allowed, since the failure comes only when the stack gives up.
        assertTrue(Screens.until(40000) { result != null })
        assertFalse(result!!)
        // No connection to the unit may stay counted after the failure.
        assertEquals(0, StandInDevices.connections(unit))
    }

    /** The custom service's requests with no link (no write characteristic) fail at once instead of waiting for ever. */
    @Test fun requestsWithoutALinkFail() {
        // The unit is never installed or connected, so the service has no write characteristic.
        val service = BleHolder.get(Units.dls().address, CompatibleManager::class.java).dlsServiceV10
        // Returns the message of whatever the block threw, or null if it finished; the 3000 ms
        // bound keeps a hanging request from stalling the test.
        val failure = { block: suspend () -> Unit -> runBlocking { withTimeout(3000) { runCatching { block() }.exceptionOrNull()?.message } } }
        assertEquals("not writeCharacteristic", failure { service.checkFixHitch() })
        assertEquals("not writeCharacteristic", failure { service.isCharging() })
        // A flow does nothing until it is collected, so collect is what sends the request.
        assertEquals("not writeCharacteristic", failure { service.setPairState(2).collect {} })
    }
}
