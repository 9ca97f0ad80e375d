package com.cytaria.android.STY.app.Main.UI

import android.app.Activity
import android.content.DialogInterface
import com.cytaria.android.STY.app.Main.UI.OldUnits.click
import com.cytaria.android.STY.app.Main.UI.OldUnits.next
import com.cytaria.android.STY.app.Main.UI.OldUnits.press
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
import server.LocalServer
import standin.device.Units

@RunWith(RobolectricTestRunner::class)
class PowerOffsetOldTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun offsetStepsWithinBoundsSetsAndResets() {
        // Offsets are in tenths of a percent, so 1085 shows as 108.5%, and factoryScale is what
        // the reset brings back.
        val unit = Units.dlsOld().apply { scale = 1085; factoryScale = 1005 }
        val detail = OldUnits.open<DlsDetailActivity>(unit)
        assertTrue(shows(detail, R.id.power_py, "+8.5%"))
        click(detail, R.id.blyz)
        val offset = next<BlyzDetailActivity>(detail)
        assertTrue(shows(offset, R.id.value, "108.5%"))
        // Each add is 0.5%, so four would reach 110.5%; the value stops at 110.0% and the max
        // toast shows.
        repeat(4) { click(offset, R.id.add) }
        assertEquals("110.0%", text(offset, R.id.value))
        assertEquals(offset.getString(R.string.max_value), OldUnits.toast())
        // One step down gives 109.5%, which is set on the unit as 1095.
        click(offset, R.id.delete)
        click(offset, R.id.confirm)
        press(DialogInterface.BUTTON_NEGATIVE)
        val done = next<BlyzSetSuccessActivity>(offset)
        assertEquals(1095, unit.scale)
        assertEquals(done.getString(R.string.glpy) + " +9.5%", text(done, R.id.describe))
        click(done, R.id.confirm)
        assertEquals(Activity.RESULT_OK, shadowOf(done).resultCode)
        // Hands the success screen's OK result back to the offset screen, which finishes on it.
        shadowOf(offset).receiveResult(shadowOf(offset).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(offset.isFinishing)

        // Factory value (B2): the unit restores 100.5 %.
        click(detail, R.id.blyz)
        val reset = next<BlyzDetailActivity>(detail)
        // The new offset screen reads the 1095 just set.
        assertTrue(shows(reset, R.id.value, "109.5%"))
        click(reset, R.id.confirm2)
        press(DialogInterface.BUTTON_NEGATIVE)
        val restored = next<BlyzSetSuccessActivity>(reset)
        assertEquals(1005, unit.scale)
        assertEquals("100.5%", text(reset, R.id.value))
        assertEquals(restored.getString(R.string.glpy) + " +0.5%", text(restored, R.id.describe))
    }
}
