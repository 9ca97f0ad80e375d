package com.brarovik.sgy.activity

import com.brarovik.sgy.R
import com.brarovik.sgy.database.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocalServer
import standin.device.Units
import start.Screens

@RunWith(RobolectricTestRunner::class)
class DlsTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    // One unit: its info and live data, a lost reply (B6) asked again after its timeout, the disconnect dialog and its reconnect.
    @Test fun singleUnitShowsItsDataAndReconnects() {
        val unit = Units.dls().apply { scale = 1015; mute += 0xB6 }
        val dls = Walk.device(Screens.launch(unit), unit) as HaxSingleDlsActivity
        Walk.see(dls, dls.getString(R.string.yingjian_version) + ":DLS_V1.0", "ID:10011", "80%", "1.0.3", "+1.5%", "150", "85")
        assertTrue(unit.mute.isEmpty())
        unit.inRange = false
        Walk.see(dls, dls.getString(R.string.device_disconnected), "--")
        unit.inRange = true
        Walk.tap(dls, dls.getString(R.string.btn_reconnect))
        Walk.see(dls, "80%", "150")
    }

    // A pair saved without its right unit: not in range (the pairing dialog), then found by scan (deviceId + 1), saved and
    // paired; both sides shown; the right unit drops (single mode, the disconnect dialog) and is reconnected.
    @Test fun pairFindsItsRightUnitAndReconnectsIt() {
        val (left, right) = Units.dlsPair()
        right.inRange = false
        val dls = Walk.device(Screens.launch(left, right), left) as HaxDlsActivity
        Walk.see(dls, dls.getString(R.string.device_disconnected), "Single", "150")
        right.inRange = true
        Walk.tap(dls, dls.getString(R.string.btn_reconnect))
        Walk.see(dls, "Double", "ID:10002", "86%", "74%", "290", "51/49", "22/24", "71/69")
        assertEquals(right.name, runBlocking { AppDatabase.shared.deviceDao().findByAddress(right.address) }?.name)
        right.inRange = false
        Walk.see(dls, dls.getString(R.string.device_disconnected), "Single", "150")
        right.inRange = true
        Walk.tap(dls, dls.getString(R.string.btn_reconnect))
        Walk.see(dls, "Double", "290")
    }
}
