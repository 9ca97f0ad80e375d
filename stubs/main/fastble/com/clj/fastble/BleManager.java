// Stand-in for FastBle (com.clj.fastble), not served by any registry: only the members this app calls, written from its callers.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One GATT connection per device address over Android's BluetoothGatt. Requests on a connection run
 * one at a time; every callback runs on the main thread.
 */
public class BleManager {
    private static final BleManager instance = new BleManager();
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long CONNECT_TIMEOUT = 10000;
    private static final long REQUEST_TIMEOUT = 5000;
    private static final int READ = 0, WRITE = 1, NOTIFY = 2, STOP_NOTIFY = 3, RSSI = 4;

    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final Map<String, BleDevice> scanned = new LinkedHashMap<>();
    private final Runnable scanTimeout = this::stopScan;
    private Context context;
    private BluetoothAdapter adapter;
    private Handler main;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private BleScanCallback scanCallback;
    private BleScanState scanState = BleScanState.STATE_IDLE;

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Application app) {
        context = app;
        adapter = BluetoothAdapter.getDefaultAdapter();
        main = new Handler(Looper.getMainLooper());
        connections.clear();
        scanState = BleScanState.STATE_IDLE;
    }

    private void run(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }

    // ---- scan

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void scan(final BleScanCallback callback) {
        run(() -> {
            BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanState == BleScanState.STATE_SCANNING || scanner == null) {
                callback.onScanStarted(false);
                return;
            }
            scanCallback = callback;
            scanned.clear();
            scanState = BleScanState.STATE_SCANNING;
            // This stub starts an unfiltered scan and takes from the scan rule only its timeout
            // here and its auto-connect flag in connect, whereas FastBle also filters the results
            // by the rule's service UUIDs, device names and MAC.
            scanner.startScan(leScanCallback);
            callback.onScanStarted(true);
            if (scanRule.getScanTimeOut() > 0) main.postDelayed(scanTimeout, scanRule.getScanTimeOut());
        });
    }

    public void cancelScan() {
        run(this::stopScan);
    }

    private void stopScan() {
        if (scanState != BleScanState.STATE_SCANNING) return;
        scanState = BleScanState.STATE_IDLE;
        main.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(leScanCallback);
        scanCallback.onScanFinished(new ArrayList<>(scanned.values()));
    }

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            run(() -> {
                if (scanState != BleScanState.STATE_SCANNING) return;
                BleDevice device = new BleDevice(result.getDevice(), result.getRssi());
                scanCallback.onLeScan(device);
                if (scanned.put(device.getMac(), device) == null) scanCallback.onScanning(device);
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            run(BleManager.this::stopScan);
        }
    };

    // ---- connections

    public void connect(String mac, BleGattCallback callback) {
        connect(new BleDevice(adapter.getRemoteDevice(mac)), callback);
    }

    /** A device already connected or connecting keeps its connection; the new callback takes over. */
    public void connect(final BleDevice device, final BleGattCallback callback) {
        run(() -> {
            Connection c = connections.get(device.getMac());
            if (c != null) {
                c.callback = callback;
                if (c.state == BluetoothProfile.STATE_CONNECTED) callback.onConnectSuccess(c.device, c.gatt, BluetoothGatt.GATT_SUCCESS);
                return;
            }
            c = new Connection(device, callback);
            connections.put(device.getMac(), c);
            callback.onStartConnect();
            main.postDelayed(c.connectTimeout, CONNECT_TIMEOUT);
            c.gatt = device.getDevice().connectGatt(context, scanRule.isAutoConnect(), c);
            if (c.gatt == null) c.drop(0, new BleException(BleException.ERROR_CODE_OTHER, "connectGatt failed"));
        });
    }

    /** The device counts as disconnected at once; onDisConnected(true, ...) follows on the main thread. */
    public void disconnect(BleDevice device) {
        final Connection c = connections.remove(device.getMac());
        if (c != null) main.post(() -> c.close(true, 0, new BleException(BleException.ERROR_CODE_OTHER, "disconnected")));
    }

    public void disconnectAllDevice() {
        for (Connection c : new ArrayList<>(connections.values())) disconnect(c.device);
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection c : connections.values()) {
            if (c.state == BluetoothProfile.STATE_CONNECTED) list.add(c.device);
        }
        return list;
    }

    /** BluetoothProfile.STATE_DISCONNECTED (0), STATE_CONNECTING or STATE_CONNECTED (services discovered). */
    public int getConnectState(BleDevice device) {
        // In this stub a device reads as connected only after its services are discovered, and a
        // device this class never connected reads as disconnected; FastBle instead asks the
        // system's BluetoothManager for the device's GATT link state.
        Connection c = connections.get(device.getMac());
        return c == null ? BluetoothProfile.STATE_DISCONNECTED : c.state;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice device) {
        Connection c = connections.get(device.getMac());
        return c == null ? null : c.gatt;
    }

    public void removeConnectGattCallback(BleDevice device) {
        run(() -> {
            Connection c = connections.get(device.getMac());
            if (c != null) c.callback = null;
        });
    }

    /** Drops the device's notify callbacks and the callbacks of its pending requests. */
    public void clearCharacterCallback(BleDevice device) {
        run(() -> {
            Connection c = connections.get(device.getMac());
            if (c == null) return;
            c.notifyCallbacks.clear();
            for (Request r : c.requests) r.callback = null;
            if (c.current != null) c.current.callback = null;
        });
    }

    /** Drops the callbacks of the device's pending writes to characteristic [characteristicUuid]; its notify callbacks stay. */
    public void removeWriteCallback(BleDevice device, String characteristicUuid) {
        run(() -> {
            Connection c = connections.get(device.getMac());
            if (c == null) return;
            List<Request> pending = new ArrayList<>(c.requests);
            if (c.current != null) pending.add(c.current);
            for (Request r : pending) {
                if (r.kind == WRITE && r.characteristic.getUuid().toString().equalsIgnoreCase(characteristicUuid)) r.callback = null;
            }
        });
    }

    // ---- requests

    public void notify(BleDevice device, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        request(device, NOTIFY, serviceUuid, characteristicUuid, null, callback);
    }

    public void stopNotify(BleDevice device, String serviceUuid, String characteristicUuid) {
        request(device, STOP_NOTIFY, serviceUuid, characteristicUuid, null, null);
    }

    public void read(BleDevice device, String serviceUuid, String characteristicUuid, BleReadCallback callback) {
        request(device, READ, serviceUuid, characteristicUuid, null, callback);
    }

    public void write(BleDevice device, String serviceUuid, String characteristicUuid, byte[] data, BleWriteCallback callback) {
        // This stub sends the whole value in one characteristic write and reports it once, as
        // packet 1 of 1; FastBle by default splits data longer than 20 bytes into packets, writes
        // them in turn and calls onWriteSuccess for each with its index, the total and that
        // packet.
        request(device, WRITE, serviceUuid, characteristicUuid, data, callback);
    }

    public void readRssi(BleDevice device, BleRssiCallback callback) {
        request(device, RSSI, null, null, null, callback);
    }

    private void request(BleDevice device, int kind, String serviceUuid, String characteristicUuid, byte[] value, Object callback) {
        run(() -> {
            Connection c = connections.get(device.getMac());
            BluetoothGattCharacteristic characteristic = null;
            if (c != null && c.state == BluetoothProfile.STATE_CONNECTED && serviceUuid != null) {
                BluetoothGattService service = c.gatt.getService(UUID.fromString(serviceUuid));
                if (service != null) characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
            }
            Request r = new Request(kind, characteristic, value, callback);
            if (c == null || c.state != BluetoothProfile.STATE_CONNECTED || (serviceUuid != null && characteristic == null)) {
                String why = c == null || c.state != BluetoothProfile.STATE_CONNECTED ? "device not connected" : "characteristic not found";
                main.post(() -> report(r, new BleException(BleException.ERROR_CODE_OTHER, why), null, 0));
                return;
            }
            // Registered before the CCCD write so that early notifications are not lost.
            if (kind == NOTIFY) c.notifyCallbacks.put(characteristic.getUuid(), (BleNotifyCallback) callback);
            if (kind == STOP_NOTIFY) c.notifyCallbacks.remove(characteristic.getUuid());
            c.requests.add(r);
            c.next();
        });
    }

    private static void report(Request r, BleException e, byte[] value, int rssi) {
        Object cb = r.callback;
        if (cb instanceof BleReadCallback) {
            if (e == null) ((BleReadCallback) cb).onReadSuccess(value);
            else ((BleReadCallback) cb).onReadFailure(e);
        } else if (cb instanceof BleWriteCallback) {
            if (e == null) ((BleWriteCallback) cb).onWriteSuccess(1, 1, r.value);
            else ((BleWriteCallback) cb).onWriteFailure(e);
        } else if (cb instanceof BleNotifyCallback) {
            if (e == null) ((BleNotifyCallback) cb).onNotifySuccess();
            else ((BleNotifyCallback) cb).onNotifyFailure(e);
        } else if (cb instanceof BleRssiCallback) {
            if (e == null) ((BleRssiCallback) cb).onRssiSuccess(rssi);
            else ((BleRssiCallback) cb).onRssiFailure(e);
        }
    }

    private static final class Request {
        final int kind;
        final BluetoothGattCharacteristic characteristic;
        final byte[] value;
        Object callback;

        Request(int kind, BluetoothGattCharacteristic characteristic, byte[] value, Object callback) {
            this.kind = kind;
            this.characteristic = characteristic;
            this.value = value;
            this.callback = callback;
        }
    }

    /** One device's GATT link. Its fields are touched on the main thread only (state is also read elsewhere). */
    private final class Connection extends BluetoothGattCallback {
        final BleDevice device;
        volatile BleGattCallback callback;
        volatile BluetoothGatt gatt;
        volatile int state = BluetoothProfile.STATE_CONNECTING;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final ArrayDeque<Request> requests = new ArrayDeque<>();
        Request current;
        final Runnable connectTimeout, requestTimeout;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
            connectTimeout = () -> {
                if (live()) drop(0, new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
            };
            requestTimeout = () -> finish(new BleException(BleException.ERROR_CODE_TIMEOUT, "timeout"), null, 0);
        }

        private boolean live() {
            return connections.get(device.getMac()) == this;
        }

        void drop(int status, BleException failure) {
            connections.remove(device.getMac());
            close(false, status, failure);
        }

        /** Ends the link (already out of connections), fails its pending requests and tells the callback. */
        void close(boolean active, int status, BleException failure) {
            main.removeCallbacks(connectTimeout);
            main.removeCallbacks(requestTimeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            List<Request> pending = new ArrayList<>(requests);
            if (current != null) pending.add(0, current);
            requests.clear();
            current = null;
            for (Request r : pending) report(r, new BleException(BleException.ERROR_CODE_OTHER, "device disconnected"), null, 0);
            BleGattCallback cb = callback;
            if (cb == null) return;
            if (state == BluetoothProfile.STATE_CONNECTED) cb.onDisConnected(active, device, gatt, status);
            else cb.onConnectFail(device, failure);
        }

        void next() {
            if (current != null || requests.isEmpty()) return;
            current = requests.poll();
            if (start(current)) main.postDelayed(requestTimeout, REQUEST_TIMEOUT);
            else finish(new BleException(BleException.ERROR_CODE_OTHER, "request not started"), null, 0);
        }

        private boolean start(Request r) {
            BluetoothGattCharacteristic ch = r.characteristic;
            switch (r.kind) {
                case READ:
                    return gatt.readCharacteristic(ch);
                case WRITE:
                    ch.setValue(r.value);
                    return gatt.writeCharacteristic(ch);
                case RSSI:
                    return gatt.readRemoteRssi();
                default:
                    BluetoothGattDescriptor cccd = ch.getDescriptor(CCCD);
                    if (cccd == null || !gatt.setCharacteristicNotification(ch, r.kind == NOTIFY)) return false;
                    // This stub falls back to indications when the characteristic lacks the notify
                    // property, whereas FastBle's notify always writes ENABLE_NOTIFICATION_VALUE
                    // and offers indications through a separate indicate call.
                    cccd.setValue(r.kind == STOP_NOTIFY ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                            : (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                            ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    return gatt.writeDescriptor(cccd);
            }
        }

        private void finish(BleException e, byte[] value, int rssi) {
            Request r = current;
            if (r == null) return;
            current = null;
            main.removeCallbacks(requestTimeout);
            report(r, e, value, rssi);
            next();
        }

        // GATT callbacks arrive on a binder thread (or inside the call): each is handed to the main thread.
        private void done(int status, byte[] value, int rssi) {
            main.post(() -> {
                if (live()) finish(status == BluetoothGatt.GATT_SUCCESS ? null
                        : new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status), value, rssi);
            });
        }

        private void changed(BluetoothGattCharacteristic ch, byte[] value) {
            main.post(() -> {
                BleNotifyCallback cb = live() ? notifyCallbacks.get(ch.getUuid()) : null;
                if (cb != null) cb.onCharacteristicChanged(value);
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                if (!live()) return;
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (state != BluetoothProfile.STATE_CONNECTED && !g.discoverServices()) {
                        drop(status, new BleException(BleException.ERROR_CODE_GATT, "discoverServices failed"));
                    }
                } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                    drop(status, new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (!live() || state == BluetoothProfile.STATE_CONNECTED) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    drop(status, new BleException(BleException.ERROR_CODE_GATT, "service discovery status " + status));
                    return;
                }
                state = BluetoothProfile.STATE_CONNECTED;
                main.removeCallbacks(connectTimeout);
                BleGattCallback cb = callback;
                if (cb != null) cb.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            done(status, value, 0);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            done(status, ch.getValue(), 0);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            done(status, null, 0);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            done(status, null, 0);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            done(status, null, rssi);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            changed(ch, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            changed(ch, ch.getValue());
        }
    }
}
