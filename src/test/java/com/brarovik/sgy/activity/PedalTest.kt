package com.brarovik.sgy.activity

import android.view.View
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.Walk.see
import com.brarovik.sgy.activity.Walk.tap
import com.brarovik.sgy.database.AppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import server.LocalServer
import standin.device.Units
import start.Screens

/** The pedal screen (PedalActivity, JT): both sides or one, live data, pairing the right unit. */
@RunWith(RobolectricTestRunner::class)
class PedalTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun pairShowsBothSidesAndPairsAgainAfterAFailedPairing() {
        val (l, r) = Units.jtPair()
        // Firmware 0.9 is older than what the server has, so the update dot shows.
        l.firmware = "0.9"
        val screen = Walk.device(Screens.launch(l, r), l, r)
        see(screen, "ID:30001", "ID:30002", "90%", "88%", "0.9", "1.1.0", "285", "22/22", "71/71")
        // The server has JT 1.0.
        assertTrue(screen.findViewById<View>(R.id.firmware_update_red_dot)!!.isShown)

        // Both lost, the left reconnected without the right: its pairing fails ...
        val (failed, retry) = listOf(R.string.content_dls_device_disconnected, R.string.btn_reconnect).map { screen.getString(it) }
        r.inRange = false
        l.inRange = false
        // Both units out of range bring up the disconnect-and-reconnect notice.
        see(screen, screen.getString(R.string.disconnected_back_reconnect))
        l.inRange = true
        tap(screen, retry)
        see(screen, failed)
        // The left unit stays in mode 'S' after its failed pairing.
        assertEquals('S', l.mode)
        // ... and its retry pairs the right once it is back: the left sends both sides' power again.
        r.inRange = true
        tap(screen, retry)
        see(screen, "285")
        assertFalse(failed in Walk.shown(screen))
        assertEquals('T', l.mode)
    }

    @Test fun singleShowsOneSideAndDoubleModeSearchesForTheRightUntilFound() {
        val (l, r) = Units.jtPair()
        l.mode = 'S'
        r.inRange = false
        val screen = Walk.device(Screens.launch(l, r), l)
        see(screen, "ID:30001", "90%", "1.1.0", "0.0%", "150", "85")
        assertFalse(screen.findViewById<View>(R.id.right_device_state)!!.isShown)

        // The double button: the right is searched for until it is in range.
        Walk.click(screen, R.id.double_btn)
        // Advances 5000 ms while the right unit is away, so the search notice is up.
        Screens.run(5000)
        // Matched as the literal text the screen shows.
        see(screen, "正在查找单侧设备")
        r.inRange = true
        see(screen, "ID:30002", "88%", "285", "22/22")
        assertFalse("正在查找单侧设备" in Walk.shown(screen))
        // Once found, the right unit is set to mode 'T'.
        assertEquals('T', r.mode)
        // Saved as a pair: the left in double mode, the right in its own row.
        val rows = runBlocking { AppDatabase.shared.deviceDao().findAll().first() }
        assertEquals(listOf(l.name to true, r.name to false), rows.map { it.name to it.isDoubleSlide })
        // The toolbar's back arrow tears the session down (PedalViewModel.destroy), as the back key does.
        Walk.backArrow(screen)
        // The tag read is DlsViewModel, the same one the DLS screen's teardown logs under.
        assertTrue(ShadowLog.getLogsForTag("DlsViewModel").any { it.msg == "destroy" })
    }
}
