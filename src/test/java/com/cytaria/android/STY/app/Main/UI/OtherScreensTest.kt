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
import org.robolectric.Robolectric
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
        val list = Robolectric.buildActivity(SelectMechineListActivity::class.java,
            Intent(hiflow, SelectMechineListActivity::class.java).putExtra("device", device).putExtra("mode", 1)).setup().get()
        // C4: the other machines in range, by id.
        assertTrue(Screens.until { Screens.texts(list.window.decorView).contains("ID:20011") })
    }

    @Test fun helpPageTestListAndOlderHome() {
        val help = Robolectric.buildActivity(NoFindMyBleActivity::class.java).setup().get()
        val page = shadowOf(help.findViewById<WebView>(R.id.webview)!!)
        assertTrue(Screens.until { page.lastLoadData?.data?.contains("Device not found?") == true })
        val test = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        assertEquals(5, Screens.show(test).count { it == "这是可带刷新的列表" })
        val unit = Units.dlsOld()
        OldUnits.save(unit)
        Screens.launch(unit)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Screens.until { Screens.texts(home.window.decorView).containsAll(listOf(unit.name, "-58dBm")) })
    }
}
