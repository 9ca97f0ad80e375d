package com.brarovik.sgy.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.FrameLayout
import com.brarovik.sgy.R
import com.brarovik.sgy.widget.LoadingView
import com.brarovik.sgy.database.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import server.LocalServer
import standin.device.Units
import start.Screens

@RunWith(RobolectricTestRunner::class)
class DlsTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    // One unit: its info and live data, a lost reply (B6) asked again after its timeout, the disconnect dialog and its reconnect.
    @Test fun singleUnitShowsItsDataAndReconnects() {
        // Scale 1015 is expected as +1.5%; the muted B6 makes the first such request go
        // unanswered.
        val unit = Units.dls().apply { scale = 1015; mute += 0xB6 }
        val dls = Walk.device(Screens.launch(unit), unit) as HaxSingleDlsActivity
        Walk.see(dls, dls.getString(R.string.yingjian_version) + ":DLS_V1.0", "ID:10011", "80%", "1.0.3", "+1.5%", "150", "85")
        // An empty mute set shows the muted request was sent and dropped, and the values shown
        // prove it was asked again.
        assertTrue(unit.mute.isEmpty())
        unit.inRange = false
        Walk.see(dls, dls.getString(R.string.device_disconnected), "--")
        unit.inRange = true
        Walk.tap(dls, dls.getString(R.string.btn_reconnect))
        Walk.see(dls, "80%", "150")
        // The toolbar's back arrow tears the session down (DlsViewModel.destroy), as the back key does.
        Walk.backArrow(dls)
        assertTrue(ShadowLog.getLogsForTag("DlsViewModel").any { it.msg == "destroy" })
    }

    // The mode change's dots (LoadingView): one per slot, and still ticking after a detach and a new attach.
    @Test fun loadingDotsOnePerSlotAndTickAfterReattach() {
        // A bare activity with a FrameLayout as content, so the view is attached to a window.
        val box = Robolectric.buildActivity(Activity::class.java).setup().get().let { a -> FrameLayout(a).also(a::setContentView) }
        val dots = LoadingView(box.context)
        // Added, removed and added again, so the view goes through a detach and a new attach
        // before time runs.
        box.addView(dots, 300, 16); box.removeView(dots); box.addView(dots, 300, 16)
        // Advances 600 ms so the animation has ticked after the reattach.
        Screens.run(600)
        val canvas = Canvas(Bitmap.createBitmap(300, 16, Bitmap.Config.ARGB_8888)).also { dots.draw(it) }
        // The first five circles drawn are read by index from the canvas shadow, and their centers
        // must match these x positions.
        assertEquals(listOf(8f, 8f, 28f, 28f, 48f), (0 until 5).map { shadowOf(canvas).getDrawnCircle(it).centerX })
    }

    // A pair saved without its right unit: not in range (the pairing dialog), then found by scan (deviceId + 1), saved and
    // paired; both sides shown; the right unit drops (single mode, the disconnect dialog) and is reconnected.
    @Test fun pairFindsItsRightUnitAndReconnectsIt() {
        val (left, right) = Units.dlsPair()
        right.inRange = false
        // Opened with the left unit only, because the right is out of range; the screen starts in
        // single mode.
        val dls = Walk.device(Screens.launch(left, right), left) as HaxDlsActivity
        Walk.see(dls, dls.getString(R.string.device_disconnected), "Single", "150")
        right.inRange = true
        Walk.tap(dls, dls.getString(R.string.btn_reconnect))
        Walk.see(dls, "Double", "ID:10002", "86%", "74%", "290", "51/49", "22/24", "71/69")
        // The right unit found by scan is saved under its own address.
        assertEquals(right.name, runBlocking { AppDatabase.shared.deviceDao().findByAddress(right.address) }?.name)
        right.inRange = false
        // Dropping the right unit again returns the screen to single mode with the disconnect
        // notice.
        Walk.see(dls, dls.getString(R.string.device_disconnected), "Single", "150")
        right.inRange = true
        Walk.tap(dls, dls.getString(R.string.btn_reconnect))
        Walk.see(dls, "Double", "290")
    }
}
