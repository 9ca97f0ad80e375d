package com.brarovik.sgy.activity

import com.brarovik.sgy.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocalServer
import standin.device.Units
import start.Screens

@RunWith(RobolectricTestRunner::class)
class PowerOffsetTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    // One unit: read (B6), step down to the minimum, step up, submit (B3) and read back on reopening, reset (B2);
    // a pair sets both units.
    @Test fun powerOffsetReadsStepsSubmitsAndResets() {
        // The screen shows the scale divided by ten as a percentage, so 905 reads as 90.5%.
        val unit = Units.dls().apply { scale = 905 }
        val (left, right) = Units.dlsPair()
        val main = Screens.launch(unit, left, right)
        val dls = Walk.device(main, unit)
        Walk.see(dls, dls.getString(R.string.has_connected))
        Walk.click(dls, R.id.power_offset_adjust_tv)
        var offset = Screens.next<AdjustPowerOffsetActivity>(dls)
        val s = { id: Int -> offset.getString(id) }
        Walk.see(offset, "90.5%")
        Walk.click(offset, R.id.subtract_btn)
        Walk.click(offset, R.id.subtract_btn)
        // Steps are 0.5%, so the first tap reaches 90.0% and the second leaves it there with the
        // minimum message.
        Walk.see(offset, "90.0%", s(R.string.min_value))
        Walk.click(offset, R.id.plus_btn)
        Walk.click(offset, R.id.plus_btn)
        Walk.click(offset, R.id.submit_btn)
        Walk.tap(offset, s(R.string.continu))
        Walk.see(offset, s(R.string.glpy) + "-9.0%")
        // Two steps up from 90.0% give 91.0%, stored as 910 and reported as 91.0 − 100 = −9.0%.
        assertEquals(910, unit.scale)
        Walk.click(offset, R.id.btn_sure)

        Walk.click(dls, R.id.power_offset_adjust_tv)
        offset = Screens.next(dls)
        Walk.see(offset, "91.0%")
        Walk.click(offset, R.id.reset_btn)
        Walk.tap(offset, s(R.string.continu))
        Walk.see(offset, s(R.string.glpy) + "0.0%")
        assertEquals(unit.factoryScale, unit.scale)

        dls.onBackPressed()
        val pair = Walk.device(main, left, right)
        Walk.see(pair, "Double", "290")
        Walk.click(pair, R.id.power_offset_adjust_tv)
        val both = Screens.next<AdjustPowerOffsetActivity>(pair)
        // Both units start at 100.0%, i.e. scale 1000; one step up gives 100.5%, written to both
        // as 1005.
        Walk.see(both, "100.0%")
        Walk.click(both, R.id.plus_btn)
        Walk.click(both, R.id.submit_btn)
        Walk.tap(both, s(R.string.continu))
        Walk.see(both, s(R.string.glpy) + "+0.5%")
        assertEquals(listOf(1005, 1005), listOf(left.scale, right.scale))
    }
}
