package com.brarovik.sgy.activity

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.Walk.see
import com.brarovik.sgy.activity.Walk.tap
import com.brarovik.sgy.model.ProductModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.LocalServer
import standin.device.Units
import start.Screens

/** The AXO screen (HaxAxoActivity, hardware PM...): info, live power / cadence / balance, its entries, disconnect and reconnect. */
@RunWith(RobolectricTestRunner::class)
class AxoTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun liveDataEntriesDisconnectAndReconnect() {
        val axo = Units.axo().apply { firmware = "2.0.5"; scale = 1020; balance = 40 }
        val screen = Walk.device(Screens.launch(axo), axo)
        val (connect, disconnect, retry) = listOf(R.string.connect, R.string.disconnected, R.string.btn_reconnect).map { screen.getString(it) }
        // Scale 1020 is expected as +2.0% and balance 40 as 40/60; the disconnect label is the
        // state button's text while connected.
        see(screen, "64%", "2.0.5", "+2.0%", "-58dBm", "230", "85", "40/60", disconnect)
        // The server has AXO 2.1 for this 2.0.5.
        assertTrue(screen.findViewById<View>(R.id.firmware_update_red_dot)!!.isShown)

        // Its entries, with the extras their screens read (the update screen: DfuTest).
        fun open(id: Int) = screen.findViewById<View>(id)!!.performClick().let { shadowOf(screen).nextStartedActivity }
        open(R.id.adjust_zero_tv).let { assertEquals(AdjustZeroActivity::class.java.name, it.component!!.className); assertEquals(axo.address, it.getParcelableExtra<ProductModel>("model")!!.address) }
        // The power extra carries the unit's scale, 1020.
        open(R.id.power_offset_adjust_tv).let { assertEquals(AdjustPowerOffsetActivity::class.java.name, it.component!!.className); assertEquals(1020, it.getIntExtra("power", 0)) }
        // The toolbar's question item is fired through the menu, then the started intent is read
        // for the device name.
        screen.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.question, 0)
        assertEquals(axo.name, shadowOf(screen).nextStartedActivity.getStringExtra("deviceName"))

        // The state button disconnects: a notice without retry, the dashboards emptied, the entries shut; then connects.
        screen.findViewById<View>(R.id.state_btn)!!.performClick()
        see(screen, screen.getString(R.string.device_disconnected), connect)
        assertFalse(retry in Walk.shown(screen) || "230" in Walk.shown(screen))
        assertFalse(screen.findViewById<View>(R.id.adjust_zero_tv)!!.isClickable)
        tap(screen, screen.getString(R.string.i_know))
        screen.findViewById<View>(R.id.state_btn)!!.performClick()
        see(screen, "230", disconnect)

        // A lost link: the reconnect dialog, whose retry connects again.
        axo.inRange = false
        see(screen, retry, connect)
        // Range comes back before retry so that the reconnect can succeed.
        axo.inRange = true
        tap(screen, retry)
        see(screen, "230", disconnect)
    }
}
