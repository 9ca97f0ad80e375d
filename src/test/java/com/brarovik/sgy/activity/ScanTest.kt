package com.brarovik.sgy.activity

import android.app.Activity
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.brarovik.sgy.R
import com.brarovik.sgy.database.AppDatabase
import com.brarovik.sgy.model.ProductModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.LocalServer
import standin.device.Units
import start.Screens

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun addFromScanSavesTheUnitAndConnectsIt() {
        val dls = Units.dls()
        val pair = Units.dlsPair()
        val main = Screens.launch(dls, *pair)
        main.findViewById<View>(R.id.add_ble)!!.performClick()
        val scan = Screens.next<HaxScanActivity>(main)
        val found = scan.findViewById<RecyclerView>(R.id.recycler_view)!!
        // The pair shows as one row: its right unit is named under the left one.
        assertTrue(Screens.until { Screens.row(found, pair[1].name) != null && Screens.row(found, dls.name) != null })
        assertEquals(listOf(pair[0].name, pair[1].name), Screens.texts(Screens.row(found, pair[0].name)!!).take(2))
        assertEquals(3, found.adapter!!.itemCount) // the pair, the single unit, the footer

        // The "not found" link opens the help page that the server holds.
        scan.findViewById<View>(R.id.un_find)!!.performClick()
        val web = Screens.next<WebActivity>(scan)
        val help = File("stubs/host/server/data/help/en.html").readText()
        assertTrue(Screens.until { shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadData?.data == help })

        Screens.row(found, dls.name)!!.findViewById<View>(R.id.shadow_layout)!!.performClick()
        assertTrue(Screens.until { scan.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        val result = shadowOf(scan).resultIntent
        assertEquals(dls.address, result.getParcelableExtra<ProductModel>("model")!!.address)
        assertNotNull(runBlocking { AppDatabase.shared.deviceDao().findByAddress(dls.address) })

        // Back in the list: the unit is shown and connected as if its row were tapped.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, result)
        assertTrue(Screens.until { shadowOf(main).peekNextStartedActivity() != null })
        assertEquals(HaxSingleDlsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(Screens.texts(main.window.decorView).contains(dls.name))
    }
}
