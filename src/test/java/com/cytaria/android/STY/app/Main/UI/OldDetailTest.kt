package com.cytaria.android.STY.app.Main.UI

import android.content.DialogInterface
import android.view.View
import com.brarovik.sgy.activity.HaxQuestionActivity
import com.cytaria.android.STY.app.Main.UI.OldUnits.click
import com.cytaria.android.STY.app.Main.UI.OldUnits.dialog
import com.cytaria.android.STY.app.Main.UI.OldUnits.shows
import com.cytaria.android.STY.app.Main.UI.OldUnits.text
import com.sigeyi.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import server.LocalServer
import standin.device.StandInDevices
import standin.device.Units
import start.Screens

@RunWith(RobolectricTestRunner::class)
class OldDetailTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun dlsShowsTheUnitDisconnectsAndReconnects() {
        // Scale 1005 is shown as +0.5%, i.e. 100.5% less 100.
        val unit = Units.dlsOld().apply { firmware = "4.4"; scale = 1005 }
        val detail = OldUnits.open<DlsDetailActivity>(unit)
        assertTrue(shows(detail, R.id.power_py, "+0.5%"))
        assertTrue(shows(detail, R.id.power, "300") && shows(detail, R.id.tv_tp, "85"))
        // red_dot appears later than the values, so it is waited for on its own.
        assertTrue(Screens.until { detail.findViewById<View>(R.id.red_dot)!!.isShown })
        assertTrue(Screens.show(detail).containsAll(listOf("DLS-L", detail.getString(R.string.device_id) + "10021",
            detail.getString(R.string.yingjian_version) + " DLS_V0.9", "4.4", "80%", "22", "71")))

        // The same button disconnects here and reconnects further down.
        click(detail, R.id.disconnect_btn)
        assertTrue(shows(detail, R.id.tv_state, detail.getString(R.string.has_disconnected)))
        // The question menu with the version cleared: the question screen opens.
        detail.onOptionsItemSelected(RoboMenuItem(R.id.tb_question))
        assertEquals(HaxQuestionActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        assertTrue(Screens.until { StandInDevices.connections(unit) == 0 })
        // Closes the message dialog that is showing, through its positive button.
        OldUnits.press(DialogInterface.BUTTON_POSITIVE)
        click(detail, R.id.disconnect_btn)
        assertTrue(shows(detail, R.id.tv_state, detail.getString(R.string.has_connected)))
        // The offset read again after reconnecting is still +0.5%.
        assertTrue(shows(detail, R.id.power_py, "+0.5%"))

        // Out of range: the link drops and the screen says so.
        unit.inRange = false
        assertTrue(shows(detail, R.id.tv_state, detail.getString(R.string.has_disconnected)))
        assertTrue(Screens.show(detail).contains(detail.getString(R.string.ble_has_disconnected)))
        // A reconnect while it stays away fails.
        OldUnits.press(DialogInterface.BUTTON_POSITIVE)
        click(detail, R.id.disconnect_btn)
        // A failed connect can take long, hence the 40000 wait for the dialog.
        assertTrue(Screens.until(40000) { OldUnits.dialog() != null })
        assertTrue(Screens.show(detail).contains(detail.getString(R.string.connect_fail)))
    }

    @Test fun axoShowsTheUnit() {
        val detail = OldUnits.open<AxoDetailActivity>(Units.axoOld())
        assertTrue(shows(detail, R.id.power, "210") && shows(detail, R.id.tv_tp, "85"))
        // With no scale set, the unit shows +0.0%.
        assertTrue(Screens.show(detail).containsAll(listOf("AXO", detail.getString(R.string.yingjian_version) + " AXO_V1.2", "4.1", "80%", "+0.0%")))
    }

    @Test fun axpowerShowsTheUnit() {
        val detail = OldUnits.open<AxpDetailActivity>(Units.axpower())
        assertTrue(shows(detail, R.id.power, "250") && shows(detail, R.id.tv_lr, "48-52"))
        assertTrue(Screens.show(detail).containsAll(listOf(detail.getString(R.string.yingjian_version) + " AXP_V1.0", "3.2", "85", "22-22", "71-71")))
    }

    @Test fun hiflowShowsTheUnit() {
        val detail = OldUnits.open<HiflowDetailActivity>(Units.hiflow())
        assertTrue(shows(detail, R.id.power, "150") && shows(detail, R.id.tv_gu_version, "1.2"))
        assertTrue(Screens.show(detail).containsAll(listOf("HIFLOW", detail.getString(R.string.device_id) + "50001")))
    }
}
