package com.brarovik.sgy.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarovik.sgy.R
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.database.AppDatabase
import com.brarovik.sgy.database.DeviceEntity
import com.brarovik.sgy.model.ProductModel
import com.clj.fastble.data.BleDevice
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.LocalServer
import standin.device.PowerMeter
import standin.device.StandInDevices
import standin.device.Units
import start.Screens

@RunWith(RobolectricTestRunner::class)
class MainListTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    private val dao get() = AppDatabase.shared.deviceDao()

    /** Saves [units] as the scan screen does (left before right). */
    private fun save(vararg units: PowerMeter) = runBlocking {
        // Each entry carries type, name, address, serial and device id; the last flag is true only
        // for a unit in mode 'T', the field PedalTest reads back as isDoubleSlide.
        units.forEach { dao.insertDevices(DeviceEntity(DeviceType.fromName(it.name), it.name, it.address, it.serial, it.deviceId, it.mode == 'T')) }
    }

    /**
     * Finds a row by its shown name; null while no row shows it.
     */
    private fun row(main: Activity, name: String) = Screens.row(main.findViewById<RecyclerView>(R.id.recycler_view)!!, name)

    private fun tap(main: Activity, name: String, id: Int = R.id.shadow_layout) =
        row(main, name)!!.findViewById<View>(id)!!.performClick()

    /** The screen [main] opens next (waiting for its connect), without starting it. */
    private fun opened(main: Activity): Intent {
        // Peek waits without consuming, then next takes the intent so a later call sees only the
        // next screen; 30000 ms leaves room for the connect.
        assertTrue(Screens.until(30000) { shadowOf(main).peekNextStartedActivity() != null })
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Texts of the latest dialog, or empty when none is showing, so contains checks fail instead
     * of throwing.
     */
    private fun alert() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { Screens.texts(it.window!!.decorView) }.orEmpty()

    @Test fun tapOpensTheScreenOfTheHardwareRevision() {
        val dls = Units.dls()
        val pair = Units.dlsPair()
        val main = Screens.launch(dls, *pair)
        save(dls, *pair)
        // The right unit was saved last, so its row means every row is listed.
        assertTrue(Screens.until { row(main, pair[1].name) != null })

        tap(main, dls.name)
        var intent = opened(main)
        assertEquals(HaxSingleDlsActivity::class.java.name, intent.component!!.className)
        assertEquals(dls.address, intent.getParcelableExtra<ProductModel>("model")!!.address)

        tap(main, pair[0].name)
        intent = opened(main)
        assertEquals(HaxDlsActivity::class.java.name, intent.component!!.className)
        val paired = intent.getParcelableExtra<ProductModel>("model")!!
        // The left row's model carries the right unit as its rightModel.
        assertEquals(pair[1].address, paired.rightModel!!.address)
        // The same row with its pairing lost is a change.
        assertFalse(paired.areContentsTheSame(paired.copy(rightModel = null)))
    }

    @Test fun rowMenuDisconnectsAndDeletesAndClearAllEmptiesTheList() {
        val dls = Units.dls()
        val axo = Units.axo()
        val main = Screens.launch(dls, axo)
        save(dls, axo)
        assertTrue(Screens.until { row(main, axo.name) != null })
        tap(main, dls.name)
        // Connected through the tap, so the row shows the connected state.
        opened(main)
        val label = { row(main, dls.name)!!.findViewById<TextView>(R.id.disconnect_tv)!!.text.toString() }
        assertEquals(main.getString(R.string.disconnected), label())
        // RSSI of the connected unit (read over the link and from its advertising): a bar level, (rssi + 127) * 100 / 147.
        dls.rssi = -40
        // With rssi -40: (-40 + 127) * 100 / 147 = 8700 / 147, which is 59 in integer division.
        assertTrue(Screens.until { row(main, dls.name)!!.findViewById<ImageView>(R.id.rssi)!!.drawable.level == 59 })

        tap(main, dls.name, R.id.disconnect_btn)
        // Disconnect must close the unit's link and turn the label back to connect.
        assertTrue(Screens.until { StandInDevices.connections(dls) == 0 && label() == main.getString(R.string.connect) })
        tap(main, dls.name, R.id.delete_btn)
        assertTrue(Screens.until { row(main, dls.name) == null })
        // Delete also removes the database entry.
        assertNull(runBlocking { dao.findByAddress(dls.address) })

        shadowOf(main).clickMenuItem(R.id.menu_clear)
        // Runs pending work so the confirm dialog is up before it is read.
        Screens.run()
        assertTrue(alert().contains(main.getString(R.string.delete_all_alter)))
        // Confirmed through the dialog's own button, found by id.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sl_confirm)!!.performClick()
        assertTrue(Screens.until { main.findViewById<View>(R.id.empty_layout)!!.isShown })
        assertNull(runBlocking { dao.findByAddress(axo.address) })

        main.findViewById<View>(R.id.web_url)!!.performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        // The footer link opens a view intent with this address, not an in-app screen.
        assertEquals("http://www.vendor.example", web.dataString)
    }

    @Test fun bluetoothOffOrUnitAwayConnectsNothing() {
        val dls = Units.dls()
        val axo = Units.axo()
        val main = Screens.launch(dls, axo)
        save(dls, axo)
        assertTrue(Screens.until { row(main, axo.name) != null })
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // The adapter is turned off and the state change is broadcast, so the app's listeners see
        // it.
        shadowOf(adapter).setEnabled(false)
        main.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED))
        Screens.run()
        tap(main, dls.name)
        // Waits 3000 ms so any connect attempt would have had time to run.
        Screens.run(3000)
        assertEquals(main.getString(R.string.please_open_blue), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).peekNextStartedActivity())
        assertEquals(0, StandInDevices.connections(dls))

        shadowOf(adapter).setEnabled(true)
        main.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED))
        Screens.run()
        axo.inRange = false
        tap(main, axo.name)
        // An out-of-range unit ends in the connect failure dialog, given up to 30000 ms.
        assertTrue(Screens.until(30000) { alert().contains(main.getString(R.string.connect_fail_check)) })
        assertNull(shadowOf(main).peekNextStartedActivity())
    }
}
