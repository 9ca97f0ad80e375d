/*
 * Runs the firmware update and the rollback of one older DLS unit through their screens, with
 * firmware zips served by a local server. The first test follows the download to the start of
 * DfuService and to the library's broadcasts after it. The second checks which rollback the update
 * screen offers for each fallback the unit reports.
 */
package com.cytaria.android.STY.app.Main.UI

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.platform.app.InstrumentationRegistry
import com.cytaria.android.STY.app.Main.UI.OldUnits.click
import com.cytaria.android.STY.app.Main.UI.OldUnits.next
import com.cytaria.android.STY.app.Main.UI.OldUnits.shows
import com.cytaria.android.STY.app.Main.UI.OldUnits.text
import com.brarovik.sgy.service.DfuService
import com.sigeyi.R
import java.io.File
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.LocalServer
import standin.device.Units
import start.Screens

@RunWith(RobolectricTestRunner::class)
class UpdateOldTest {
    /**
     * A new server for each test, since JUnit makes a new instance per test.
     */
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun updateDownloadsAndStartsDfu() {
        val unit = Units.dlsOld().apply { firmware = "4.4"; serial = "" }
        val detail = OldUnits.open<DlsDetailActivity>(unit)
        // The red dot comes up some time after the screen opens, so it is waited for before the
        // update screen is opened.
        assertTrue(Screens.until { detail.findViewById<View>(R.id.red_dot)!!.isShown })
        click(detail, R.id.update)
        val info = next<UpdateDetailActivity>(detail)
        assertTrue(Screens.show(info).containsAll(listOf(info.getString(R.string.current_version) + " 4.4",
            info.getString(R.string.new_version) + " 4.5", "Improves power accuracy.")))
        click(info, R.id.update_now)
        val step1 = next<DlsUpdateStep1Activity>(info)
        Screens.show(step1)
        shadowOf(Screens.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        click(step1, R.id.next)
        val step2 = next<UpdateStep2Activity>(step1, 5000)
        Screens.show(step2)
        val step3 = next<UpdateStep3Activity>(step2, 20000)
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(step2)
        assertFalse(step2.handler.hasMessages(1)) // the progress dots stop with their screen
        Screens.show(step3)
        Screens.run(3000)
        // Three more seconds pass on step 3 before the started service is taken. It must be
        // DfuService, given the downloaded zip, whose bytes match the server's firmware file.
        val dfu = shadowOf(Screens.app).nextStartedService
        assertEquals(DfuService::class.java.name, dfu.component!!.className)
        val zip = File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)!!)
        assertArrayEquals(File("stubs/host/server/data/firmware/DLS_4.5.zip").readBytes(), zip.readBytes())
        // Stands in for the DFU library, which reports progress by local broadcast: a completed
        // transfer for this unit's address.
        LocalBroadcastManager.getInstance(Screens.app).sendBroadcast(Intent(DfuBaseService.BROADCAST_PROGRESS)
            .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, unit.address))
        // The unit restarts after the transfer: the screen asks to connect it again.
        assertTrue(Screens.until { OldUnits.dialog() != null })
        // Accepting the dialog leads to the success screen, which shows the new 4.5.
        OldUnits.press(DialogInterface.BUTTON_POSITIVE)
        val done = next<UpdateSuccessActivity>(step3)
        assertTrue(Screens.show(done).contains(done.getString(R.string.current_version) + "4.5"))
        // A later report of the service no longer reaches the closed screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(step3)
        LocalBroadcastManager.getInstance(Screens.app).sendBroadcast(Intent(DfuBaseService.BROADCAST_ERROR).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, unit.address))
        // Runs the looper so the broadcast would have been delivered before the dialog check.
        Screens.run()
        assertNull(OldUnits.dialog())
    }

    @Test fun rollbackOfferedOrNot() {
        val unit = Units.dlsOld()
        val detail = OldUnits.open<DlsDetailActivity>(unit)
        assertTrue(Screens.until { detail.findViewById<View>(R.id.update)!!.isEnabled })
        // The unit can fall back to 4.4 and the server ships it: the rollback starts with its zip.
        click(detail, R.id.update)
        val info = next<UpdateDetailActivity>(detail)
        assertEquals(info.getString(R.string.no_new_version), text(info, R.id.new_version))
        click(info, R.id.back)
        // The rollback starts its screen some time after the click. The intent goes straight to
        // step 2 with the 4.4 zip's URL and version.
        assertTrue(Screens.until { shadowOf(info).peekNextStartedActivity() != null })
        val back = shadowOf(info).nextStartedActivity
        assertEquals(UpdateStep2Activity::class.java.name, back.component!!.className)
        assertTrue(back.getStringExtra("versionUrl")!!.endsWith("/firmware/DLS_4.4.zip"))
        assertEquals("4.4", back.getStringExtra("newVersion"))
        // Closed by hand before the loop opens new update screens.
        info.finish()

        // A fallback the server does not ship, then none offered by the unit.
        for ((fallback, hint) in listOf("4.3" to R.string.no_back_version, null to R.string.not_back)) {
            unit.fallback = fallback
            click(detail, R.id.update)
            val none = next<UpdateDetailActivity>(detail)
            click(none, R.id.back)
            assertTrue(Screens.until { OldUnits.toast() == none.getString(hint) })
            none.finish()
        }
    }
}
