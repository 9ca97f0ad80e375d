package com.cytaria.android.STY.app.Main.UI

import android.content.DialogInterface
import com.cytaria.android.STY.app.Main.UI.OldUnits.click
import com.cytaria.android.STY.app.Main.UI.OldUnits.next
import com.cytaria.android.STY.app.Main.UI.OldUnits.shows
import com.cytaria.android.STY.app.Main.UI.OldUnits.text
import com.sigeyi.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocalServer
import standin.device.NUS_NOTIFY
import standin.device.StandInDevices
import standin.device.Units
import standin.device.frame
import standin.device.u16
import standin.device.u24
import start.Screens

@RunWith(RobolectricTestRunner::class)
class PairOldTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which stop()
     * ends.
     */
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun pairShowsBothUnitsChecksSetsAndOffersTheUpdate() {
        // Hardware DLS_V0.9 makes both units old in PowerMeter, which sends the app to these older
        // screens. Firmware 4.4 leaves the 4.5 update to offer at the end.
        val (left, right) = Units.dlsPair("DLS_V0.9").onEach { it.firmware = "4.4" }
        // Offsets are in tenths of a percent, so 1005 shows as +0.5% and 1010 as +1.0%.
        left.scale = 1005; right.scale = 1010
        val detail = OldUnits.open<DoubleDlsDetailActivity>(left, right)
        assertTrue(shows(detail, R.id.power_py_r, "+1.0%") && shows(detail, R.id.tv_power, "290"))
        assertTrue(Screens.show(detail).containsAll(listOf("DLS-L", detail.getString(R.string.device_id) + "L10001-R10002",
            "86%", "74%", "+0.5%", "51-48", "22-24", "71-69")))

        click(detail, R.id.ll_ldjz)
        val check = next<DoubleDlsLdjzActivity>(detail)
        right.mute += 0xB5 // the right unit's records come on the second request
        click(check, R.id.bt)
        val success = next<DoubleDlsLdjzCheckSuccessActivity>(check)
        assertTrue(shows(success, R.id.tv_result, success.getString(R.string.current_result) + "   L12-R12"))
        click(success, R.id.record)
        val records = Screens.show(next<DoubleDlsLdjzRecordActivity>(success))
        assertTrue(records.containsAll(listOf("DLS-L", success.getString(R.string.check_result) + ":L9-R9")))
        OldUnits.back(success, detail)

        // Three records each: every reply ends in a 3-byte packet.
        listOf(left, right).forEach { it.mute += 0xB5 }
        click(detail, R.id.ll_ldjz)
        val check2 = next<DoubleDlsLdjzActivity>(detail).also { click(it, R.id.bt) }
        val success2 = next<DoubleDlsLdjzCheckSuccessActivity>(check2)
        assertTrue(Screens.until { left.mute.isEmpty() && right.mute.isEmpty() })
        // Three records of a 2-byte value and a 3-byte time make a 15-byte payload and a 23-byte
        // frame, which Link.send splits into 20 and 3 bytes.
        listOf(left, right).forEach { StandInDevices.notify(it, NUS_NOTIFY, frame(0xB5, it.records.takeLast(3).fold(ByteArray(0)) { a, (v, t) -> a + u16(v) + u24(t) })) }
        // Shown before the 3-second resend could bring a reply of five records.
        assertTrue(Screens.until(2000) { text(success2, R.id.tv_result) == success2.getString(R.string.current_result) + "   L12-R12" })
        OldUnits.back(success2, detail)

        // Power offset of the pair: read from the main (left) unit, set on both.
        click(detail, R.id.ll_glpytz)
        val offset = next<DoubleDlsGlpyActivity>(detail)
        assertTrue(shows(offset, R.id.value, "100.5%"))
        click(offset, R.id.add)
        click(offset, R.id.btnSure)
        // The negative button of the confirm dialog leads on to the success screen that next()
        // expects.
        OldUnits.press(DialogInterface.BUTTON_NEGATIVE)
        val set = next<BlyzSetSuccessActivity>(offset)
        assertEquals(listOf(1010, 1010), listOf(left.scale, right.scale))
        assertEquals(set.getString(R.string.glpy) + " +1.0%", text(set, R.id.describe))
        OldUnits.back(offset, detail)

        click(detail, R.id.update)
        val update = next<DoubleDlsUpdateDetailActivity>(detail)
        assertTrue(Screens.show(update).containsAll(listOf(update.getString(R.string.current_version) + ":L4.4-R4.4",
            update.getString(R.string.new_version) + ":L4.5-R4.5")))
    }
}
