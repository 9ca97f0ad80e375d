/*
 * Robolectric check that launching the app opens HaxMainActivity with its empty-list layout
 * showing and the version text present.
 */
package com.brarovik.sgy

import com.brarovik.sgy.activity.HaxMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocalServer
import start.Screens

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Started for each test method's instance and stopped afterwards in stop.
     */
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun launcherOpensTheMainListEmpty() {
        val main = Screens.launch()
        assertEquals(HaxMainActivity::class.java, main.javaClass)
        // The !! fails the test if empty_layout is absent, and isShown also needs every ancestor
        // to be visible.
        assertTrue(Screens.until { main.findViewById<android.view.View>(R.id.empty_layout)!!.isShown })
        assertTrue(Screens.show(main).contains(main.getString(R.string.app_version) + "1.0"))
    }
}
