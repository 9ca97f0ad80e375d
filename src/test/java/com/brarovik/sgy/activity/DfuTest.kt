package com.brarovik.sgy.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.Walk.click
import com.brarovik.sgy.activity.Walk.see
import com.brarovik.sgy.activity.Walk.tap
import com.brarovik.sgy.service.DfuService
import java.io.File
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.LocalServer
import standin.device.PowerMeter
import standin.device.Units
import start.Screens

/** Firmware update (DfuActivity) from the device screens, against the local server; the DFU transfer is played by its listener events. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DfuTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    /** Single DLS: refused by the device (B1), then updated; then up to date, no rollback (server, device), a rollback that fails. */
    @Test fun singleUpdateThenRollBack() {
        val unit = Units.dls().apply { otaFrom = "9" }
        val dls = Walk.device(Screens.launch(unit), unit)
        var dfu = open(dls)
        see(dfu, "Current version 1.0.3", "New version 1.52", "Improves power accuracy.")
        click(dfu, R.id.start_update_btn)
        // With otaFrom "9" the unit refuses the start and the error page shows; setting "0" lets
        // the next press go through.
        see(dfu, dfu.getString(R.string.ota_error))
        unit.otaFrom = "0"
        click(dfu, R.id.start_update_btn)
        transfer(dfu, unit to "1.52")
        see(dfu, "Current version 1.52")
        Screens.show(dfu)
        click(dfu, R.id.sure_btn)
        // Confirming on the result page closes the screen.
        assertTrue(dfu.isFinishing)

        dfu = open(dls)
        see(dfu, "Current version 1.52", dfu.getString(R.string.no_new_version))
        click(dfu, R.id.start_update_btn)
        see(dfu, dfu.getString(R.string.current_version_is_new))
        click(dfu, R.id.fallback_btn)
        // No rollback is offered twice: first from what the server gives, then with the unit's
        // fallback null; only a fallback of 1.48 starts a service.
        see(dfu, dfu.getString(R.string.no_back_version))
        unit.fallback = null
        click(dfu, R.id.fallback_btn)
        see(dfu, dfu.getString(R.string.no_back_version))
        unit.fallback = "1.48"
        click(dfu, R.id.fallback_btn)
        started(unit, "1.48")
        // A disconnected error for this unit's address during the rollback brings up the error
        // page instead of progress.
        LocalBroadcastManager.getInstance(Screens.app).sendBroadcast(Intent(DfuBaseService.BROADCAST_ERROR)
            .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_DEVICE_DISCONNECTED).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, unit.address))
        see(dfu, dfu.getString(R.string.ota_error))
        Screens.show(dfu)
        tap(dfu, dfu.getString(R.string.sure))
        assertTrue(dfu.isFinishing)
        assertNull(dfu.findViewById<View>(R.id.sure_btn))
    }

    /** DLS pair: both sides updated, left then right; then both rolled back; then a download that fails. */
    @Test fun pairUpdateThenRollBack() {
        val (left, right) = Units.dlsPair()
        val dls = Walk.device(Screens.launch(left, right), left, right)
        var dfu = open(dls)
        // A pair shows both versions, left then right.
        see(dfu, "Current version \nL:1.0.3 R:1.0.3", "New version 1.52")
        click(dfu, R.id.start_update_btn)
        transfer(dfu, left to "1.52", right to "1.52")
        see(dfu, "Current version L1.52-R1.52")
        click(dfu, R.id.sure_btn)

        left.fallback = "1.48"
        right.fallback = "1.48"
        dfu = open(dls)
        click(dfu, R.id.fallback_btn)
        transfer(dfu, left to "1.48", right to "1.48")
        see(dfu, "Current version L1.48-R1.48")
        click(dfu, R.id.sure_btn)

        // The server goes away before the download: the update returns to the info page.
        dfu = open(dls)
        // Stopped after the info page has loaded, so only the download fails.
        server.stop()
        click(dfu, R.id.start_update_btn)
        see(dfu, dfu.getString(R.string.download_fail))
        tap(dfu, dfu.getString(R.string.i_know))
        see(dfu, "New version 1.52")
    }

    /** AXO (hardware PM...): the older server calls by device type; up to date, rollback offered. */
    @Test fun axoUpToDateThenRollBack() {
        val unit = Units.axo().apply { fallback = "2.0" }
        val dfu = open(Walk.device(Screens.launch(unit), unit))
        see(dfu, "Current version 2.1.0", dfu.getString(R.string.no_new_version))
        click(dfu, R.id.fallback_btn)
        // The zip name is passed in explicitly here instead of being built from hardware and
        // firmware.
        transfer(dfu, unit to "2.0", zip = "AXO_2.0.zip")
        see(dfu, "Current version 2.0")
    }

    /**
     * Opens the update screen from a device screen, and checks start only once its fallback button
     * is visible.
     */
    private fun open(screen: Activity): DfuActivity {
        click(screen, R.id.firmware_update_layout)
        return Screens.next<DfuActivity>(screen).also { assertTrue(Screens.until { Walk.visible(it, R.id.fallback_btn) != null }) }
    }

    /** Checks that the DFU service was started for [unit] with the server's zip of [firmware]. */
    private fun started(unit: PowerMeter, firmware: String, zip: String = "${unit.hardware}_$firmware.zip") {
        var intent: Intent? = null
        // nextStartedService consumes the intent, so it is kept when found; for a pair each call
        // takes the next side's service.
        assertTrue(Screens.until { shadowOf(Screens.app).nextStartedService?.also { intent = it } != null })
        assertEquals(DfuService::class.java.name, intent!!.component!!.className)
        assertEquals(unit.address, intent!!.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        // By default the zip name is hardware and firmware joined by an underscore, e.g. hardware
        // X with firmware 1.52 gives X_1.52.zip; the bytes handed to the service must equal the
        // server's file.
        assertArrayEquals(File("stubs/host/server/data/firmware/$zip").readBytes(),
            File(intent!!.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)!!).readBytes())
    }

    /** For each unit in turn: the service started, its progress shown, its completion (the unit then runs [firmware]). */
    private fun transfer(dfu: Activity, vararg units: Pair<PowerMeter, String>, zip: String? = null) = units.forEach { (unit, firmware) ->
        if (zip == null) started(unit, firmware) else started(unit, firmware, zip)
        // Progress of 40 is checked on screen before completion.
        progress(unit, 40)
        see(dfu, "40%")
        // Set before the completion broadcast so that the version shown afterwards is the new one.
        unit.firmware = firmware
        progress(unit, DfuBaseService.PROGRESS_COMPLETED)
    }

    /**
     * Carries the unit's address, so the screen can tell which side the progress belongs to.
     */
    private fun progress(unit: PowerMeter, percent: Int) = LocalBroadcastManager.getInstance(Screens.app).sendBroadcast(
        Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, percent).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, unit.address))
}
