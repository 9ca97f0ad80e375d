// Stand-in radio for the stand-in power meters (host side, under Robolectric 4.18.1): puts units in range on
// Robolectric's Bluetooth shadows (adapter, LE scanner, device, GATT) and hands every GATT callback to the app
// asynchronously on the main looper, as a real stack does.
package standin.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothManager

object StandInDevices {
    /** The units in range (installed), in install order. */
    @JvmField val units = mutableListOf<PowerMeter>()
    /** Connections (the app may connect from any thread). */
    internal val links = CopyOnWriteArrayList<Link>()
    private var generation = 0
    private var handler: Handler? = null
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()

    /**
     * Turns Bluetooth on and puts [meters] in range (replacing any earlier ones): they advertise every second to
     * each running scan and accept GATT connections. Call from the test thread inside the Robolectric sandbox;
     * install() with no units clears them.
     */
    @JvmStatic fun install(vararg meters: PowerMeter) {
        // Unlike a real stack, a new install cancels every callback still pending from the earlier
        // one, since later() runs a block only while generation is unchanged.
        generation++
        units.clear()
        links.clear()
        linked.clear()
        ShadowBluetoothManager.reset()
        handler = Handler(Looper.getMainLooper())
        shadowOf(adapter).setEnabled(true)
        // As a real stack announces it (the app's StateManager listens for it).
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        meters.forEach { m ->
            units += m
            val device = adapter.getRemoteDevice(m.address)
            shadowOf(device).setName(m.name)
            shadowOf(device).setGattConnectionInterceptor { gatt -> Link(m, gatt).start() }
        }
        val ticker = object : Runnable {
            override fun run() { tick(); later(1000, this::run) }
        }
        later(100, ticker::run)
    }

    @JvmStatic fun find(address: String) = units.firstOrNull { it.address == address }

    /** Connections to [m] still open (any client: the Nordic managers, FastBle, RSSI reads). */
    @JvmStatic fun connections(m: PowerMeter) = links.count { it.unit === m && it.up && !shadowOf(it.gatt).isClosed }

    private val linked = mutableSetOf<PowerMeter>()

    /** As a real stack: BluetoothManager lists the units with a link open, and ACL broadcasts tell of a unit's first and last link. */
    internal fun announce() {
        val app = RuntimeEnvironment.getApplication()
        ShadowBluetoothManager.reset()
        for (m in units.filter { connections(it) > 0 }) shadowOf(app.getSystemService(BluetoothManager::class.java))
            .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, adapter.getRemoteDevice(m.address))
        for (m in units) if ((connections(m) > 0) != (m in linked)) {
            if (!linked.add(m)) linked.remove(m)
            app.sendBroadcast(Intent(if (m in linked) BluetoothDevice.ACTION_ACL_CONNECTED else BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(m.address)))
        }
    }

    internal fun later(ms: Long, block: () -> Unit) {
        val g = generation
        handler?.postDelayed({ if (g == generation) block() }, ms)
    }

    internal fun notify(m: PowerMeter, uuid: UUID, bytes: ByteArray) = links.filter { it.unit === m }.forEach { it.send(uuid, bytes) }

    internal fun drop(m: PowerMeter) = links.filter { it.unit === m && it.up }.forEach { it.lost = true; it.gatt.disconnect() }

    private fun tick() {
        links.removeAll { shadowOf(it.gatt).isClosed }
        announce()
        val scans = adapter.bluetoothLeScanner?.let { shadowOf(it).activeScans.toList() }.orEmpty()
        for (m in units.filter { it.inRange }) {
            m.tick()
            val device = adapter.getRemoteDevice(m.address)
            val result = ScanResult(device, ScanRecord.parseFromBytes(m.advertising()), m.rssi, SystemClock.elapsedRealtimeNanos())
            for (s in scans) {
                val cb = s.scanCallback() ?: continue
                if (!s.scanFilters().isNullOrEmpty() && s.scanFilters().none { it.matches(result) }) continue
                // A scan with a report delay gets each advertisement at once as a one-item batch.
                // The Android stack instead gathers results over the delay before reporting them.
                if ((s.scanSettings()?.reportDelayMillis ?: 0) > 0) cb.onBatchScanResults(listOf(result))
                else cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
            }
            shadowOf(adapter).leScanCallbacks.toList().forEach { it.onLeScan(device, m.rssi, m.advertising()) }
            notify(m, CPS_MEASURE, m.cyclingPower())
            notify(m, CSC_MEASURE, m.crank())
            m.live()?.let { notify(m, NUS_NOTIFY, it) }
        }
    }
}

/** One GATT connection of the app to a unit: stands between Robolectric's ShadowBluetoothGatt and the app's callback. */
internal class Link(val unit: PowerMeter, val gatt: BluetoothGatt) : BluetoothGattCallback() {
    private val shadow = shadowOf(gatt)
    private val app: BluetoothGattCallback = shadow.gattCallback
    private val subscribed = mutableSetOf<UUID>()
    private val out = ArrayDeque<Pair<UUID, ByteArray>>()
    private var pumping = false
    private var received = ByteArray(0)
    var up = false
    var lost = false

    fun start() {
        shadow.gattCallback = this
        for (s in services()) {
            shadow.addDiscoverableService(s)
            for (c in s.characteristics) {
                c.value = unit.read(c.uuid) ?: byteArrayOf(0)
                if (c.properties and (PROPERTY_NOTIFY or PROPERTY_INDICATE) != 0) shadow.allowCharacteristicNotification(c)
            }
        }
        StandInDevices.links += this
        // Out of range: no answer until the stack gives up, as a real one does after 30 s.
        StandInDevices.later(if (unit.inRange) 50 else 30000) {
            if (unit.inRange) gatt.connect() else toApp { app.onConnectionStateChange(gatt, 133, BluetoothGatt.STATE_DISCONNECTED) }
        }
    }

