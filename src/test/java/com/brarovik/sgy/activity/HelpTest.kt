package com.brarovik.sgy.activity

import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.Walk.see
import com.brarovik.sgy.activity.Walk.tap
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.LocalServer
import standin.device.Units
import start.Screens

/** Help pages from the local server: the scan screen's "not found" page (WebActivity) and a device's questions (HaxQuestionActivity). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HelpTest {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    /**
     * The zh qualifier sets the app language, and the page must come back in Chinese.
     */
    @Test @Config(qualifiers = "zh")
    fun helpPageInAppLanguage() {
        val main = Screens.launch()
        Walk.click(main, R.id.add_ble)
        val scan = Screens.next<HaxScanActivity>(main)
        // Polled until shown, since the entry can appear later than the screen.
        assertTrue(Screens.until { scan.findViewById<View>(R.id.un_find)?.isShown == true })
        Walk.click(scan, R.id.un_find)
        val web = Screens.next<WebActivity>(scan)
        val page = web.findViewById<WebView>(R.id.web_view)!!
        assertTrue(Screens.until { shown(page) != null })
        assertTrue(shown(page)!!.contains("找不到设备"))
        see(web, web.getString(R.string.no_find_my_michine))
    }

    /** Single DLS: the questions for its type; the detection link is refused while charging (C0). */
    @Test fun questionsRefuseDetectionWhileCharging() {
        val unit = Units.dls().apply { charging = true }
        val (question, page) = Walk.questions(Walk.device(Screens.launch(unit), unit))
        // The page for this unit's type holds the DLS_L heading.
        assertTrue(shown(page)!!.contains("DLS_L: common questions"))
        Walk.detectionLink(question, page)
        see(question, question.getString(R.string.detection_when_charging))
        tap(question, question.getString(R.string.i_know))
        // Dismissing the notice starts nothing: no detection screen follows.
        assertNull(shadowOf(question).peekNextStartedActivity())
    }

    /** The questions cannot be fetched (server down): the user is told, not left on the spinner. */
    @Test fun questionsTellANetworkFailure() {
        val unit = Units.dls()
        val screen = Walk.device(Screens.launch(unit), unit)
        // Stopped after the device screen is up, so only the questions request fails.
        server.stop()
        // Fires the toolbar's question item directly, as a tap on it would.
        screen.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.question, 0)
        see(Screens.next(screen), screen.getString(R.string.net_connect_error))
    }

    /** What a WebView shows of the page: loadData without base64 reads the data as a URL, so a '#' ends it. */
    private fun shown(page: WebView) = shadowOf(page).run { lastLoadDataWithBaseURL?.data ?: lastLoadData?.data?.substringBefore('#') }
}
