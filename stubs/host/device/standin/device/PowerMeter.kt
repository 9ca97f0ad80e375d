// Stand-in power meter (host side, runs beside the app under Robolectric): one unit's settings and state and
// its answers to the GATT reads and the 55 AA frames the app sends, written from the app's own callers and parsers.
package standin.device

import java.util.UUID

internal fun uuid16(x: Int): UUID = UUID.fromString("%08x-0000-1000-8000-00805f9b34fb".format(x))
internal fun nus(x: Int, tail: String = "e50e24dcaa9e"): UUID = UUID.fromString("6e40000$x-b5a3-f393-e0a9-$tail")

internal val NAME = uuid16(0x2A00)
internal val MAKER = uuid16(0x2A29)
internal val HARDWARE = uuid16(0x2A27)
internal val FIRMWARE = uuid16(0x2A26)
internal val BATTERY = uuid16(0x2A19)
internal val CPS_MEASURE = uuid16(0x2A63)
internal val CPS_CONTROL = uuid16(0x2A66)
internal val CSC_MEASURE = uuid16(0x2A5B)
internal val NUS_WRITE = nus(2)
internal val NUS_NOTIFY = nus(3)
internal val ALT_WRITE = nus(2, "e50e24ccca9e")
internal val ALT_NOTIFY = nus(3, "e50e24ccca9e")

internal fun u16(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte())
internal fun u24(v: Int) = u16(v) + (v shr 16).toByte()
internal fun le(b: ByteArray, at: Int, n: Int) = (0 until n).sumOf { (b[at + it].toInt() and 0xFF) shl (8 * it) }

/** CRC-16/MODBUS, as ble/data/Packet.kt checks it. */
internal fun crc(d: ByteArray): Int {
    var c = 0xFFFF
    for (x in d) {
        c = c xor (x.toInt() and 0xFF)
        repeat(8) { c = if (c and 1 != 0) (c ushr 1) xor 0xA001 else c ushr 1 }
    }
    return c
}

/** 55 AA | cmd | 00 | len u16 LE | crc u16 LE | payload */
fun frame(cmd: Int, payload: ByteArray) =
    byteArrayOf(0x55, 0xAA.toByte(), cmd.toByte(), 0) + u16(payload.size) + u16(crc(payload)) + payload

/**
 * One unit in range: [name] is advertised (AD 0x09, its last 5 characters are the deviceId) and read from 0x2A00;
 * [serial] is the manufacturer data (after the [mode] byte for DLS units); [mode] 'T' (double) / 'S' (single) is
 * also the pair state. All fields are the unit's live state: tests set and read them.
 */
