package com.cytaria.android.STY.app.Main.UI

import android.content.Intent
import android.webkit.WebView
import com.clj.fastble.data.BleDevice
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
import start.Screens

/** Screens that nothing in the app starts, each started by its Intent. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun machineListOfAHiflowUnit() {
        val hiflow = OldUnits.open<HiflowDetailActivity>(Units.hiflow(), Units.axoOld())
        val device = hiflow.intent.getParcelableExtra<BleDevice>("device")
        val list = Screens.start<SelectMechineListActivity>(
            Intent(hiflow, SelectMechineListActivity::class.java).putExtra("device", device).putExtra("mode", 1))
        // C4: the other machines in range, by id.
        assertTrue(Screens.until { Screens.texts(list.window.decorView).contains("ID:20011") })
    }

    @Test fun helpPageTestListAndOlderHome() {
        val help = Screens.start<NoFindMyBleActivity>(Intent(Screens.app, NoFindMyBleActivity::class.java))
        val page = shadowOf(help.findViewById<WebView>(R.id.webview)!!)
        assertTrue(Screens.until { page.lastLoadData?.data?.contains("Device not found?") == true })
        val test = Screens.start<TestActivity>(Intent(Screens.app, TestActivity::class.java))
        assertEquals(5, Screens.show(test).count { it == "这是可带刷新的列表" })
        val unit = Units.dlsOld()
        Screens.launch(unit)
        OldUnits.save(unit)
        val home = Screens.start<MainActivity>(Intent(Screens.app, MainActivity::class.java))
        assertTrue(Screens.until { Screens.texts(home.window.decorView).containsAll(listOf(unit.name, "-58dBm")) })
    }
}
