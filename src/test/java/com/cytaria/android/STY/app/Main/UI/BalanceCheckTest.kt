/*
 * Walks the older balance check of a DLS unit: from its detail screen to the check, then the
 * success screen with the new and previous results, then the list of past records. It ends with a
 * check the unit refuses. Each step is a click followed by a wait, through OldUnits, for the
 * screen that click starts.
 */
package com.cytaria.android.STY.app.Main.UI

import com.cytaria.android.STY.app.Main.UI.OldUnits.click
import com.cytaria.android.STY.app.Main.UI.OldUnits.next
import com.cytaria.android.STY.app.Main.UI.OldUnits.shows
import com.cytaria.android.STY.app.Main.UI.OldUnits.text
import com.sigeyi.R
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.LocalServer
import standin.device.Units
import start.Screens

@RunWith(RobolectricTestRunner::class)
class BalanceCheckTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    /**
     * Gives the screens a 1000dp tall display for this test.
     */
    @Config(qualifiers = "h1000dp")
    @Test fun checkShowsResultAndRecordsThenFails() {
        val unit = Units.dlsOld()
        val detail = OldUnits.open<DlsDetailActivity>(unit)
        assertTrue(shows(detail, R.id.power_py, "+0.0%"))
        click(detail, R.id.ldjz)
        val check = next<LdjzActivity>(detail)
        click(check, R.id.btn)
        val success = next<LdjzCheckSuccessActivity>(check)
        // The check screen finishes itself once it opens the success screen.
        assertTrue(check.isFinishing)
        assertTrue(shows(success, R.id.tv_result, success.getString(R.string.current_result) + "   12"))
        assertEquals(success.getString(R.string.last_result) + "   10", text(success, R.id.tv_old_result))

        click(success, R.id.tv_record)
        val records = next<LdjzRecordListActivity>(success)
        // Records carry today's date in this format.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        val result = records.getString(R.string.check_result) + ": "
        val shown = Screens.show(records)
        assertTrue(shown.containsAll(listOf("DLS-L", result + "9", result + "11", result + "10", result + "12", today, "--")))

        // The unit answers FFFF: the screen says so and goes no further.
        unit.zeroFails = true
        // Both are closed so that the next click lands on the detail screen again.
        records.finish(); success.finish()
        click(detail, R.id.ldjz)
        val again = next<LdjzActivity>(detail)
        click(again, R.id.btn)
        assertTrue(Screens.until { OldUnits.toast() == again.getString(R.string.check_fail) })
        Screens.run(1000)
        // A failed check starts no screen.
        assertEquals(null, shadowOf(again).nextStartedActivity)
    }
}
