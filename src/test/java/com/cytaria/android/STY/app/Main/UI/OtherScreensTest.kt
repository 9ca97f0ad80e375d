/*
 * Starts older screens directly from an Intent and checks what they show. It covers the machine
 * list of a HIFLOW unit and the help page, both with the local server and with a server that
 * answers with an error. It also covers the test list and the older home screen's taps and scan
 * result. Each screen comes from Screens.start, while the home test also uses OldUnits to save a
 * unit and wait for the screens it opens.
 */
package com.cytaria.android.STY.app.Main.UI

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.model.ProductModel
import com.clj.fastble.data.BleDevice
import com.sigeyi.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.LocalServer
import standin.device.StandInDevices
import standin.device.Units
import start.Screens

/** Screens that nothing in the app starts, each started by its Intent. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun machineListOfAHiflowUnit() {
        val axo = Units.axoOld()
        // The AXO unit is launched too, so it is in range for the machine list.
        val hiflow = OldUnits.open<HiflowDetailActivity>(Units.hiflow(), axo)
        // The machine list is given the same BleDevice the detail screen was started with.
        val device = hiflow.intent.getParcelableExtra<BleDevice>("device")
        val list = Screens.start<SelectMechineListActivity>(
            Intent(hiflow, SelectMechineListActivity::class.java).putExtra("device", device).putExtra("mode", 1))
        // C4: the other machines in range, by id.
        assertTrue(Screens.until { Screens.texts(list.window.decorView).contains("ID:20011") })
        // A unit without the service here (not connected): not supported, and no loading left open.
        val none = Screens.start<SelectMechineListActivity>(Intent(hiflow, SelectMechineListActivity::class.java)
            .putExtra("device", BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(axo.address))).putExtra("mode", 1))
        assertEquals(none.getString(R.string.not_support), OldUnits.toast())
        // getLatestDialog is the newest dialog of the whole app, here the one the second list
        // opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test fun helpPageOfAServerInError() {
        // An error status with an empty body: the network message, no crash.
        server.stop()
        // Binds to the port the test server used, read from the server.testPort system property.
        val bad = HttpServer.create(InetSocketAddress("127.0.0.1", System.getProperty("server.testPort").toInt()), 0)
            .apply { createContext("/") { it.sendResponseHeaders(502, -1); it.close() }; start() }
        val help = Screens.start<NoFindMyBleActivity>(Intent(Screens.app, NoFindMyBleActivity::class.java))
        assertTrue(Screens.until { OldUnits.toast() == help.getString(R.string.net_connect_error) })
        // stop(0) closes the server at once, without waiting for open exchanges.
        bad.stop(0)
    }

    @Test fun helpPageTestListAndOlderHome() {
        val help = Screens.start<NoFindMyBleActivity>(Intent(Screens.app, NoFindMyBleActivity::class.java))
        val page = shadowOf(help.findViewById<WebView>(R.id.webview)!!)
        // The page is loaded as data with a base URL, and the wait ends when that data holds this
        // text.
        assertTrue(Screens.until { page.lastLoadDataWithBaseURL?.data?.contains("Device not found?") == true })
        val test = Screens.start<TestActivity>(Intent(Screens.app, TestActivity::class.java))
        // The test list shows one fixed item text five times.
        assertEquals(5, Screens.show(test).count { it == "这是可带刷新的列表" })
        val unit = Units.dlsOld()
        Screens.launch(unit)
        OldUnits.save(unit)
        val home = Screens.start<MainActivity>(Intent(Screens.app, MainActivity::class.java))
        assertTrue(Screens.until { Screens.texts(home.window.decorView).containsAll(listOf(unit.name, "-58dBm")) })
        // A tap connects and opens the unit's screen, a tap on the connected row opens it again; the unit gone, it
        // comes back from the scan list: its screen opens.
        shadowOf(home).nextStartedActivity // its permission request
        // Item 0 is tapped twice, each time waiting for the DLS detail screen and then closing it.
        repeat(2) { home.findViewById<ListView>(R.id.listView)!!.performItemClick(null, 0, 0); OldUnits.next<DlsDetailActivity>(home).finish() }
        unit.inRange = false
        assertTrue(Screens.until { StandInDevices.connections(unit) == 0 })
        unit.inRange = true
        // The add button starts the scan screen, whose result is handed back by hand below.
        home.findViewById<View>(R.id.addBle)!!.performClick()
        // The result Intent carries the unit's ProductModel under "model", as the scan screen
        // returns it.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("model",
            ProductModel(DeviceType.fromName(unit.name), unit.name, unit.address, unit.serial, unit.deviceId, isDoubleSlide = false)))
        // Passes only if the home screen starts the unit's detail screen from that result.
        OldUnits.next<DlsDetailActivity>(home)
    }
}
