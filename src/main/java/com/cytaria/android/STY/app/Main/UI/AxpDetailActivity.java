/*
 * Shows the live state of one Bluetooth LE device and drives its setup. It finds a fixed set of
 * GATT characteristics, then reads the name, two version strings and the battery level in a strict
 * chain, where each read starts the next only from its success callback. After that it turns on
 * notifications for command replies, power and cadence. Failed reads are retried after 2 s while
 * this screen is the current activity. Commands written to the vendor channel are guarded by a 3 s
 * HINT message on handler; a matching reply cancels it, and otherwise the command is sent again.
 * Connection events arrive in oberserMsg, which either rebuilds the characteristic lookup or
 * clears all cached state, and the fields tp and time carry the last crank sample between
 * notifications.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.AppManager;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.brarovik.sgy.activity.HaxQuestionActivity;
import com.brarovik.sgy.model.ProductModel;
import com.cytaria.android.STY.app.Main.Dialog.CustomDialog;
import com.cytaria.android.STY.utils.Crc16Util;
import com.cytaria.android.STY.utils.HexUtils;
import com.cytaria.android.STY.utils.UrlConfig;
import com.hjq.language.MultiLanguages;
import com.sigeyi.R;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Detail screen for a single device. The read, notify and HTTP callbacks that touch views mostly
 * switch to the UI thread with runOnUiThread first; the notification callback in getPower18 sets
 * its views directly.
 */
@ContentView(R.layout.activity_axp_detail)
public class AxpDetailActivity extends AsukaActivity {
    private String TAG = "AxpDetailActivity.class";
    /**
     * The device from the "device" extra. Every BleManager call here and every screen opened from
     * here gets this same object. It stays null when the intent has no extras.
     */
    private BleDevice device;
    @ViewInject(R.id.connect_state)
    private TextView connect_state;
    @ViewInject(R.id.iv_rssi)
    private ImageView iv_rssi;
    @ViewInject(R.id.power)
    private TextView power;
    @ViewInject(R.id.tv_state)
    private TextView tv_state;
    @ViewInject(R.id.tv_tp)
    private TextView tv_tp;
    @ViewInject(R.id.tv_lr)
    private TextView tv_lr;
    @ViewInject(R.id.tv_ctpsd)
    private TextView tv_ctpsd;
    @ViewInject(R.id.nj)
    private TextView nj;
    @ViewInject(R.id.ble_address)
    private TextView ble_address;
    @ViewInject(R.id.tv_battery)
    private TextView tv_battery;
    @ViewInject(R.id.power_py)
    private TextView power_py;
    @ViewInject(R.id.tv_gu_version)
    private TextView tv_gu_version;
    @ViewInject(R.id.tv_rssi)
    private TextView tv_rssi;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;
    @ViewInject(R.id.update)
    private RelativeLayout update;
    @ViewInject(R.id.red_dot)
    private ImageView red_dot;
    /**
     * readNext is set true before each openNotify and passed to writeCommand for B6 to choose the
     * power-notification fallback.
     */
    private Boolean readNext;

