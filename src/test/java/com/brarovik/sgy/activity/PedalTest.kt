package com.brarovik.sgy.activity

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.brarovik.sgy.R
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.constans.SlideMode
import com.brarovik.sgy.database.AppDatabase
import com.brarovik.sgy.viewModel.PedalViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.LocalServer
import standin.device.Units
import start.Screens

@RunWith(RobolectricTestRunner::class)
class PedalTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun pairShowsBothSidesAndPairsAgainAfterAFailedPairing() {
        val (l, r) = Units.jtPair()
        l.firmware = "0.9"
        val screen = openSaved<PedalActivity>(model(DeviceType.JT_L, l, true).apply { rightModel = model(DeviceType.JT_R, r, true) }, l, r)
        assertTrue(Screens.until { shown(screen).containsAll(listOf("ID:30001", "ID:30002", "90%", "88%", "0.9", "1.1.0", "285", "22/22", "71/71")) })
        // The server has JT 1.0.
        assertTrue(screen.findViewById<View>(R.id.firmware_update_red_dot)!!.isShown)

        // Both lost: reconnecting without the right, the left's pairing fails ...
        r.inRange = false
        l.inRange = false
        assertTrue(Screens.until { screen.getString(R.string.disconnected_back_reconnect) in dialogTexts() })
        l.inRange = true
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sl_confirm)!!.performClick()
        assertTrue(Screens.until { screen.getString(R.string.content_dls_device_disconnected) in dialogTexts() })
        assertEquals('S', l.mode)
        // ... and its retry pairs the right once it is back: the left sends both sides' power again.
        r.inRange = true
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.retry_btn)!!.performClick()
        assertTrue(Screens.until { "285" in shown(screen) && dialogTexts().isEmpty() })
        assertEquals('T', l.mode)
    }

    @Test fun singleShowsOneSideAndDoubleModeSearchesForTheRightUntilFound() {
        val (l, r) = Units.jtPair()
        l.mode = 'S'
        r.mode = 'S'
        r.inRange = false
        val screen = openSaved<PedalActivity>(model(DeviceType.JT_L, l), l, r)
        assertTrue(Screens.until { shown(screen).containsAll(listOf("ID:30001", "90%", "1.1.0", "0.0%", "150", "85")) })
        assertFalse(screen.findViewById<View>(R.id.right_device_state)!!.isShown)

        // Double mode, as the screen's view model changes it: the right is searched for until it is in range.
        ViewModelProvider(screen)[PedalViewModel::class.java].changeSlideMode(SlideMode.Double)
        assertTrue(Screens.until { "正在查找单侧设备" in dialogTexts() })
        Screens.run(5000)
        assertTrue("正在查找单侧设备" in dialogTexts())
        r.inRange = true
        assertTrue(Screens.until { shown(screen).containsAll(listOf("ID:30002", "88%", "285", "22/22")) && dialogTexts().isEmpty() })
        assertEquals('T', r.mode)
        // Saved as a pair: the left in double mode, the right in its own row.
        val rows = runBlocking { AppDatabase.shared.deviceDao().findAll().first() }
        assertEquals(listOf(l.name to true, r.name to false), rows.map { it.name to it.isDoubleSlide })
    }
}
