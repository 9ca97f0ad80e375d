/*
 * Drives the zero-adjust screen end to end against the local server. A single unit is opened from
 * the main list, made to fail in each reported way, then left silent, then adjusted, and its
 * records page is read. The pair screen is then opened from the same main screen and adjusts both
 * sides. Faults are switched on the unit objects between presses of the same start button, so each
 * press reads the unit's state at that moment.
 */
package com.brarovik.sgy.activity

import com.brarovik.sgy.R
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocalServer
import standin.device.Units
import start.Screens

@RunWith(RobolectricTestRunner::class)
class AdjustZeroTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    // One unit: each failure it reports (charging FEFF, not vertical FDFF, failed FFFF) and no reply show a message; then an adjust
    // reaches the result page and the records (with the time sent, newest first); a pair adjusts both sides.
    @Test fun adjustZeroShowsResultRecordsAndFailures() {
        val unit = Units.dls()
        val (left, right) = Units.dlsPair()
        val main = Screens.launch(unit, left, right)
        val dls = Walk.device(main, unit)
        Walk.see(dls, dls.getString(R.string.has_connected))
        Walk.click(dls, R.id.adjust_zero_tv)
        val zero = Screens.next<AdjustZeroActivity>(dls)
        val s = { id: Int -> zero.getString(id) }
        // The faults run in order and each lambda also clears the one before it (charging off,
        // then vertical back on), so only one fault holds for each press.
        val faults = listOf({ unit.charging = true } to R.string.adjust_zero_fail_charging,
            { unit.charging = false; unit.vertical = false } to R.string.adjust_zero_fail_no_vertical,
            { unit.vertical = true; unit.zeroFails = true } to R.string.check_fail)
        for ((fault, message) in faults) {
            fault()
            Walk.click(zero, R.id.start_check_btn)
            Walk.see(zero, s(message))
        }
        // A unit that does not answer: the request fails and the button comes back.
        unit.zeroFails = false
        // Only the adjust request goes unanswered; the press at the next click gets a reply, which
        // the result of 12 confirms.
        unit.mute += 0xB4
        Walk.click(zero, R.id.start_check_btn)
        // Read right after the press and before the timeout, so the disabled state is caught; see
        // then waits out the timeout.
        val button = Walk.visible(zero, R.id.start_check_btn)!!
        assertFalse(button.isEnabled)
        Walk.see(zero, "adjustZero: no reply in 5000 ms")
        assertTrue(button.isEnabled)
        Walk.click(zero, R.id.start_check_btn)
        // The last result is the failure from the earlier attempt, not the unanswered one.
        Walk.see(zero, s(R.string.current_result) + "\t\r12", s(R.string.last_result) + "\t\r" + s(R.string.check_fail))
        Walk.click(zero, R.id.record)
        // The expected date is derived from the last record's second field in the same way, so the
        // check does not depend on the day the test runs.
        val sent = SimpleDateFormat("yyyy-MM-dd").format(Date(unit.records.last().second * 1000000L))
        Walk.see(zero, "ID:10011", sent, s(R.string.check_success), "Result:12", "Result:--",
            "Result:" + s(R.string.adjust_zero_fail_no_vertical), "Result:" + s(R.string.adjust_zero_fail_charging))

        dls.onBackPressed()
        val pair = Walk.device(main, left, right)
        Walk.see(pair, "Double", "290")
        Walk.click(pair, R.id.adjust_zero_tv)
        val both = Screens.next<AdjustZeroActivity>(pair)
        Walk.click(both, R.id.start_check_btn)
        Walk.see(both, s(R.string.current_result) + "\t\rL12-R12")
        // Each side's newest record holds 12 as its first field, so both units were adjusted.
        assertEquals(listOf(12, 12), listOf(left, right).map { it.records.last().first })
    }
}
