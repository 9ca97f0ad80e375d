package com.brarovik.sgy.activity

import android.widget.CompoundButton
import com.brarovik.sgy.R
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
class DeviceSettingTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    // One unit: the sensor type read (BA), switched (BB) and read back on reopening; a pair's right side sets the right unit.
    @Test fun sensorTypePerSide() {
        val unit = Units.dls()
        val (left, right) = Units.dlsPair()
        val main = Screens.launch(unit, left, right)
        val dls = Walk.device(main, unit)
        Walk.see(dls, dls.getString(R.string.has_connected))
        Walk.click(dls, R.id.device_setting_tv)
        var setting = Screens.next<DeviceSettingActivity>(dls)
        // Captures the variable setting rather than its value, so after setting is reassigned the
        // check polls the newly opened screen.
        val checked = { id: Int -> Screens.until { setting.findViewById<CompoundButton>(id)!!.isChecked } }
        assertTrue(checked(R.id.accelerometer_sb))
        Walk.click(setting, R.id.gyroscope_sb)
        Walk.see(setting, setting.getString(R.string.device_setting_success))
        // Choosing the gyroscope leaves the unit at sensor type 2; the pair check below expects 1
        // for the side left on the accelerometer.
        assertEquals(2, unit.sensorType)
        // No reply to a switch: the failure shows (the spinner ends).
        unit.mute += 0xBB
        Walk.click(setting, R.id.accelerometer_sb)
        Walk.see(setting, setting.getString(R.string.check_fail))
        // The switch stays clickable after the failure, so the user can try again.
        assertTrue(setting.findViewById<CompoundButton>(R.id.accelerometer_sb)!!.isClickable)
        setting.finish()

        Walk.click(dls, R.id.device_setting_tv)
        setting = Screens.next(dls)
        // Reopening reads the type back from the unit, which still holds the gyroscope.
        assertTrue(checked(R.id.gyroscope_sb))
        setting.finish()
        dls.onBackPressed()
        val pair = Walk.device(main, left, right)
        Walk.see(pair, "Double", "290")
        Walk.click(pair, R.id.device_setting_tv)
        setting = Screens.next(pair)
        assertTrue(checked(R.id.right_accelerometer_sb))
        Walk.click(setting, R.id.right_gyroscope_sb)
        Walk.see(setting, setting.getString(R.string.device_setting_success))
        // Only the right unit changes: left keeps 1 and right becomes 2.
        assertEquals(listOf(1, 2), listOf(left.sensorType, right.sensorType))
    }
}
