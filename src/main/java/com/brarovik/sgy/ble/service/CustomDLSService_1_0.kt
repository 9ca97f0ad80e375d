/*
 * Exchanges command packets with a device over one GATT service: a write characteristic carries
 * requests and a notification characteristic carries replies. isServiceSupported caches both
 * characteristics, initialize then forwards each notified packet into packetFlow, and
 * onServicesInvalidated drops them, so requests only work between discovery and invalidation. Most
 * request methods start a listener on packetFlow for the reply's command, write a Packet, and
 * resume with the first matching reply as a model, under a timeout. uploadData and pairState
 * expose unsolicited packets as flows, while the Dispatchers.IO calls hand their continuation to
 * helpers that perform the exchange themselves.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.brarovik.sgy.ble.BleConfig
import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.PairState
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.ble.model.AckModel
import com.brarovik.sgy.ble.model.AdjustZeroRecordModel
import com.brarovik.sgy.ble.model.BaseModel
import com.brarovik.sgy.ble.model.DLSUploadDataModel_1_0
import com.brarovik.sgy.ble.model.DetectionResultModel
import com.brarovik.sgy.ble.model.IntModel
import com.brarovik.sgy.ble.model.OTAInfoModel
import com.brarovik.sgy.ble.model.OriginalModel
import com.brarovik.sgy.ble.model.PairStateModel
import com.brarovik.sgy.ble.model.ScaleFactorModel
import com.brarovik.sgy.ble.response.DLSNotificationResponse_1_0
import com.brarovik.sgy.constans.AdjustZeroResult
import com.brarovik.sgy.extensions.listen
import com.brarovik.sgy.extensions.withBleRequestTimeout
import com.brarovik.sgy.extensions.withTimeoutThrow
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

class CustomDLSService_1_0(basicManager: BasicManager) : BaseService(basicManager) {
    /**
     * Set by isServiceSupported and cleared by onServicesInvalidated; while it is null the request
     * methods that check it never write and never resume the caller, so they end only through
     * their timeout or, in setPairState, an immediate failure.
     */
    internal var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var notificationCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Both characteristics are looked up under this service only; a device that exposes matching
     * characteristics under another service is reported as unsupported.
     */
    private val ServiceUUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcaa9e")
    private val WriteUUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcaa9e")
    private val NotificationUUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcaa9e")

    /**
     * Caches both characteristics as a side effect even when it returns false. The result comes
     * from isCharacteristicPropertiesSupported for write on one and notify on the other, so both
     * checks must pass.
     */
    override fun isServiceSupported(gatt: BluetoothGatt): Boolean {
        val service = gatt.getService(ServiceUUID)
        writeCharacteristic = service?.getCharacteristic(WriteUUID)
        notificationCharacteristic = service?.getCharacteristic(NotificationUUID)
        return isCharacteristicPropertiesSupported(writeCharacteristic, BluetoothGattCharacteristic.PROPERTY_WRITE) &&
                isCharacteristicPropertiesSupported(notificationCharacteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
    }

    /**
     * With both references cleared, a later initialize skips the subscription, and requests wait
     * out their timeout instead of writing to a characteristic from the old connection.
     */
    override fun onServicesInvalidated() {
        writeCharacteristic = null
        notificationCharacteristic = null
    }

    /**
     * If no notification characteristic was cached, nothing is collected, so no reply ever reaches
     * packetFlow and every request below times out.
     */
    override fun initialize() {
        super.initialize()
        notificationCharacteristic?.let { notification ->
            serviceScope.launch {
                // When manager.get() returns null the subscription is skipped without any error;
                // otherwise collection runs inside serviceScope and forwards only the packet of
                // each response.
                manager.get()?.setNotification(
                    notification,
                    DLSNotificationResponse_1_0::class.java,
                    true
                )?.collect { response -> packetFlow.emit(response.packet) }
            }
        }
    }

    /**
     * Replay is 0, so a subscriber sees only packets emitted after it subscribes; for this reason
     * each request starts its listener before writing. The unbounded extra buffer keeps emit in
     * initialize from waiting on a slow subscriber, and with no subscribers a packet is dropped.
     */
    internal val packetFlow = MutableSharedFlow<Packet>(0, Int.MAX_VALUE, BufferOverflow.SUSPEND)

    /**
     * 切换数据上传
     */
    suspend fun toggleDataUpload(enable: Boolean): AckModel {
        // Resumes with the first AckModel heard for dataUploadToggle after writing a one-byte 0x00
        // payload under that same command.
        return withBleRequestTimeout(tag = "toggleDataUpload") { cont ->
            writeCharacteristic?.let { writeCharac ->
                manager.get()?.run {
                    async { cont.resume(packetFlow.listen<AckModel>(SgyCMD.dataUploadToggle).first()) }
                    val data = Packet(
                        cmd = SgyCMD.dataUploadToggle,
                        data = byteArrayOf(0x00)
                    )
                    write(writeCharac, data.toByteArray())
                }
            }
        }
    }

    /**
     * 获取偏移量
     */
    suspend fun getScaleFactor(tag: String): ScaleFactorModel {
        // tag only labels the timeout in withBleRequestTimeout; the reply is matched on
        // getScaleFactor whatever tag is passed.
        return withBleRequestTimeout(tag = tag) { cont ->
            writeCharacteristic?.let { writeCharac ->
                manager.get()?.run {
                    async { cont.resume(packetFlow.listen<ScaleFactorModel>(SgyCMD.getScaleFactor).first()) }
                    val data = Packet(
                        cmd = SgyCMD.getScaleFactor,
                        data = byteArrayOf(0x00)
                    )
                    write(writeCharac, data.toByteArray())
                }
            }
        }
    }

    /**
     * 偏移校零
     */
    suspend fun adjustZero(): AdjustZeroResult {
        // After 5000 ms without a response this throws BleRequestTimeoutException (a failure, so
        // the caller's handler ends its loading state). The same happens when the write
        // characteristic or manager is missing, since then nothing resumes the continuation.
        return withTimeoutThrow(BleConfig.TIME_OUT, "adjustZero") {
            suspendCancellableCoroutine { cont ->
                writeCharacteristic?.let { writeCharac ->
                    manager.get()?.run {
                        // The 2-byte reply is a status code or the zero value (AdjustZeroResult.from).
                        async { awaitAdjustZeroResult(cont) }
                        // Sends the time (3 bytes of ms / 1e6) that the records later show.
                        launch { writeAdjustZero(writeCharac) }
                    }
                }
            }
        }
    }

    /**
     * 校零历史查询
     */
    suspend fun fetchAdjustZeroRecord(): Collection<AdjustZeroRecordModel.Record> {
        // kotlinx withTimeout throws TimeoutCancellationException, a CancellationException, so
        // unlike adjustZero and request a missed reply here reaches callers as a cancellation
        // rather than as BleRequestTimeoutException.
        return withTimeout(BleConfig.TIME_OUT) {
            suspendCancellableCoroutine { cont ->
                writeCharacteristic?.let { writeCharac ->
                    manager.get()?.run {
                        async {
                            // Only the records collection of the reply is returned; the rest of
                            // the model is discarded.
                            cont.resume(packetFlow.listen<AdjustZeroRecordModel>(SgyCMD.fetchAdjustZeroRecord).first().records)
                        }
                        launch { write(writeCharac, Packet(cmd = SgyCMD.fetchAdjustZeroRecord, data = byteArrayOf(0x00)).toByteArray()) }
                    }
                }
            }
        }
    }

    /**
     * 进入功率调节模式并打开功率
     */
    suspend fun adjustPower(value: Int): AckModel {
        return withTimeout(BleConfig.TIME_OUT) {
            suspendCancellableCoroutine { cont ->
                writeCharacteristic?.let { writeCharac ->
                    manager.get()?.run {
                        async { cont.resume(packetFlow.listen<AckModel>(SgyCMD.adjustPower).first()) }
                        // value (900..1100, as getScaleFactor reads it back) is sent as u16 LE.
                        launch { writeAdjustPower(value, writeCharac) }
                    }
                }
            }
        }
    }

    /**
     * 回到原始功率
     */
    suspend fun resetAdjustPower(): OriginalModel {
        // The reply is decoded as an OriginalModel instead of an AckModel and is matched on
        // resetAdjustPower.
        return withTimeout(BleConfig.TIME_OUT) {
            suspendCancellableCoroutine { cont ->
                writeCharacteristic?.let { writeCharac ->
                    manager.get()?.run {
                        async { cont.resume(packetFlow.listen<OriginalModel>(SgyCMD.resetAdjustPower).first()) }
                        launch { write(writeCharac, Packet(cmd = SgyCMD.resetAdjustPower, data = byteArrayOf(0x00)).toByteArray()) }
                    }
                }
            }
        }
    }

    /**
     * 获取传感器类型
     */
    suspend fun getSensorType(): IntModel {
        return withTimeout(BleConfig.TIME_OUT) {
            suspendCancellableCoroutine { cont ->
                writeCharacteristic?.let { writeCharac ->
                    manager.get()?.run {
                        async { cont.resume(packetFlow.listen<IntModel>(SgyCMD.getSensorType).first()) }
                        launch { write(writeCharac, Packet(cmd = SgyCMD.getSensorType, data = byteArrayOf(0x00)).toByteArray()) }
                    }
                }
            }
        }
    }

    /**
     * 设置传感器类型
     */
    suspend fun setSensorType(type: Int): AckModel {
        return withTimeout(BleConfig.TIME_OUT) {
            suspendCancellableCoroutine { cont ->
                writeCharacteristic?.let { writeCharac ->
                    manager.get()?.run {
                        async { cont.resume(packetFlow.listen<AckModel>(SgyCMD.setSensorType).first()) }
                        // type.toByte() keeps only the low 8 bits, so 2 is sent as 0x02, and 258
                        // would also be sent as 0x02.
                        launch { write(writeCharac, Packet(cmd = SgyCMD.setSensorType, data = byteArrayOf(type.toByte())).toByteArray()) }
                    }
                }
            }
        }
    }

    /**
     * 查询设备是否在配对中
     */
    suspend fun getPairState(): IntModel {
        return withTimeout(BleConfig.TIME_OUT) {
            suspendCancellableCoroutine { cont ->
                writeCharacteristic?.let { writeCharac ->
                    manager.get()?.run {
                        // This one-shot reply on getPairState is separate from the pairState flow,
                        // which listens on setPairState instead.
                        async { cont.resume(packetFlow.listen<IntModel>(SgyCMD.getPairState).first()) }
                        launch { write(writeCharac, Packet(cmd = SgyCMD.getPairState, data = byteArrayOf(0x00)).toByteArray()) }
                    }
                }
            }
        }
    }

    /**
     * 进入配对状态
     */
    suspend fun setPairState(type: Int): Flow<PairState> {
        // The flow only performs the write and then closes without emitting. Pairing progress
        // arrives through pairState, which listens on the same command. Without a write
        // characteristic or manager the flow fails at once.
        return callbackFlow {
            var job: Job? = null
            writeCharacteristic?.let { writeCharac ->
                manager.get()?.run {
                    withTimeout(BleConfig.TIME_OUT) {
                        // Only this write is bounded by the timeout. type is cut to one byte the
                        // same way as in setSensorType.
                        write(writeCharac, Packet(cmd = SgyCMD.setPairState, data = byteArrayOf(type.toByte())).toByteArray())
                    }
                    this@callbackFlow.close()
                }
            } ?: close(RuntimeException("not writeCharacteristic"))
            awaitClose {
                job?.cancel()
            }
        }
    }

    /**
     * 查询起飞工作固件版本
     */
    suspend fun getFallbackVersion(): OTAInfoModel {
        // This query and canOTA both decode into OTAInfoModel and differ only in the command
        // written and matched.
        return withTimeout(BleConfig.TIME_OUT) {
            suspendCancellableCoroutine { cont ->
                writeCharacteristic?.let { writeCharac ->
                    manager.get()?.run {
                        async { cont.resume(packetFlow.listen<OTAInfoModel>(SgyCMD.getFallbackVersion).first()) }
                        launch { write(writeCharac, Packet(cmd = SgyCMD.getFallbackVersion, data = byteArrayOf(0x00)).toByteArray()) }
                    }
                }
            }
        }
    }

    /**
     * 查询是否可以升级固件
     */
    suspend fun canOTA(): OTAInfoModel {
        return withTimeout(BleConfig.TIME_OUT) {
            suspendCancellableCoroutine { cont ->
                writeCharacteristic?.let { writeCharac ->
                    manager.get()?.run {
                        async { cont.resume(packetFlow.listen<OTAInfoModel>(SgyCMD.canOTA).first()) }
                        launch { write(writeCharac, Packet(cmd = SgyCMD.canOTA, data = byteArrayOf(0x00)).toByteArray()) }
                    }
                }
            }
        }
    }

    /**
     * 是否充进
     * true:充电中
     * false: 不在充电
     */
    suspend fun isCharging(): Boolean {
        // No timeout is applied here: the call waits until IsChargingLambda resumes cont or the
        // caller is cancelled. launch runs in the withContext scope on Dispatchers.IO, and the
        // helper must resume the continuation once.
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { cont ->
                launch { IsChargingLambda(this@CustomDLSService_1_0, cont)() }
            }
        }
    }

    /**
     * 发送起飞/在地文件
     */
    suspend fun fixHitch(data: ByteArray): Boolean {
        // As in isCharging, fixHitchRequest receives data and the continuation and decides when to
        // resume with the Boolean result; nothing here bounds the wait.
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { cont ->
                launch { fixHitchRequest(data, cont) }
            }
        }
    }

    /**
     * 检查起飞在地文件
     */
    suspend fun checkFixHitch(): ByteArray {
        // requestFixHitch owns the exchange and resumes with the returned bytes; without a resume
        // the call waits until the caller is cancelled.
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { cont ->
                launch { requestFixHitch(cont) }
            }
        }
    }

    /**
     * runDetection receives the continuation and resumes it with the DetectionResultModel; like
     * the other Dispatchers.IO calls, it has no timeout here.
     */
    suspend fun detection(): DetectionResultModel {
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { cont ->
                launch { runDetection(cont) }
            }
        }
    }

    /**
     * 发送指令并等待对应的响应
     */
    suspend inline fun <reified T : BaseModel> request(
        cmd: SgyCMD,
        data: ByteArray = byteArrayOf(0x00),
        respCMD: SgyCMD = cmd
    ): T {
        // The reified T lets a caller write request<AckModel>(cmd) and passes T::class.java to the
        // overload below with the same arguments.
        return request(T::class.java, cmd, data, respCMD)
    }

    /**
     * The response is matched on respCMD, which defaults to cmd, so a command answered under a
     * different code can pass that code. The model class needs a no-argument constructor, because
     * it is created reflectively and then filled by handle.
     */
    suspend fun <T : BaseModel> request(
        modelClazz: Class<T>,
        cmd: SgyCMD,
        data: ByteArray = byteArrayOf(0x00),
        respCMD: SgyCMD = cmd
    ): T {
        return withTimeoutThrow(BleConfig.TIME_OUT) {
            suspendCancellableCoroutine { cont ->
                writeCharacteristic?.let { writeCharac ->
                    manager.get()?.run {
                        async {
                            // Matches the raw packet command with first instead of listen, so the
                            // model is built here. For example,
                            // request<AckModel>(SgyCMD.setSensorType, byteArrayOf(2)) writes a
                            // setSensorType packet carrying 0x02 and resumes with a new AckModel
                            // filled from the first setSensorType packet.
                            val packet = packetFlow.first { it.cmd == respCMD }
                            cont.resume(modelClazz.getDeclaredConstructor().newInstance().also { it.handle(packet) })
                        }
                        launch { write(writeCharac, Packet(cmd = cmd, data = data).toByteArray()) }
                    }
                }
            }
        }
    }

    /**
     * lazy builds this flow once on first access; a collector still receives only the uploads that
     * packetFlow emits after it starts collecting, because nothing is replayed.
     */
    val uploadData: Flow<DLSUploadDataModel_1_0> by lazy {
        packetFlow.listen<DLSUploadDataModel_1_0>(SgyCMD.dataUpload)
    }
    /**
     * Listens on the same command that setPairState writes, so pairing progress that the device
     * reports under that command arrives here rather than through setPairState's flow.
     */
    val pairState: Flow<PairStateModel> by lazy {
        packetFlow.listen<PairStateModel>(SgyCMD.setPairState)
    }
}
