package com.brarovik.sgy.activity

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brarovik.sgy.R
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.ScanViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.LocalServer
import standin.device.PowerMeter
import standin.device.Units
import start.Screens

/** Starts the app with [units] in range, saves [model] as the scan screen does, taps it in the main list: the screen it opens. */
internal fun <T : Activity> openSaved(model: ProductModel, vararg units: PowerMeter): T {
    val main = Screens.launch(*units)
    runBlocking { ScanViewModel().saveOrUpdate(model) }
    val list = main.findViewById<RecyclerView>(R.id.recycler_view)!!
    assertTrue(Screens.until { list.findViewById<View>(R.id.shadow_layout) != null })
    list.findViewById<View>(R.id.shadow_layout)!!.performClick()
    assertTrue(Screens.until { shadowOf(main).peekNextStartedActivity() != null })
    return Screens.next(main)
}

internal fun model(type: DeviceType, m: PowerMeter, double: Boolean = false) =
    ProductModel(type, m.name, m.address, m.serial, m.deviceId, isDoubleSlide = double)

internal fun shown(screen: Activity) = Screens.texts(screen.window.decorView)

internal fun dialogTexts() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { Screens.texts(it.window!!.decorView) }.orEmpty()

@RunWith(RobolectricTestRunner::class)
class AxoTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun axoScreenShowsLiveDataDisconnectsReconnectsAndOpensItsEntries() {
        val axo = Units.axo().apply { firmware = "2.0.5"; scale = 1020; balance = 40 }
        val screen = openSaved<HaxAxoActivity>(model(DeviceType.AXO, axo), axo)
        assertTrue(Screens.until { shown(screen).containsAll(listOf("64%", "2.0.5", "+2.0%", "-58dBm", "230", "85", "40/60", "Disconnect")) })
        // The server has AXO 2.1 for this 2.0.5.
        assertTrue(screen.findViewById<View>(R.id.firmware_update_red_dot)!!.isShown)

        // Its entries, each with the extras its screen reads.
        fun open(id: Int) = screen.findViewById<View>(id)!!.performClick().let { shadowOf(screen).nextStartedActivity }
        open(R.id.adjust_zero_tv).let { assertEquals(AdjustZeroActivity::class.java.name, it.component!!.className); assertEquals(axo.address, it.getParcelableExtra<ProductModel>("model")!!.address) }
        open(R.id.power_offset_adjust_tv).let { assertEquals(AdjustPowerOffsetActivity::class.java.name, it.component!!.className); assertEquals(1020, it.getIntExtra("power", 0)) }
        open(R.id.firmware_update_layout).let { assertEquals(DfuActivity::class.java.name, it.component!!.className); assertEquals(axo.address, it.getParcelableExtra<ProductModel>("model")!!.address) }
        screen.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.question, 0)
        shadowOf(screen).nextStartedActivity.let { assertEquals(HaxQuestionActivity::class.java.name, it.component!!.className); assertEquals(axo.name, it.getStringExtra("deviceName")) }

        // The state button disconnects: a notice, no reconnect dialog, the dashboards empty and the entries shut.
        screen.findViewById<View>(R.id.state_btn)!!.performClick()
        assertTrue(Screens.until { screen.getString(R.string.device_disconnected) in dialogTexts() && "Connect" in shown(screen) })
        assertFalse(screen.getString(R.string.btn_reconnect) in dialogTexts() || "230" in shown(screen))
        assertFalse(screen.findViewById<View>(R.id.adjust_zero_tv)!!.isClickable)
        ShadowDialog.getLatestDialog().dismiss()
        // ... and connects again.
        screen.findViewById<View>(R.id.state_btn)!!.performClick()
        assertTrue(Screens.until { shown(screen).containsAll(listOf("230", "Disconnect")) })

        // A lost link shows the reconnect dialog; its retry connects again.
        axo.inRange = false
        assertTrue(Screens.until { screen.getString(R.string.btn_reconnect) in dialogTexts() && "Connect" in shown(screen) })
        axo.inRange = true
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.retry_btn)!!.performClick()
        assertTrue(Screens.until { shown(screen).containsAll(listOf("230", "Disconnect")) })
    }
}