class PowerMeter(
    val name: String,
    val address: String,
    var serial: String,
    var hardware: String,
    var firmware: String,
    battery: Int = 80,
    var mode: Char = 'S',
) {
    var battery = battery
        set(v) { field = v; StandInDevices.notify(this, BATTERY, byteArrayOf(v.toByte())) }
    var inRange = true
        set(v) { field = v; if (!v) StandInDevices.drop(this) }
    var rssi = -58
    var maker = "Stand-in"
    /** Offers the custom service 6e400001-...; the machine-list variant (...ccca9e, C4) with [machines]. */
    var custom = true
    var machines = false
    /** Live values: power in W, cadence in rpm, left share in %, smoothness and torque effectiveness in %. */
    var power = 150
    var cadence = 85
    var balance = 50
    var smooth = 22
    var torqueEffect = 71
    /** Power offset in tenths of a percent (B6/B3/B2). */
    var scale = 1000
    var factoryScale = 1000
    var sensorType = 1
    var zero = 12
    var charging = false
    var vertical = true
    var zeroFails = false
    /** Zero adjust records: value (0xFFFF fail, 0xFFFE charging, 0xFFFD not vertical) to time (ms / 1e6). */
    val records = mutableListOf<Pair<Int, Int>>()
    var hitch = ByteArray(0)
    /** Commands whose next frame goes unanswered, as when a reply is lost. */
    val mute = mutableSetOf<Int>()
    /** Detection (C0, C3, C5): 0 is a sound sensor; torque readings vary by +-[torqueSpread]; x, y, z of each sensor type. */
    var sensorState = 0
    var zeroOffset = 50
    var accelerometer = listOf(0, 0, 16384)
    var gyroscope = listOf(3, -2, 5)
    var temperature = 26
    var torque = 310
    var torqueSpread = 4
    /** B1: a fallback is possible to [fallback] (when set and not the running firmware), an update from firmware [otaFrom] on. */
    var fallback: String? = null
    var otaFrom = "0"
    /** Live data frames (B7) on from B9, and off when the last connection drops. */
    var upload = false
    private var revs = 0
    private var event = 0
    private var energy = 0
    private var ticks = 0

    val deviceId get() = name.takeLast(5)
    val isLeft get() = name.contains("_L")
    /** The hardware revision that sends the app to the older Java screens. */
    val old get() = !(hardware == "DLS_V1.0" || hardware.startsWith("PM") || hardware.startsWith("JT"))

    /** The other side of a pair in range: same family, deviceId one apart (right = left + 1). */
    fun partner() = StandInDevices.units.firstOrNull {
        it.inRange && it.isLeft != isLeft && it.name.substringBefore('_') == name.substringBefore('_') &&
            it.deviceId.toIntOrNull() == deviceId.toIntOrNull()?.plus(if (isLeft) 1 else -1)
    }

    fun advertising(): ByteArray {
        val n = name.toByteArray()
        val m = (if (name.startsWith("DLS")) byteArrayOf(mode.code.toByte()) else ByteArray(0)) + serial.toByteArray()
        return byteArrayOf(2, 1, 6, (n.size + 1).toByte(), 9) + n + byteArrayOf((m.size + 1).toByte(), 0xFF.toByte()) + m
    }

    internal fun read(uuid: UUID): ByteArray? = when (uuid) {
        NAME -> name.toByteArray()
        MAKER -> maker.toByteArray()
        HARDWARE -> hardware.toByteArray()
        FIRMWARE -> firmware.toByteArray()
        BATTERY -> byteArrayOf(battery.toByte())
        else -> null
    }

    /** The reply payload to frame [cmd] with payload [p] (sent back under the same cmd), or null for none. */
    internal fun answer(cmd: Int, p: ByteArray): ByteArray? = if (mute.remove(cmd)) null else when (cmd) {
        0xB1 -> (fallback?.takeIf { it != firmware } ?: "").let { f ->
            byteArrayOf(if (atLeast(firmware, otaFrom)) 1 else 0, if (f.isEmpty()) 0 else 1) + f.toByteArray()
        }
        0xB2 -> { scale = factoryScale; u16(scale) }
        0xB3 -> if (p.size == 2 && le(p, 0, 2) in 900..1100) { scale = le(p, 0, 2); byteArrayOf(1) } else byteArrayOf(0)
        0xB4 -> adjustZero(if (p.size == 3) le(p, 0, 3) else (System.currentTimeMillis() / 1000000).toInt())
        0xB5 -> (List(maxOf(0, 5 - records.size)) { 0xFFFF to 0xFFFFFF } + records.takeLast(5))
            .fold(ByteArray(0)) { a, (v, t) -> a + u16(v) + u24(t) }
        0xB6 -> u16(scale)
        0xB9 -> { upload = true; byteArrayOf(1) }
        0xBA -> byteArrayOf(sensorType.toByte())
        0xBB -> if (p.size == 1 && p[0] in 1..2) { sensorType = p[0].toInt(); byteArrayOf(1) } else byteArrayOf(0)
        0xBC -> byteArrayOf(if (mode == 'T') 2 else 1)
        0xBD -> { pair(p.firstOrNull()?.toInt()); null }
        0xC0 -> byteArrayOf(sensorState.toByte()) + u16(battery) + u16(scale) + u16(temperature) + u16(zero) + u16(zeroOffset) +
            byteArrayOf(if (charging) 1 else 0)
        0xC1 -> { hitch = p.copyOf(); byteArrayOf(1) }
        0xC2 -> hitch
        0xC3 -> u16(torque + (ticks++ % 3 - 1) * torqueSpread)
        0xC4 -> StandInDevices.units.filter { it !== this && it.inRange }.take(8)
            .fold(ByteArray(0)) { a, m -> a + u16(m.deviceId.toIntOrNull() ?: 0) + u16(-m.rssi) }.copyOf(32)
        0xC5 -> (if (sensorType == 1) accelerometer else gyroscope).fold(byteArrayOf(sensorType.toByte())) { a, v -> a + u16(v) }
        else -> null
    }

    private fun atLeast(a: String, b: String): Boolean {
        val (x, y) = listOf(a, b).map { s -> Regex("\\d+").findAll(s).map { it.value.toInt() }.toList() }
        val d = (0 until maxOf(x.size, y.size)).map { x.getOrElse(it) { 0 } - y.getOrElse(it) { 0 } }.firstOrNull { it != 0 }
        return (d ?: 0) >= 0
    }

    private fun adjustZero(time: Int): ByteArray {
        val v = when { charging -> 0xFFFE; !vertical -> 0xFFFD; zeroFails -> 0xFFFF; else -> zero and 0xFFFF }
        records += v to time
        return u16(v)
    }

    /** setPairState: 1 single (both sides), 2 double: StartScan, Scanning, then PairSuccess or Disconnected. */
    private fun pair(v: Int?) {
        val state = { s: Int -> StandInDevices.notify(this, NUS_NOTIFY, frame(0xBD, byteArrayOf(s.toByte()))) }
        if (v != 2) { mode = 'S'; partner()?.mode = 'S'; return }
        state(1)
        StandInDevices.later(500) { state(2) }
        StandInDevices.later(2000) {
            val p = partner()
            mode = if (p != null) 'T' else 'S'
            p?.mode = mode
            state(if (p != null) 4 else 5)
        }
    }

    /** One second passes: the crank turns once at [cadence] (event time in 1/1024 s), energy adds up. */
    internal fun tick() {
        // Unlike a real crank, revs go up by one each tick whatever the cadence. The event time
        // moves by one revolution's length, not by the second that passed. At 85 rpm that is 61440
        // / 85 = 722 units of 1/1024 s, so rpm worked out from the two deltas is 60 * 1024 / 722,
        // about 85.
        if (cadence > 0) { revs = (revs + 1) and 0xFFFF; event = (event + 61440 / cadence) and 0xFFFF }
        energy += power
    }

    internal fun cyclingPower() = u16(0x0821) + u16(power) + byteArrayOf((balance * 2).toByte()) + u16(revs) + u16(event) + u16(energy / 1000)
    internal fun crank() = byteArrayOf(2) + u16(revs) + u16(event)

    /** The live frame the unit pushes on the custom notify characteristic this second, if any. */
    internal fun live(): ByteArray? = when {
        !old -> if (!upload) null else {
            val p = partner()?.takeIf { mode == 'T' }
            val (l, r) = if (isLeft) this to p else p to this
            val total = power + (p?.power ?: 0)
            frame(0xB7, u16(total) + u16(cadence) + byteArrayOf(
                (if (p == null || total == 0) 100 else 200 * (l?.power ?: 0) / total).toByte(),
                (l?.smooth ?: 0).toByte(), (r?.smooth ?: 0).toByte(), (l?.torqueEffect ?: 0).toByte(), (r?.torqueEffect ?: 0).toByte()))
        }
        name.startsWith("AXPOWER") -> frame(0xB8, u16(power) + u16(cadence) + byteArrayOf(((100 - balance) * 2).toByte(),
            smooth.toByte(), smooth.toByte(), torqueEffect.toByte(), torqueEffect.toByte()))
        name.startsWith("DLS") -> frame(0xB7, u16(power) + u16(cadence) + byteArrayOf(smooth.toByte(), torqueEffect.toByte()))
        else -> null
    }
}
