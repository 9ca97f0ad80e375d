package com.brarovik.sgy.api

import com.brarovik.sgy.api.req.HitchRecordReq
import com.brarovik.sgy.model.DeviceInformation
import com.brarovik.sgy.utils.FirmwareChecker
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import server.LocalServer

/** The app's server calls, made as the app makes them, against the local replacement server (stubs/host/server). */
class ApiTest {
    companion object {
        private lateinit var server: LocalServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = LocalServer.startForTests()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private fun check(hardware: String, firmware: String) =
        runBlocking { FirmwareChecker.fetchUpdateInfo(DeviceInformation(null, hardware, firmware)) }

    @Test
    fun updateAvailableVsUpToDate() {
        val dls = check("DLS_V1.0", "1.48")
        assertTrue(dls.hasNewVersion)
        assertEquals("1.52", dls.updateInfo!!.version)
        assertTrue(dls.updateInfo.upgradePackage!!.endsWith("/firmware/DLS_V1.0_1.52.zip"))
        assertFalse(check("DLS_V1.0", "1.52").hasNewVersion)
        // AXO 2.0 (hardware "PM..."): the old call, which answers only with a newer version.
        assertEquals("2.1", check("PM_V2.0", "2.0").updateInfo!!.version)
        assertNull(check("PM_V2.0", "2.1").updateInfo)
    }

    @Test
    fun rollbackOfferedVsNone() = runBlocking<Unit> {
        assertTrue(Api.shared.getFallbackVersion("DLS_V1.0", "1.48", null, true).data!!.endsWith("/firmware/DLS_V1.0_1.48.zip"))
        assertEquals("", Api.shared.getFallbackVersion("DLS_V1.0", "1.40", null, true).data)
        assertTrue(Api.shared.getFallbackVersionOld("AXO", "2.0", null, true).data!!.endsWith("/firmware/AXO_2.0.zip"))
    }

    @Test
    fun hitchFoundVsNone() = runBlocking<Unit> {
        assertNull(Api.shared.checkHitch("SN-T1", "00042").data)
        Api.shared.uploadHitchRecord(HitchRecordReq("SN-T1", "00042", "1.52", "DLS_V1.0", "result=false", "DLS_L"))
        val found = Api.shared.checkHitch("SN-T1", "00042").data!!
        assertTrue(found.needToWrite && !found.isFixed)
        assertEquals("E803", found.scaleFactor)
        assertTrue(Api.shared.fixHitch(found.id).isSuccess)
        assertTrue(Api.shared.checkHitch("SN-T1", "00042").data!!.isFixed)
    }

    @Test
    fun helpPageReturned() = runBlocking<Unit> {
        assertTrue(Api.shared.getAppHelp("en").data!!.contains("Device not found?"))
        val question = Api.shared.getQuestion("DLS_L")
        assertTrue(question.isSuccess && question.data!!.contains("sgy://detection"))
        assertFalse(Api.shared.getQuestion("").isSuccess)
    }
}
