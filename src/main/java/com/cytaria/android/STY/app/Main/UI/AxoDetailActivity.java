/*
 * Drives a detail screen for one connected BLE device. It reads the device's name, two version
 * strings and battery level over GATT, then subscribes to notifications that carry power, balance
 * and cadence counters. It also sends two framed commands (B6 and B1) over a write characteristic
 * and decodes their replies from a paired notify characteristic. initView parses the advertised
 * name and calls getService, which caches every characteristic it finds and starts a chain in
 * which each read's success callback calls the next: name, hardware version, firmware version,
 * then the server update check and battery, then reply notifications, B6, and the power
 * subscriptions. The cached characteristics, the last command type, the cadence baseline (tp/time)
 * and the connection flags are shared by all steps. oberserMsg reacts to connection events by
 * clearing that state on disconnect and rerunning the chain on reconnect.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.brarovik.sgy.extensions.StringKtKt;
import com.brarovik.sgy.model.ProductModel;
import com.brarovik.sgy.utils.Dialogs;
import com.cytaria.android.STY.app.Main.Dialog.CustomDialog;
import com.cytaria.android.STY.utils.Crc16Util;
import com.cytaria.android.STY.utils.HexUtils;
import com.cytaria.android.STY.utils.UrlConfig;
import com.hjq.language.MultiLanguages;
import com.lxj.xpopup.core.BasePopupView;
import com.sigeyi.R;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@ContentView(R.layout.activity_axo_detail)
public class AxoDetailActivity extends AsukaActivity {

    /**
     * Only the handler's HINT branch logs with this tag; the other log calls use literal tags.
     */
    private String TAG = "AxoDetailActivity.class";

    /**
     * Builder for the "disconnected" dialog. While it is non-null the dialog counts as showing, so
     * oberserMsg does not stack a second one. It is set back to null by the dialog's button, by
     * the RECONNECT message and by the connect-fail popup's callback. getName declares a local
     * builder of the same name, which does not touch this field.
     */
    CustomDialog.Builder builder;
    /**
     * Comes from the "device" intent extra. Every BleManager call on this screen is keyed on this
     * object.
     */
    private BleDevice device;
    /**
     * Only whether sn is empty is ever used: it sets the "isNew" flag for the update screen and
     * the newVersion query parameter in getData.
     */
    private String sn;
    /**
     * Last RSSI read in getService. oberserMsg reuses it to redraw the signal bar on reconnect
     * before a new read arrives. At its default of 0 the level is 100 * 127 / 147 = 86.
     */
    private int rssi;

    @ViewInject(R.id.iv_rssi)
    private ImageView iv_rssi;

    @ViewInject(R.id.tv_rssi)
    private TextView tv_rssi;

    @ViewInject(R.id.tv_state)
    private TextView tv_state;

    @ViewInject(R.id.ble_address)
    private TextView ble_address;

    @ViewInject(R.id.device_name)
    private TextView deviceName;

    @ViewInject(R.id.connect_state)
    private TextView connect_state;

    @ViewInject(R.id.power)
    private TextView power;

    @ViewInject(R.id.tv_tp)
    private TextView tv_tp;

    @ViewInject(R.id.tv_lr)
    private TextView tv_lr;

    @ViewInject(R.id.tv_battery)
    private TextView tv_battery;

    @ViewInject(R.id.power_py)
    private TextView power_py;

    @ViewInject(R.id.tv_gu_version)
    private TextView tv_gu_version;

    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    @ViewInject(R.id.update)
    private RelativeLayout update;

    @ViewInject(R.id.red_dot)
    private ImageView red_dot;

    /**
     * Hardware version string decoded in getVersion. It starts empty, clearData empties it again,
     * and it is passed to LdjzActivity.
     */
    private String version = "";
    /**
     * Firmware version string decoded in getGuVersion. It is sent to the server as currentVision,
     * handed to child screens, and parsed as a float for the question menu.
     */
    private String guVersion = "";
    /**
     * updateContent and newVersion are filled only from a successful server reply in getData and
     * are forwarded unchanged to UpdateDetailActivity.
     */
    private String updateContent;
    private String newVersion;


    /**
     * These are filled by the service scan in getService and set to null by clearData. Each read
     * or notify step checks its own field and silently does nothing when it is null, so a missing
     * characteristic ends that branch of the chain.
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
     * These UUIDs are compared as strings against UUID.toString(), which prints lowercase hex.
     * They must stay lowercase to match.
     */
    private String nameService = "00001800-0000-1000-8000-00805f9b34fb";
    private String nameCharacteristic = "00002a00-0000-1000-8000-00805f9b34fb";
    private String versionService = "0000180a-0000-1000-8000-00805f9b34fb";
    private String versionCharacteristic = "00002a27-0000-1000-8000-00805f9b34fb";
    private String guVersionCharacteristic = "00002a26-0000-1000-8000-00805f9b34fb";
    private String batteryService = "0000180f-0000-1000-8000-00805f9b34fb";
    private String batteryCharacteristic = "00002a19-0000-1000-8000-00805f9b34fb";


    /**
     * With the 16 pair present, that notification supplies cadence and the 18 pair supplies only
     * power. Without it, the 18 pair also supplies balance and cadence.
     */
    private String powerService16 = "00001816-0000-1000-8000-00805f9b34fb";
    private String powerService18 = "00001818-0000-1000-8000-00805f9b34fb";
    private String powerCharacteristic16 = "00002a5b-0000-1000-8000-00805f9b34fb";
    private String powerCharacteristic18 = "00002a63-0000-1000-8000-00805f9b34fb";

    /**
     * Command channel: commands are written to writeCharacteristic, and replies come back as
     * notifications on writeResponseCharacteristic, which openNotify subscribes to.
     */
    private String writeService="6e400001-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeCharacteristic = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeResponseCharacteristic = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";

    /**
     * Last crank counter (tp) and its time stamp (time), used as the cadence baseline. Both zero
     * means no baseline yet, so a real reading of 0/0 is also treated as "no baseline". clearData
     * resets both.
     */
    private int time, tp;


    /**
     * Id suffix taken from the advertised name. It is shown on screen and passed as "sn" to
     * LdjzActivity, and stays empty when the name matches no known pattern.
     */
    private String id = "";

    /**
     * Decides whether a B6 reply is followed by the power subscriptions. It stays null until
     * getBattery or onRestart sets it to true.
     */
    private Boolean readNext;

    /**
     * The command most recently written. The reply parser in openNotify switches on it, so only
     * the reply to the latest command is decoded; a late reply to an earlier command is read as
     * the new type.
     */
    private CommandType type;

    /**
     * B1 reply bytes collected as space-separated hex. writeOta and clearData empty it. Whether it
     * is empty decides if an incoming packet starts a reply or continues one.
     */
    private String otaDatas = "";

    /**
     * Upgrade package URL from the server. When it is non-empty, getData shows the red dot.
     */
    private String versionUrl;


    /**
     * isConnect gates every GATT read and notify start, and only connect_state_changed in
     * oberserMsg changes it. isDisconnect is set once a disconnect has been requested or observed,
     * so a second tap does not send another disconnect message.
     */
    private Boolean isConnect;
    private Boolean isDisconnect;

    /**
     * Fetched and used only inside getService to list the services.
     */
    BluetoothGatt gatt;
    /**
     * Message codes.
     */
    private final int HINT = 1;
    /**
     * Posted 2 s after an "update" message. A manual connect tap and onDestroy remove it.
     */
    private final int RECONNECT = 2;

    /**
     * Connect-fail popup. While it is non-null, a second connect_fail message does not open
     * another one, and the popup's callback sets it back to null.
     */
    private BasePopupView popupView = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, the
     * main thread. All retries, timeouts and the delayed reconnect run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String hintText = "";
            Bundle bundle = null;
            switch (msg.what) {
                case HINT:
                    // retry the timed-out command
                    bundle = msg.getData();
                    // getGlpy and writeOta always attach a bundle. The hint text is only logged;
                    // "type" picks which command to resend.
                    if (bundle != null) {
                        hintText = bundle.getString("hint");
                        String type = bundle.getString("type");
                        Log.e(TAG, hintText);
                        // A resend queues a fresh 3 s HINT, so the command repeats every 3 s until
                        // a reply removes the message or onDestroy clears it.
                        if ("b6".equals(type)) {
                            getGlpy();
                        } else if ("b1".equals(type)) {
                            writeOta();
                        }
                    }
                    break;
                // Closes any open "disconnected" dialog so it does not sit over the connecting
                // state, starts the spinning icon, and asks the observer to reconnect. The outcome
                // comes back to oberserMsg as connect_state_changed.
                case RECONNECT:
                    if(builder!=null){
                        builder.dismiss();
                        builder = null;
                    }
                    tv_state.setText(getResources().getString(R.string.connecting));
                    iv_rssi.setImageResource(R.mipmap.icon_connecting);
                    Animation rotateAnimation = AnimationUtils.loadAnimation(AxoDetailActivity.this,R.anim.rotate_anim);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    iv_rssi.startAnimation(rotateAnimation);
                    sendObseverMsg("reconnect",new JSONObject());
                    break;
                default:
                    break;
            }
        }


    };


    @Override
    protected void initView() {
        // The device handed in is treated as already connected, so getService is allowed to read
        // straight away.
        isConnect = true;
        isDisconnect = false;
        // The update row stays disabled until getData gets a server reply or a network failure;
        // both paths re-enable it.
        update.setEnabled(false);
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is parsed or read, and the screen stays empty.
        if (bundle != null) {
            device = bundle.getParcelable("device");
            sn = bundle.getString("sn");
            String deviceNameString = device.getName();
            // The prefixes are checked in this order, and any name that is not AXOCC/AXOcc, SPM2
            // or HIFLOW falls through to the AXO branch. The index check only requires the
            // underscore form to appear somewhere, while the id is always taken from position 6.
            // For example, "AXOCC_1234" gives id "1234".
            if (deviceNameString.startsWith("AXOCC") || deviceNameString.startsWith("AXOcc")) {
                deviceName.setText("AXOcc");
                int index = deviceNameString.indexOf("AXOCC_");
                if (index < 0) {
                    index = deviceNameString.indexOf("AXOcc_");
                }

                if (index >= 0 && deviceNameString.length() > 6) {
                    id = deviceNameString.substring(6);
                    if (!StringUtils.isEmpty(id)) {
                        ble_address.setText(getResources().getString(R.string.device_id) + id);
                    }
                }
            } else if (deviceNameString.startsWith("SPM2")) {
                deviceName.setText("SPM2");
                int index = deviceNameString.indexOf("SPM2_PWR_");
                if (index >= 0 && deviceNameString.length() > 9) {
                    id = deviceNameString.substring(9);
                    if (!StringUtils.isEmpty(id)) {
                        ble_address.setText(getResources().getString(R.string.device_id) + id);
                    }
                }
            } else if (deviceNameString.startsWith("HIFLOW")) {
                // HiflowDetailActivity: the server knows the unit as HIFLOW; its id is the digits of its name.
                deviceName.setText("HIFLOW");
                id = StringKtKt.getDeviceId(deviceNameString);
                // Unlike the other branches, the id label is set here even when getDeviceId
                // returns an empty string.
                ble_address.setText(getResources().getString(R.string.device_id) + id);
            } else {
                // Any other name is labelled AXO. The id is everything after the first seven
                // characters, taken only when "AXO_PWR" occurs in the name and the name is longer
                // than seven characters.
                deviceName.setText("AXO");
                int index = deviceNameString.indexOf("AXO_PWR");
                if (index >= 0 && deviceNameString.length() > 7) {
                    id = deviceNameString.substring(7);
                    if (!StringUtils.isEmpty(id)) {
                        ble_address.setText(getResources().getString(R.string.device_id) + id);
                    }
                }
            }

            // Starts the read chain; the rest of the screen fills in through callbacks.
            getService();

        }
    }

    @Override
    protected void initEvent() {


    }


    /**
     * Requests the RSSI asynchronously, scans the GATT services and caches the characteristics
     * this screen uses, then hands off to getName. oberserMsg calls it again after a reconnect,
     * because clearData drops the cached characteristics.
     */
    private void getService() {
        if (device != null) {
            if(isConnect){
                // The RSSI callback fires later and does not hold up the service scan below. A
                // failure leaves the previous value and bar unchanged.
                BleManager.getInstance().readRssi(device, new BleRssiCallback() {
                    @Override
                    public void onRssiFailure(BleException exception) {
                    }

                    @Override
                    public void onRssiSuccess(int rssiTemp) {
                        rssi = rssiTemp;
                        tv_rssi.setText(rssi + "dBm");
                        iv_rssi.setImageResource(R.drawable.ic_rssi_bar_white);
                        // Linear scale with integer division: -60 dBm gives 100 * 67 / 147 = 45,
                        // -127 gives 0, and +20 gives 100.
                        int level = 100 * (rssi + 127) / 147;
                        iv_rssi.setImageLevel(level);
                    }
                });

                // When no GATT object is returned, the fields keep whatever they held, and the
                // chain below runs on those cached values.
                gatt = BleManager.getInstance().getBluetoothGatt(device);
                if (gatt != null) {
                    List<BluetoothGattService> services = gatt.getServices();
                    // Each matching service is searched across all its characteristics. If a UUID
                    // appears twice, the later match overwrites the earlier one.
                    for (BluetoothGattService service : services) {

                        if (nameService.equals(service.getUuid().toString())) {
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                            for (BluetoothGattCharacteristic characteristic : characteristics) {
                                if (nameCharacteristic.equals(characteristic.getUuid().toString())) {
                                    nameBluetoothGattCharacteristic = characteristic;
                                }
                            }
                        } else if (versionService.equals(service.getUuid().toString())) {
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                            for (BluetoothGattCharacteristic characteristic : characteristics) {
                                if (versionCharacteristic.equals(characteristic.getUuid().toString())) {
                                    versionBluetoothGattCharacteristic = characteristic;
                                }
                                if (guVersionCharacteristic.equals(characteristic.getUuid().toString())) {
                                    guVersionBluetoothGattCharacteristic = characteristic;
                                }
                            }

                        } else if (batteryService.equals(service.getUuid().toString())) {
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                            for (BluetoothGattCharacteristic characteristic : characteristics) {
                                if (batteryCharacteristic.equals(characteristic.getUuid().toString())) {
                                    batteryBluetoothGattCharacteristic = characteristic;
                                }
                            }

                        } else if (powerService16.equals(service.getUuid().toString())) {
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                            for (BluetoothGattCharacteristic characteristic : characteristics) {
                                if (powerCharacteristic16.equals(characteristic.getUuid().toString())) {
                                    powerBluetoothGattCharacteristic16 = characteristic;
                                }
                            }

                        } else if (powerService18.equals(service.getUuid().toString())) {
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                            for (BluetoothGattCharacteristic characteristic : characteristics) {
                                if (powerCharacteristic18.equals(characteristic.getUuid().toString())) {
                                    powerBluetoothGattCharacteristic18 = characteristic;
                                }
                            }
                        } else if (writeService.equals(service.getUuid().toString())) {
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

                            for (BluetoothGattCharacteristic characteristic : characteristics) {

                                if (writeCharacteristic.equals(characteristic.getUuid().toString())) {

                                    writeBluetoothGattCharacteristic = characteristic;
                                }

                                if (writeResponseCharacteristic.equals(characteristic.getUuid().toString())) {

                                    writeResponseBluetoothGattCharacteristic = characteristic;
                                }

                            }
                        }

                    }
                }


            }

        }


        // getName runs even when the scan found nothing. It only reads when the name
        // characteristic is cached and isConnect is true, so a device lacking that characteristic
        // stops the whole chain here.
        getName();

    }

    /**
     * Reads the name characteristic, shows a notice when the name is "AXO", then moves on to
     * getVersion. A failure retries the read after 2 s.
     */
    private void getName() {

        if (nameBluetoothGattCharacteristic != null) {
            if(isConnect) {
                BleManager.getInstance().read(
                        device,
                        nameBluetoothGattCharacteristic.getService().getUuid().toString(),
                        nameBluetoothGattCharacteristic.getUuid().toString(),
                        new BleReadCallback() {
                            @Override
                            public void onReadSuccess(final byte[] data) {
                                AxoDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String hex = HexUtil.formatHexString(data, true);
                                        Log.e("data", hex);
                                        if (!StringUtils.isEmpty(hex)) {
                                            // Each byte becomes one char: the bytes 41 42 are
                                            // formatted as "41 42", split, and appended as 'A' and
                                            // 'B'.
                                            String[] dataT = hex.split(" ");
                                            String nameT = "";
                                            for (int i = 0; i < dataT.length; i++) {
                                                nameT = nameT + (char) HexUtils.HexToInt(dataT[i].trim());
                                            }
                                            // The notice with e_hint appears only when the whole
                                            // stored name equals "AXO", ignoring case. The chain
                                            // continues either way.
                                            if ("AXO".equalsIgnoreCase(nameT)) {
                                                CustomDialog.Builder builder = new CustomDialog.Builder(AxoDetailActivity.this);
                                                builder.setMessage(getResources().getString(R.string.e_hint));
                                                builder.setPositiveButton(getResources().getString(R.string.i_know),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                builder.create().show();
                                            }
                                        }

                                        // Calling the next read from this callback keeps only one
                                        // GATT read in flight at a time, since Android GATT
                                        // handles one operation at a time.
                                        getVersion();


                                    }
                                });

                            }

                            @Override
                            public void onReadFailure(final BleException exception) {
                                AxoDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("read_name_error", exception.toString());
                                        // The retry runs only if this screen is still the top
                                        // activity, and it clears the device's character and gatt
                                        // callbacks before reading again. A read that keeps
                                        // failing is retried every 2 s with no limit.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (AppManager.getAppManager().currentActivity() == AxoDetailActivity.this) {
                                                    BleManager.getInstance().clearCharacterCallback(device);
                                                    BleManager.getInstance().removeConnectGattCallback(device);
                                                    getName();
                                                }


                                            }
                                        }, 2000);

                                    }
                                });

                            }
                        });
            }

        }

    }

    /**
     * Reads the hardware version characteristic, shows it, then moves on to getGuVersion. It uses
     * the same 2 s retry on failure as getName.
     */
    private void getVersion() {
        if (versionBluetoothGattCharacteristic != null) {
            if(isConnect) {
                BleManager.getInstance().read(
                        device,
                        versionBluetoothGattCharacteristic.getService().getUuid().toString(),
                        versionBluetoothGattCharacteristic.getUuid().toString(),
                        new BleReadCallback() {
                            @Override
                            public void onReadSuccess(final byte[] data) {
                                AxoDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String hex = HexUtil.formatHexString(data, true);
                                        Log.e("data", hex);
                                        if (!StringUtils.isEmpty(hex)) {
                                            // The old value is cleared only when new bytes arrive.
                                            // An empty read keeps and redisplays the previous
                                            // version.
                                            version = "";
                                            String[] dataT = hex.split(" ");

                                            for (int i = 0; i < dataT.length; i++) {
                                                // Same byte-to-char conversion as the name: bytes 31
                                                // 2e 30 give "1.0".
                                                version = version + String.valueOf((char) HexUtils.HexToInt(dataT[i].trim()));
                                            }
                                        }
                                        tv_version.setText(getResources().getString(R.string.yingjian_version) + " " + version);

                                        // This is the only caller of getGuVersion, so the firmware
                                        // read always follows the hardware read.
                                        getGuVersion();

                                    }
                                });

                            }

                            @Override
                            public void onReadFailure(final BleException exception) {
                                AxoDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("read_version_error", exception.toString());
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (AppManager.getAppManager().currentActivity() == AxoDetailActivity.this) {
                                                    BleManager.getInstance().clearCharacterCallback(device);
                                                    BleManager.getInstance().removeConnectGattCallback(device);
                                                    getVersion();
                                                }
                                            }
                                        }, 2000);

                                    }
                                });

                            }
                        });
            }

        }
    }

    /**
     * Reads the firmware version characteristic, shows it, then starts the server check and the
     * battery read.
     */
    private void getGuVersion() {
        if (guVersionBluetoothGattCharacteristic != null) {
            if(isConnect) {
                BleManager.getInstance().read(
                        device,
                        guVersionBluetoothGattCharacteristic.getService().getUuid().toString(),
                        guVersionBluetoothGattCharacteristic.getUuid().toString(),
                        new BleReadCallback() {
                            @Override
                            public void onReadSuccess(final byte[] data) {
                                AxoDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String hex = HexUtil.formatHexString(data, true);
                                        Log.e("data", hex);
                                        if (!StringUtils.isEmpty(hex)) {
                                            guVersion = "";
                                            String[] dataT = hex.split(" ");
                                            for (int i = 0; i < dataT.length; i++) {
                                                guVersion = guVersion + String.valueOf((char) HexUtils.HexToInt(dataT[i].trim()));
                                            }

                                        }

                                        tv_gu_version.setText(guVersion);

                                        // getData sends guVersion as currentVision, so it must run
                                        // after guVersion is set here. getData returns at once
                                        // (the HTTP call is queued), so the battery read starts
                                        // without waiting for the server.
                                        getData();
                                        getBattery();

                                    }
                                });

                            }

                            @Override
                            public void onReadFailure(final BleException exception) {
                                AxoDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("read_gu_version_error", exception.toString());
                                        // The outer post adds one pass through the message queue
                                        // before the same 2 s guarded retry used by the other
                                        // reads.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (AxoDetailActivity.this != null) {
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (AppManager.getAppManager().currentActivity() == AxoDetailActivity.this) {
                                                                BleManager.getInstance().clearCharacterCallback(device);
                                                                BleManager.getInstance().removeConnectGattCallback(device);
                                                                getGuVersion();
                                                            }
                                                        }
                                                    }, 2000);

                                                }

                                            }
                                        });


                                    }
                                });

                            }
                        });
            }

        }
    }

    /**
     * Reads the battery characteristic, shows the percentage, then opens the reply notifications.
     * A failure retries after 2 s.
     */
    private void getBattery() {
        if (batteryBluetoothGattCharacteristic != null) {
            if(isConnect) {
                BleManager.getInstance().read(
                        device,
                        batteryBluetoothGattCharacteristic.getService().getUuid().toString(),
                        batteryBluetoothGattCharacteristic.getUuid().toString(),
                        new BleReadCallback() {
                            @Override
                            public void onReadSuccess(final byte[] data) {
                                AxoDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String hex = HexUtil.formatHexString(data, true);
                                        Log.e("data", hex);

                                        // The whole formatted string is parsed as one hex number,
                                        // so a single byte "5a" shows as 90%.
                                        tv_battery.setText(HexUtils.HexToInt(hex) + "%");

                                        // This must be set before openNotify because getGlpy
                                        // passes it on and writeCommand unboxes it.
                                        readNext = true;

                                        // From here the chain leaves the read stage: openNotify
                                        // sends B6 once the subscription succeeds, or goes
                                        // straight to the power subscriptions when there is no
                                        // reply characteristic.
                                        openNotify();



                                    }
                                });

                            }

                            @Override
                            public void onReadFailure(final BleException exception) {
                                AxoDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("read_battery_error", exception.toString());
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (AppManager.getAppManager().currentActivity() == AxoDetailActivity.this) {
                                                    BleManager.getInstance().clearCharacterCallback(device);
                                                    BleManager.getInstance().removeConnectGattCallback(device);
                                                    getBattery();
                                                }
                                            }
                                        }, 2000);

                                    }
                                });

                            }
                        });
            }


        }
    }

    /**
     * Sends the B6 query with a 3 s timeout that resends it. openNotify decodes its reply into the
     * percentage shown in power_py.
     */
    private void getGlpy() {

        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.get_power_timeout));
        bundle.putString("type", "b6");
        Message message = new Message();
        // HINT is queued before the write so that even a fast reply can cancel it. The
        // reply handler in openNotify removes it, so it fires only when no reply comes within 3 s,
        // and handleMessage then resends B6.
        message.what = HINT;
        message.setData(bundle);

        handler.sendMessageDelayed(message, 3000);

        // The frame is 55 AA, the command byte B6, a 00 byte, the length 01 00 (low byte first),
        // the CRC of the payload, and the one-byte payload 00. The reply parsers read the length
        // from byte indexes 4 and 5 and the payload from index 8, matching this layout.
        String data = "55AAB6000100" + Crc16Util.getCRC("00") + "00";
        // In writeCommand this flag matters only when there is no write characteristic. When a
        // reply does arrive, openNotify checks the readNext field itself.
        writeCommand(CommandType.B6, data, readNext);
    }

    /**
     * Subscribes to the 16 power characteristic for cadence, then to the 18 one. The 18 call gets
     * isNeedStep false when 16 exists and true when it does not, so cadence comes from exactly one
     * source.
     */
    private void getPowerMessage() {
        if (powerBluetoothGattCharacteristic16 != null) {
            if(isConnect){
                BleManager.getInstance().notify(
                        device,
                        powerBluetoothGattCharacteristic16.getService().getUuid().toString(),
                        powerBluetoothGattCharacteristic16.getUuid().toString(),
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {
                                // Success and failure both continue to the 18 subscription, so a
                                // failed 16 subscription still leaves power on screen.
                                getPower18(false);
                            }

                            @Override
                            public void onNotifyFailure(final BleException exception) {
                               getPower18(false);
                            }

                            @Override
                            public void onCharacteristicChanged(final byte[] data) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String hex = HexUtil.formatHexString(data, true);
                                        String[] power = hex.split(" ");
                                        // Only 5-byte notifications are used. Bytes 1–2 are the
                                        // crank counter and bytes 3–4 the time stamp, each low
                                        // byte first; for example, 64 00 means 100.
                                        if (power != null && power.length == 5) {
                                            int tpNow = HexUtils.HexToInt(power[2]) * 256 + HexUtils.HexToInt(power[1]);
                                            int timeNow = HexUtils.HexToInt(power[4]) * 256 + HexUtils.HexToInt(power[3]);
                                            // The first reading after a reset only stores the
                                            // baseline and shows nothing.
                                            if (tp == 0 && time == 0) {
                                                time = timeNow;
                                                tp = tpNow;
                                            } else {
                                                int revolutionDelta = tpNow - tp;
                                                // With no new revolutions it shows 0 and keeps the
                                                // old baseline, so the next change is measured over
                                                // the whole elapsed time.
                                                if (revolutionDelta == 0) {
                                                    tv_tp.setText("0");
                                                } else {
                                                    int timeDelta = timeNow - time;
                                                    // The time stamp is 16 bits and wraps around: going
                                                    // from 65000 to 1000 gives -64000 + 65536 = 1536.
                                                    if (timeDelta < 0) {
                                                        timeDelta = (timeDelta + 65536);
                                                    }
                                                    // Example: counter 100→102 and time 1000→3048 give
                                                    // 2048 / 2 = 1024 ticks per revolution, and 61440 /
                                                    // 1024 shows 60.
                                                    int ticksPerRevolution = timeDelta / revolutionDelta;
                                                    // When timeDelta is smaller than revolutionDelta the
                                                    // quotient is 0. The text is left as it was, but the
                                                    // baseline still advances.
                                                    if (ticksPerRevolution != 0) {
                                                        tv_tp.setText((61440 / ticksPerRevolution) + "");
                                                    }
                                                    time = timeNow;
                                                    tp = tpNow;
                                                }
                                            }
                                        }
                                    }
                                });

                            }
                        });
            }

        } else {
            // Without the 16 characteristic, the 18 subscription also supplies balance and
            // cadence.
            getPower18(true);
        }


    }

    /**
     * Subscribes to the 18 power characteristic. Power is always decoded; balance and cadence are
     * decoded only when isNeedStep is true. A failed subscription restarts from getPowerMessage
     * after 2 s.
     */
    private void getPower18(Boolean isNeedStep) {
        if (powerBluetoothGattCharacteristic18 != null) {
            if(isConnect){
                BleManager.getInstance().notify(
                        device,
                        powerBluetoothGattCharacteristic18.getService().getUuid().toString(),
                        powerBluetoothGattCharacteristic18.getUuid().toString(),
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {

                            }

                            @Override
                            public void onNotifyFailure(final BleException exception) {
                                Log.e("get_power_error", exception.toString() + "");


                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The stack-size check comes first so that currentActivity
                                        // is asked only when some activity is on the stack. The
                                        // retry goes through getPowerMessage, so the 16
                                        // subscription is made again too.
                                        if (AppManager.getAppManager().ActivityStackSize() > 0) {
                                            if (AppManager.getAppManager().currentActivity() == AxoDetailActivity.this) {
                                                BleManager.getInstance().clearCharacterCallback(device);
                                                BleManager.getInstance().removeConnectGattCallback(device);
                                                getPowerMessage();
                                            }
                                        }
                                    }
                                }, 2000);

                            }

                            @Override
                            public void onCharacteristicChanged(final byte[] data) {

                                final String hex = HexUtil.formatHexString(data, true);
                                String[] power = hex.split(" ");
                                if (power != null) {
                                    if (power.length >= 4) {
                                        // Power is bytes 2–3, low byte first: "2c" and "01" are
                                        // joined as "012c", which is 300.
                                        AxoDetailActivity.this.power.setText(HexUtils.HexToInt(power[3] + power[2]) + "");
                                    }
                                    if (isNeedStep) {
                                        if (power.length >= 5) {
                                            // Byte 4 halved gives the left share and the rest of
                                            // 100 the right share: 0x6e = 110 gives 55, shown as
                                            // "55-45".
                                            int lr = HexUtils.HexToInt(power[4]) / 2;
                                            tv_lr.setText(lr + "-" + (100 - lr));
                                        }
                                        // Cadence needs at least 11 bytes. The counter is bytes
                                        // 5–6 and the time stamp bytes 7–8, low byte first, and
                                        // they are handled exactly as in the 16 path.
                                        if (power.length >= 11) {
                                            int tpNow = HexUtils.HexToInt(power[6]) * 256 + HexUtils.HexToInt(power[5]);
                                            int timeNow = HexUtils.HexToInt(power[8]) * 256 + HexUtils.HexToInt(power[7]);

                                            // This shares tp/time with the 16 path. Only one path
                                            // updates them, because isNeedStep is true only when
                                            // the 16 characteristic is missing.
                                            if (tp == 0 && time == 0) {
                                                time = timeNow;
                                                tp = tpNow;
                                            } else {
                                                int revolutionDelta = tpNow - tp;
                                                if (revolutionDelta == 0) {
                                                    tv_tp.setText("0");
                                                } else {
                                                    int timeDelta = timeNow - time;
                                                    if (timeDelta < 0) {
                                                        timeDelta = (timeDelta + 65536);
                                                    }
                                                    int ticksPerRevolution = timeDelta / revolutionDelta;
                                                    if (ticksPerRevolution != 0) {
                                                        tv_tp.setText((61440 / ticksPerRevolution) + "");
                                                    }

                                                    time = timeNow;
                                                    tp = tpNow;
                                                }

                                            }

                                        }

                                    }


                                }


                            }


                        });
            }

        }
    }


    /**
     * One button both disconnects and reconnects, depending on isConnect. The actual result
     * arrives later in oberserMsg.
     */
    @Event(R.id.item_j_dyy)
    private void onConnectOrUnconnect(View view) {

        // Dropping a queued automatic reconnect keeps it from following this
        // manual action.
        if(handler.hasMessages(RECONNECT)){
            handler.removeMessages(RECONNECT);
        }

        // isConnect stays true until the observer reports the disconnect. isDisconnect covers that
        // window so a second tap sends nothing.
        if (isConnect) {
            if(!isDisconnect){
                // The power-18 notification is stopped before the disconnect is requested.
                if (powerBluetoothGattCharacteristic18 != null) {
                    BleManager.getInstance().stopNotify(
                            device,
                            powerBluetoothGattCharacteristic18.getService().getUuid().toString(),
                            powerBluetoothGattCharacteristic18.getUuid().toString());
                }

                isDisconnect = true;
                sendObseverMsg("disconnect",new JSONObject());
            }

        } else {


            // Shows the spinning connecting icon while the reconnect is pending.
            tv_state.setText(getResources().getString(R.string.connecting));
            iv_rssi.setImageResource(R.mipmap.icon_connecting);
            Animation rotateAnimation = AnimationUtils.loadAnimation(AxoDetailActivity.this,R.anim.rotate_anim);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            iv_rssi.startAnimation(rotateAnimation);
            sendObseverMsg("reconnect",new JSONObject());


        }


    }


    /**
     * Opens LdjzActivity with the parsed id under "sn" (not the sn extra), both version strings
     * and the device. It refuses with a warning when disconnected.
     */
    @Event(R.id.glpy)
    private void onLdjz(View view) {

        if(!isConnect){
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
     * Opens BlyzDetailActivity with the device and firmware version. It refuses with a warning
     * when disconnected.
     */
    @Event(R.id.blyz)
    private void onBlyz(View view) {

        if(!isConnect){
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        bundle.putString("firmware", guVersion);
        startActivity(BlyzDetailActivity.class, getResources().getString(R.string.glpytz), bundle);
    }


    /**
     * Starts the B1 exchange that leads to UpdateDetailActivity. It refuses with a warning when
     * disconnected.
     */
    @Event(R.id.update)
    private void onUpdate(View view) {

        if(!isConnect){
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }


        writeOta();
    }

    /**
     * Sends B1 with a 3 s timeout that resends it. openNotify collects the reply into otaDatas,
     * and dealData opens the update screen once the reply is complete.
     */
    private void writeOta() {

        Log.e("AxoDetail", "writeOta");


        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.get_ota_timeout));
        bundle.putString("type", "b1");
        Message message = new Message();
        message.what = HINT;
        message.setData(bundle);

        handler.sendMessageDelayed(message, 3000);

        // Same frame as B6 with command byte B1. otaDatas is emptied before writing so that the
        // first reply packet is accepted as a new start.
        String data = "55AAB1000100" + Crc16Util.getCRC("00") + "00";
        otaDatas = "";
        // false means the fallback in writeCommand never starts the power subscriptions for this
        // command.
        writeCommand(CommandType.B1, data, false);
    }


    /**
     * Records the command and writes it when the command service exists. Without it, the pending
     * timeout is cancelled and the action that would have followed the reply runs directly.
     */
    private void writeCommand(CommandType type, String command, Boolean needPowerMessage) {


        if (writeBluetoothGattCharacteristic != null) {

            Log.e("AxoDetail", "WriteCommand:" + type.name());

            // The type is stored before the write so that a reply arriving immediately is already
            // decoded as this command.
            this.type = type;


            BleManager.getInstance().write(
                    device,
                    writeBluetoothGattCharacteristic.getService().getUuid().toString(),
                    writeBluetoothGattCharacteristic.getUuid().toString(),
                    HexUtil.hexStringToBytes(command),
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            // A successful write is only logged; the reply is handled in
                            // openNotify's notification callback.
                            Log.e("wirte", HexUtil.formatHexString(justWrite, true));

                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {
                            AxoDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("error", exception.getDescription());
                                    // Only a failed write hides the loading indicator; nothing is
                                    // resent here, although the queued HINT still fires.
                                    dissmisLoging();
                                }
                            });
                        }
                    });


        }else{

            Log.e("AxoDetail", "Goto");

            // No command went out, so the queued timeout is removed to stop the resend loop.
            if(handler.hasMessages(HINT)){
                handler.removeMessages(HINT);
            }

            // This switch uses the parameter, which hides the field; the field type is not updated
            // on this path.
            switch (type) {

                default:
                    if(needPowerMessage){
                        getPowerMessage();
                    }
                    break;

                // Without the command service, B1 opens the update screen directly with canBack
                // false and an empty pre_version. It uses the same bundle keys as dealData.
                case B1:

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", device);
                    bundle.putString("version", "" + guVersion);
                    bundle.putString("newVersion", newVersion);
                    bundle.putString("versionUrl", versionUrl);
                    bundle.putString("updateContent", updateContent);
                    bundle.putBoolean("isNew", !StringUtils.isEmpty(sn));
                    bundle.putBoolean("canBack", false);
                    bundle.putString("pre_version", "");
                    startActivity(UpdateDetailActivity.class, getResources().getString(R.string.gu_update), bundle);
                    break;
            }


        }


    }


    ////需要启动通知，
    private void openNotify() {
        // Subscribes to the reply characteristic and sends B6 once the subscription succeeds.
        // Every notification is decoded according to the last command type.
        if (writeResponseBluetoothGattCharacteristic != null) {
            BleManager.getInstance().notify(
                    device,
                    writeResponseBluetoothGattCharacteristic.getService().getUuid().toString(),
                    writeResponseBluetoothGattCharacteristic.getUuid().toString(),
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            // Every successful subscription sends B6, including the one made again
                            // in onRestart.
                            getGlpy();


                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {
                            AxoDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("error", exception.getDescription());
                                    dissmisLoging();
                                }
                            });
                        }

                        @Override
                        public void onCharacteristicChanged(final byte[] data) {
                            AxoDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Any notification cancels the pending timeout before it is
                                    // parsed, even one that turns out not to be a valid reply.
                                    if(handler.hasMessages(HINT)){
                                        handler.removeMessages(HINT);
                                    }

                                    final String hex = HexUtil.formatHexString(data, true);
                                    Log.e("data", hex);
                                    String[] datas = hex.split(" ");

                                    switch (type) {

                                        case B6:
                                            // A B6 reply must be exactly 10 bytes and start with
                                            // 55 aa b6. Bytes 8–9 hold a 16-bit value, low byte
                                            // first.
                                            if (datas != null && datas.length == 10) {
                                                String check = datas[0] + datas[1];
                                                if (check.equalsIgnoreCase("55aa")) {
                                                    if (datas[2].equalsIgnoreCase("b6")) {

                                                        String payload = datas[9] + datas[8];
                                                        // Value 1000 is the zero point, in tenths: e8 03
                                                        // gives 0x03e8 = 1000, shown as "+0.0%"; 0x044c =
                                                        // 1100 gives "+10.0%"; 0x0384 = 900 gives "-10.0%".
                                                        float py = (Integer.parseInt(payload, 16) - 1000) / 10.0F;
                                                        power_py.setText((py >= 0 ? "+" : "") + py + "%");

                                                    }
                                                }
                                            }

                                            // This runs for any B6 notification, even one that
                                            // failed the frame checks, so power subscriptions
                                            // follow the first notification after each B6.
                                            if(readNext){
                                                getPowerMessage();
                                            }
                                            break;

                                        case B1:
                                            // A packet longer than four bytes that starts 55 aa b1
                                            // opens the reply, but only while otaDatas is empty.
                                            // Longer packets that arrive after that are ignored.
                                            if (datas != null && datas.length > 4) {
                                                String check = datas[0] + datas[1];
                                                if (check.equalsIgnoreCase("55aa")) {
                                                    if (datas[2].equalsIgnoreCase("b1")) {
                                                        if (StringUtils.isEmpty(otaDatas)) {
                                                            otaDatas = otaDatas + hex;
                                                            dealData();
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Packets of four bytes or fewer are appended only
                                                // after a start packet. dealData is called after
                                                // each one and acts only once the count is complete.
                                                if (!StringUtils.isEmpty(otaDatas)) {
                                                    otaDatas = otaDatas + " " + hex;
                                                    dealData();
                                                }

                                            }
                                            break;

                                        default:
                                            break;
                                    }

                                }
                            });

                        }
                    });


        }else{
            // Without a reply characteristic, no commands can be answered, so the chain goes
            // straight to the power subscriptions.
            getPowerMessage();
        }


    }


    /**
     * Asks the server whether newer firmware exists for this device type and version. It stores
     * the package URL, version and notes, and shows the red dot when a package is offered.
     */
    private void getData() {
        if (device == null) {
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }

        String lang = MultiLanguages.getAppLanguage().getLanguage();
        String deviceType = deviceName.getText().toString();
        // SPM2 devices are reported to the server as AXO; the other labels are sent as shown on
        // screen.
        if(deviceType.equals("SPM2")){
            deviceType = "AXO";
        }
        // Only guVersion is percent-encoded; deviceType and lang are appended as they are.
        // newVersion is "true" when sn is non-empty.
        String url = UrlConfig.getVersion + "?currentVision=" + Uri.encode(guVersion) + "&deviceType=" + deviceType + "&newVersion=" + !StringUtils.isEmpty(sn) + "&lang=" + lang;
        Log.e("url", url);

        // A new OkHttpClient is built on every call.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get()
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread, because that call blocks, and only
                // the string is passed to the UI thread.
                String responseData = response.body().string();
                AxoDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e("return data", responseData);
                            // The update row is enabled whatever the reply contains, so the user
                            // can still try B1.
                            update.setEnabled(true);
                            JSONObject all = JSON.parseObject(responseData);
                            // "code" is compared as the string "0". Any other value shows the
                            // server's "msg" text.
                            if ("0".equals(all.getString("code"))) {
                                JSONObject data = all.getJSONObject("data");
                                if (data != null) {
                                    versionUrl = data.getString("upgradePackage");
                                    if (!StringUtils.isEmpty(versionUrl)) {
                                        red_dot.setVisibility(View.VISIBLE);
                                    }

                                    newVersion = data.getString("version");
                                    updateContent = data.getString("updateContent");
                                }
                            } else {
                                showWarning(all.getString("msg"));
                            }
                        } catch (Exception e) {
                            showWarning(getResources().getString(R.string.net_error));
                        }

                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                AxoDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure also re-enables the update row and shows a toast
                        // instead of a dialog.
                        update.setEnabled(true);
                        Log.e("error", String.valueOf(e.getMessage()));
                        Toast.makeText(AxoDetailActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_question, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The question screen gets the product model, the raw device name, the firmware version
        // when it parses as a float, and whether the command service exists.
        if (item.getItemId() == R.id.tb_question) {
            Intent intent = new Intent(this, HaxQuestionActivity.class);
            intent.putExtra("model", ProductModel.Companion.from(device.getDevice(), false));
            intent.putExtra("deviceName", device.getDevice().getName());
            try {
                intent.putExtra("firmwareVersion", Float.parseFloat(guVersion));
            } catch (NumberFormatException e) {
                // guVersion is empty before the read and after clearData, or not one number: no
                // version is passed, and the question screen takes its default.
            }
            // Tells the question screen whether the command service was found during the last
            // scan.
            intent.putExtra("hasService", writeBluetoothGattCharacteristic != null);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Receives connection events from the base activity. connect_state_changed is matched on the
     * message's "type" field, while connect_fail and update are matched on the key.
     */
    @Override
    protected void oberserMsg(String key,JSONObject msg) {


        String type = msg.getString("type");
        if ("connect_state_changed".equals(type)) {
            isConnect = msg.getBoolean("connect_state");
            // On reconnect, the signal bar is redrawn from the last RSSI, the spinner stops, and
            // the whole read chain runs again.
            if(isConnect){
                isDisconnect = false;
                // connect_state swaps between the two strings: R.string.disconnected while
                // connected, R.string.connect after a disconnect.
                connect_state.setText(getResources().getString(R.string.disconnected));
                tv_state.setText(getResources().getString(R.string.has_connected));
                iv_rssi.setImageResource(R.drawable.ic_rssi_bar_white);
                int level = 100 * (rssi + 127) / 147;
                iv_rssi.setImageLevel(level);
                iv_rssi.clearAnimation();
                // clearData dropped the cached characteristics on the disconnect, so getService
                // must scan again before any read can run.
                getService();

            }else {
                isDisconnect = true;
                isConnect = false;
                // Only one disconnect dialog is shown. Its button sets builder back to null so the
                // next disconnect can show it again.
                if (builder == null) {
                    builder = new CustomDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.ble_has_disconnected));
                    builder.setPositiveButton(getResources().getString(R.string.i_know),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    builder = null;
                                }
                            });

                    builder.create().show();
                }
                connect_state.setText(getResources().getString(R.string.connect));
                tv_state.setText(getResources().getString(R.string.has_disconnected));
                iv_rssi.setImageResource(R.mipmap.icon_unconnect);
                iv_rssi.clearAnimation();
                // Clears the readings and cached characteristics so no step reads from the lost
                // connection.
                clearData();
            }
        } else if ("connect_fail".equals(key)) {
            // A failed connection shows the connect-fail popup once. Its callback also clears
            // builder, so a later disconnect dialog can appear.
            if (popupView == null) {
                popupView = Dialogs.INSTANCE.buildConnectFailDialog(this, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        builder = null;
                        popupView = null;
                        return null;
                    }
                });
                popupView.show();
            }

            // Only isDisconnect is set here; isConnect keeps its current value.
            isDisconnect = true;

            connect_state.setText(getResources().getString(R.string.connect));
            tv_state.setText(getResources().getString(R.string.has_disconnected));
            iv_rssi.setImageResource(R.mipmap.icon_unconnect);
            iv_rssi.clearAnimation();
            clearData();

        }else if("update".equals(key)){
            // An "update" event schedules a reconnect after 2 s through the RECONNECT message.
            handler.sendEmptyMessageDelayed(RECONNECT,2000);
        }


    }


    /**
     * Coming back to this screen subscribes to replies again, which resends B6 and, after its
     * reply, the power subscriptions, because another screen may have used the same device.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("onRestart","onRestart");
        readNext = true;
        openNotify();

    }

    /**
     * Pending messages are removed so that a queued HINT cannot resend a command, and RECONNECT
     * cannot reconnect, after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler.hasMessages(RECONNECT)){
            handler.removeMessages(RECONNECT);
        }

        if(handler.hasMessages(HINT)){
            handler.removeMessages(HINT);
        }

        // Only when still connected: the device's character callbacks are cleared and the power-18
        // notification is stopped.
        if(isConnect){
            if(device!=null){
                BleManager.getInstance().clearCharacterCallback(device);
                if(powerBluetoothGattCharacteristic18!=null&&powerBluetoothGattCharacteristic18.getService()!=null){

                    if (powerBluetoothGattCharacteristic18 != null) {
                        BleManager.getInstance().stopNotify(
                                device,
                                powerBluetoothGattCharacteristic18.getService().getUuid().toString(),
                                powerBluetoothGattCharacteristic18.getUuid().toString());
                    }

                }
            }

        }
    }


    /**
     * Resets everything tied to the current connection: versions, server results, readings, the
     * partial B1 reply and the cadence baseline. The cached characteristics are set to null so
     * every read step waits for a fresh getService scan.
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
        tv_battery.setText("");
        power_py.setText("");
        tv_gu_version.setText("");
        tv_version.setText("");
        red_dot.setVisibility(View.GONE);
        otaDatas = "";

        // Resetting the baseline makes the first reading after a reconnect set a new start instead
        // of producing a delta against the old counters.
        tp = 0;
        time = 0;

        nameBluetoothGattCharacteristic = null;
        versionBluetoothGattCharacteristic = null;
        guVersionBluetoothGattCharacteristic = null;
        batteryBluetoothGattCharacteristic = null;
        powerBluetoothGattCharacteristic16 = null;
        powerBluetoothGattCharacteristic18 = null;
        writeBluetoothGattCharacteristic = null;
        writeResponseBluetoothGattCharacteristic = null;


    }


    /**
     * Called after each B1 packet is added. It acts only when the collected bytes match the length
     * in the header, then opens the update screen or warns about a failed status.
     */
    private void dealData() {

        String[] datas = otaDatas.split(" ");

        // The payload length is bytes 4–5, low byte first: 05 00 gives 5.
        int dataLength = HexUtils.HexToInt(datas[5]) * 256 + HexUtils.HexToInt(datas[4]);

        // The reply is complete when its item count equals dataLength + 8, the header bytes before
        // the payload. Length 5 needs 13 items; fewer means the next packet is awaited.
        if (dataLength == (datas.length - 8)) {
            // A first payload byte of 01 opens the update screen; any other value shows ota_error.
            if (datas[8].equalsIgnoreCase("01")) {
                String preVersion = "";
                Boolean canBack = true;

                // When the payload is longer than one byte, a second payload byte other than 01
                // turns canBack off.
                if (dataLength > 1) {
                    if (!"01".equals(datas[9])) {
                        canBack = false;
                    }
                }

                // The remaining payload bytes are the previous firmware as one char per byte, and
                // dataLength - 2 of them are read. For example, length 5 with payload 01 01 61 62
                // 63 gives "abc".
                if (dataLength > 1) {
                    for (int i = 0; i < (dataLength - 2); i++) {
                        preVersion = preVersion + (char) HexUtils.HexToInt(datas[10 + i]);
                    }
                }


                Bundle bundle = new Bundle();
                bundle.putParcelable("device", device);
                bundle.putString("version", "" + guVersion);
                bundle.putString("newVersion", newVersion);
                bundle.putString("versionUrl", versionUrl);
                bundle.putString("updateContent", updateContent);
                bundle.putBoolean("isNew", !StringUtils.isEmpty(sn));
                // Unlike the fallback in writeCommand, canBack and pre_version here come from the
                // device's reply.
                bundle.putBoolean("canBack", canBack);
                bundle.putString("pre_version", preVersion);
                startActivity(UpdateDetailActivity.class, getResources().getString(R.string.gu_update), bundle);
            } else {
                showWarning(getResources().getString(R.string.ota_error));
            }

        }
    }

}