    /**
     * Cached handles filled by getService from the services the GATT client has already
     * discovered, and set back to null by clearData. Each read, notify or write step tests its own
     * handle, so a missing one makes that step skip or take its fallback branch.
     */
    private BluetoothGattCharacteristic nameBluetoothGattCharacteristic;
    private BluetoothGattCharacteristic versionBluetoothGattCharacteristic;
    private BluetoothGattCharacteristic guVersionBluetoothGattCharacteristic;
    private BluetoothGattCharacteristic batteryBluetoothGattCharacteristic;
    private BluetoothGattCharacteristic powerBluetoothGattCharacteristic16;
    private BluetoothGattCharacteristic powerBluetoothGattCharacteristic18;
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic;
    private BluetoothGattCharacteristic writeResponseBluetoothGattCharacteristic;
    /**
     * Both start as "" and go back to "" in clearData; a read that returns no bytes leaves the
     * previous value in place. guVersion is also sent to the update server, handed to other
     * screens as firmware, and parsed as a float for the question screen.
     */
    private String version = "";
    private String guVersion = "";
    /**
     * Text after the first seven characters of the device name, set only when the name contains
     * AXPOWER; a name AXPOWER1234 gives 1234. It is shown as the device ID and passed as "sn" to
     * the balance check screen.
     */
    private String id;
    /**
     * Lower-case UUID strings are matched against UUID.toString(), which also prints lower-case
     * hex, so they must stay lower-case or the lookups in getService find nothing. The short forms
     * 2a00, 2a27, 2a26 and 2a19 are the standard device name, hardware revision, firmware revision
     * and battery level characteristics.
     */
    private String nameService = "00001800-0000-1000-8000-00805f9b34fb";
    private String nameCharacteristic = "00002a00-0000-1000-8000-00805f9b34fb";
    private String versionService = "0000180a-0000-1000-8000-00805f9b34fb";
    private String versionCharacteristic = "00002a27-0000-1000-8000-00805f9b34fb";
    private String guVersionCharacteristic = "00002a26-0000-1000-8000-00805f9b34fb";
    private String batteryService = "0000180f-0000-1000-8000-00805f9b34fb";
    private String batteryCharacteristic = "00002a19-0000-1000-8000-00805f9b34fb";
    /**
     * 0x1816 and 0x1818 are the standard cycling speed-and-cadence and cycling power services.
     * 2a5b and 2a63 are their measurement characteristics, used as notification sources by
     * getPowerMessage and getPower18.
     */
    private String powerService16 = "00001816-0000-1000-8000-00805f9b34fb";
    private String powerService18 = "00001818-0000-1000-8000-00805f9b34fb";
    private String powerCharacteristic16 = "00002a5b-0000-1000-8000-00805f9b34fb";
    private String powerCharacteristic18 = "00002a63-0000-1000-8000-00805f9b34fb";
    /**
     * Last crank count and event time seen, shared by both measurement callbacks. Both being 0
     * means there is no earlier sample, so the next notification only sets the baseline; clearData
     * zeroes them.
     */
    private int tp;
    private int time;
    /**
     * Vendor command channel: framed commands are written to 6e400002, and replies arrive as
     * notifications on 6e400003, which openNotify subscribes to.
     */
    private String writeService = "6e400001-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeCharacteristic = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeResponseCharacteristic = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";
    /**
     * From the "sn" extra. Only whether it is empty is used: as the newVersion query flag in
     * getData and as the isNew flag for the update screen.
     */
    private String sn;
    /**
     * Set from the update-check response in getData and passed to UpdateDetailActivity. clearData
     * resets them to "", and they stay null until a check has answered.
     */
    private String versionUrl;
    private String updateContent;
    private String newVersion;
    /**
     * isConnect follows connect_state_changed events and gates the BLE calls. isDisconnect marks
     * that a disconnect was requested or reported, so a second tap on the connect button does not
     * send another disconnect.
     */
    private Boolean isConnect;
    private Boolean isDisconnect;
    /**
     * The one connection dialog that may be open. Non-null means a dialog is showing, so further
     * disconnect or failure events do not stack more dialogs. It is cleared when that dialog is
     * dismissed or when RECONNECT fires.
     */
    CustomDialog.Builder builder;
    /**
     * Message codes for handler. HINT is the 3 s reply timeout queued before each command write,
     * and RECONNECT is the delayed reconnect after an update. Both commands share HINT and are
     * told apart by the type in its bundle, so removeMessages(HINT) cancels the pending timeout of
     * either command.
     */
    private final int HINT = 1;
    private final int RECONNECT = 2;
    /**
     * Last RSSI read in getService, reused to redraw the signal icon when a reconnect is reported.
     */
    private int rssi;
    /**
     * Set in getService and used only there to list the discovered services.
     */
    BluetoothGatt gatt;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity, the main thread. onDestroy removes its pending HINT and RECONNECT
     * messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // A HINT arriving means 3 s passed without a matching reply, because each reply
                // case in openNotify removes HINT first. The command is then sent again, which
                // queues a fresh timeout.
                case HINT:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String str = bundle.getString("hint");
                        String type = bundle.getString("type");
                        Log.e(TAG, str);
                        if ("b6".equals(type)) {
                            getGlpy();
                        } else if ("b1".equals(type)) {
                            writeOta();
                        }
                    }
                    break;
                // Runs 2 s after an "update" event. The dialog is dropped so the next disconnect
                // can show one again, the signal icon spins, and "reconnect" goes out through
                // sendObseverMsg; the outcome comes back to oberserMsg.
                case RECONNECT:
                    if (builder != null) {
                        builder.dismiss();
                        builder = null;
                    }
                    tv_state.setText(getResources().getString(R.string.connecting));
                    iv_rssi.setImageResource(R.mipmap.icon_connecting);
                    Animation rotateAnimation = AnimationUtils.loadAnimation(AxpDetailActivity.this, R.anim.rotate_anim);
                    LinearInterpolator linearInterpolator = new LinearInterpolator();
                    rotateAnimation.setInterpolator(linearInterpolator);
                    iv_rssi.startAnimation(rotateAnimation);
                    sendObseverMsg("reconnect", new JSONObject());
                    break;
            }
        }
    };

    /**
     * Entry point: marks the screen as connected, reads the intent extras and starts the read
     * chain with getService. With no extras nothing is started and device stays null.
     */
    @Override
    protected void initView() {
        isConnect = true;
        isDisconnect = false;
        // Disabled until getData's server check answers, with success or failure, so an update
        // cannot start before versionUrl and newVersion are known.
        update.setEnabled(false);
        Bundle bundle = getIntent().getExtras();
        Log.e("AxpDetailActivity", "bundle:" + bundle);
        if (bundle != null) {
            device = bundle.getParcelable("device");
            sn = bundle.getString("sn");
            // A containment test followed by a cut at position 7, the length of AXPOWER. A name
            // AXPOWER1234 gives the ID 1234, while a name of exactly AXPOWER sets nothing.
            if (device.getName().indexOf("AXPOWER") >= 0 && device.getName().length() > 7) {
                id = device.getName().substring(7);
                if (!StringUtils.isEmpty(id)) {
                    ble_address.setText(getResources().getString(R.string.device_id) + id);
                }
            }
            getService();
        }
    }

    @Override
    protected void initEvent() {
    }

    /**
     * Reads RSSI in the background and fills the cached characteristic handles by matching service
     * and characteristic UUIDs, then always calls getName to start the read chain. Handles are
     * only assigned here, never cleared, so after clearData it takes a pass through this method to
     * restore them.
     */
    private void getService() {
        Log.e("AxpDetailActivity", "getService:" + device + " isConnect:" + isConnect);
        if (device != null && isConnect) {
            // The RSSI callback is asynchronous. The lookup below does not wait for it, and a
            // failure is only logged.
            BleManager.getInstance().readRssi(device, new BleRssiCallback() {
                @Override
                public void onRssiFailure(BleException exception) {
                    Log.e("AxpDetailActivity", "exception:" + exception.toString());
                }

                @Override
                public void onRssiSuccess(int rssi) {
                    AxpDetailActivity.this.rssi = rssi;
                    tv_rssi.setText(rssi + "dBm");
                    iv_rssi.setImageResource(R.drawable.ic_rssi_bar_white);
                    // Maps -127..20 dBm to an image level of 0..100. For example, -60 dBm gives
                    // 100 × 67 / 147 = 45.6, which is truncated to 45.
                    int value = (int) ((100f * (rssi + 127) / 147));
                    iv_rssi.setImageLevel(value);
                }
            });
            // A null GATT leaves all handles null, so getName and every later step do nothing.
            gatt = BleManager.getInstance().getBluetoothGatt(device);
            if (gatt != null) {
                // Each matched service is searched only for its own characteristics. The version
                // service supplies both the hardware and firmware strings, and the command service
                // both the write and the reply characteristic.
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService s : services) {
                    if (nameService.equals(s.getUuid().toString())) {
                        List<BluetoothGattCharacteristic> characteristics = s.getCharacteristics();
                        for (BluetoothGattCharacteristic c : characteristics) {
                            if (nameCharacteristic.equals(c.getUuid().toString())) {
                                nameBluetoothGattCharacteristic = c;
                            }
                        }
                    } else if (versionService.equals(s.getUuid().toString())) {
                        List<BluetoothGattCharacteristic> characteristics = s.getCharacteristics();
                        for (BluetoothGattCharacteristic c : characteristics) {
                            if (versionCharacteristic.equals(c.getUuid().toString())) {
                                versionBluetoothGattCharacteristic = c;
                            }

                            if (guVersionCharacteristic.equals(c.getUuid().toString())) {
                                guVersionBluetoothGattCharacteristic = c;
                            }
                        }
                    } else if (batteryService.equals(s.getUuid().toString())) {
                        List<BluetoothGattCharacteristic> characteristics = s.getCharacteristics();
                        for (BluetoothGattCharacteristic c : characteristics) {
                            if (batteryCharacteristic.equals(c.getUuid().toString())) {
                                batteryBluetoothGattCharacteristic = c;
                            }
                        }
                    } else if (powerService16.equals(s.getUuid().toString())) {
                        List<BluetoothGattCharacteristic> characteristics = s.getCharacteristics();
                        for (BluetoothGattCharacteristic c : characteristics) {
                            if (powerCharacteristic16.equals(c.getUuid().toString())) {
                                powerBluetoothGattCharacteristic16 = c;
                            }
                        }
                    } else if (powerService18.equals(s.getUuid().toString())) {
                        List<BluetoothGattCharacteristic> characteristics = s.getCharacteristics();
                        for (BluetoothGattCharacteristic c : characteristics) {
                            if (powerCharacteristic18.equals(c.getUuid().toString())) {
                                powerBluetoothGattCharacteristic18 = c;
                            }
                        }
                    } else if (writeService.equals(s.getUuid().toString())) {
                        List<BluetoothGattCharacteristic> characteristics = s.getCharacteristics();
                        for (BluetoothGattCharacteristic c : characteristics) {
                            if (writeCharacteristic.equals(c.getUuid().toString())) {
                                writeBluetoothGattCharacteristic = c;
                            }
                            if (writeResponseCharacteristic.equals(c.getUuid().toString())) {
                                writeResponseBluetoothGattCharacteristic = c;
                            }
                        }
                    }
                }
            }
        }
        getName();
    }

    /**
     * First link of the read chain: name, then getVersion, then getGuVersion, then getData
     * together with getBattery, then openNotify. Each link calls the next only from its success
     * callback, so a missing name handle or a disconnection stops the whole chain here.
     */
    private void getName() {
        if (nameBluetoothGattCharacteristic != null && isConnect) {
            BleManager.getInstance().read(device, nameBluetoothGattCharacteristic.getService().getUuid().toString(), nameBluetoothGattCharacteristic.getUuid().toString(), new BleReadCallback() {
                @Override
                public void onReadSuccess(byte[] data) {
                    AxpDetailActivity.this.runOnUiThread(() -> {
                        // Bytes become space-separated lower-case hex pairs, and each pair is
                        // turned back into one character, so the name holds one char per byte.
                        String content = HexUtil.formatHexString(data, true);
                        Log.e("data", content);
                        if (!StringUtils.isEmpty(content)) {
                            String[] ds = content.split(" ");
                            String name = "";
                            for (int i = 0; i < ds.length; i++) {
                                name = name + ((char) HexUtils.HexToInt(ds[i].trim()));
                            }
                            // Only a GATT device name exactly equal to lower-case axpower shows
                            // the e_hint dialog; getVersion follows either way.
                            if ("axpower".equals(name)) {
                                CustomDialog.Builder builder = new CustomDialog.Builder(AxpDetailActivity.this);
                                builder.setMessage(getResources().getString(R.string.e_hint)).setPositiveButton(getResources().getString(R.string.i_know),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }
                        }
                        getVersion();
                    });
                }

                @Override
                public void onReadFailure(BleException exception) {
                    AxpDetailActivity.this.runOnUiThread(() -> {
                        Log.e("read_name_error", exception.toString());
                        // Retries after 2 s, but only if this activity is still the current one.
                        // Pending characteristic callbacks and the connection callback for the
                        // device are dropped first, then the read is issued again. This repeats
                        // until the read succeeds or the screen is no longer on top.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (AppManager.getAppManager().currentActivity() == AxpDetailActivity.this) {
                                    BleManager.getInstance().clearCharacterCallback(device);
                                    BleManager.getInstance().removeConnectGattCallback(device);
                                    getName();
                                }
                            }
                        }, 2000);
                    });
                }
            });
        }
    }

    /**
     * Reads the hardware revision string, shows it with the yingjian_version label and moves on to
     * getGuVersion. An empty read keeps the previous version text.
     */
    private void getVersion() {
        if (versionBluetoothGattCharacteristic != null && isConnect) {
            BleManager.getInstance().read(device, versionBluetoothGattCharacteristic.getService().getUuid().toString(), versionBluetoothGattCharacteristic.getUuid().toString(), new BleReadCallback() {
                @Override
                public void onReadSuccess(byte[] data) {
                    AxpDetailActivity.this.runOnUiThread(() -> {
                        String content = HexUtil.formatHexString(data, true);
                        if (!StringUtils.isEmpty(content)) {
                            version = "";
                            String[] ds = content.split(" ");
                            for (int i = 0; i < ds.length; i++) {
                                version = version + ((char) HexUtils.HexToInt(ds[i].trim()));
                            }
                        }
                        // Runs even when nothing was read, so the label then shows the old value
                        // or an empty one.
                        tv_version.setText(getResources().getString(R.string.yingjian_version) + " " + version);
                        getGuVersion();
                    });
                }

                @Override
                public void onReadFailure(BleException exception) {
                    AxpDetailActivity.this.runOnUiThread(() -> {
                        Log.e("read_version_error", exception.toString());
                        // Same 2 s retry as in getName, while this screen is the current activity.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (AppManager.getAppManager().currentActivity() == AxpDetailActivity.this) {
                                    BleManager.getInstance().clearCharacterCallback(device);
                                    BleManager.getInstance().removeConnectGattCallback(device);
                                    getVersion();
                                }
                            }
                        }, 2000);
                    });
                }
            });
        }
    }

    /**
     * Reads the firmware revision string into guVersion and shows it. Only then does it start
     * getData and getBattery, because the update check sends guVersion as the current version.
     * Without the handle it calls dissmisLoging instead, and nothing later in the chain runs.
     */
    private void getGuVersion() {
        if (guVersionBluetoothGattCharacteristic != null && isConnect) {
            BleManager.getInstance().read(device, guVersionBluetoothGattCharacteristic.getService().getUuid().toString(), guVersionBluetoothGattCharacteristic.getUuid().toString(), new BleReadCallback() {
                @Override
                public void onReadSuccess(byte[] data) {
                    AxpDetailActivity.this.runOnUiThread(() -> {
                        String content = HexUtil.formatHexString(data, true);
                        if (!StringUtils.isEmpty(content)) {
                            guVersion = "";
                            String[] ds = content.split(" ");
                            for (int i = 0; i < ds.length; i++) {
                                guVersion = guVersion + ((char) HexUtils.HexToInt(ds[i].trim()));
                            }
                        }
                        tv_gu_version.setText(guVersion);
                        // getData's HTTP request and getBattery's BLE read run side by side from
                        // here.
                        getData();
                        getBattery();
                    });
                }

                @Override
                public void onReadFailure(BleException exception) {
                    AxpDetailActivity.this.runOnUiThread(() -> {
                        Log.e("read_gu_version_error", exception.toString());
                        // Same 2 s retry as in getName.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (AppManager.getAppManager().currentActivity() == AxpDetailActivity.this) {
                                    BleManager.getInstance().clearCharacterCallback(device);
                                    BleManager.getInstance().removeConnectGattCallback(device);
                                    getGuVersion();
                                }
                            }
                        }, 2000);
                    });
                }
            });
        } else {
            dissmisLoging();
        }
    }

    /**
     * Reads the battery level, shows it as a percentage, then opens the reply notifications
     * through openNotify.
     */
    private void getBattery() {
        if (batteryBluetoothGattCharacteristic != null && isConnect) {
            BleManager.getInstance().read(device, batteryBluetoothGattCharacteristic.getService().getUuid().toString(), batteryBluetoothGattCharacteristic.getUuid().toString(), new BleReadCallback() {
                @Override
                public void onReadSuccess(byte[] data) {
                    AxpDetailActivity.this.runOnUiThread(() -> {
                        String content = HexUtil.formatHexString(data, true);
                        // The battery level is a single byte, so content is one hex pair with no
                        // spaces for HexUtils.HexToInt to read.
                        tv_battery.setText(HexUtils.HexToInt(content) + "%");
                        readNext = true;
                        openNotify();
                    });
                }

                @Override
                public void onReadFailure(BleException exception) {
                    AxpDetailActivity.this.runOnUiThread(() -> {
                        Log.e("read_battery_error", exception.toString());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (AppManager.getAppManager().currentActivity() == AxpDetailActivity.this) {
                                    BleManager.getInstance().clearCharacterCallback(device);
                                    BleManager.getInstance().removeConnectGattCallback(device);
                                    getBattery();
                                }
                            }
                        }, 2000);
                    });
                }
            });
        }
    }

    /**
     * Asks the device for its power offset with command B6 and arms the reply timeout. The b6 case
     * in openNotify shows the answer in power_py.
     */
    private void getGlpy() {
        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.get_power_timeout));
        bundle.putString("type", "b6");
        Message message = new Message();
        message.what = HINT;
        message.setData(bundle);
        // The timeout is queued before the write so that a reply can cancel it. With no b6 reply
        // within 3 s, the HINT handler calls getGlpy again, which repeats every 3 s until a reply
        // arrives, writeCommand finds no write path, or onDestroy removes it.
        handler.sendMessageDelayed(message, 3000);

        String data = "00";
        String crc = Crc16Util.getCRC(data);
        // Frame layout, as parsed back in openNotify: a 55 AA header, the command byte B6, a 00,
        // the length 01 00 with the low byte first, the CRC text from Crc16Util for the payload,
        // then the one-byte payload 00.
        String content = "55AAB6000100" + crc + "00";
        // The hex frame is turned into bytes by HexUtil.hexStringToBytes inside writeCommand.
        writeCommand(CommandType.B6, content, readNext);
    }

    /**
     * Subscribes to the speed-and-cadence measurement for cadence, then, on success or failure, to
     * the cycling power measurement for power only. Without that handle it goes straight to
     * getPower18(true), which then also reads balance and cadence from the power measurement.
     */
    private void getPowerMessage() {
        if (powerBluetoothGattCharacteristic16 != null && isConnect) {
            BleManager.getInstance().notify(device, powerBluetoothGattCharacteristic16.getService().getUuid().toString(), powerBluetoothGattCharacteristic16.getUuid().toString(), new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    getPower18(false);
                }

                @Override
                public void onNotifyFailure(BleException exception) {
                    getPower18(false);
                }

                @Override
                public void onCharacteristicChanged(byte[] bytes) {
                    AxpDetailActivity.this.runOnUiThread(() -> {
                        String result = HexUtil.formatHexString(bytes, true);
                        String[] results = result.split(" ");
                        // Only 5-byte notifications are used. Byte 0 is skipped; positions 1-2
                        // hold the crank count and 3-4 its event time, each a 16-bit value with
                        // the low byte first.
                        if (results != null && results.length == 5) {
                            int tpNew = HexUtils.HexToInt(results[2]) * 256 + HexUtils.HexToInt(results[1]);
                            int timeNew = HexUtils.HexToInt(results[4]) * 256 + HexUtils.HexToInt(results[3]);

                            // The first sample after start or clearData only sets the baseline;
                            // nothing is shown yet.
                            if (tp == 0 && time == 0) {
                                time = timeNew;
                                tp = tpNew;
                            } else {
                                if (tpNew - tp != 0) {
                                    // the 16-bit time counter may have wrapped around
                                    int timeDiff = timeNew - time;
                                    if (timeDiff < 0) {
                                        timeDiff += 65536;
                                    }
                                    // Ticks per crank turn, then 61440 divided by that. For
                                    // example, tp 10 → 12 and time 1000 → 3048 give s = 2048 / 2 =
                                    // 1024, and 61440 / 1024 = 60. With a wrap, time 65000 → 1000
                                    // gives -64000 + 65536 = 1536; one turn then shows 40.
                                    int s = timeDiff / (tpNew - tp);
                                    // s is 0 when fewer ticks than turns passed. The text is then
                                    // left as it is, but the baseline still moves on.
                                    if (s != 0) {
                                        tv_tp.setText((61440 / s) + "");
                                    }
                                    time = timeNew;
                                    tp = tpNew;
                                } else {
                                    // No new turn: shows 0 and keeps the old baseline, so the next
                                    // change is measured over the whole gap.
                                    tv_tp.setText("0");
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // With no cadence characteristic, the power measurement must also supply balance and
            // cadence.
            getPower18(true);
        }
    }

    /**
     * Subscribes to the cycling power measurement. With isNeedStep false only power is updated,
     * because cadence then comes from getPowerMessage; with true, balance and cadence are also
     * filled from the same packet.
     */
    private void getPower18(Boolean isNeedStep) {
        if (powerBluetoothGattCharacteristic18 != null && isConnect) {
            BleManager.getInstance().notify(device, powerBluetoothGattCharacteristic18.getService().getUuid().toString(), powerBluetoothGattCharacteristic18.getUuid().toString(), new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                }

                @Override
                public void onNotifyFailure(BleException exception) {
                    AxpDetailActivity.this.runOnUiThread(() -> {
                        Log.e("error", exception.getDescription());
                        // On failure the whole power setup is retried after 2 s through
                        // getPowerMessage. This happens only while the activity stack is not empty
                        // and this screen is on top.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (AppManager.getAppManager().ActivityStackSize() > 0) {
                                    if (AppManager.getAppManager().currentActivity() == AxpDetailActivity.this) {
                                        BleManager.getInstance().clearCharacterCallback(device);
                                        BleManager.getInstance().removeConnectGattCallback(device);
                                        getPowerMessage();
                                    }
                                }
                            }
                        }, 2000);
                    });
                }

                @Override
                public void onCharacteristicChanged(byte[] bytes) {
                    String result = HexUtil.formatHexString(bytes, true);
                    String[] results = result.split(" ");
                    if (results != null) {
                        if (results.length >= 4) {
                            // Power is the 16-bit value at positions 2-3 with the low byte first,
                            // so the pairs are joined high byte first. For example, 2c at 2 and 01
                            // at 3 make 012c, which is 300 when read as hex.
                            String lwPower = results[3] + results[2];
                            power.setText(HexUtils.HexToInt(lwPower) + "");
                        }
                        if (isNeedStep) {
                            if (results.length >= 5) {
                                // Position 4 is halved to give lr. For example, 6e (110) gives 55
                                // and the text 45-55.
                                int lr = HexUtils.HexToInt(results[4]) / 2;
                                tv_lr.setText((100 - lr) + "-" + lr);
                            }

                            // The crank count at 5-6 and the event time at 7-8, low byte first,
                            // feed the same cadence arithmetic as in getPowerMessage and share its
                            // tp and time baseline.
                            if (results.length >= 11) {
                                int tpNew = HexUtils.HexToInt(results[6]) * 256 + HexUtils.HexToInt(results[5]);
                                int timeNew = HexUtils.HexToInt(results[8]) * 256 + HexUtils.HexToInt(results[7]);

                                if (tp == 0 && time == 0) {
                                    time = timeNew;
                                    tp = tpNew;
                                } else {
                                    if (tpNew - tp != 0) {
                                        // the 16-bit time counter may have wrapped around
                                        int timeDiff = timeNew - time;
                                        if (timeDiff < 0) {
                                            timeDiff += 65536;
                                        }
                                        int s = timeDiff / (tpNew - tp);
                                        if (s != 0) {
                                            tv_tp.setText((61440 / s) + "");
                                        }
                                        time = timeNew;
                                        tp = tpNew;
                                    } else {
                                        tv_tp.setText("0");
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives connection events. The first branch tests the "type" inside the JSON object, while
     * the later branches test the type argument.
     */
    @Override
    protected void oberserMsg(String type, JSONObject object) {
        if ("connect_state_changed".equals(object.getString("type"))) {
            isConnect = object.getBoolean("connect_state");
            // Connected: redraws the state and the signal icon from the last rssi, stops the
            // spinner and runs getService, which restarts the whole read chain.
            if (isConnect) {
                isDisconnect = false;
                connect_state.setText(getResources().getString(R.string.disconnected));
                tv_state.setText(getResources().getString(R.string.has_connected));
                iv_rssi.setImageResource(R.drawable.ic_rssi_bar_white);
                int value = (int) ((100f * (rssi + 127) / 147));
                iv_rssi.setImageLevel(value);
                iv_rssi.clearAnimation();
                getService();
            } else {
                // Disconnected: shows at most one dialog, then resets the screen with clearData.
                // That also nulls the handles, so pending steps skip their work.
                if (builder == null) {
                    builder = new CustomDialog.Builder(AxpDetailActivity.this);
                    builder.setMessage(getResources().getString(R.string.ble_has_disconnected)).setPositiveButton(getResources().getString(R.string.i_know),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    builder = null;
                                }
                            }).create().show();
                }
                isDisconnect = true;
                connect_state.setText(getResources().getString(R.string.connect));
                tv_state.setText(getResources().getString(R.string.has_disconnected));
                iv_rssi.setImageResource(R.mipmap.icon_unconnect);
                iv_rssi.clearAnimation();
                clearData();
            }
        } else if ("connect_fail".equals(type)) {
            if (builder == null) {
                builder = new CustomDialog.Builder(AxpDetailActivity.this);
                builder.setMessage(getResources().getString(R.string.connect_fail)).setPositiveButton(getResources().getString(R.string.i_know),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                builder = null;
                            }
                        }).create().show();
            }
            isDisconnect = true;
            connect_state.setText(getResources().getString(R.string.connect));
            tv_state.setText(getResources().getString(R.string.has_disconnected));
            iv_rssi.setImageResource(R.mipmap.icon_unconnect);
            iv_rssi.clearAnimation();
            clearData();
        } else if ("update".equals(type)) {
            // An "update" event schedules a reconnect in 2 s; onConnectOrUnconnect and onDestroy
            // can cancel it.
            handler.sendEmptyMessageDelayed(RECONNECT, 2000);
        }
    }

    /**
     * Toggles the connection. A pending scheduled reconnect is dropped first so it cannot fire
     * after the tap. When connected and not yet disconnecting, it sends "disconnect"; otherwise
     * the spinner starts and "reconnect" is sent.
     */
    @Event(R.id.connect_state)
    private void onConnectOrUnconnect(View view) {
        if (handler.hasMessages(RECONNECT)) {
            handler.removeMessages(RECONNECT);
        }
        if (isConnect) {
            if (!isDisconnect) {
                // Only the cycling power notification is stopped here; the other notifications
                // stay until onDestroy.
                if (powerBluetoothGattCharacteristic18 != null) {
                    BleManager.getInstance().stopNotify(device, powerBluetoothGattCharacteristic18.getService().getUuid().toString(), powerBluetoothGattCharacteristic18.getUuid().toString());
                }
                // Set right away so repeated taps send only one disconnect.
                isDisconnect = true;
                sendObseverMsg("disconnect", new JSONObject());
            }
        } else {
            tv_state.setText(getResources().getString(R.string.connecting));
            iv_rssi.setImageResource(R.mipmap.icon_connecting);
            Animation rotateAnimation = AnimationUtils.loadAnimation(AxpDetailActivity.this, R.anim.rotate_anim);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            rotateAnimation.setInterpolator(linearInterpolator);
            iv_rssi.startAnimation(rotateAnimation);
            sendObseverMsg("reconnect", new JSONObject());
        }
    }

    /**
     * Opens the balance check screen with the device ID as sn and both version strings. While
     * disconnected it is refused with a warning.
     */
    @Event(R.id.ldjz)
    private void onLdjz(View view) {
        if (!isConnect) {
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("sn", id);
        bundle.putString("version", version);
        bundle.putString("firmware", guVersion);
        bundle.putParcelable("device", device);
        startActivity(LdjzActivity.class, getResources().getString(R.string.balance_check), bundle);
    }

    /**
     * Opens BlyzDetailActivity with the device and the firmware version. While disconnected it is
     * refused with a warning.
     */
    @Event(R.id.blyz)
    private void onBlyz(View view) {
        if (!isConnect) {
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        bundle.putString("firmware", guVersion);
        startActivity(BlyzDetailActivity.class, getResources().getString(R.string.glpytz), bundle);
    }

    /**
     * The button is enabled only after the update check; the tap starts the B1 command.
     */
    @Event(R.id.update)
    private void onUpdate(View view) {
        if (!isConnect) {
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        writeOta();
    }

    /**
     * Sends command B1 with the same frame layout and 3 s HINT timeout as getGlpy. A b1 reply
     * opens the update screen. A timeout resends B1 every 3 s until a reply arrives, no write path
     * exists, or onDestroy clears the message.
     */
    private void writeOta() {
        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.get_ota_timeout));
        bundle.putString("type", "b1");
        Message message = new Message();
        message.what = HINT;
        message.setData(bundle);
        handler.sendMessageDelayed(message, 3000);

        String data = "00";
        String crc = Crc16Util.getCRC(data);
        String content = "55AAB1000100" + crc + "00";
        // With false, the B1 fallback in writeCommand opens the update screen rather than power
        // notifications.
        writeCommand(CommandType.B1, content, false);
    }

    /**
     * Subscribes to the command reply characteristic and routes each reply by its command byte. On
     * success it sends B6 through getGlpy; without the handle the measurement notifications start
     * directly.
     */
    private void openNotify() {
        if (writeResponseBluetoothGattCharacteristic != null) {
            BleManager.getInstance().notify(device, writeResponseBluetoothGattCharacteristic.getService().getUuid().toString(), writeResponseBluetoothGattCharacteristic.getUuid().toString(), new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    getGlpy();
                }

                @Override
                public void onNotifyFailure(BleException e) {
                    // A failed subscription is only logged: no B6 request and no power
                    // notifications follow.
                    Log.e("BleException", "" + e.getDescription());
                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    AxpDetailActivity.this.runOnUiThread(() -> {
                        String res = HexUtil.formatHexString(data, true);
                        Log.e("data", res);
                        String[] datas = res.split(" ");
                        if (datas != null) {
                            // Needs at least five pairs. Byte 2 is the command code, compared in
                            // lower case because formatHexString prints lower-case hex.
                            if (datas != null && datas.length > 4) {
                                String code = datas[2];
                                switch (code) {
                                    case "b1":
                                        // Any b1-coded packet cancels the timeout, even before its
                                        // length and header are checked.
                                        if (handler.hasMessages(HINT)) {
                                            handler.removeMessages(HINT);
                                        }
                                        if (datas != null && datas.length >= 9) {
                                            //判断是否合法数据
                                            String data_title = datas[0] + datas[1];
                                            if (data_title.equalsIgnoreCase("55aa") && datas[2].equalsIgnoreCase("b1")) {
                                                // Payload length at positions 4-5, low byte first.
                                                // The result at 8 is 01 for success, byte 9 is the
                                                // canBack flag, and the following lw - 2 bytes are
                                                // the previous version. For example, 04 00 at 4-5
                                                // gives lw 4, so two characters are read from
                                                // positions 10 and 11.
                                                int lw = HexUtils.HexToInt(datas[5]) * 256 + HexUtils.HexToInt(datas[4]);
                                                String result = datas[8];
                                                if (result.equalsIgnoreCase("01")) {
                                                    String pre_version = "";
                                                    Boolean canBack = true;
                                                    if (lw > 1) {
                                                        // With lw > 1, going back is allowed only when byte
                                                        // 9 exists and equals 01. An lw of 0 or 1 keeps
                                                        // canBack true and pre_version empty.
                                                        if (datas.length <= 9 || !"01".equals(datas[9])) {
                                                            canBack = false;
                                                        }
                                                        // The loop also stops at the end of the packet, so a
                                                        // short packet gives a shorter string instead of an
                                                        // exception.
                                                        for (int i = 0; i < lw - 2 && 10 + i < datas.length; i++) {
                                                            pre_version = pre_version + ((char) HexUtils.HexToInt(datas[10 + i]));
                                                        }
                                                    }
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("device", device);
                                                    bundle.putString("version", guVersion + "");
                                                    bundle.putString("newVersion", newVersion);
                                                    bundle.putString("versionUrl", versionUrl);
                                                    bundle.putString("updateContent", updateContent);
                                                    // isNew mirrors whether an sn extra was given, as in
                                                    // getData's query.
                                                    bundle.putBoolean("isNew", !StringUtils.isEmpty(sn));
                                                    bundle.putBoolean("canBack", canBack);
                                                    bundle.putString("pre_version", pre_version);
                                                    startActivity(UpdateDetailActivity.class, getResources().getString(R.string.gu_update), bundle);
                                                } else {
                                                    // Any result other than 01 only shows a warning.
                                                    showWarning(getResources().getString(R.string.ota_error));
                                                }
                                            }
                                        }
                                        break;
                                    case "b6":
                                        if (handler.hasMessages(HINT)) {
                                            handler.removeMessages(HINT);
                                        }
                                        // Only a 10-byte b6 reply is read. The offset is the
                                        // 16-bit value at positions 8-9, low byte first, in tenths
                                        // with a base of 100 subtracted.
                                        if (datas.length == 10) {
                                            String data_title = datas[0] + datas[1];//判断是否合法数据
                                            if (data_title.equalsIgnoreCase("55aa") && datas[2].equalsIgnoreCase("b6")) {
                                                String offsetHex = datas[9] + datas[8];
                                                // Worked values: de at 8 and 03 at 9 give 03de =
                                                // 990, then 99.0 - 100 = -1.0 and the text -1.0%. e8
                                                // 03 gives 1000, then 0.0 and +0.0%.
                                                Float offset = Integer.parseInt(offsetHex, 16) / 10f - 100f;
                                                power_py.setText((offset < 0f ? "" : "+") + offset + "%");
                                            }
                                        }
                                        break;
                                    case "b8":
                                        // b8 is a live packet of exactly 17 bytes. No HINT is
                                        // involved, so it is handled whenever it arrives.
                                        if (datas.length == 17) {
                                            // Power at 8-9 and tp at 10-11, both low byte first.
                                            // For example, c8 00 at 8-9 shows 200.
                                            power.setText(Integer.parseInt(datas[9], 16) * 256 + Integer.parseInt(datas[8], 16) + "");
                                            tv_tp.setText(Integer.parseInt(datas[11], 16) * 256 + Integer.parseInt(datas[10], 16) + "");
                                            // Same halving as in getPower18: 64 (100) gives 50 and
                                            // the text 50-50.
                                            int lr = HexUtils.HexToInt(datas[12]) / 2;
                                            tv_lr.setText((100 - lr) + "-" + lr);
                                            int user_ctps = Integer.parseInt(datas[13], 16);
                                            int user_ctpd = Integer.parseInt(datas[14], 16);
                                            // The four one-byte values are capped at 100 before
                                            // display, so ff (255) shows as 100.
                                            tv_ctpsd.setText((user_ctps > 100 ? 100 : user_ctps) + "-" + (user_ctpd > 100 ? 100 : user_ctpd));
                                            int user_njs = Integer.parseInt(datas[15], 16);
                                            int user_njd = Integer.parseInt(datas[16], 16);
                                            nj.setText((user_njs > 100 ? 100 : user_njs) + "-" + (user_njd > 100 ? 100 : user_njd));
                                        }
                                        break;
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // With no reply characteristic there is no command channel, so the measurement
            // notifications are used instead.
            getPowerMessage();
        }
    }

    /**
     * Writes a hex command to the write characteristic. Success and failure are only logged, and
     * the reply or the HINT timeout decides what follows. Without a write path it cancels the
     * timeout and runs the fallback for the command type.
     */
    private void writeCommand(CommandType commandType, String code, Boolean isNeedGlpy) {
        if (writeBluetoothGattCharacteristic != null && isConnect) {
            // The write callback does not touch HINT, so after a failed write the timeout fires
            // after 3 s and the command is sent again.
            BleManager.getInstance().write(device, writeBluetoothGattCharacteristic.getService().getUuid().toString(), writeBluetoothGattCharacteristic.getUuid().toString(), HexUtil.hexStringToBytes(code), new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    Log.e("wirte", HexUtil.formatHexString(justWrite, true));
                }

                @Override
                public void onWriteFailure(BleException exception) {
                    Log.e("error", exception.getDescription());
                }
            });
        } else {
            // Dropping HINT here ends the 3 s retry loop, which would otherwise keep resending to
            // a device that has no write path.
            if (handler.hasMessages(HINT)) {
                handler.removeMessages(HINT);
            }
            // B6 falls back to the measurement notifications only when isNeedGlpy is true. B1
            // opens the update screen directly, with no previous version and canBack false.
            if (commandType != CommandType.B1) {
                if (isNeedGlpy) {
                    getPowerMessage();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("device", device);
                bundle.putString("version", guVersion + "");
                bundle.putString("newVersion", newVersion);
                bundle.putString("versionUrl", versionUrl);
                bundle.putString("updateContent", updateContent);
                bundle.putBoolean("isNew", !StringUtils.isEmpty(sn));
                bundle.putBoolean("canBack", false);
                bundle.putString("pre_version", "");
                startActivity(UpdateDetailActivity.class, getResources().getString(R.string.gu_update), bundle);
            }
        }
    }

    /**
     * Asks the update server whether newer firmware exists for the current guVersion. The answer
     * sets versionUrl, newVersion and updateContent, and shows the red dot when a package URL is
     * given. Every answer or request failure enables the update button again.
     */
    private void getData() {
        if (device == null) {
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        String lang_str = MultiLanguages.getAppLanguage().getLanguage();
        // The query carries the firmware version just read, the fixed device type, whether an sn
        // was given, and the app language code, such as en.
        String url = UrlConfig.getVersion + "?currentVision=" + guVersion + "&deviceType=AXPOWER&newVersion=" + !StringUtils.isEmpty(sn) + "&lang=" + lang_str;
        Log.e("url", url);
        // A new OkHttpClient is made for each check.
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // 由于属于子线程，要更改UI，必须建立匿名内部类传递到主线程该去处理
                AxpDetailActivity.this.runOnUiThread(() -> {
                    update.setEnabled(true);
                    Log.e("error", String.valueOf(e.getMessage()));
                    Toast.makeText(AxpDetailActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    String responseData = response.body().string();
                    // 由于属于子线程，要更改UI，必须建立匿名内部类传递到主线程该去处理
                    AxpDetailActivity.this.runOnUiThread(() -> {
                        Log.e("return data", responseData);
                        update.setEnabled(true);
                        try {
                            JSONObject object = JSON.parseObject(responseData);
                            // Success is the string "0" in code; any other code shows the server's
                            // msg.
                            if ("0".equals(object.getString("code"))) {
                                JSONObject data = object.getJSONObject("data");
                                if (data != null) {
                                    versionUrl = data.getString("upgradePackage");
                                    // An empty or missing package URL leaves the red dot as it
                                    // was; clearData is what hides it again.
                                    if (!StringUtils.isEmpty(versionUrl)) {
                                        red_dot.setVisibility(View.VISIBLE);
                                    }
                                    newVersion = data.getString("version");
                                    updateContent = data.getString("updateContent");
                                }
                            } else {
                                showWarning(object.getString("msg"));
                            }
                        } catch (Exception e) {
                            // Reached when the body is not valid JSON or a field read fails; only
                            // a generic warning is shown.
                            showWarning("网络异常");
                        }
                    });

                } catch (Exception e) {
                    // Reached when reading the body fails; the button is still re-enabled.
                    AxpDetailActivity.this.runOnUiThread(() -> {
                        update.setEnabled(true);
                        showWarning("网络异常");
                    });
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_question, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The question item opens HaxQuestionActivity with a product model built from the Android
     * device, its name, the firmware version when it parses as a float, and whether the command
     * channel was found.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // This local id hides the device ID field of the same name.
        int id = item.getItemId();
        if (id == R.id.tb_question) {
            Intent intent = new Intent(this, HaxQuestionActivity.class);
            // device must be non-null here; it is set from the intent in initView.
            intent.putExtra("model", ProductModel.Companion.from(device.getDevice(), false));
            intent.putExtra("deviceName", device.getDevice().getName());
            try {
                intent.putExtra("firmwareVersion", Float.parseFloat(guVersion));
            } catch (NumberFormatException e) {
                // guVersion is empty before the read and after clearData, or not one number: no
                // version is passed, and the question screen takes its default.
            }
            // hasService reflects the write characteristic at the moment of the tap, so it is
            // false after clearData.
            intent.putExtra("hasService", writeBluetoothGattCharacteristic != null);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When the screen comes back to the front, it subscribes to replies again and asks for the
     * power offset again, so the offset shown is refreshed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("onRestart", "onRestart");
        readNext = true;
        openNotify();
    }

    /**
     * Drops pending HINT and RECONNECT messages so no timeout or reconnect runs after the screen
     * is gone. If still connected, it then clears the characteristic callbacks and stops each
     * notification whose handle and service still exist.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler.hasMessages(RECONNECT)) {
            handler.removeMessages(RECONNECT);
        }
        if (handler.hasMessages(HINT)) {
            handler.removeMessages(HINT);
        }
        // Nothing is stopped when disconnected, since clearData has already dropped the handles.
        if (isConnect) {
            if (device == null) return;
            BleManager.getInstance().clearCharacterCallback(device);
            if (powerBluetoothGattCharacteristic16 != null && powerBluetoothGattCharacteristic16.getService() != null && isConnect) {
                BleManager.getInstance().stopNotify(device, powerBluetoothGattCharacteristic16.getService().getUuid().toString(), powerBluetoothGattCharacteristic16.getUuid().toString());
            }
            if (powerBluetoothGattCharacteristic18 != null && powerBluetoothGattCharacteristic18.getService() != null && isConnect) {
                BleManager.getInstance().stopNotify(device, powerBluetoothGattCharacteristic18.getService().getUuid().toString(), powerBluetoothGattCharacteristic18.getUuid().toString());
            }
            if (writeResponseBluetoothGattCharacteristic != null && writeResponseBluetoothGattCharacteristic.getService() != null && isConnect) {
                BleManager.getInstance().stopNotify(device, writeResponseBluetoothGattCharacteristic.getService().getUuid().toString(), writeResponseBluetoothGattCharacteristic.getUuid().toString());
            }
        }
    }

    /**
     * Resets the screen to its disconnected state: the strings, labels, red dot, cadence baseline
     * and every cached characteristic, so the next getService pass starts fresh.
     */
    private void clearData() {
        guVersion = "";
        version = "";
        versionUrl = "";
        updateContent = "";
        newVersion = "";
        power.setText("--");
        tv_tp.setText("--");
        tv_lr.setText("--");
        tv_ctpsd.setText("--");
        nj.setText("--");
        tv_battery.setText("");
        power_py.setText("");
        tv_gu_version.setText("");
        tv_version.setText("");
        red_dot.setVisibility(View.GONE);
        tp = 0;
        time = 0;
        // With these handles null, writeCommand and every read step take their no-handle branch
        // until getService finds them again.
        nameBluetoothGattCharacteristic = null;
        versionBluetoothGattCharacteristic = null;
        guVersionBluetoothGattCharacteristic = null;
        batteryBluetoothGattCharacteristic = null;
        powerBluetoothGattCharacteristic16 = null;
        powerBluetoothGattCharacteristic18 = null;
        writeBluetoothGattCharacteristic = null;
        writeResponseBluetoothGattCharacteristic = null;
    }
}