    private fun services(): List<BluetoothGattService> {
        fun svc(uuid: UUID, vararg cs: BluetoothGattCharacteristic) =
            BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { cs.forEach { addCharacteristic(it) } }
        fun ch(uuid: UUID, props: Int) = BluetoothGattCharacteristic(uuid, props, 0x11).apply {
            if (props and (PROPERTY_NOTIFY or PROPERTY_INDICATE) != 0) addDescriptor(BluetoothGattDescriptor(uuid16(0x2902), 0x11))
        }
        val read = PROPERTY_READ
        val write = PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE
        return listOfNotNull(
            svc(uuid16(0x1800), ch(NAME, read)),
            svc(uuid16(0x180A), ch(MAKER, read), ch(HARDWARE, read), ch(FIRMWARE, read)),
            svc(uuid16(0x180F), ch(BATTERY, read or PROPERTY_NOTIFY)),
            svc(uuid16(0x1818), ch(CPS_MEASURE, PROPERTY_NOTIFY), ch(CPS_CONTROL, PROPERTY_WRITE or PROPERTY_INDICATE)),
            svc(uuid16(0x1816), ch(CSC_MEASURE, PROPERTY_NOTIFY)),
            if (unit.custom) svc(nus(1), ch(NUS_WRITE, write), ch(NUS_NOTIFY, PROPERTY_NOTIFY)) else null,
            if (unit.machines) svc(nus(1, "e50e24ccca9e"), ch(ALT_WRITE, write), ch(ALT_NOTIFY, PROPERTY_NOTIFY)) else null,
        )
    }

    /** The app hears of it later on the main looper, and only while its GATT is open. */
    private fun toApp(block: () -> Unit) = StandInDevices.later(5) { if (!shadow.isClosed) block() }

    /** Queues a notification (split into 20-byte pieces) if the app subscribed to [uuid] on this connection. */
    fun send(uuid: UUID, bytes: ByteArray) {
        if (!up || uuid !in subscribed) return
        // Always split at 20 bytes, the payload of the default 23-byte ATT MTU. An MTU the app
        // negotiates is passed on in onMtuChanged but does not enlarge these pieces, as it would
        // on a real link.
        bytes.asList().chunked(20).forEach { out.addLast(uuid to it.toByteArray()) }
        if (!pumping) { pumping = true; StandInDevices.later(20, ::pump) }
    }

    private fun pump() {
        val (uuid, v) = out.removeFirstOrNull() ?: run { pumping = false; return }
        val c = gatt.services.firstNotNullOfOrNull { it.getCharacteristic(uuid) }
        if (c != null && up && !shadow.isClosed) {
            c.value = v
            app.onCharacteristicChanged(gatt, c, v)
        }
        StandInDevices.later(5, ::pump)
    }

    private fun receive(uuid: UUID, v: ByteArray) {
        val reply = when (uuid) { NUS_WRITE -> NUS_NOTIFY; ALT_WRITE -> ALT_NOTIFY; else -> return }
        received += v
        if (received.isEmpty()) return
        if (received[0] != 0x55.toByte() || received.size > 1 && received[1] != 0xAA.toByte()) { received = ByteArray(0); return }
        if (received.size < 8 || received.size < 8 + le(received, 4, 2)) return
        val cmd = received[2].toInt() and 0xFF
        val payload = received.copyOfRange(8, 8 + le(received, 4, 2))
        received = ByteArray(0)
        unit.answer(cmd, payload)?.let { StandInDevices.notify(unit, reply, frame(cmd, it)) }
    }

    override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = toApp {
        up = newState == BluetoothGatt.STATE_CONNECTED
        if (!up) {
            subscribed.clear()
            if (StandInDevices.connections(unit) == 0) unit.upload = false
        }
        app.onConnectionStateChange(g, if (!up && lost) 8 else status, newState)
        StandInDevices.announce()
    }

    override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = toApp { app.onServicesDiscovered(g, status) }

    override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) = toApp {
        val v = unit.read(c.uuid) ?: value
        c.value = v
        app.onCharacteristicRead(g, c, v, status)
    }

    override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
        val v = c.value?.copyOf() ?: ByteArray(0)
        toApp {
            app.onCharacteristicWrite(g, c, status)
            receive(c.uuid, v)
        }
    }

    override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
        val on = (d.value?.firstOrNull()?.toInt() ?: 0) != 0
        toApp {
            if (d.uuid == uuid16(0x2902)) if (on) subscribed += d.characteristic.uuid else subscribed -= d.characteristic.uuid
            app.onDescriptorWrite(g, d, status)
        }
    }

    override fun onDescriptorRead(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int, value: ByteArray) =
        toApp { app.onDescriptorRead(g, d, status, value) }

    /**
     * The rssi from Robolectric's shadow is ignored: the app gets the unit's rssi setting, which
     * stays as the test set it.
     */
    override fun onReadRemoteRssi(g: BluetoothGatt, rssi: Int, status: Int) = toApp { app.onReadRemoteRssi(g, unit.rssi, status) }

    override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = toApp { app.onMtuChanged(g, mtu, status) }

    override fun onPhyUpdate(g: BluetoothGatt, tx: Int, rx: Int, status: Int) = toApp { app.onPhyUpdate(g, tx, rx, status) }

    override fun onPhyRead(g: BluetoothGatt, tx: Int, rx: Int, status: Int) = toApp { app.onPhyRead(g, tx, rx, status) }

    override fun onConnectionUpdated(g: BluetoothGatt, interval: Int, latency: Int, timeout: Int, status: Int) =
        toApp { app.onConnectionUpdated(g, interval, latency, timeout, status) }
}
