// Presets of the stand-in power meters (host side, for the tests and the start runner): one per device type the
// app handles. Each call makes new units; pass them to StandInDevices.install.
package standin.device

object Units {
    private fun meter(name: String, hardware: String, firmware: String, mode: Char = 'S', battery: Int = 80) =
        PowerMeter(name, "C4:7F:00:0${name.takeLast(5).take(1)}:${name.takeLast(4).take(2)}:${name.takeLast(2)}",
            "SN" + name.takeLast(5) + "A", hardware, firmware, battery, mode).apply {
            // Three earlier zero adjusts, a week apart (time in units of 1e6 ms).
            val now = (System.currentTimeMillis() / 1000000).toInt()
            records += listOf(9 to now - 1815, 11 to now - 1210, 10 to now - 605)
        }

    /** DLS_L + DLS_R (deviceId 10001 / 10002) paired ('T'); new version unless [hardware] says otherwise. */
    @JvmStatic @JvmOverloads fun dlsPair(hardware: String = "DLS_V1.0") = arrayOf(
        meter("DLS_L_10001", hardware, "1.0.3", 'T', 86).apply { fallback = "1.0.2" },
        meter("DLS_R_10002", hardware, "1.0.3", 'T', 74).apply { fallback = "1.0.2"; power = 140; smooth = 24; torqueEffect = 69 },
    )

    /** A single new-version DLS. */
    @JvmStatic fun dls() = meter("DLS_L_10011", "DLS_V1.0", "1.0.3").apply { fallback = "1.0.2" }

    /** An AXO on the new path (hardware revision PM...). */
    @JvmStatic fun axo() = meter("AXO_20001", "PM_V2.0", "2.1.0", battery = 64).apply { power = 230; fallback = "2.0.9" }

    /** A JT pedal pair (JT_L 30001 / JT_R 30002), paired. */
    @JvmStatic fun jtPair() = arrayOf(
        meter("JT_L_30001", "JT_V1.0", "1.1.0", 'T', 90).apply { fallback = "1.0.8" },
        meter("JT_R_30002", "JT_V1.0", "1.1.0", 'T', 88).apply { fallback = "1.0.8"; power = 135 },
    )

    /** Old-version units: their hardware revision sends the app to the older Java screens. */
    @JvmStatic fun dlsOld() = meter("DLS_L_10021", "DLS_V0.9", "4.5").apply { fallback = "4.4" }

    @JvmStatic fun axoOld() = meter("AXO_20011", "AXO_V1.2", "4.1").apply { power = 210 }

    @JvmStatic fun apm2() = meter("APM2_20021", "APM2_V1.0", "4.1").apply { power = 205 }

    @JvmStatic fun axpower() = meter("AXPOWER_40001", "AXP_V1.0", "3.2").apply { power = 250; balance = 48 }

    @JvmStatic fun hiflow() = meter("HIFLOW_50001", "HF_V1.0", "1.2").apply { machines = true }

    /** Every preset above. */
    @JvmStatic fun all() = arrayOf(*dlsPair(), dls(), axo(), *jtPair(), dlsOld(), axoOld(), apm2(), axpower(), hiflow())
}
