/*
 * Drives a detail screen for one BLE device from the launching intent: it finds known GATT
 * characteristics, shows signal strength, name, two version strings and battery level, and streams
 * power and cadence data. The steps run as a callback chain (getService, getName, getVersion,
 * getGuVersion, then getData and getBattery, openNotify, getGlpy, writeCommand and, in some cases,
 * the power notifications); a failed read retries after 2 seconds while this screen is on top.
 * Command replies arrive on a notify characteristic whose parser cancels the 3-second HINT resend
 * timer. A disconnect clears values and cached characteristics through clearData, and a reconnect
 * restarts at getService.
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

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@ContentView(R.layout.activity_dls_detail)
public class DlsDetailActivity extends AsukaActivity {
    /**
     * Log tag; only the HINT handler logs with it, and every other log call passes its own literal
     * tag.
     */
    private String TAG = "DlsDetailActivity.class";
    /**
     * The device handed in by the launching intent. Every BLE read, notify and write below
     * addresses it, and onDestroy skips its cleanup when it is null.
     */
    private BleDevice device;
    /**
     * Part of the device name after its first six characters, set in initView. It is shown as the
     * device ID and passed under the key "sn" to the balance-check screen.
     */
    private String id;
    /**
     * Baseline revolution count and event time for the cadence calculation, shared by both
     * notification parsers. Both zero means no baseline yet, and clearData resets them to that
     * state.
     */
    private int time, tp;
    /**
     * Extra from the intent. Only whether it is empty is used: it sets newVersion in the server
     * query and isNew for the update screen.
     */
    private String sn;
    /**
     * Last RSSI read, kept so oberserMsg can redraw the signal bar on reconnect before a new read
     * arrives.
     */
    private int rssi;
    /**
     * Strings decoded byte by byte from the two version characteristics. guVersion feeds the
     * server query, the update screen and the question screen; both start empty and clearData
     * empties them again.
     */
    private String version = "";
    private String guVersion = "";
    /**
     * Filled from the server reply in getData and handed on to the update screen; a non-empty
     * versionUrl turns on the red dot.
     */
    private String versionUrl;
    private String updateContent;
    /**
     * DLS_L or DLS_R, picked in initView from the device name and sent as deviceType in the server
     * query.
     */
    private String urlDeviceName;
    private String newVersion;
    /**
     * Link state taken from the last connect_state_changed message, true from initView on. Every
     * read, notify and write checks it before touching the device.
     */
    private Boolean isConnect;
    /**
     * Set once a disconnect is requested or observed, so a second tap on the connect button does
     * not send another disconnect; cleared when the link comes back.
     */
    private Boolean isDisconnect;
    /**
     * Characteristics cached by getService. A null one makes its step skip, and clearData nulls
     * them all after a disconnect so nothing is read from a stale link.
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
     * Standard Bluetooth assigned numbers: 0x1800 with 0x2A00 device name, 0x180A with the 0x2A27
     * and 0x2A26 revision strings, 0x180F with 0x2A19 battery level, and 0x1816/0x2A5B and
     * 0x1818/0x2A63 cycling measurements. getService compares them as lowercase strings, the form
     * UUID.toString produces.
     */
    private String nameService = "00001800-0000-1000-8000-00805f9b34fb";//get name service
    private String nameCharacteristic = "00002a00-0000-1000-8000-00805f9b34fb";//get name characteristic
    private String versionService = "0000180a-0000-1000-8000-00805f9b34fb";//get version service
    private String versionCharacteristic = "00002a27-0000-1000-8000-00805f9b34fb";//get version characteristic
    private String guVersionCharacteristic = "00002a26-0000-1000-8000-00805f9b34fb";//get gu version characteristic
    private String batteryService = "0000180f-0000-1000-8000-00805f9b34fb";//get battery service
    private String batteryCharacteristic = "00002a19-0000-1000-8000-00805f9b34fb";//get battery characteristic
    private String powerService16 = "00001816-0000-1000-8000-00805f9b34fb";//get power16 service
    private String powerService18 = "00001818-0000-1000-8000-00805f9b34fb";//get power18 service
    private String powerCharacteristic16 = "00002a5b-0000-1000-8000-00805f9b34fb";//get power16 characteristic
    private String powerCharacteristic18 = "00002a63-0000-1000-8000-00805f9b34fb";//get power18 characteristic
    /**
     * Custom command service: frames are written to the ...0002 characteristic and replies come
     * back as notifications on ...0003, which openNotify subscribes to and parses.
     */
    private String writeService = "6e400001-b5a3-f393-e0a9-e50e24dcaa9e";//write data service
    private String writeCharacteristic = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";//write data characteristic
    private String writeResponseCharacteristic = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";//receive write data response

    @ViewInject(R.id.ble_address)
    private TextView ble_address;
    @ViewInject(R.id.connect_state)
    private TextView connect_state;
    @ViewInject(R.id.iv_rssi)
    private ImageView iv_rssi;
    @ViewInject(R.id.tv_state)
    private TextView tv_state;
    @ViewInject(R.id.device_name)
    private TextView device_name;
    @ViewInject(R.id.power)
    private TextView power;
    @ViewInject(R.id.tv_tp)
    private TextView tv_tp;
    @ViewInject(R.id.tv_battery)
    private TextView tv_battery;
    @ViewInject(R.id.power_py)
    private TextView power_py;
    @ViewInject(R.id.tv_gu_version)
    private TextView tv_gu_version;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;
    @ViewInject(R.id.tv_rssi)
    private TextView tv_rssi;
    @ViewInject(R.id.tv_ctpsd)
    private TextView tv_ctpsd;
    @ViewInject(R.id.nj)
    private TextView nj;
    @ViewInject(R.id.update)
    private RelativeLayout update;
    /**
     * Shown when the server offers an upgrade package; clearData hides it again.
     */
    @ViewInject(R.id.red_dot)
    private ImageView red_dot;

    /**
     * Read by writeCommand when the write characteristic is absent: true then starts the power and
     * cadence notifications after B6. Set true in getBattery and false in onRestart.
     */
    private Boolean readNext;

    //handler message types
    private final int HINT = 1;
    /**
     * HINT is a 3-second reply timeout that resends an unanswered B6 or B1 command; RECONNECT is a
     * delayed reconnect posted after an "update" message.
     */
    private final int RECONNECT = 2;

    /**
     * Created with the default constructor while the activity is built on the main thread, so
     * messages run there and may touch views directly. HINT only fires when no reply removed it in
     * time, so each firing resends and arms another 3-second check, repeating until a reply or the
     * write-less path in writeCommand removes it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HINT:
                    // The bundle carries a log text and the type of the command to resend; a
                    // message without a bundle does nothing.
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String hint = bundle.getString("hint");
                        String type = bundle.getString("type");
                        Log.e(TAG,hint);
                        // Each resend goes through getGlpy or writeOta, which post their own new
                        // HINT before writing.
                        if ("b6".equals(type)) {
                            getGlpy();
                        } else if ("b1".equals(type)) {
                            writeOta();
                        }
                    }
                    break;
                case RECONNECT:
                    // Drops any open disconnect dialog and clears the builder so oberserMsg can
                    // show a fresh one if the reconnect fails.
                    if (builder != null) {
                        builder.dismiss();
                        builder = null;
                    }
                    // Shows the connecting state with a spinning icon; oberserMsg stops the
                    // animation when the result arrives.
                    tv_state.setText(getResources().getString(R.string.connecting));
                    iv_rssi.setImageResource(R.mipmap.icon_connecting);
                    Animation rotate = AnimationUtils.loadAnimation(DlsDetailActivity.this, R.anim.rotate_anim);
                    LinearInterpolator lin = new LinearInterpolator();
                    rotate.setInterpolator(lin);
                    iv_rssi.startAnimation(rotate);
                    // The screen only asks for a reconnect here; it learns the outcome through a
                    // connect_state_changed or connect_fail message in oberserMsg.
                    sendObseverMsg("reconnect", new JSONObject());
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        // Stays disabled until getData parses a server reply, so a tap on update cannot start
        // before the version data is known.
        update.setEnabled(false);
        // Assumes the link is up on entry; later changes arrive through oberserMsg.
        isConnect = true;
        isDisconnect = false;
        Bundle bundle = this.getIntent().getExtras();
        int index;
        if (bundle != null){
            device = bundle.getParcelable("device");
            sn = bundle.getString("sn");
            // Any name containing DLS_L counts as left and every other name as right. index stays
            // -1 when the name lacks the matching DLS_L_ or DLS_R_ prefix, and then no ID is
            // shown.
            if (device.getName().contains("DLS_L")) {
                device_name.setText("DLS-L");
                index = device.getName().indexOf("DLS_L_");
                urlDeviceName = "DLS_L";
            } else{
                device_name.setText("DLS-R");
                index = device.getName().indexOf("DLS_R_");
                urlDeviceName = "DLS_R";
            }
            if (index >= 0) {
                if (device.getName().length() > 6) {
                    // Takes everything after the first six characters, e.g. "DLS_R_0A12" gives
                    // "0A12"; the length check keeps the ID from being empty.
                    id = device.getName().substring(6);
                    if (!StringUtils.isEmpty(id)) {
                        ble_address.setText(getResources().getString(R.string.device_id)+id);
                    }
                }
            }
            // Starts the discovery and read chain; with no bundle nothing is loaded and device
            // stays null.
            getService();
        }
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Runs on entry and on each reconnect. The RSSI read is asynchronous and independent of the
     * rest; the service scan walks the GATT services the library already holds and fills the
     * characteristic fields before getName reads them. A characteristic that is not found keeps
     * its old value, which is null after clearData.
     */
    private void getService(){
        // The device and link check only guards the RSSI read and the scan; getName is still
        // called below.
        if (device != null && isConnect) {
            BleManager.getInstance().readRssi(device, new BleRssiCallback() {
                @Override
                public void onRssiFailure(BleException exception) {
                }

                @Override
                public void onRssiSuccess(int rssi) {
                    DlsDetailActivity.this.rssi = rssi;
                    tv_rssi.setText(rssi + "dBm");
                    iv_rssi.setImageResource(R.drawable.ic_rssi_bar_white);
                    // Maps RSSI onto the 0–100 image level: -127 dBm gives 0, 20 dBm gives 100,
                    // and -60 dBm gives 100 × 67 / 147 = 45 after truncation.
                    int level = (int) (100.0f * (127.0f + rssi) / 147.0f);
                    iv_rssi.setImageLevel(level);
                }
            });
            BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(device);//从Gatt中获取服务列表
            // With no GATT nothing is cached, and getName later finds its characteristic null
            // unless an earlier scan set it.
            if (gatt != null) {
                // Each service is matched against the known UUIDs in turn, and inside it each
                // wanted characteristic is stored; one service can supply two fields, as the
                // version and write services do.
                for (BluetoothGattService service : gatt.getServices()) {
                    if (nameService.equals(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (nameCharacteristic.equals(characteristic.getUuid().toString())) {
                                nameBluetoothGattCharacteristic = characteristic;
                            }
                        }
                    } else if (versionService.equals(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (versionCharacteristic.equals(characteristic.getUuid().toString())) {
                                versionBluetoothGattCharacteristic = characteristic;
                            }
                            if (guVersionCharacteristic.equals(characteristic.getUuid().toString())) {
                                guVersionBluetoothGattCharacteristic = characteristic;
                            }
                        }
                    } else if (batteryService.equals(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (batteryCharacteristic.equals(characteristic.getUuid().toString())) {
                                batteryBluetoothGattCharacteristic = characteristic;
                            }
                        }
                    } else if (powerService16.equals(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (powerCharacteristic16.equals(characteristic.getUuid().toString())) {
                                powerBluetoothGattCharacteristic16 = characteristic;
                            }
                        }
                    } else if (powerService18.equals(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (powerCharacteristic18.equals(characteristic.getUuid().toString())) {
                                powerBluetoothGattCharacteristic18 = characteristic;
                            }
                        }
                    } else if (writeService.equals(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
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
        // Called whatever the scan found; getName does nothing when its characteristic is null.
        getName();
    }

    //get name
    private void getName() {
        // Each read step starts the next one only from its success callback, so a missing
        // characteristic or a lost link stops the whole chain at that step.
        if (nameBluetoothGattCharacteristic != null && isConnect) {
            BleManager.getInstance().read(device, nameBluetoothGattCharacteristic.getService().getUuid().toString(),
                    nameBluetoothGattCharacteristic.getUuid().toString(),new BleReadCallback() {
                @Override
                public void onReadSuccess(final byte[] data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // formatHexString with true gives space-separated byte pairs; turning
                            // each pair back into a char rebuilds the name byte by byte, e.g. "44
                            // 4c 53 5f 52" gives DLS_R.
                            String dataStr = HexUtil.formatHexString(data, true);
                            Log.e("data",dataStr);
                            if (!StringUtils.isEmpty(dataStr)){
                                String[] datas = dataStr.split(" ");
                                String receivedStr = "";
                                for (int i = 0; i < datas.length; i++) {
                                    char cc = (char) HexUtils.HexToInt(datas[i].trim());
                                    receivedStr += cc;
                                }
                                // The e_hint dialog appears only when the name is exactly DLS_R or
                                // DLS_L with nothing after it; the chain goes on to getVersion
                                // either way.
                                if ("DLS_R".equals(receivedStr) || "DLS_L".equals(receivedStr)){
                                    CustomDialog.Builder builder = new CustomDialog.Builder(DlsDetailActivity.this);
                                    builder.setMessage(DlsDetailActivity.this.getResources().getString(R.string.e_hint));
                                    builder.setPositiveButton(DlsDetailActivity.this.getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                            getVersion();
                        }
                    });
                }

                @Override
                public void onReadFailure(final BleException exception) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("read_name_error",exception.toString());
                            // Retries after 2 seconds, but only while this activity is still the
                            // current one, so a closed or covered screen stops retrying. The
                            // device's character and connect-GATT callbacks are cleared in the
                            // library before the read is tried again.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppManager.getAppManager().currentActivity() == DlsDetailActivity.this){
                                        BleManager.getInstance().clearCharacterCallback(device);
                                        BleManager.getInstance().removeConnectGattCallback(device);
                                        getName();
                                    }
                                }
                            },2000);
                        }
                    });
                }
            });
        }
    }

    /**
     * The single disconnect or connect-fail dialog; null means none is open. Its button and the
     * RECONNECT handler reset it so the next event can show a dialog again.
     */
    CustomDialog.Builder builder;

    @Override
    protected void oberserMsg(String observerType, JSONObject msg) {
        // connect_state_changed is recognised by the message's type field, while connect_fail and
        // update are recognised by observerType.
        if ("connect_state_changed".equals(msg.getString("type"))) {
            isConnect = msg.getBoolean("connect_state");
            // On reconnect the signal bar is redrawn from the last stored RSSI and getService
            // rediscovers the characteristics, since clearData nulled them at the disconnect.
            if (isConnect) {
                isDisconnect = false;
                connect_state.setText(getResources().getString(R.string.disconnected));
                tv_state.setText(getResources().getString(R.string.has_connected));
                iv_rssi.setImageResource(R.drawable.ic_rssi_bar_white);
                int level = (int) (100.0f * (127.0f + rssi) / 147.0f);
                iv_rssi.setImageLevel(level);
                iv_rssi.clearAnimation();
                getService();
            } else {
                // The builder check keeps repeated disconnect or fail events from stacking
                // dialogs.
                if (builder == null) {
                    builder = new CustomDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.ble_has_disconnected));
                    builder.setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            builder = null;
                        }
                    });
                    builder.create().show();
                }
                isDisconnect = true;
                connect_state.setText(getResources().getString(R.string.connect));
                tv_state.setText(getResources().getString(R.string.has_disconnected));
                iv_rssi.setImageResource(R.mipmap.icon_unconnect);
                iv_rssi.clearAnimation();
                // Wipes shown values, the cadence baseline and every cached characteristic, so the
                // next connection starts from a clean state.
                clearData();
            }
        }else if ("connect_fail".equals(observerType)){
            // Same handling as a disconnect, with the connect_fail text in the dialog.
            if (builder == null) {
                builder = new CustomDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.connect_fail));
                builder.setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        builder = null;
                    }
                });
                builder.create().show();
            }
            isDisconnect = true;
            connect_state.setText(getResources().getString(R.string.connect));
            tv_state.setText(getResources().getString(R.string.has_disconnected));
            iv_rssi.setImageResource(R.mipmap.icon_unconnect);
            iv_rssi.clearAnimation();
            clearData();
        }else if ("update".equals(observerType)) {
            // Reconnects 2 seconds after an update message; a connect-button tap or onDestroy
            // cancels it first.
            handler.sendEmptyMessageDelayed(RECONNECT, 2000);
        }
    }

    @Event(R.id.disconnect_btn)
    private void onConnectOrUnconnect(View view) {
        // A manual tap overrides any scheduled automatic reconnect.
        if (handler.hasMessages(RECONNECT)) {
            handler.removeMessages(RECONNECT);
        }
        // Connected and not yet disconnecting: stop the 0x2A63 notifications and ask for a
        // disconnect, with the UI changing only when connect_state_changed comes back. Not
        // connected: show the connecting state and request a reconnect, as the RECONNECT handler
        // does.
        if (isConnect) {
            if (!isDisconnect) {
                if (powerBluetoothGattCharacteristic18 != null) {
                    BleManager.getInstance().stopNotify(device, powerBluetoothGattCharacteristic18.getService().getUuid().toString(),
                            powerBluetoothGattCharacteristic18.getUuid().toString());
                }
                // Set before the request goes out so a second tap while it is pending does
                // nothing.
                isDisconnect = true;
                sendObseverMsg("disconnect", new JSONObject());
            }
        } else {
            tv_state.setText(getResources().getString(R.string.connecting));
            iv_rssi.setImageResource(R.mipmap.icon_connecting);
            Animation rotate = AnimationUtils.loadAnimation(DlsDetailActivity.this, R.anim.rotate_anim);
            LinearInterpolator lin = new LinearInterpolator();
            rotate.setInterpolator(lin);
            iv_rssi.startAnimation(rotate);
            sendObseverMsg("reconnect", new JSONObject());
        }
    }

    //balance check
    @Event(R.id.ldjz)
    private void onLdjz(View view) {
        if (!isConnect) {
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        Bundle bundle = new Bundle();
        // The key "sn" carries id, the suffix from the device name, not the sn field.
        bundle.putString("sn", id);
        bundle.putString("version", version);
        bundle.putParcelable("device", device);
        startActivity(LdjzActivity.class, getResources().getString(R.string.balance_check), bundle);
    }

    //glpytz
    @Event(R.id.blyz)
    private void onBlyz(View view) {
        if (!isConnect) {
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        startActivity(BlyzDetailActivity.class, getResources().getString(R.string.glpytz), bundle);
    }

    //update
    @Event(R.id.update)
    private void onUpdate(View view) {
        if (!isConnect) {
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        // Writes B1; the reply, handled in openNotify, opens the update screen, and the HINT timer
        // resends B1 every 3 seconds until a reply comes.
        writeOta();
    }

    /**
     * Arms the 3-second HINT first, then writes the B1 frame: the 55AA header the reply parser
     * also checks, the command byte, then the CRC of txType and a trailing 00. readNext is passed
     * as false so the write-less fallback never starts power notifications from here.
     */
    private void writeOta() {
        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.get_ota_timeout));
        bundle.putString("type", "b1");
        Message message = new Message();
        message.what = HINT;
        message.setData(bundle);
        handler.sendMessageDelayed(message, 3000);
        String txType = "00";
        String crc = Crc16Util.getCRC(txType);
        writeCommand( CommandType.B1,"55AAB1000100" + crc + "00",false);
    }

    /**
     * Decodes the version bytes as characters the same way getName does. When the read returns no
     * bytes, version keeps its earlier value and the chain still moves on.
     */
    private void getVersion() {
        if (versionBluetoothGattCharacteristic != null && isConnect) {
            BleManager.getInstance().read(device, versionBluetoothGattCharacteristic.getService().getUuid().toString(),
                    versionBluetoothGattCharacteristic.getUuid().toString(), new BleReadCallback() {
                @Override
                public void onReadSuccess(final byte[] data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String dataStr = HexUtil.formatHexString(data, true);
                            if (!StringUtils.isEmpty(dataStr)){
                                String[] datas = dataStr.split(" ");
                                version = "";
                                for (String data : datas) {
                                    char c = (char) HexUtils.HexToInt(data.trim());
                                    version += c;
                                }
                            }
                            // version is also passed to the balance-check screen.
                            tv_version.setText(getResources().getString(R.string.yingjian_version) + " " + version);
                            getGuVersion();
                        }
                    });
                }

                @Override
                public void onReadFailure(final BleException exception) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("read_version_error",exception.toString());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppManager.getAppManager().currentActivity() == DlsDetailActivity.this){
                                        BleManager.getInstance().clearCharacterCallback(device);
                                        BleManager.getInstance().removeConnectGattCallback(device);
                                        getVersion();
                                    }
                                }
                            },2000);
                        }
                    });
                }
            });
        }
    }

    /**
     * Same decoding as getVersion, into guVersion; this value is what the server check and the
     * update screen use as the current version.
     */
    private void getGuVersion(){
        if (guVersionBluetoothGattCharacteristic != null && isConnect) {
            BleManager.getInstance().read(device, guVersionBluetoothGattCharacteristic.getService().getUuid().toString(),
                    guVersionBluetoothGattCharacteristic.getUuid().toString(), new BleReadCallback() {
                @Override
                public void onReadSuccess(final byte[] data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String dataStr = HexUtil.formatHexString(data, true);
                            if (!StringUtils.isEmpty(dataStr)){
                                String[] datas = dataStr.split(" ");
                                guVersion = "";
                                for (String data : datas) {
                                    char c = (char) HexUtils.HexToInt(data.trim());
                                    guVersion += c;
                                }
                            }
                            // getData runs first because its query needs guVersion; getBattery
                            // continues the BLE chain while the network call is in flight.
                            tv_gu_version.setText(guVersion);
                            getData();
                            getBattery();
                        }
                    });
                }

                @Override
                public void onReadFailure(final BleException exception) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("read_gu_version_error",exception.toString());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppManager.getAppManager().currentActivity() == DlsDetailActivity.this){
                                        BleManager.getInstance().clearCharacterCallback(device);
                                        BleManager.getInstance().removeConnectGattCallback(device);
                                        getGuVersion();
                                    }
                                }
                            },2000);
                        }
                    });
                }
            });
        }
    }

    //get battery
    private void getBattery() {
        // A missing battery characteristic stops the chain here, so no command path or power
        // notification starts.
        if (batteryBluetoothGattCharacteristic != null && isConnect) {
            BleManager.getInstance().read(device, batteryBluetoothGattCharacteristic.getService().getUuid().toString(),
                    batteryBluetoothGattCharacteristic.getUuid().toString(), new BleReadCallback() {
                @Override
                public void onReadSuccess(final byte[] data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String dataStr = HexUtil.formatHexString(data, true);
                            // The characteristic holds one byte read as a percent, e.g. "5a" gives
                            // 90%.
                            tv_battery.setText((HexUtils.HexToInt(dataStr)) + "%");
                            // Must be set before openNotify, whose success path calls getGlpy,
                            // which passes readNext on to writeCommand.
                            readNext = true;
                            openNotify();
                        }
                    });
                }

                @Override
                public void onReadFailure(final BleException exception) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("read_battery_error",exception.toString());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppManager.getAppManager().currentActivity() == DlsDetailActivity.this){
                                        BleManager.getInstance().clearCharacterCallback(device);
                                        BleManager.getInstance().removeConnectGattCallback(device);
                                        getBattery();
                                    }
                                }
                            },2000);
                        }
                    });
                }
            });
        }
    }

    //get glpy
    private void getGlpy() {
        // Arms the 3-second HINT that resends B6 if no reply arrives, then writes the B6 frame.
        // The current readNext field is passed on, so a resend from the HINT handler keeps the
        // value set by getBattery or onRestart.
        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.get_power_timeout));
        bundle.putString("type", "b6");
        Message message = new Message();
        message.what = HINT;
        message.setData(bundle);
        handler.sendMessageDelayed(message, 3000);
        String txType = "00";
        String crc = Crc16Util.getCRC(txType);
        writeCommand(CommandType.B6,"55AAB6000100" + crc + "00",readNext);
    }

    //get tp and time
    private void getPowerMessage(){
        // Subscribes to the 0x2A5B measurement for cadence. Success and failure both move on to
        // getPower18(false), so 0x2A63 then supplies power only; without 0x2A5B, getPower18(true)
        // takes cadence from 0x2A63 as well.
        if (powerBluetoothGattCharacteristic16 != null && isConnect){
            BleManager.getInstance().notify(device, powerBluetoothGattCharacteristic16.getService().getUuid().toString(),
                    powerBluetoothGattCharacteristic16.getUuid().toString(), new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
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
                            String dataStr = HexUtil.formatHexString(data, true);
                            String[] strs = dataStr.split(" ");
                            // Only five-byte packets are parsed; any other length is ignored.
                            if (strs!=null && strs.length == 5){
                                // Bytes 1–2 hold the cumulative revolution count and bytes 3–4 the
                                // last event time, each little-endian. For example "02 0a 00 00
                                // 04" gives tpNow = 10 and timeNow = 1024. Byte 0 is not read.
                                int tpNow = HexUtils.HexToInt(strs[2]) * 256 + HexUtils.HexToInt(strs[1]);
                                int timeNow = HexUtils.HexToInt(strs[4]) * 256 + HexUtils.HexToInt(strs[3]);
                                // The first packet after start or clearData only sets the
                                // baseline; nothing is shown yet.
                                if (tp == 0 && time == 0){
                                    time = timeNow;
                                    tp = tpNow;
                                }else{
                                    int revolutionDelta = tpNow - tp;
                                    int timeDelta;
                                    // The event time is a 16-bit counter, so a negative difference
                                    // means it wrapped: time 65000 then 100 gives 100 − 65000 +
                                    // 65536 = 636.
                                    if ((timeNow - time) < 0){
                                        timeDelta = timeNow - time + 65536;
                                    }else{
                                        timeDelta = timeNow - time;
                                    }
                                    // No new revolutions shows 0 but keeps the old baseline, so
                                    // the next revolution is measured over the whole idle gap.
                                    if (revolutionDelta==0){
                                        tv_tp.setText("0");
                                    } else {
                                        // Time ticks per revolution, found by integer
                                        // division. 61440 is 60 × 1024, so with the event time
                                        // counted in 1/1024 s (as in the standard 0x2A5B
                                        // measurement) 1024 ticks per revolution shows 60 and 512
                                        // shows 120. A quotient of 0 leaves the text unchanged but
                                        // still moves the baseline.
                                        int ticksPerRevolution = timeDelta / revolutionDelta;
                                        if (ticksPerRevolution != 0) {
                                            tv_tp.setText("" + 61440 / ticksPerRevolution);
                                        }
                                        //重置时间和踏频
                                        time = timeNow;
                                        tp = tpNow;
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }else{
            getPower18(true);
        }
    }

    /**
     * Subscribes to 0x2A63. isNeedStep is true only when 0x2A5B was missing, making this parser
     * the cadence source too; both paths share tp and time.
     */
    private void getPower18(final Boolean isNeedStep) {
        if (powerBluetoothGattCharacteristic18 != null && isConnect) {
            BleManager.getInstance().notify(device, powerBluetoothGattCharacteristic18.getService().getUuid().toString(),
                    powerBluetoothGattCharacteristic18.getUuid().toString(), new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                }

                @Override
                public void onNotifyFailure(final BleException exception) {
                    // A failed subscription retries the whole power setup through getPowerMessage
                    // after 2 seconds, only while the activity stack is not empty and this screen
                    // is current.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("error",exception.getDescription());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppManager.getAppManager().ActivityStackSize() > 0 && AppManager.getAppManager().currentActivity() == DlsDetailActivity.this){
                                        BleManager.getInstance().clearCharacterCallback(device);
                                        BleManager.getInstance().removeConnectGattCallback(device);
                                        getPowerMessage();
                                    }
                                }
                            },2000);
                        }
                    });
                }

                @Override
                public void onCharacteristicChanged(final byte[] data) {
                    String dataStr = HexUtil.formatHexString(data, true);
                    String[] msgs = dataStr.split(" ");
                    if (msgs != null){
                        if (msgs.length >= 4) {
                            // msgs[3] followed by msgs[2] is parsed as one hex string, so bytes
                            // 2–3 form a little-endian value; the power shown is twice it, e.g.
                            // "64 00" gives 100 and shows 200.
                            int powerResult = HexUtils.HexToInt(msgs[3]+msgs[2]);
                            power.setText("" + powerResult * 2);
                        }
                        // The power value is written for any packet of four or more bytes; cadence
                        // needs isNeedStep and at least eleven bytes.
                        if (isNeedStep){
                            if (msgs.length >= 11) {
                                // Bytes 5–6 are the revolution count and 7–8 the event time,
                                // little-endian, and the same baseline, wrap and 61440 rules as
                                // getPowerMessage apply.
                                int tpNow = HexUtils.HexToInt(msgs[6]) * 256 + HexUtils.HexToInt(msgs[5]);
                                int timeNow = HexUtils.HexToInt(msgs[8]) * 256 + HexUtils.HexToInt(msgs[7]);
                                if (tp == 0 && time == 0){
                                    time = timeNow;
                                    tp = tpNow;
                                }else{
                                    int revolutionDelta = tpNow - tp;
                                    int timeDelta;
                                    if ((timeNow - time) < 0){
                                        timeDelta = timeNow - time + 65536;
                                    }else{
                                        timeDelta = timeNow - time;
                                    }
                                    if (revolutionDelta==0){
                                        tv_tp.setText("0");
                                    } else {
                                        int ticksPerRevolution = timeDelta / revolutionDelta;
                                        if (ticksPerRevolution != 0) {
                                            tv_tp.setText("" + 61440 / ticksPerRevolution);
                                        }
                                        //reset time and tp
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

    /**
     * Asks the server for firmware upgrade data and needs guVersion and urlDeviceName set
     * beforehand. The device check only catches a missing device, not a lost link.
     */
    private void getData() {
        if (device == null){
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        String language = MultiLanguages.getAppLanguage().getLanguage();
        // Example: guVersion 1.2, DLS_L, a non-empty sn and English give
        // "?currentVision=1.2&deviceType=DLS_L&newVersion=true&lang=en". newVersion here reports
        // whether sn was given.
        String url = UrlConfig.getVersion + "?currentVision=" + guVersion + "&deviceType=" + urlDeviceName + "&newVersion=" + !StringUtils.isEmpty(sn) + "&lang=" + language;
        Log.e("url",url);
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = client.newCall(request);
        // OkHttp runs these callbacks off the main thread, so every view change and warning goes
        // through runOnUiThread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("error",String.valueOf(e.getMessage()));
                        Toast.makeText(DlsDetailActivity.this, getResources().getString(R.string.net_connect_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    // The body is read here, off the main thread; only the resulting string
                    // crosses to the UI thread.
                    final String result = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("return data",result);
                            try {
                                JSONObject jsonObject = JSON.parseObject(result);
                                // The update button is enabled once the reply parses, whether or
                                // not code is "0"; a parse failure leaves it disabled and shows
                                // net_error.
                                update.setEnabled(true);
                                // On code "0", data fills versionUrl, newVersion and
                                // updateContent, and the red dot appears only for a non-empty
                                // package URL; any other code shows the server's msg text.
                                if ("0".equals(jsonObject.getString("code"))){
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    if (data != null) {
                                        versionUrl = data.getString("upgradePackage");
                                        if (!StringUtils.isEmpty(versionUrl)) {
                                            red_dot.setVisibility(View.VISIBLE);
                                        }
                                        newVersion = data.getString("version");
                                        updateContent = data.getString("updateContent");
                                    }
                                }else{
                                    DlsDetailActivity.this.showWarning(jsonObject.getString("msg"));
                                }
                            }catch (Exception e){
                                showWarning(getResources().getString(R.string.net_error));
                            }
                        }
                    });
                }catch (Exception e){
                    runOnUiThread(() -> showWarning(DlsDetailActivity.this.getResources().getString(R.string.net_error)));
                }
            }
        });
    }

    /**
     * Subscribes to the reply characteristic; B6 is written only after the subscription succeeds,
     * so its reply has a listener in place. A failed subscription only logs, so no command is sent
     * and no power notification starts.
     */
    private void openNotify(){
        if (writeResponseBluetoothGattCharacteristic != null && isConnect) {
            BleManager.getInstance().notify(device, writeResponseBluetoothGattCharacteristic.getService().getUuid().toString(),
                    writeResponseBluetoothGattCharacteristic.getUuid().toString(), new BleNotifyCallback() {

                        @Override
                        public void onNotifySuccess() {
                            getGlpy();
                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("error",exception.getDescription());
                                }
                            });
                        }

                        @Override
                        public void onCharacteristicChanged(final byte[] data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Replies are split into hex byte pairs; at least five bytes
                                    // and a 55 AA header are needed, and byte 2 selects the
                                    // handler. The switch compares case-sensitively against
                                    // lowercase codes.
                                    String result = HexUtil.formatHexString(data, true);
                                    Log.e("data",result);
                                    String[] msgs = result.split(" ");
                                    if (msgs != null && msgs.length > 4) {
                                        String header = msgs[0] + msgs[1];
                                        if (header.equalsIgnoreCase("55aa")) {
                                            switch (msgs[2]) {
                                                case "b6":
                                                    if (msgs.length == 10 && (msgs[0] + msgs[1]).equalsIgnoreCase("55aa") && msgs[2].equalsIgnoreCase("b6")) {
                                                        // Bytes 8–9 are a little-endian value in tenths,
                                                        // with 1000 subtracted. For example 0x03f0 = 1008
                                                        // gives +0.8, and 990 gives −1.0.
                                                        // Zero and positive values get a "+"; negative
                                                        // values already carry "-".
                                                        float percent = (Integer.parseInt(msgs[9] + msgs[8], 16) - 1000) / 10.0f;
                                                        power_py.setText((percent < 0 ? "" : "+") + percent + "%");
                                                    }
                                                    // Any b6 reply, even one of the wrong length,
                                                    // cancels the resend timeout.
                                                    if (handler.hasMessages(HINT)) {
                                                        handler.removeMessages(HINT);
                                                    }
                                                    break;
                                                case "b7":
                                                    // A b7 reply needs exactly 14 bytes: bytes 8–9 are
                                                    // power (little-endian, shown doubled), 10–11 the tp
                                                    // value, byte 12 goes to tv_ctpsd and byte 13 to nj.
                                                    // E.g. bytes 8–9 "2c 01" give 300 and show 600.
                                                    if (msgs.length == 14) {
                                                        power.setText((Integer.parseInt(msgs[9], 16) * 256 + Integer.parseInt(msgs[8], 16)) * 2 + "");
                                                        tv_tp.setText((Integer.parseInt(msgs[11], 16) * 256 + Integer.parseInt(msgs[10], 16)) + "");
                                                        tv_ctpsd.setText(Integer.parseInt(msgs[12], 16) + "");
                                                        nj.setText(Integer.parseInt(msgs[13], 16) + "");
                                                    }
                                                    break;
                                                case "b1":
                                                    // A b1 reply needs nine or more bytes: bytes 4–5
                                                    // give pack, little-endian, and byte 8 must be 01 to
                                                    // go on, while any other value shows ota_error.
                                                    if (msgs != null && msgs.length >= 9) {
                                                        Boolean canBack = true;
                                                        String pre_version = "";
                                                        int pack = HexUtils.HexToInt(msgs[5]) * 256 + HexUtils.HexToInt(msgs[4]);
                                                        if (msgs[8].equalsIgnoreCase("01")) {
                                                            // When pack > 1, a byte 9 other than 01 clears
                                                            // canBack, and the pack − 2 bytes from byte 10 are
                                                            // decoded as chars into pre_version; pack 5 reads
                                                            // bytes 10–12. With pack 0 or 1, canBack stays true
                                                            // and pre_version empty.
                                                            if (pack > 1) {
                                                                if (!"01".equals(msgs[9])){
                                                                    canBack = false;
                                                                }
                                                                for (int i = 0; i < pack - 2; i++) {
                                                                    char cc = (char) HexUtils.HexToInt(msgs[i + 10]);
                                                                    pre_version += cc;
                                                                }
                                                            }
                                                            // Opens the update screen with the device, current
                                                            // and new versions, the package URL and update text
                                                            // from getData, isNew from sn, and the two values
                                                            // taken from the reply.
                                                            Bundle bundle = new Bundle();
                                                            bundle.putParcelable("device", device);
                                                            bundle.putString("version", guVersion + "");
                                                            bundle.putString("newVersion", newVersion);
                                                            bundle.putString("versionUrl", versionUrl);
                                                            bundle.putString("updateContent", updateContent);
                                                            bundle.putBoolean("isNew", !StringUtils.isEmpty(sn));
                                                            bundle.putBoolean("canBack", canBack);
                                                            bundle.putString("pre_version", pre_version);
                                                            startActivity(UpdateDetailActivity.class, getResources().getString(R.string.gu_update), bundle);
                                                        } else {
                                                            DlsDetailActivity.this.showWarning(getResources().getString(R.string.ota_error));
                                                        }
                                                    }
                                                    // Cancelled for every b1 reply, whatever its
                                                    // content, so B1 is not resent.
                                                    if (handler.hasMessages(HINT)) {
                                                        handler.removeMessages(HINT);
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
        }else{
            // No reply characteristic means no command path, so the power notifications start
            // directly.
            getPowerMessage();
        }
    }

    /**
     * Stores readNext in the field first so a HINT resend of B6 reuses it. With a write
     * characteristic and a live link the hex string becomes bytes and is written; the reply comes
     * through openNotify, and the write callbacks only log.
     */
    private void writeCommand(CommandType type,String data, Boolean readNext) {
        this.readNext = readNext;
        if (writeBluetoothGattCharacteristic != null && isConnect) {
            BleManager.getInstance().write(device, writeBluetoothGattCharacteristic.getService().getUuid().toString(),
                    writeBluetoothGattCharacteristic.getUuid().toString(), HexUtil.hexStringToBytes(data),new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            Log.e("wirte",HexUtil.formatHexString(justWrite, true));
                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("error",exception.getDescription());
                                }
                            });
                        }
                    });
        }else{
            // No write path: no reply can come, so the resend timeout is cancelled. B1 still opens
            // the update screen, with canBack false and no pre_version; any other type falls to
            // the readNext check.
            if (handler.hasMessages(HINT)) {
                handler.removeMessages(HINT);
            }
            if (type == CommandType.B1){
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
            }else{
                if (readNext){
                    getPowerMessage();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("onRestart","onRestart");
        // Back from another screen: re-subscribe to replies and resend B6, and with readNext false
        // the write-less path does not restart the power notifications. If the reply
        // characteristic is missing, openNotify still goes straight to getPowerMessage.
        readNext = false;
        openNotify();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending timers are dropped so neither a resend nor a reconnect runs after the screen is
        // gone.
        if (handler.hasMessages(RECONNECT)) {
            handler.removeMessages(RECONNECT);
        }
        if (handler.hasMessages(HINT)) {
            handler.removeMessages(HINT);
        }
        // When still connected, the device's character callbacks are cleared and the three
        // notifications this screen may have started are stopped; a characteristic without a
        // service is skipped.
        if (isConnect) {
            if (device == null){
                return;
            }
            BleManager.getInstance().clearCharacterCallback(device);
            if (powerBluetoothGattCharacteristic16 != null && powerBluetoothGattCharacteristic16.getService()!=null) {
                BleManager.getInstance().stopNotify(device, powerBluetoothGattCharacteristic16.getService().getUuid().toString(),
                        powerBluetoothGattCharacteristic16.getUuid().toString());
            }
            if (powerBluetoothGattCharacteristic18 != null && powerBluetoothGattCharacteristic18.getService()!=null) {
                BleManager.getInstance().stopNotify(device, powerBluetoothGattCharacteristic18.getService().getUuid().toString(),
                        powerBluetoothGattCharacteristic18.getUuid().toString());
            }
            if (writeResponseBluetoothGattCharacteristic != null && writeResponseBluetoothGattCharacteristic.getService()!=null) {
                BleManager.getInstance().stopNotify(device, writeResponseBluetoothGattCharacteristic.getService().getUuid().toString(),
                        writeResponseBluetoothGattCharacteristic.getUuid().toString());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_question, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The question screen gets a product model built from the BluetoothDevice, its name, the
        // firmware version as a float and whether the custom write characteristic was found.
        if (item.getItemId() == R.id.tb_question) {
            Intent intent = new Intent(this, HaxQuestionActivity.class);
            intent.putExtra("model", ProductModel.Companion.from(device.getDevice(),false));
            intent.putExtra("deviceName", device.getDevice().getName());
            try {
                // A guVersion such as "1.05" passes as 1.05f.
                intent.putExtra("firmwareVersion", Float.parseFloat(guVersion));
            } catch (NumberFormatException e) {
                // guVersion is empty before the read and after clearData, or not one number: no
                // version is passed, and the question screen takes its default.
            }
            intent.putExtra("hasService", writeBluetoothGattCharacteristic != null);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets state after a disconnect or failed connect: strings empty, readings back to "--" or
     * blank, red dot hidden, tp and time zero so the next packet sets a new baseline, and every
     * characteristic null so no step reads the old link until getService runs again.
     */
    private void clearData(){
        guVersion = "";
        version = "";
        versionUrl = "";
        updateContent = "";
        newVersion = "";
        power.setText("--");
        tv_tp.setText("--");
        tv_battery.setText("");
        power_py.setText("");
        tv_gu_version.setText("");
        tv_version.setText("");
        tv_ctpsd.setText("--");
        nj.setText("--");
        red_dot.setVisibility(View.GONE);
        tp = time = 0;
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
