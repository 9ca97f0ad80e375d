package com.brarovik.sgy.activity

import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.Walk.see
import com.brarovik.sgy.api.Api
import com.brarovik.sgy.ble.model.DetectionResultModel
import com.brarovik.sgy.widget.DetectionResultLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.LocalServer
import standin.device.Units
import start.Screens

/** Detection of a DLS pair (DetectionActivity, from the questions' link): a fault is uploaded, the server's fix is written next time. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetectionTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun pairFaultUploadedThenFixed() {
        val (left, right) = Units.dlsPair()
        right.torqueSpread = 40
        val (question, page) = Walk.questions(Walk.device(Screens.launch(left, right), left, right))
        // Follows the link, waits for the started intent and starts the detection screen; each run
        // calls it again from the same questions page.
        val detect = {
            Walk.detectionLink(question, page)
            assertTrue(Screens.until { shadowOf(question).peekNextStartedActivity() != null })
            Screens.next<DetectionActivity>(question)
        }
        var detection = detect()
        see(detection, detection.getString(R.string.device_state_error), "ID:10001", "ID:10002", realTime = true)
        Screens.show(detection)
        // Asks the server directly for its hitch record of a unit, by serial and device id; null
        // means nothing was uploaded.
        val hitch = { sn: String, id: String -> runBlocking { Api.shared.checkHitch(sn, id) }.data }
        // Only the faulty right side was uploaded.
        assertNull(hitch(left.serial, left.deviceId))
        val found = hitch(right.serial, right.deviceId)!!
        assertTrue(found.needToWrite)
        // Finished so that the next detect starts a new screen.
        detection.finish()

        // Back to a normal spread: the next run writes the server's fix into the right unit's
        // hitch bytes, and the server then marks the record fixed.
        right.torqueSpread = 4
        detection = detect()
        see(detection, detection.getString(R.string.device_state_normal), realTime = true)
        assertArrayEquals(byteArrayOf(0xE8.toByte(), 0x03), right.hitch)
        assertTrue(hitch(right.serial, right.deviceId)!!.isFixed)
        detection.finish()

        right.accelerometer = listOf(0, 0, 0) // steady torque, a sensor reading far off
        detection = detect()
        see(detection, detection.getString(R.string.device_state_error), realTime = true)
    }

    // A normal result after a fault on the same view: torque and sensor state lose their red.
    @Test fun normalResultAfterAFaultIsNotRed() {
        val layout = DetectionResultLayout(ContextThemeWrapper(Screens.app, R.style.AppTheme))
        // A fault comes first, so the rows have shown a faulty state before the normal result
        // replaces it.
        layout.result = DetectionResultModel(sensorState = 1)
        layout.result = DetectionResultModel(sensorState = 0, isTorqueNormal = true)
        for (row in listOf(R.id.torque_layout, R.id.sensor_state_layout))
            assertNotEquals(Color.RED, layout.findViewById<View>(row)!!.findViewById<TextView>(R.id.value_tv)!!.currentTextColor)
    }
}
