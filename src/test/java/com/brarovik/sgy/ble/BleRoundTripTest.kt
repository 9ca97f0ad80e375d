package com.brarovik.sgy.ble

import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.ble.manager.DlsManager
import com.brarovik.sgy.extensions.suspendConnect
import com.brarovik.sgy.extensions.suspendDisconnect
import com.brarovik.sgy.utils.BleGattCallbackWrapper
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import no.nordicsemi.android.ble.ktx.suspend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.device.NUS_NOTIFY
import standin.device.StandInDevices
import standin.device.Units
import start.Screens

@RunWith(RobolectricTestRunner::class)
class BleRoundTripTest {
    /** Runs [block] on the main thread as the app's screens do, letting the looper turn until it ends. */
    private fun <T> await(block: suspend () -> T): T {
        var result: Result<T>? = null
        MainScope().launch { result = runCatching { block() } }
        assertTrue(Screens.until { result != null })
        return result!!.getOrThrow()
    }

    @Test fun managerConnectsReadsWritesAndHearsTheUnit() {
        val unit = Units.dls()
        Screens.forget()
        StandInDevices.install(unit)
        val manager = BleHolder.get(unit.address, DlsManager::class.java)
        await { manager.suspendConnect(1, 10000) }
        assertEquals(unit.hardware, await { manager.deviceInformationService.getDeviceInfo() }.hardwareRevision)
        // A B6 frame written to the unit, its answer heard as a notification.
        unit.scale = 1020
        assertEquals(1020, await { manager.dlsServiceV10.getScaleFactor("test") }.value)
        // A piece that cannot start a frame is dropped: the next answer is still heard as its own.
        StandInDevices.notify(unit, NUS_NOTIFY, byteArrayOf(0x12, 0x34, 0x56))
        unit.scale = 1030
        assertEquals(1030, await { manager.dlsServiceV10.getScaleFactor("test") }.value)
        await { manager.disconnect().suspend() }
        assertTrue(Screens.until { StandInDevices.connections(unit) == 0 })
    }

    @Test fun fastBleConnectsAndDisconnects() {
        val unit = Units.dlsOld()
        Screens.forget()
        StandInDevices.install(unit)
        val device = BleDevice(BleHolder.get(unit.address, CompatibleManager::class.java).device)
        val callback = object : BleGattCallbackWrapper() {}
        assertTrue(await { BleManager.getInstance().suspendConnect(device, callback) })
        assertEquals(1, StandInDevices.connections(unit))
        assertTrue(await { BleManager.getInstance().suspendDisconnect(device) })
        assertTrue(Screens.until { StandInDevices.connections(unit) == 0 })
        unit.inRange = false
        assertFalse(await { BleManager.getInstance().suspendConnect(device, callback) })
    }
}
