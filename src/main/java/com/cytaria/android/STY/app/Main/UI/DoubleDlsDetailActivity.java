/*
 * Drives a screen for a left and a right DLS unit connected over Bluetooth LE through BleManager.
 * It reads each unit's name, hardware and firmware versions and battery level, asks a server
 * whether newer firmware exists, and shows combined power, cadence, balance and related readings.
 * Startup is a chain of callbacks: characteristics are looked up on both sides, the
 * hardware-version reads start the firmware reads, each firmware read starts a server check and a
 * battery read, and each battery read opens a reply channel and sends a B6 command. Replies on
 * those channels drive the name check, the B1 update handshake that ends on
 * DoubleDlsUpdateDetailActivity, and the B7 readings. A shared Handler resends late commands and
 * restarts connecting after an update, while oberserMsg reacts to connection changes by clearing
 * or rebuilding all of this state.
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

/**
 * The fields fall into three groups: injected views, UUID strings with the characteristics found
 * for them on each side, and state that the callback chain fills in. Most BLE and server callbacks
 * post to the UI thread before touching that state. The cycling-power notification handlers in
 * getPower18_l and getPower18_r update tv_power and the cadence fields straight from their
 * callback.
 */
@ContentView(R.layout.activity_double_dls)
public class DoubleDlsDetailActivity extends AsukaActivity {


    /**
     * Log tag only, used by the left notify-success log and by the HINT branch of the handler.
     */
    private String TAG = "DoubleDlsDetailActivity.class";

    @ViewInject(R.id.device_name)
    private TextView device_name;
    @ViewInject(R.id.iv_rssi)
    private ImageView iv_rssi;
    @ViewInject(R.id.tv_rssi_l)
    private TextView tv_rssi_l;
    @ViewInject(R.id.tv_rssi_r)
    private TextView tv_rssi_r;
    @ViewInject(R.id.tv_state)
    private TextView tv_state;
    @ViewInject(R.id.connect_state)
    private TextView connect_state;
    @ViewInject(R.id.tv_sn)
    private TextView tv_sn;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;
    @ViewInject(R.id.tv_gu_version_l)
    private TextView tv_gu_version_l;
    @ViewInject(R.id.tv_gu_version_r)
    private TextView tv_gu_version_r;
    @ViewInject(R.id.tv_battery_l)
    private TextView tv_battery_l;
    @ViewInject(R.id.tv_battery_r)
    private TextView tv_battery_r;
    @ViewInject(R.id.tv_power)
    private TextView tv_power;
    @ViewInject(R.id.tv_tp)
    private TextView tv_tp;
    @ViewInject(R.id.tv_lr)
    private TextView tv_lr;
    @ViewInject(R.id.tv_ctpsd)
    private TextView tv_ctpsd;
    @ViewInject(R.id.tv_nj)
    private TextView tv_nj;

    /**
     * Show the power offset from each side's B6 reply as a signed percentage. clearData blanks
     * both.
     */
    @ViewInject(R.id.power_py_l)
    private TextView power_py_l;
    @ViewInject(R.id.power_py_r)
    private TextView power_py_r;
    /**
     * The update entry starts disabled in initView. It is enabled once any reply from getData_l or
     * getData_r has been parsed, whatever code that reply carries.
     */
    @ViewInject(R.id.update)
    private RelativeLayout update;
    /**
     * Made visible when either side's server reply carries a non-empty upgradePackage. Only
     * clearData hides it again.
     */
    @ViewInject(R.id.red_dot)
    private ImageView red_dot;

    //左边蓝牙相关UUID
    private String nameService_l = "00001800-0000-1000-8000-00805f9b34fb";
    /**
     * The 16-bit-style UUIDs here are standard Bluetooth assigned numbers: Generic Access with
     * Device Name, Device Information with hardware and firmware revision strings, and Battery
     * Service with Battery Level. Matching compares these strings with UUID.toString(), which
     * yields lower-case hex, so the strings must stay lower case or nothing will match.
     */
    private String nameCharacteristic_l = "00002a00-0000-1000-8000-00805f9b34fb";
    private String versionService_l = "0000180a-0000-1000-8000-00805f9b34fb";
    private String versionCharacteristic_l = "00002a27-0000-1000-8000-00805f9b34fb";
    private String guVersionCharacteristic_l = "00002a26-0000-1000-8000-00805f9b34fb";
    private String batteryService_l = "0000180f-0000-1000-8000-00805f9b34fb";
    private String batteryCharacteristic_l = "00002a19-0000-1000-8000-00805f9b34fb";
    /**
     * This service holds two characteristics. The app writes framed commands to one of them, and
     * notifications on the other carry the replies that openNotifyLeft and openNotifyRight parse.
     */
    private String writeService_l = "6e400001-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeCharacteristic_l = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeResponseCharacteristic_l = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";
    /**
     * Standard cycling services: 1816 is speed and cadence with measurement 2a5b, and 1818 is
     * cycling power with measurement 2a63. They are only subscribed to by the fallback in
     * openNotifyLeft, which runs when the reply characteristic is missing.
     */
    private String powerService16_l = "00001816-0000-1000-8000-00805f9b34fb";
    private String powerService18_l = "00001818-0000-1000-8000-00805f9b34fb";
    private String powerCharacteristic16_l = "00002a5b-0000-1000-8000-00805f9b34fb";
    private String powerCharacteristic18_l = "00002a63-0000-1000-8000-00805f9b34fb";

    //获取左边蓝牙的各种UUID对应的BluetoothGattCharacteristic
    private BluetoothGattCharacteristic nameBluetoothGattCharacteristic_l;
    /**
     * Each of these stays null until initLService finds a matching service and characteristic.
     * Every reader and writer checks its own field first and either does nothing or takes a
     * fallback when it is null. clearData nulls them all after a disconnect, so a reconnect must
     * look them up again.
     */
    private BluetoothGattCharacteristic versionBluetoothGattCharacteristic_l;
    private BluetoothGattCharacteristic guVersionBluetoothGattCharacteristic_l;
    private BluetoothGattCharacteristic batteryBluetoothGattCharacteristic_l;
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic_l;
    private BluetoothGattCharacteristic writeResponseBluetoothGattCharacteristic_l;
    private BluetoothGattCharacteristic powerBluetoothGattCharacteristic16_l;
    private BluetoothGattCharacteristic powerBluetoothGattCharacteristic18_l;

    //右边蓝牙相关UUID
    private String nameService_r = "00001800-0000-1000-8000-00805f9b34fb";
    /**
     * The right-side strings hold the same values as the left ones. They are matched against the
     * right device's services in initRService.
     */
    private String nameCharacteristic_r = "00002a00-0000-1000-8000-00805f9b34fb";
    private String versionService_r = "0000180a-0000-1000-8000-00805f9b34fb";
    private String versionCharacteristic_r = "00002a27-0000-1000-8000-00805f9b34fb";
    private String guVersionCharacteristic_r = "00002a26-0000-1000-8000-00805f9b34fb";
    private String batteryService_r = "0000180f-0000-1000-8000-00805f9b34fb";
    private String batteryCharacteristic_r = "00002a19-0000-1000-8000-00805f9b34fb";
    private String writeService_r = "6e400001-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeCharacteristic_r = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeResponseCharacteristic_r = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";
    private String powerService16_r = "00001816-0000-1000-8000-00805f9b34fb";
    private String powerService18_r = "00001818-0000-1000-8000-00805f9b34fb";
    private String powerCharacteristic16_r = "00002a5b-0000-1000-8000-00805f9b34fb";
    private String powerCharacteristic18_r = "00002a63-0000-1000-8000-00805f9b34fb";

    //获取右边蓝牙的各种UUID对应的BluetoothGattCharacteristic
    private BluetoothGattCharacteristic nameBluetoothGattCharacteristic_r;
    /**
     * Filled by initRService and nulled by clearData, the same way as the left set. Every _r
     * method reads and writes through device2 using these.
     */
    private BluetoothGattCharacteristic versionBluetoothGattCharacteristic_r;
    private BluetoothGattCharacteristic guVersionBluetoothGattCharacteristic_r;
    private BluetoothGattCharacteristic batteryBluetoothGattCharacteristic_r;
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic_r;
    private BluetoothGattCharacteristic writeResponseBluetoothGattCharacteristic_r;
    private BluetoothGattCharacteristic powerBluetoothGattCharacteristic16_r;
    private BluetoothGattCharacteristic powerBluetoothGattCharacteristic18_r;

    /**
     * GATT handles from BleManager for the two devices. They are only used to list services that
     * are already known; nothing here starts service discovery.
     */
    private BluetoothGatt gatt_l;
    private BluetoothGatt gatt_r;
    /**
     * device is treated as the left unit and device2 as the right. Only a name containing DLS_L_
     * gives id1 and only one containing DLS_R_ gives id2, and every _l call targets device while
     * every _r call targets device2.
     */
    private BleDevice device;
    private BleDevice device2;

    /**
     * rssi keeps the last left reading. oberserMsg reuses it to redraw the signal bar on
     * reconnect, before a new reading arrives. rssi2 only feeds the right text label.
     */
    private int rssi;
    private int rssi2;

    //左右是否连接状态
    private Boolean isConnect;
    //主动断开
    private Boolean isDisconnect;

    /**
     * Come from the launching intent. Beyond the log in initView, only their emptiness is used: as
     * the newVersion query flag and as the isNew and isNew2 flags for the update screen.
     */
    private String sn;
    private String sn2;
    //左右设备的id
    private String id1;
    /**
     * The id is the part of the device name after its six-character prefix. It stays null when a
     * name lacks its prefix, and tv_sn then shows only the other side.
     */
    private String id2;

    //左边硬件版本号和固件版本号
    private String version_l = "";
    /**
     * The version fields start as empty strings rather than null, because getVersion_l and
     * getVersion_r test both for emptiness to tell when both sides have answered. clearData puts
     * them back to empty.
     */
    private String guVersion_l = "";
    //右边硬件版本号和固件版本号
    private String version_r = "";
    private String guVersion_r = "";
    //左边新的版本号
    private String newVersion_l;
    /**
     * Filled from the server's upgradePackage, version and updateContent in getData_l. The values
     * are passed unchanged to the update screen.
     */
    private String versionUrl_l;
    private String updateContent_l;
    //右边新的版本号
    private String newVersion_r;
    private String versionUrl_r;
    private String updateContent_r;
    //OTA校验返回的版本号
    private String pre_version_l = "";
    /**
     * pre_version_l and pre_version_r hold the version text from a successful B1 reply. canBack_l
     * and canBack_r become false when that reply's flag byte is not 01. All four go to the update
     * screen, and clearData resets them to empty and true.
     */
    private String pre_version_r = "";
    private Boolean canBack_l = true;
    private Boolean canBack_r=true;



    //主设备，值为1时为左边，否则为右边
    private int main_device;
    //上一次的累计圈数
    private int tp;
    //上一次的事件时间
    private int time;

    /**
     * Keep the flag last passed to getGlpy_l and getGlpy_r, so that a HINT resend passes the same
     * flag again. onRestart sets both to false.
     */
    private Boolean readNext_l;
    private Boolean readNext_r;

    /**
     * dialog is shared by the left and right name checks, so at most one mismatch warning is shown
     * at a time. Its button clears the field so a later check can show the warning again.
     * unconnectBuilder plays the same role for the disconnect and connect-failure dialogs, and
     * RECONNECT also dismisses it.
     */
    CustomDialog.Builder dialog;
    CustomDialog.Builder unconnectBuilder;

    /**
     * Hold the last left B7 frame: power from bytes 8–9, tp from bytes 10–11, ctphd from byte 12
     * and njyxx from byte 13. They are shown only when a right B7 frame arrives and is combined
     * with them.
     */
    private int left_power=0;
    private int left_tp=0;
    private int left_lr=0;
    private int left_ctphd=0;
    private int left_njyxx=0;

    /**
     * HINT messages carry a Bundle naming the command to resend after 3 s. RECONNECT carries no
     * data and starts reconnecting. onDestroy removes both kinds.
     */
    private final int HINT=0x01;
    private final int RECONNECT=0x02;

    /**
     * Set once a name has been decoded, so that later B6 replies (for example after onRestart) do
     * not repeat the check. clearData resets both so the next connection checks again.
     */
    private Boolean readName_l_success=false;
    private Boolean readName_r_success=false;

    /**
     * Reads both devices, both serial strings and the main-device flag from the intent, then
     * starts the read chain. isConnect must be set before getService, because every BLE method
     * unboxes it and a null Boolean would throw. With no extras nothing is read and the screen
     * stays empty. A main_device of 1 shows DLS-L; any other value shows DLS-R.
     */
    @Override
    protected void initView() {
        update.setEnabled(false);
        isConnect=true;
        isDisconnect=false;
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            device=bundle.getParcelable("device");
            sn=bundle.getString("sn");
            device2=bundle.getParcelable("device2");
            sn2=bundle.getString("sn2");
            main_device=bundle.getInt("main_device");
            Log.e("sn:",sn+"==="+sn2);
            if (main_device==1){
                device_name.setText("DLS-L");
            } else {
                device_name.setText("DLS-R");
            }
            // indexOf accepts the prefix anywhere in the name, but substring(6) always drops the
            // first six characters: a name DLS_L_123 gives the id 123. The length test keeps the
            // id from being empty.
            if (device.getName().indexOf("DLS_L_")>=0&&device.getName().length()>6){
                id1 = device.getName().substring(6);
            }
            if (device2.getName().indexOf("DLS_R_")>=0&&device2.getName().length()>6){
                id2 = device2.getName().substring(6);
            }
            // With both ids the label reads L<id1>-R<id2>, for example L12-R34. With only one id,
            // only that side is shown. With neither, tv_sn keeps its layout text.
            if(!StringUtils.isEmpty(id1)&&!StringUtils.isEmpty(id2)){
                tv_sn.setText(getResources().getString(R.string.device_id)+"L"+id1+"-R"+id2);
            }else if(!StringUtils.isEmpty(id1)){
                tv_sn.setText(getResources().getString(R.string.device_id)+"L"+id1);
            }else if(!StringUtils.isEmpty(id2)){
                tv_sn.setText(getResources().getString(R.string.device_id)+"R"+id2);
            }
            getService();
        }
    }

    /**
     * Both sides must have their characteristics looked up before the version reads start, because
     * getVersion_l and getVersion_r return at once while their characteristic is null. The RSSI
     * reads started inside run alongside and gate nothing. oberserMsg calls this again after a
     * reconnect, once clearData has emptied the characteristics.
     */
    private void getService() {
        initLService();
        initRService();
        getVersion_l();
        getVersion_r();
    }


    /**
     * Does nothing while device is null or isConnect is false. It walks the service list the GATT
     * handle already holds, so a handle with no services leaves every left characteristic null.
     * Every later left step then becomes a no-op or takes its fallback.
     */
    private void initLService() {
        if (device!=null&&isConnect){
           BleManager.getInstance().readRssi(device, new BleRssiCallback() {
               @Override
               public void onRssiFailure(BleException exception) {

               }

               @Override
               public void onRssiSuccess(int rssi) {
                   DoubleDlsDetailActivity.this.rssi = rssi;
                   tv_rssi_l.setText(rssi + "dBm");
                   iv_rssi.setImageResource(R.drawable.ic_rssi_bar_white);
                   // 将rssi换算成0-100的信号等级
                   int level = (int) ((rssi + 127f) * 100 / 147f);
                   // Worked values: -127 dBm gives level 0, -50 gives 77*100/147 = 52, and 20
                   // gives 100. Readings outside that span give levels outside 0–100.
                   iv_rssi.setImageLevel(level);
               }
           });
           gatt_l=BleManager.getInstance().getBluetoothGatt(device);
           // The null check covers a device for which BleManager returns no GATT handle. The RSSI
           // read above has already been started either way.
           if (gatt_l!=null){
               // Services and characteristics are compared by UUID string, and only the known ones
               // are kept. If a UUID occurs more than once, the one found last overwrites the
               // earlier match.
               for (BluetoothGattService service : gatt_l.getServices()) {
                    if (nameService_l.equals(service.getUuid().toString())){
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (nameCharacteristic_l.equals(characteristic.getUuid().toString())){
                                nameBluetoothGattCharacteristic_l=characteristic;
                            }
                        }
                    }else if (versionService_l.equals(service.getUuid().toString())){
                        // Device Information holds both the hardware revision (2a27) and the
                        // firmware revision (2a26), so two independent tests run inside one loop
                        // instead of an else chain.
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (versionCharacteristic_l.equals(characteristic.getUuid().toString())){
                                versionBluetoothGattCharacteristic_l=characteristic;
                            }
                            if (guVersionCharacteristic_l.equals(characteristic.getUuid().toString())){
                                guVersionBluetoothGattCharacteristic_l=characteristic;
                            }
                        }
                    }else if (batteryService_l.equals(service.getUuid().toString())){
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (batteryCharacteristic_l.equals(characteristic.getUuid().toString())){
                                batteryBluetoothGattCharacteristic_l=characteristic;
                            }
                        }
                    }
                    else if (writeService_l.equals(service.getUuid().toString())){
                        // The command characteristic and its reply characteristic both live in
                        // this service. They are tested separately so that both are kept from the
                        // same pass.
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (writeCharacteristic_l.equals(characteristic.getUuid().toString())){
                                writeBluetoothGattCharacteristic_l=characteristic;
                            }
                            if (writeResponseCharacteristic_l.equals(characteristic.getUuid().toString())){
                                writeResponseBluetoothGattCharacteristic_l=characteristic;
                            }
                        }
                    }
                    else if (powerService16_l.equals(service.getUuid().toString())){
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (powerCharacteristic16_l.equals(characteristic.getUuid().toString())){
                                powerBluetoothGattCharacteristic16_l=characteristic;
                            }
                        }
                    }
                   else if (powerService18_l.equals(service.getUuid().toString())){
                       for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                           if (powerCharacteristic18_l.equals(characteristic.getUuid().toString())){
                               powerBluetoothGattCharacteristic18_l=characteristic;
                           }
                       }
                   }

                }
            }
        }

    }

    /**
     * Mirror of initLService for device2. The one difference is that the RSSI result only updates
     * the right text label; the signal bar image follows the left side alone.
     */
    private void initRService() {
        if (device2!=null&&isConnect){
            BleManager.getInstance().readRssi(device2, new BleRssiCallback() {
                @Override
                public void onRssiFailure(BleException exception) {

                }

                @Override
                public void onRssiSuccess(int rssi) {
                    DoubleDlsDetailActivity.this.rssi2 = rssi;
                    tv_rssi_r.setText(rssi2 + "dBm");
                }
            });
            gatt_r=BleManager.getInstance().getBluetoothGatt(device2);
            if (gatt_r!=null){
                for (BluetoothGattService service : gatt_r.getServices()) {
                    if (nameService_r.equals(service.getUuid().toString())){
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (nameCharacteristic_r.equals(characteristic.getUuid().toString())){
                                nameBluetoothGattCharacteristic_r=characteristic;
                            }
                        }
                    }else if (versionService_r.equals(service.getUuid().toString())){
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (versionCharacteristic_r.equals(characteristic.getUuid().toString())){
                                versionBluetoothGattCharacteristic_r=characteristic;
                            }
                            if (guVersionCharacteristic_r.equals(characteristic.getUuid().toString())){
                                guVersionBluetoothGattCharacteristic_r=characteristic;
                            }
                        }
                    }else if (batteryService_r.equals(service.getUuid().toString())){
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (batteryCharacteristic_r.equals(characteristic.getUuid().toString())){
                                batteryBluetoothGattCharacteristic_r=characteristic;
                            }
                        }
                    }
                    else if (writeService_r.equals(service.getUuid().toString())){
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (writeCharacteristic_r.equals(characteristic.getUuid().toString())){
                                writeBluetoothGattCharacteristic_r=characteristic;
                            }
                            if (writeResponseCharacteristic_r.equals(characteristic.getUuid().toString())){
                                writeResponseBluetoothGattCharacteristic_r=characteristic;
                            }
                        }
                    }else if (powerService16_r.equals(service.getUuid().toString())){
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (powerCharacteristic16_r.equals(characteristic.getUuid().toString())){
                                powerBluetoothGattCharacteristic16_r=characteristic;
                            }
                        }
                    }
                    else if (powerService18_r.equals(service.getUuid().toString())){
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (powerCharacteristic18_r.equals(characteristic.getUuid().toString())){
                                powerBluetoothGattCharacteristic18_r=characteristic;
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Reads the left Device Name characteristic; it is reached only from a left B6 reply. A name
     * equal to exactly DLS_L or DLS_R, with no suffix, raises the e_hint warning and stops there.
     * Any other name moves on to getName_r. An empty read leaves readName_l_success false, so the
     * next B6 reply tries again.
     */
    private void getName_l() {
        if (nameBluetoothGattCharacteristic_l!=null&&isConnect){
            BleManager.getInstance().read(
                    device,
                    nameBluetoothGattCharacteristic_l.getService().getUuid().toString(),
                    nameBluetoothGattCharacteristic_l.getUuid().toString(),
                    new BleReadCallback() {

                        @Override
                        public void onReadSuccess(final byte[] data) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply can arrive after the check has already run once.
                                    // Once a left name has been handled, later replies return here
                                    // until clearData resets the flag.
                                    if (readName_l_success){
                                        return;
                                    }
                                    String str= HexUtil.formatHexString(data, true);
                                    Log.e("data_name_l",str);
                                    if (!StringUtils.isEmpty(str)){
                                        // With the spacing option, each byte is rendered as two
                                        // hex digits separated by spaces. Each pair is turned back
                                        // into one char of that byte value, so the name is rebuilt
                                        // with one character per byte.
                                        String [] strings=str.split(" ");
                                        String name="";
                                        for (int i=0;i<strings.length;i++){
                                            name+=(char)HexUtils.HexToInt(strings[i].trim());
                                        }
                                        // Set before the comparison, so the check counts as done
                                        // for this connection whatever its outcome.
                                        readName_l_success=true;
                                        if ("DLS_L".equals(name)||"DLS_R".equals(name)){
                                            // The null test also acts as a guard: while a warning
                                            // is open, a second matching name from either side
                                            // shows nothing.
                                            if (dialog == null) {
                                                dialog = new CustomDialog.Builder(DoubleDlsDetailActivity.this);
                                                dialog.setMessage(getResources().getString(R.string.e_hint));
                                                dialog.setPositiveButton(getResources().getString(R.string.i_know),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                DoubleDlsDetailActivity.this.dialog = null;
                                                            }
                                                        });
                                                dialog.create().show();
                                            }
                                        }else {
                                            getName_r();
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onReadFailure(final BleException exception) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("read_name_l_error",exception.toString());
                                    // ERROR_CODE_OTHER is not retried. Other failures retry after 2 s, but
                                    // only while connected and while this activity is on top.
                                    // Cached callbacks are cleared before each retry.
                                    if (exception.getCode()!=BleException.ERROR_CODE_OTHER){
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isConnect&& AppManager.getAppManager().currentActivity()==DoubleDlsDetailActivity.this) {
                                                    BleManager.getInstance().clearCharacterCallback(device);
                                                    BleManager.getInstance().removeConnectGattCallback(device);
                                                    getName_l();
                                                }
                                            }
                                        },2000);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Reads the left hardware revision string into version_l. Whichever of the left and right
     * reads finishes second finds both values set; it writes the combined label and starts both
     * firmware reads, while the first to finish does nothing more. On failure it retries every 2 s
     * while this activity is on top, and each retry checks isConnect again on entry.
     */
    private void getVersion_l() {
        if (versionBluetoothGattCharacteristic_l!=null&&isConnect){
            BleManager.getInstance().read(
                    device,
                    versionBluetoothGattCharacteristic_l.getService().getUuid().toString(),
                    versionBluetoothGattCharacteristic_l.getUuid().toString(),
                    new BleReadCallback() {

                        @Override
                        public void onReadSuccess(final byte[] data) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String str= HexUtil.formatHexString(data, true);
                                    if (!StringUtils.isEmpty(str)){
                                        String [] strings=str.split(" ");
                                        // version_l is reset only when the read returned bytes. An
                                        // empty read keeps any earlier value, which still counts
                                        // toward the both-sides test.
                                        version_l ="";
                                        for (int i=0;i<strings.length;i++){
                                            version_l +=(char)HexUtils.HexToInt(strings[i].trim());
                                        }
                                    }
                                    if (!StringUtils.isEmpty(version_l)&&!StringUtils.isEmpty(version_r)){
                                        // For example, version_l 1.0 and version_r 1.1 show the
                                        // hardware label followed by :L1.0-R1.1.
                                        tv_version.setText(getResources().getString(R.string.yingjian_version)+":"+"L"+version_l+"-R"+version_r);
                                        getGuVersion_l();
                                        getGuVersion_r();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onReadFailure(final BleException exception) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("read_version_error",exception.toString());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (AppManager.getAppManager().currentActivity()==DoubleDlsDetailActivity.this){
                                                BleManager.getInstance().clearCharacterCallback(device);
                                                BleManager.getInstance().removeConnectGattCallback(device);
                                                getVersion_l();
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
     * Right-side name check, reached only after the left name passed. Unlike the left check it
     * ends the chain: a passing name leads to nothing further. Its failure retries follow the same
     * rule as getName_l, so ERROR_CODE_OTHER is not retried.
     */
    private void getName_r() {
        if (nameBluetoothGattCharacteristic_r!=null&&isConnect){
            BleManager.getInstance().read(
                    device2,
                    nameBluetoothGattCharacteristic_r.getService().getUuid().toString(),
                    nameBluetoothGattCharacteristic_r.getUuid().toString(),
                    new BleReadCallback() {

                        @Override
                        public void onReadSuccess(final byte[] data) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The same once-per-connection guard as on the left, reset by
                                    // clearData.
                                    if (readName_r_success){
                                        return;
                                    }
                                    String str= HexUtil.formatHexString(data, true);
                                    Log.e("data_name_r",str);
                                    if (!StringUtils.isEmpty(str)){
                                        String [] strings=str.split(" ");
                                        String name="";
                                        for (int i=0;i<strings.length;i++){
                                            name+=(char)HexUtils.HexToInt(strings[i].trim());
                                        }
                                        readName_r_success=true;
                                        if ("DLS_L".equals(name)||"DLS_R".equals(name)){
                                            if (dialog == null) {
                                                dialog = new CustomDialog.Builder(DoubleDlsDetailActivity.this);
                                                dialog.setMessage(getResources().getString(R.string.e_hint));
                                                dialog.setPositiveButton(getResources().getString(R.string.i_know),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                DoubleDlsDetailActivity.this.dialog = null;
                                                            }
                                                        });
                                                dialog.create().show();
                                            }
                                        }
                                    }

                                }
                            });
                        }

                        @Override
                        public void onReadFailure(final BleException exception) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("read_name_r_error",exception.toString());
                                    if (exception.getCode()!=BleException.ERROR_CODE_OTHER){
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isConnect&& AppManager.getAppManager().currentActivity()==DoubleDlsDetailActivity.this) {
                                                    BleManager.getInstance().clearCharacterCallback(device2);
                                                    BleManager.getInstance().removeConnectGattCallback(device2);
                                                    getName_r();
                                                }
                                            }
                                        },2000);
                                    }

                                }
                            });
                        }
                    });
        }
    }

    /**
     * Mirror of getVersion_l for device2. Both callbacks share the same completion test, so the
     * order in which the two reads return does not change the outcome.
     */
    private void getVersion_r() {
        if (versionBluetoothGattCharacteristic_r!=null&&isConnect){
            BleManager.getInstance().read(
                    device2,
                    versionBluetoothGattCharacteristic_r.getService().getUuid().toString(),
                    versionBluetoothGattCharacteristic_r.getUuid().toString(),
                    new BleReadCallback() {

                        @Override
                        public void onReadSuccess(final byte[] data) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String str= HexUtil.formatHexString(data, true);
                                    if (!StringUtils.isEmpty(str)){
                                        String [] strings=str.split(" ");
                                        version_r ="";
                                        for (int i=0;i<strings.length;i++){
                                            version_r +=(char)HexUtils.HexToInt(strings[i].trim());
                                        }
                                    }
                                    if (!StringUtils.isEmpty(version_l) && !StringUtils.isEmpty(version_r)){
                                        tv_version.setText(getResources().getString(R.string.yingjian_version)+":"+"L"+version_l +"-R"+version_r);
                                        getGuVersion_l();
                                        getGuVersion_r();

                                    }

                                }
                            });
                        }

                        @Override
                        public void onReadFailure(final BleException exception) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("read_version_error",exception.toString());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (AppManager.getAppManager().currentActivity()==DoubleDlsDetailActivity.this){
                                                BleManager.getInstance().clearCharacterCallback(device2);
                                                BleManager.getInstance().removeConnectGattCallback(device2);
                                                getVersion_r();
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
     * Reads the left firmware revision into guVersion_l, shows it, then starts the server version
     * check and the battery read. Those two run after every successful read, even one that
     * returned no bytes, in which case guVersion_l keeps its previous value. The same string is
     * later sent to the server, to the update screen and to the question and calibration screens.
     */
    private void getGuVersion_l() {
        if (guVersionBluetoothGattCharacteristic_l!=null&&isConnect){
            BleManager.getInstance().read(
                    device,
                    guVersionBluetoothGattCharacteristic_l.getService().getUuid().toString(),
                    guVersionBluetoothGattCharacteristic_l.getUuid().toString(),
                    new BleReadCallback() {

                        @Override
                        public void onReadSuccess(final byte[] data) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String str= HexUtil.formatHexString(data, true);
                                    Log.e("data_l",str);
                                    if (!StringUtils.isEmpty(str)){
                                        guVersion_l ="";
                                        String [] strings=str.split(" ");
                                        for (int i=0;i<strings.length;i++){
                                            guVersion_l +=(char)HexUtils.HexToInt(strings[i].trim());
                                        }
                                    }
                                    tv_gu_version_l.setText(guVersion_l);
                                    getData_l();
                                    getBattery_l();
                                }
                            });
                        }

                        @Override
                        public void onReadFailure(final BleException exception) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("read_gu_version_error",exception.toString());
                                    // The failure path first posts to the handler and only then
                                    // posts the 2 s delayed retry. Since the this test inside an
                                    // instance always holds, the result is one retry 2 s later,
                                    // made only while this activity is on top.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (DoubleDlsDetailActivity.this != null) {
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (AppManager.getAppManager().currentActivity() == DoubleDlsDetailActivity.this) {
                                                            BleManager.getInstance().clearCharacterCallback(device);
                                                            BleManager.getInstance().removeConnectGattCallback(device);
                                                            getGuVersion_l();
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

    /**
     * Mirror of getGuVersion_l for device2. It feeds getData_r and getBattery_r, and its value
     * goes to the update screen as version_r.
     */
    private void getGuVersion_r() {
        if (guVersionBluetoothGattCharacteristic_r!=null&&isConnect){
            BleManager.getInstance().read(
                    device2,
                    guVersionBluetoothGattCharacteristic_r.getService().getUuid().toString(),
                    guVersionBluetoothGattCharacteristic_r.getUuid().toString(),
                    new BleReadCallback() {

                        @Override
                        public void onReadSuccess(final byte[] data) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String str= HexUtil.formatHexString(data, true);
                                    Log.e("data_r",str);
                                    if (!StringUtils.isEmpty(str)){
                                        guVersion_r ="";
                                        String [] strings=str.split(" ");
                                        for (int i=0;i<strings.length;i++){
                                            guVersion_r+=(char)HexUtils.HexToInt(strings[i].trim());
                                        }
                                    }
                                    tv_gu_version_r.setText(guVersion_r);
                                    getData_r();
                                    getBattery_r();

                                }
                            });
                        }

                        @Override
                        public void onReadFailure(final BleException exception) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("read_gu_version_error",exception.toString());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (DoubleDlsDetailActivity.this != null) {
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (AppManager.getAppManager().currentActivity() == DoubleDlsDetailActivity.this) {
                                                            BleManager.getInstance().clearCharacterCallback(device2);
                                                            BleManager.getInstance().removeConnectGattCallback(device2);
                                                            getGuVersion_r();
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

    /**
     * Reads the left battery level. On success it shows the level and opens the left reply
     * channel, which sends the first command. HexToInt on the formatted one-byte string turns 5a
     * into 90, shown as 90%. Failure retries every 2 s while this activity is on top.
     */
    private void getBattery_l() {
        if (batteryBluetoothGattCharacteristic_l!=null&&isConnect){
            BleManager.getInstance().read(
                    device,
                    batteryBluetoothGattCharacteristic_l.getService().getUuid().toString(),
                    batteryBluetoothGattCharacteristic_l.getUuid().toString(),
                    new BleReadCallback() {
                        @Override
                        public void onReadSuccess(final byte[] data) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String str= HexUtil.formatHexString(data, true);
                                    Log.e("data",str);
                                    tv_battery_l.setText(HexUtils.HexToInt(str)+"%");
                                    openNotifyLeft();
                                }
                            });
                        }
                        @Override
                        public void onReadFailure(final BleException exception) {

                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("read_battery_error",exception.toString());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (AppManager.getAppManager().currentActivity()==DoubleDlsDetailActivity.this){
                                                BleManager.getInstance().clearCharacterCallback(device);
                                                BleManager.getInstance().removeConnectGattCallback(device);
                                                getBattery_l();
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
     * Mirror of getBattery_l for device2. On success it opens the right reply channel.
     */
    private void getBattery_r() {
        if (batteryBluetoothGattCharacteristic_r!=null&&isConnect){
            BleManager.getInstance().read(
                    device2,
                    batteryBluetoothGattCharacteristic_r.getService().getUuid().toString(),
                    batteryBluetoothGattCharacteristic_r.getUuid().toString(),
                    new BleReadCallback() {
                        @Override
                        public void onReadSuccess(final byte[] data) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String str= HexUtil.formatHexString(data, true);
                                    Log.e("data",str);
                                    tv_battery_r.setText(HexUtils.HexToInt(str)+"%");
                                    openNotifyRight();
                                }
                            });
                        }
                        @Override
                        public void onReadFailure(final BleException exception) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("read_battery_error",exception.toString());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (AppManager.getAppManager().currentActivity()==DoubleDlsDetailActivity.this){
                                                BleManager.getInstance().clearCharacterCallback(device2);
                                                BleManager.getInstance().removeConnectGattCallback(device2);
                                                getBattery_r();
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
     * Subscribes to the left reply characteristic and parses the frames it carries. Once the
     * subscription succeeds, it sends B6 to ask for the power offset. When the reply
     * characteristic is missing or the link is down, it falls back to the standard cycling
     * notifications of the main device, and no B6, B1 or B7 frames are used on that path.
     */
    private void openNotifyLeft() {
        if (writeResponseBluetoothGattCharacteristic_l!=null&&isConnect){
            BleManager.getInstance().notify(
                    device,
                    writeResponseBluetoothGattCharacteristic_l.getService().getUuid().toString(),
                    writeResponseBluetoothGattCharacteristic_l.getUuid().toString(),
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            Log.e(TAG,"左边打开成功");
                            getGlpy_l(true);
                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("error",exception.getDescription());
                                }
                            });
                        }

                        @Override
                        public void onCharacteristicChanged(final byte[] data) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Frames are handled as lists of two-digit hex tokens. A frame
                                    // of five tokens or fewer, or one not starting with 55 aa, is
                                    // dropped. Byte 2 selects the handler, and the case labels
                                    // match lower-case tokens.
                                    String result=HexUtil.formatHexString(data, true);
                                    Log.e("data",result);
                                    String [] results=result.split(" ");
                                    if (results==null||results.length<=4){
                                        return;
                                    }
                                    if (!(results[0]+results[1]).equalsIgnoreCase("55aa")){
                                        return;
                                    }
                                    switch (results[2]){
                                        case "b6":
                                            // A B6 reply must be exactly ten bytes long. Bytes
                                            // 8–9, read little-endian, minus 1000, give tenths of
                                            // a percent: e8 03 is 1000 and shows +0.0%, f2 03 is
                                            // 1010 and shows +1.0%, and de 03 is 990 and shows
                                            // -1.0%. Only a well-formed left reply moves on to the
                                            // name check.
                                            if (results.length==10&&(results[0]+results[1]).equalsIgnoreCase("55aa")&&results[2].equalsIgnoreCase("b6")){
                                                int result_int=Integer.parseInt(results[9]+results[8],16);
                                                float power=(result_int-1000)/10f;
                                                power_py_l.setText((power<0?"":"+")+power+"%");
                                                getName_l();
                                            }
                                            // Any B6 reply, even a malformed one, removes every
                                            // pending HINT, including one queued for the other
                                            // side's B6 or B1.
                                            if (handler.hasMessages(HINT)){
                                                handler.removeMessages(HINT);
                                            }
                                            break;
                                        case "b1":
                                            // In a B1 reply, bytes 4–5 are a little-endian payload
                                            // length and byte 8 is a status where 01 means
                                            // success; any other status shows ota_error and stops
                                            // the handshake. On success the left side hands over
                                            // to writeOta_r, so the right unit is asked only after
                                            // the left one has answered.
                                            if (results.length>=9&&(results[0]+results[1]).equalsIgnoreCase("55aa")&&results[2].equalsIgnoreCase("b1")){
                                                int length=HexUtils.HexToInt(results[5])*256+HexUtils.HexToInt(results[4]);
                                                if (results[8].equalsIgnoreCase("01")){
                                                    if (length>1){
                                                        if (!"01".equals(results[9])){
                                                            canBack_l=false;
                                                        }
                                                        // Each successful B1 reply carries the whole
                                                        // previous version, so it is collected afresh.
                                                        pre_version_l="";
                                                        // The version text is the payload after the status
                                                        // and flag bytes: length-2 bytes starting at byte
                                                        // 10. A length of 5 takes bytes 10, 11 and 12.
                                                        for (int i=0;i<length-2;i++){
                                                            pre_version_l +=(char)HexUtils.HexToInt(results[i+10]);
                                                        }
                                                    }
                                                    writeOta_r();
                                                }else {
                                                    showWarning(getResources().getString(R.string.ota_error));
                                                }
                                            }
                                            if (handler.hasMessages(HINT)){
                                                handler.removeMessages(HINT);
                                            }
                                            break;
                                        case "b7":
                                            //只保存左边的数据，收到右边数据时一起显示
                                            if (results.length == 14) {
                                                // Each two-byte value is read little-endian: 2c 01
                                                // at bytes 8–9 gives 300. Bytes 12 and 13 are
                                                // single-byte values. A frame of any other length
                                                // keeps the previous left values.
                                                left_power = Integer.parseInt(results[9], 16) * 256 + Integer.parseInt(results[8], 16);
                                                left_tp = Integer.parseInt(results[11], 16) * 256 + Integer.parseInt(results[10], 16);
                                                left_ctphd = Integer.parseInt(results[12], 16);
                                                left_njyxx = Integer.parseInt(results[13], 16);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    });

        }else {
            // Fallback when the reply channel is missing or the link is down: a main_device of 1
            // uses the left standard cycling characteristics, and any other value uses the right
            // ones.
            if (main_device==1){
                getPowerMessage_l();
            }else {
                getPowerMessage_r();
            }

        }

    }

    /**
     * Right reply channel. Its B6 reply only shows the offset, its B1 reply ends the update
     * handshake by opening the update screen, and its B7 reply combines with the stored left
     * values. Unlike openNotifyLeft, it has no fallback when the characteristic is missing.
     */
    private void openNotifyRight() {
        if (writeResponseBluetoothGattCharacteristic_r!=null&&isConnect){
            BleManager.getInstance().notify(
                    device2,
                    writeResponseBluetoothGattCharacteristic_r.getService().getUuid().toString(),
                    writeResponseBluetoothGattCharacteristic_r.getUuid().toString(),
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            getGlpy_r(true);
                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("error",exception.getDescription());
                                }
                            });
                        }

                        @Override
                        public void onCharacteristicChanged(final byte[] data) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String result=HexUtil.formatHexString(data, true);
                                    Log.e("data",result);
                                    String [] results=result.split(" ");
                                    if (results==null||results.length<=4){
                                        return;
                                    }
                                    if (!(results[0]+results[1]).equalsIgnoreCase("55aa")){
                                        return;
                                    }
                                    switch (results[2]){
                                        case "b6":
                                            if (results.length==10&&(results[0]+results[1]).equalsIgnoreCase("55aa")&&results[2].equalsIgnoreCase("b6")){
                                                int result_int=Integer.parseInt(results[9]+results[8],16);
                                                float power=(result_int-1000)/10f;
                                                // Same offset encoding as on the left. The right
                                                // reply does not start a name check.
                                                power_py_r.setText((power<0?"":"+")+power+"%");
                                            }
                                            if (handler.hasMessages(HINT)){
                                                handler.removeMessages(HINT);
                                            }
                                            break;
                                        // Both spellings reach the same block, and the guard below
                                        // compares with equalsIgnoreCase, so either token is
                                        // accepted.
                                        case "B1":
                                        case "b1":
                                            if (results.length>=9&&(results[0]+results[1]).equalsIgnoreCase("55aa")&&results[2].equalsIgnoreCase("b1")){
                                                int length=HexUtils.HexToInt(results[5])*256+HexUtils.HexToInt(results[4]);
                                                if (results[8].equalsIgnoreCase("01")){
                                                    if (length>1){
                                                        if (!"01".equals(results[9])){
                                                            canBack_r=false;
                                                        }
                                                        // As on the left side, collected afresh.
                                                        pre_version_r="";
                                                        for (int i=0;i<length-2;i++){
                                                            pre_version_r +=(char)HexUtils.HexToInt(results[i+10]);
                                                        }
                                                    }
                                                    // This bundle must stay identical to the one
                                                    // writeCommand_r builds when the right side cannot
                                                    // be written. Both paths open the same update
                                                    // screen. The versions passed are the firmware
                                                    // strings, not the hardware ones. isNew and isNew2
                                                    // are true when sn or sn2 is non-empty, matching the
                                                    // newVersion query parameter.
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("device", DoubleDlsDetailActivity.this.device);
                                                    bundle.putString("version_l", guVersion_l);
                                                    bundle.putString("newVersion_l", newVersion_l);
                                                    bundle.putString("versionUrl_l", versionUrl_l);
                                                    bundle.putString("updateContent_l", updateContent_l);
                                                    bundle.putBoolean("isNew", !StringUtils.isEmpty(sn));
                                                    bundle.putParcelable("device2", DoubleDlsDetailActivity.this.device2);
                                                    bundle.putString("version_r", DoubleDlsDetailActivity.this.guVersion_r);
                                                    bundle.putString("newVersion_r", DoubleDlsDetailActivity.this.newVersion_r);
                                                    bundle.putString("versionUrl_r", DoubleDlsDetailActivity.this.versionUrl_r);
                                                    bundle.putString("updateContent_r", DoubleDlsDetailActivity.this.updateContent_r);
                                                    bundle.putBoolean("isNew2", !StringUtils.isEmpty(sn2));
                                                    bundle.putString("pre_version_l", pre_version_l);
                                                    bundle.putString("pre_version_r", pre_version_r);
                                                    bundle.putBoolean("canBack_l",canBack_l);
                                                    bundle.putBoolean("canBack_r",canBack_r);
                                                    startActivity(DoubleDlsUpdateDetailActivity.class, getResources().getString(R.string.gu_update), bundle);
                                                }else {
                                                    showWarning(getResources().getString(R.string.ota_error));
                                                }
                                            }
                                            if (handler.hasMessages(HINT)){
                                                handler.removeMessages(HINT);
                                            }
                                            break;
                                        case "b7":
                                            // A B7 frame that arrives after a disconnect returns
                                            // without drawing, so the labels stay as clearData
                                            // left them.
                                            if (!isConnect){
                                                return;
                                            }
                                            // 与之前保存的左边数据合并显示
                                            if (results.length == 14) {
                                                // Worked example: left power 120 and right power 80
                                                // show a total of 200 and a 60-40 split, and tp
                                                // values of 90 and 92 show 91. Each share is
                                                // truncated on its own, so 1 and 2 show 33-66. Each
                                                // of the last two pairs is capped at 100 per side.
                                                int power = Integer.parseInt(results[9], 16) * 256 + Integer.parseInt(results[8], 16);
                                                int tp = Integer.parseInt(results[11], 16) * 256 + Integer.parseInt(results[10], 16);
                                                int ctphd = Integer.parseInt(results[12], 16);
                                                int njyxxd = Integer.parseInt(results[13], 16);
                                                tv_power.setText((left_power + power) + "");
                                                tv_tp.setText(((left_tp + tp) / 2) + "");
                                                // A zero total shows an even 50-50 split instead of
                                                // dividing by zero.
                                                if(left_power + power == 0){
                                                    tv_lr.setText("50" + "-" + "50");
                                                }else{
                                                    int l = (left_power * 100 / (left_power + power));
                                                    int r = (power * 100 / (left_power + power));
                                                    tv_lr.setText(l +"-" +r);
                                                }
                                                tv_ctpsd.setText((left_ctphd > 100 ? 100 : left_ctphd) + "-" + (ctphd > 100 ? 100 : ctphd));
                                                tv_nj.setText((left_njyxx > 100 ? 100 : left_njyxx) + "-" + (njyxxd > 100 ? 100 : njyxxd));
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });

                        }
                    });

        }
    }

    /**
     * Sends B6 to the left unit and arms a 3 s HINT tagged b6_l. The HINT handler calls this
     * method again with the saved flag, so the command repeats every 3 s until some reply removes
     * HINT. HINT is armed before the write so that a write which never produces a reply still gets
     * resent.
     */
    private void getGlpy_l(Boolean readNext_l) {
        this.readNext_l=readNext_l;
        Bundle bundle=new Bundle();
        bundle.putString("hint",getResources().getString(R.string.get_power_timeout));
        bundle.putString("type","b6_l");
        Message message=new Message();
        message.what=HINT;
        message.setData(bundle);
        handler.sendMessageDelayed(message,3000);
        // Frame layout: 55 AA, command B6, then 00 01 00, where bytes 4–5 form the little-endian
        // length 1 in the same positions the reply parser reads. Then come the Crc16Util value for
        // the payload 00 and the payload itself.
        String msg="55AAB6000100"+ Crc16Util.getCRC("00")+"00";
        writeCommand_l(CommandType.B6,msg);
    }

    /**
     * Right-side twin of getGlpy_l, tagged b6_r so that the handler resends to device2.
     */
    private void getGlpy_r(Boolean readNext_r) {
        this.readNext_r=readNext_r;
        Bundle bundle=new Bundle();
        bundle.putString("hint",getResources().getString(R.string.get_power_timeout));
        bundle.putString("type","b6_r");
        Message message=new Message();
        message.what=HINT;
        message.setData(bundle);
        handler.sendMessageDelayed(message,3000);
        String msg="55AAB6000100"+ Crc16Util.getCRC("00")+"00";
        writeCommand_r(CommandType.B6,msg);
    }

    /**
     * Writes a hex command to the left command characteristic. Write results are only logged; the
     * reply comes back on the notify channel, and a lost command is covered by the pending HINT
     * resend. When it cannot write, pending HINTs are removed; a B1 then moves on to the right
     * side so the handshake continues without the left unit, while a B6 simply stops.
     */
    private void writeCommand_l(final CommandType commandType, String msg) {
        if (writeBluetoothGattCharacteristic_l!=null&&isConnect){
            BleManager.getInstance().write(
                    device,
                    writeBluetoothGattCharacteristic_l.getService().getUuid().toString(),
                    writeBluetoothGattCharacteristic_l.getUuid().toString(),
                    HexUtil.hexStringToBytes(msg),
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, final byte[] justWrite) {
                            // current and total report the progress of a write split into packets.
                            // Nothing here waits for them.
                            Log.e("wirte", HexUtil.formatHexString(justWrite, true));
                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("error",exception.getDescription());
                                }
                            });

                        }
                    });
        }else {
            if (handler.hasMessages(HINT)){
                handler.removeMessages(HINT);
            }
            if (commandType==CommandType.B1){
                writeOta_r();
            }
        }

    }

    /**
     * This is the right-side twin of writeCommand_l. Its fallback opens the update screen
     * directly.
     */
    private void writeCommand_r(final CommandType commandType, String msg) {
        // The write path is the same as on the left, with results only logged and replies arriving
        // through openNotifyRight.
        if (writeBluetoothGattCharacteristic_r!=null&&isConnect){
            BleManager.getInstance().write(
                    device2,
                    writeBluetoothGattCharacteristic_r.getService().getUuid().toString(),
                    writeBluetoothGattCharacteristic_r.getUuid().toString(),
                    HexUtil.hexStringToBytes(msg),
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, final byte[] justWrite) {
                            Log.e("wirte", HexUtil.formatHexString(justWrite, true));
                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("error",exception.getDescription());

                                }
                            });

                        }
                    });
        }else {
            if (handler.hasMessages(HINT)){
                handler.removeMessages(HINT);
            }
            // The update screen then opens with whatever left data was gathered, and pre_version_r
            // and canBack_r keep their earlier or cleared values.
            if (commandType==CommandType.B1){
                Bundle bundle = new Bundle();
                bundle.putParcelable("device", device);
                bundle.putString("version_l", guVersion_l);
                bundle.putString("newVersion_l", newVersion_l);
                bundle.putString("versionUrl_l", versionUrl_l);
                bundle.putString("updateContent_l", updateContent_l);
                bundle.putBoolean("isNew", !StringUtils.isEmpty(sn));
                bundle.putParcelable("device2", device2);
                bundle.putString("version_r", guVersion_r);
                bundle.putString("newVersion_r", newVersion_r);
                bundle.putString("versionUrl_r", versionUrl_r);
                bundle.putString("updateContent_r", updateContent_r);
                bundle.putBoolean("isNew2", !StringUtils.isEmpty(sn2));
                bundle.putString("pre_version_l", pre_version_l);
                bundle.putString("pre_version_r", pre_version_r);
                bundle.putBoolean("canBack_l",canBack_l);
                bundle.putBoolean("canBack_r",canBack_r);
                startActivity(DoubleDlsUpdateDetailActivity.class, getResources().getString(R.string.gu_update), bundle);
            }
        }

    }

    /**
     * Asks the server whether newer left firmware exists. The query carries guVersion_l, the type
     * DLS_L, whether sn is non-empty, and the app language. The request runs on an OkHttp thread,
     * and field updates happen on the UI thread. A code of 0 with a data object stores the package
     * URL, version and notes for the update screen; any other code shows the server's msg. A
     * device of null shows the disconnected warning and sends nothing.
     */
    private void getData_l() {
        if (device == null) {
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        String language = MultiLanguages.getAppLanguage().getLanguage();
        String url = UrlConfig.getVersion + "?currentVision=" + guVersion_l + "&deviceType=DLS_L&newVersion="
                + !StringUtils.isEmpty(sn) + "&lang=" + language;
        Log.e("url", url);
        //声明OkHttpClient
        OkHttpClient client = new OkHttpClient();
        //创建Request对象，使用Get请求
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        //创建Call对象，并提交请求
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("error", e.getMessage());
                                showWarning(getResources().getString(R.string.net_connect_error));
                            }
                        });
                    }
                });

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read here on the network thread, so the UI thread never blocks
                    // on it. An exception while reading shows net_error.
                    final String responseData = response.body().string();
                    DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("return data", responseData);
                            JSONObject jsonObject = JSON.parseObject(responseData);
                            // Enabled by any parsed reply, even one with a non-zero code. Tapping
                            // update then starts the B1 handshake whether or not a package was
                            // offered.
                            update.setEnabled(true);
                            if ("0".equals(jsonObject.getString("code"))) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data!=null){
                                    versionUrl_l=data.getString("upgradePackage");
                                    // The dot is shown only for a non-empty package URL. Nothing
                                    // here hides it, so an offer for one side stays marked even
                                    // when the other side's reply has none.
                                    if(!StringUtils.isEmpty(versionUrl_l)){
                                        red_dot.setVisibility(View.VISIBLE);
                                    }
                                    newVersion_l=data.getString("version");
                                    updateContent_l=data.getString("updateContent");
                                }
                            }else {
                                showWarning(jsonObject.getString("msg"));
                            }
                        }
                    });

                } catch (Exception e) {
                    showWarning(getResources().getString(R.string.net_error));
                }
            }
        });
    }

    /**
     * Same request for the right unit, with guVersion_r, DLS_R and sn2. A network failure here
     * shows a Toast directly instead of going through showWarning.
     */
    private void getData_r() {
        if (device2 == null) {
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        String language = MultiLanguages.getAppLanguage().getLanguage();
        String url = UrlConfig.getVersion + "?currentVision=" + guVersion_r + "&deviceType=DLS_R&newVersion="
                + !StringUtils.isEmpty(sn2) + "&lang=" + language;
        Log.e("url", url);
        //声明OkHttpClient
        OkHttpClient client = new OkHttpClient();
        //创建Request对象，使用Get请求
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        //创建Call对象，并提交请求
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("error", e.getMessage());
                        Toast.makeText(DoubleDlsDetailActivity.this, getResources().getString(R.string.net_connect_error),
                                Toast.LENGTH_SHORT).show();
                    }
                });

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String responseData = response.body().string();
                    DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("return data", responseData);
                            JSONObject jsonObject = JSON.parseObject(responseData);
                            update.setEnabled(true);
                            if ("0".equals(jsonObject.getString("code"))) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data!=null){
                                    versionUrl_r=data.getString("upgradePackage");
                                    if(!StringUtils.isEmpty(versionUrl_r)){
                                        red_dot.setVisibility(View.VISIBLE);
                                    }
                                    newVersion_r=data.getString("version");
                                    updateContent_r=data.getString("updateContent");
                                }
                            }else {
                                showWarning(jsonObject.getString("msg"));
                            }

                        }
                    });

                } catch (Exception e) {
                    showWarning(getResources().getString(R.string.net_error));
                }
            }
        });

    }

    @Override
    protected void initEvent() {

    }

    /**
     * Receives app-wide messages. A payload whose type is connect_state_changed, under any key,
     * sets the connection state for both units at once: true redraws the connected state and
     * restarts the whole read chain through getService, and false shows the disconnect dialog once
     * and clears all data. The connect_fail key forces isConnect false and clears the same way.
     * update_success schedules RECONNECT after 2 s.
     */
    @Override
    protected void oberserMsg(String key, JSONObject jsonObject) {
        if ("connect_state_changed".equals(jsonObject.getString("type"))) {
            isConnect = jsonObject.getBoolean("connect_state");
            if (isConnect) {
                isDisconnect=false;
                // connect_state shows the disconnected string while connected and the connect
                // string while not, matching what onConnectOrUnconnect does on the next tap.
                connect_state.setText(getResources().getString(R.string.disconnected));
                tv_state.setText(getResources().getString(R.string.has_connected));
                iv_rssi.setImageResource(R.drawable.ic_rssi_bar_white);
                // 将rssi换算成0-100的信号等级
                int level = (int) ((rssi + 127f) * 100 / 147f);
                iv_rssi.setImageLevel(level);
                iv_rssi.clearAnimation();
                // Runs only after isConnect is true, because every step of the chain checks it.
                // clearData has already nulled the characteristics, so the lookups start from
                // scratch.
                getService();
            } else {
                if (unconnectBuilder == null) {
                    unconnectBuilder = new CustomDialog.Builder(this);
                    unconnectBuilder.setMessage(getResources().getString(R.string.ble_has_disconnected));
                    unconnectBuilder.setPositiveButton(getResources().getString(R.string.i_know),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    unconnectBuilder = null;
                                }
                            });
                    unconnectBuilder.create().show();
                }
                isDisconnect=true;
                connect_state.setText(getResources().getString(R.string.connect));
                tv_state.setText(getResources().getString(R.string.has_disconnected));
                iv_rssi.setImageResource(R.mipmap.icon_unconnect);
                iv_rssi.clearAnimation();
                // Clearing after isConnect is false means no in-flight callback can restart a
                // read, since every read method checks isConnect first.
                clearData();
            }
        }else if ("connect_fail".equals(key)){
            isConnect = false;
            if (unconnectBuilder == null) {
                unconnectBuilder = new CustomDialog.Builder(this);
                unconnectBuilder.setMessage(getResources().getString(R.string.connect_fail));
                unconnectBuilder.setPositiveButton(getResources().getString(R.string.i_know),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                unconnectBuilder = null;
                            }
                        });
                unconnectBuilder.create().show();
            }
            isDisconnect=true;
            connect_state.setText(getResources().getString(R.string.connect));
            tv_state.setText(getResources().getString(R.string.has_disconnected));
            iv_rssi.setImageResource(R.mipmap.icon_unconnect);
            iv_rssi.clearAnimation();
            clearData();
        }else if ("update_success".equals(key)){
            // The 2 s delay gives time before reconnecting. onConnectOrUnconnect and onDestroy
            // remove the message if it is still pending.
            handler.sendEmptyMessageDelayed(RECONNECT,2000);
        }
    }

    /**
     * Removes pending HINT and RECONNECT so that no resend or reconnect runs after the screen is
     * gone. Then, only while connected, it drops each device's callbacks and stops both reply
     * notifications. Read retries posted with postDelayed are Runnables, not these messages, so
     * they stay queued; they check currentActivity before acting.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler.hasMessages(RECONNECT)){
            handler.removeMessages(RECONNECT);
        }
        if (handler.hasMessages(HINT)){
            handler.removeMessages(HINT);
        }
        if (isConnect){
           if (device!=null){
               BleManager.getInstance().clearCharacterCallback(device);
               if (writeResponseBluetoothGattCharacteristic_l != null && writeResponseBluetoothGattCharacteristic_l.getService() != null) {
                   BleManager.getInstance().stopNotify(
                           device,
                           writeResponseBluetoothGattCharacteristic_l.getService().getUuid().toString(),
                           writeResponseBluetoothGattCharacteristic_l.getUuid().toString());
               }
           }
            if (device2!=null){
                BleManager.getInstance().clearCharacterCallback(device2);
                if (writeResponseBluetoothGattCharacteristic_r != null && writeResponseBluetoothGattCharacteristic_r.getService() != null) {
                    BleManager.getInstance().stopNotify(
                            device2,
                            writeResponseBluetoothGattCharacteristic_r.getService().getUuid().toString(),
                            writeResponseBluetoothGattCharacteristic_r.getUuid().toString());
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_question, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The question screen receives product models for both devices, the left device name, the left
     * firmware version as a float when it parses, and whether the left command characteristic was
     * found.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tb_question) {
            Intent intent = new Intent(this, HaxQuestionActivity.class);
            ProductModel model = ProductModel.Companion.from(device.getDevice(), false);
            model.setRightModel(ProductModel.Companion.from(device2.getDevice(), false));
            intent.putExtra("model", model);
            intent.putExtra("deviceName", device.getDevice().getName());
            try {
                intent.putExtra("firmwareVersion", Float.parseFloat(guVersion_l));
            } catch (NumberFormatException e) {
                // guVersion_l is empty before the read and after clearData, or not one number: no
                // version is passed, and the question screen takes its default.
            }
            intent.putExtra("hasService", writeBluetoothGattCharacteristic_l != null);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the balance check. It passes the left id as sn, the hardware version of the main
     * device, both devices with the main flag, and the left firmware version whatever main_device
     * is.
     */
    @Event(R.id.ll_ldjz)
    private void onLdjz(View view){
        if (!isConnect){
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        Bundle bundle=new Bundle();
        bundle.putString("sn",id1);
        if (main_device==1){
            bundle.putString("version",version_l);
        }else {
            bundle.putString("version",version_r);
        }
        bundle.putParcelable("device",device);
        bundle.putParcelable("device2",device2);
        bundle.putInt("main_device",main_device);
        bundle.putString("firmwareVersion",guVersion_l);
        startActivity(DoubleDlsLdjzActivity.class,getResources().getString(R.string.balance_check),bundle);
    }

    /**
     * Opens the power-offset screen with both devices, the main flag and the left firmware
     * version. A disconnected state only shows a warning.
     */
    @Event(R.id.ll_glpytz)
    private void onGlpyTz(View view){
        if (!isConnect){
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        Bundle bundle=new Bundle();
        bundle.putParcelable("device",device);
        bundle.putParcelable("device2",device2);
        bundle.putInt("main_device",main_device);
        bundle.putString("firmwareVersion",guVersion_l);
        startActivity(DoubleDlsGlpyActivity.class,getResources().getString(R.string.glpytz),bundle);
    }

    /**
     * Starts the update handshake on the left unit. The right unit and then the update screen
     * follow from the replies, or from the fallbacks in writeCommand_l and writeCommand_r.
     */
    @Event(R.id.update)
    private void onUpdate(View view){
        if (!isConnect){
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        writeOta_l();
    }

    /**
     * Sends B1 to the left unit, framed like B6, and arms a 3 s HINT tagged b1_l. The handler
     * resends it every 3 s until a B6 or B1 reply from either side removes HINT.
     */
    private void writeOta_l() {
        Bundle bundle=new Bundle();
        bundle.putString("hint",getResources().getString(R.string.get_ota_timeout));
        bundle.putString("type","b1_l");
        Message message=new Message();
        message.what=HINT;
        message.setData(bundle);
        handler.sendMessageDelayed(message,3000);
        String msg="55AAB1000100"+ Crc16Util.getCRC("00")+"00";
        writeCommand_l(CommandType.B1,msg);
    }

    /**
     * Sends B1 to the right unit with a HINT tagged b1_r. It is reached from a successful left B1
     * reply or from the left write fallback.
     */
    private void writeOta_r() {
        Bundle bundle=new Bundle();
        bundle.putString("hint",getResources().getString(R.string.get_ota_timeout));
        bundle.putString("type","b1_r");
        Message message=new Message();
        message.what=HINT;
        message.setData(bundle);
        handler.sendMessageDelayed(message,3000);
        String msg="55AAB1000100"+ Crc16Util.getCRC("00")+"00";
        writeCommand_r(CommandType.B1,msg);
    }

    /**
     * Coming back to this screen subscribes both reply channels again, and each success sends B6
     * again with readNext false. The left B6 reply still calls getName_l, which returns at once if
     * the name was already handled.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        readNext_l=false;
        readNext_r=false;
        openNotifyLeft();
        openNotifyRight();
    }

    /**
     * Resets everything learned about both units after a disconnect or failed connect, so a
     * reconnect through getService starts from scratch. power_py_l and power_py_r are set twice
     * and end empty. Notifications on the reply characteristics are stopped before those fields
     * are nulled, because stopNotify needs their UUIDs.
     */
    private void clearData(){
        guVersion_l = "";
        guVersion_r = "";
        version_l = "";
        version_r = "";
        versionUrl_l="";
        versionUrl_r="";
        updateContent_l="";
        updateContent_r="";
        newVersion_l="";
        newVersion_r="";

        power_py_l.setText("--");
        power_py_r.setText("--");
        // With time and tp both at 0, no cadence baseline exists, so the next measurement only
        // records one.
        time=0;
        tp=0;
        tv_tp.setText("--");
        tv_lr.setText("--");
        tv_power.setText("--");
        tv_ctpsd.setText("--");
        tv_nj.setText("--");
        tv_battery_l.setText("");
        tv_battery_r.setText("");
        power_py_l.setText("");
        power_py_r.setText("");
        tv_gu_version_l.setText("");
        tv_gu_version_r.setText("");
        tv_version.setText("");
        readName_l_success=false;
        readName_r_success=false;
        pre_version_l="";
        pre_version_r="";
        canBack_r=true;
        canBack_l=true;
        red_dot.setVisibility(View.GONE);

        // Once these are null, every BLE method returns without acting until initLService and
        // initRService find the characteristics again.
        nameBluetoothGattCharacteristic_l=null;
        versionBluetoothGattCharacteristic_l=null;
        guVersionBluetoothGattCharacteristic_l=null;
        batteryBluetoothGattCharacteristic_l=null;
        writeBluetoothGattCharacteristic_l=null;
        if (writeResponseBluetoothGattCharacteristic_l != null && writeResponseBluetoothGattCharacteristic_l.getService() != null) {
            BleManager.getInstance().stopNotify(
                    device,
                    writeResponseBluetoothGattCharacteristic_l.getService().getUuid().toString(),
                    writeResponseBluetoothGattCharacteristic_l.getUuid().toString());
        }
        writeResponseBluetoothGattCharacteristic_l=null;
        powerBluetoothGattCharacteristic16_l=null;
        powerBluetoothGattCharacteristic18_l=null;

        nameBluetoothGattCharacteristic_r=null;
        versionBluetoothGattCharacteristic_r=null;
        guVersionBluetoothGattCharacteristic_r=null;
        batteryBluetoothGattCharacteristic_r=null;
        writeBluetoothGattCharacteristic_r=null;
        if (writeResponseBluetoothGattCharacteristic_r != null && writeResponseBluetoothGattCharacteristic_r.getService() != null) {
            BleManager.getInstance().stopNotify(
                    device2,
                    writeResponseBluetoothGattCharacteristic_r.getService().getUuid().toString(),
                    writeResponseBluetoothGattCharacteristic_r.getUuid().toString());
        }
        writeResponseBluetoothGattCharacteristic_r=null;
        powerBluetoothGattCharacteristic16_r=null;
        powerBluetoothGattCharacteristic18_r=null;
    }

    /**
     * A tap first cancels a pending RECONNECT. While connected, it asks once for a disconnect;
     * isDisconnect blocks repeat requests until a connected event clears it. While not connected,
     * it shows the spinning connecting icon and asks for both units to reconnect, the same steps
     * the RECONNECT message runs.
     */
    @Event(R.id.ll_connect_or_disconnect)
    private void onConnectOrUnconnect(View view){
        if (handler.hasMessages(RECONNECT)){
            handler.removeMessages(RECONNECT);
        }
        if (isConnect){
            if (!isDisconnect){
                isDisconnect=true;
                sendObseverMsg("disconnect",new JSONObject());
            }
        }else {
            tv_state.setText(getResources().getString(R.string.connecting));
            iv_rssi.setImageResource(R.mipmap.icon_connecting);
            Animation mImgAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
            LinearInterpolator lin = new LinearInterpolator();
            mImgAnimation.setInterpolator(lin);
            iv_rssi.startAnimation(mImgAnimation);
            sendObseverMsg("reconnect_double",new JSONObject());
        }

    }

    /**
     * Fallback for the left unit using standard cycling notifications. It subscribes to the
     * speed-and-cadence characteristic, and success or failure then subscribes to the power
     * characteristic with requeryStep false, since cadence already comes from here. Without that
     * characteristic, the power characteristic is used with requeryStep true so that it also
     * yields cadence.
     */
    private void getPowerMessage_l() {
        //获取左边踏频
        if (powerBluetoothGattCharacteristic16_l!=null&&isConnect){
            BleManager.getInstance().notify(
                    device,
                    powerBluetoothGattCharacteristic16_l.getService().getUuid().toString(),
                    powerBluetoothGattCharacteristic16_l.getUuid().toString(),
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            getPower18_l(false);
                        }

                        @Override
                        public void onNotifyFailure(final BleException e) {
                            getPower18_l(false);
                        }

                        @Override
                        public void onCharacteristicChanged(final byte[] data) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String result = HexUtil.formatHexString(data, true);
                                    String[] results = result.split(" ");
                                    if (results != null && results.length == 5) {
                                        // Only 5-byte frames are read. Bytes 1–2 are the
                                        // cumulative revolution count and bytes 3–4 the event
                                        // time, both little-endian; byte 0 is not read.
                                        int tpNow = HexUtils.HexToInt(results[2]) * 256 + HexUtils.HexToInt(results[1]);
                                        int timeNow = HexUtils.HexToInt(results[4]) * 256 + HexUtils.HexToInt(results[3]);
                                        // tp and time are shared with the right side and with the
                                        // power-characteristic path, so whichever source reports
                                        // next is compared against this baseline.
                                        if (tp==0&&time==0){
                                            time=timeNow;
                                            tp=tpNow;
                                        }else {
                                            int ticksPerRevolution=0;
                                            // With no new revolution, the label shows 0 and the
                                            // baseline is kept, so the next revolution is measured
                                            // from the last one counted.
                                            if (tpNow-tp==0){
                                                tv_tp.setText("0");
                                            }else {
                                                if (timeNow-time<0){
                                                    // The event time wraps at 65536, so a smaller new
                                                    // time is taken as one wrap: going from 65000 to 100
                                                    // gives 100-65000+65536 = 636 time units.
                                                    ticksPerRevolution=(timeNow-time+65536)/(tpNow-tp);
                                                }else {
                                                    ticksPerRevolution=(timeNow-time)/(tpNow-tp);
                                                }
                                                if (ticksPerRevolution!=0){
                                                    // For example, 2048 time units over 2 revolutions
                                                    // give 1024 ticks per revolution, and 61440/1024 = 60.
                                                    // Integer division yields 0 when there are more
                                                    // revolutions than time units, and that case leaves
                                                    // the label unchanged instead of dividing by zero.
                                                    tv_tp.setText((61440/ticksPerRevolution)+"");
                                                }
                                                time=timeNow;
                                                tp=tpNow;
                                            }
                                        }
                                    }
                                }
                            });

                        }
                    });
        }else {
            getPower18_l(true);
        }
    }

    /**
     * Subscribes to the left power characteristic. Bytes 2–3, read little-endian and doubled, give
     * the power shown: 64 00 is 100 and shows 200. With requeryStep true, cadence also comes from
     * bytes 5–6 (revolutions) and 7–8 (event time) of frames of 11 bytes or more, using the same
     * baseline and wrap rules as getPowerMessage_l. A failed subscription retries the whole
     * fallback from getPowerMessage_l after 2 s while this activity is on top.
     */
    private void getPower18_l(Boolean requeryStep) {
        //获取左边功率
        if (powerBluetoothGattCharacteristic18_l!=null&&isConnect){
            BleManager.getInstance().notify(
                    device,
                    powerBluetoothGattCharacteristic18_l.getService().getUuid().toString(),
                    powerBluetoothGattCharacteristic18_l.getUuid().toString(),
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {

                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("error", exception.getDescription());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (AppManager.getAppManager().ActivityStackSize()>0&&AppManager.getAppManager().currentActivity()==DoubleDlsDetailActivity.this){
                                                BleManager.getInstance().clearCharacterCallback(device);
                                                BleManager.getInstance().removeConnectGattCallback(device);
                                                getPowerMessage_l();
                                            }
                                        }
                                    },2000);

                                }
                            });

                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            String result = HexUtil.formatHexString(data, true);
                            String[] results = result.split(" ");
                            if (results != null) {
                                if (results.length >= 4) {
                                    // The two bytes are joined high byte first before conversion,
                                    // so the tokens at indexes 3 then 2 read the little-endian
                                    // value.
                                    int power = HexUtils.HexToInt(results[3] + results[2]) * 2;
                                    tv_power.setText(power + "");
                                }
                                if (requeryStep) {
                                    if (results.length >= 11) {
                                        int tpNow = HexUtils.HexToInt(results[6]) * 256 + HexUtils.HexToInt(results[5]);
                                        int timeNow = HexUtils.HexToInt(results[8]) * 256 + HexUtils.HexToInt(results[7]);
                                        if (tp==0&&time==0){
                                            time=timeNow;
                                            tp=tpNow;
                                        }else {
                                            int ticksPerRevolution=0;
                                            if (tpNow-tp==0){
                                                tv_tp.setText("0");
                                            }else {
                                                if (timeNow-time<0){
                                                    ticksPerRevolution=(timeNow-time+65536)/(tpNow-tp);
                                                }else {
                                                    ticksPerRevolution=(timeNow-time)/(tpNow-tp);
                                                }
                                                if (ticksPerRevolution!=0){
                                                    tv_tp.setText((61440/ticksPerRevolution)+"");
                                                }
                                                time=timeNow;
                                                tp=tpNow;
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
     * Mirror of getPowerMessage_l for device2. It writes to the same tv_tp label and uses the same
     * tp and time baseline as the left side.
     */
    private void getPowerMessage_r() {
        //获取右边踏频
        if (powerBluetoothGattCharacteristic16_r!=null&&isConnect){
            BleManager.getInstance().notify(
                    device2,
                    powerBluetoothGattCharacteristic16_r.getService().getUuid().toString(),
                    powerBluetoothGattCharacteristic16_r.getUuid().toString(),
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            getPower18_r(false);
                        }

                        @Override
                        public void onNotifyFailure(final BleException e) {
                            getPower18_r(false);
                        }

                        @Override
                        public void onCharacteristicChanged(final byte[] data) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String result = HexUtil.formatHexString(data, true);
                                    String[] results = result.split(" ");
                                    if (results != null && results.length == 5) {
                                        int tpNow = HexUtils.HexToInt(results[2]) * 256 + HexUtils.HexToInt(results[1]);
                                        int timeNow = HexUtils.HexToInt(results[4]) * 256 + HexUtils.HexToInt(results[3]);
                                        if (tp==0&&time==0){
                                            time=timeNow;
                                            tp=tpNow;
                                        }else {
                                            int ticksPerRevolution=0;
                                            if (tpNow-tp==0){
                                                tv_tp.setText("0");
                                            }else {
                                                if (timeNow-time<0){
                                                    ticksPerRevolution=(timeNow-time+65536)/(tpNow-tp);
                                                }else {
                                                    ticksPerRevolution=(timeNow-time)/(tpNow-tp);
                                                }
                                                if (ticksPerRevolution!=0){
                                                    tv_tp.setText((61440/ticksPerRevolution)+"");
                                                }
                                                time=timeNow;
                                                tp=tpNow;
                                            }
                                        }
                                    }
                                }
                            });

                        }
                    });
        }else {
            getPower18_r(true);
        }
    }

    /**
     * Mirror of getPower18_l for device2. It writes to the same tv_power label, and a failed
     * subscription retries from getPowerMessage_r.
     */
    private void getPower18_r(Boolean requeryStep) {
        //获取右边功率
        if (powerBluetoothGattCharacteristic18_r!=null&&isConnect){
            BleManager.getInstance().notify(
                    device2,
                    powerBluetoothGattCharacteristic18_r.getService().getUuid().toString(),
                    powerBluetoothGattCharacteristic18_r.getUuid().toString(),
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {

                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {
                            DoubleDlsDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("error", exception.getDescription());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (AppManager.getAppManager().ActivityStackSize()>0&&AppManager.getAppManager().currentActivity()==DoubleDlsDetailActivity.this){
                                                BleManager.getInstance().clearCharacterCallback(device2);
                                                BleManager.getInstance().removeConnectGattCallback(device2);
                                                getPowerMessage_r();
                                            }
                                        }
                                    },2000);

                                }
                            });

                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            String result = HexUtil.formatHexString(data, true);
                            String[] results = result.split(" ");
                            if (results != null) {
                                if (results.length >= 4) {
                                    int power = HexUtils.HexToInt(results[3] + results[2]) * 2;
                                    tv_power.setText(power + "");
                                }
                                if (requeryStep) {
                                    if (results.length >= 11) {
                                        int tpNow = HexUtils.HexToInt(results[6]) * 256 + HexUtils.HexToInt(results[5]);
                                        int timeNow = HexUtils.HexToInt(results[8]) * 256 + HexUtils.HexToInt(results[7]);
                                        if (tp==0&&time==0){
                                            time=timeNow;
                                            tp=tpNow;
                                        }else {
                                            int ticksPerRevolution=0;
                                            if (tpNow-tp==0){
                                                tv_tp.setText("0");
                                            }else {
                                                if (timeNow-time<0){
                                                    ticksPerRevolution=(timeNow-time+65536)/(tpNow-tp);
                                                }else {
                                                    ticksPerRevolution=(timeNow-time)/(tpNow-tp);
                                                }
                                                if (ticksPerRevolution!=0){
                                                    tv_tp.setText((61440/ticksPerRevolution)+"");
                                                }
                                                time=timeNow;
                                                tp=tpNow;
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
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the thread that created it, which is the main thread. HINT messages arrive 3 s after a
     * command is sent, and RECONNECT 2 s after an update success.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // HINT resends its command and returns. RECONNECT breaks out of this switch into the
            // tail below. Any other message returns before reaching that tail.
            switch (msg.what){
                case HINT:
                    // Each HINT resends the command named by its type, which arms a new HINT, so a
                    // unit that never replies is asked again every 3 s for as long as the screen
                    // lives. The hint text is only logged.
                    Bundle bundle=msg.getData();
                    if (bundle!=null){
                        String hint=bundle.getString("hint");
                        String type=bundle.getString("type");
                        Log.e(TAG,hint);
                        if ("b6_l".equals(type)){
                            getGlpy_l(readNext_l);
                        }else if ("b6_r".equals(type)){
                            getGlpy_r(readNext_r);
                        }else if ("b1_l".equals(type)){
                            writeOta_l();
                        }else if ("b1_r".equals(type)){
                            writeOta_r();
                        }
                    }
                    return;
                case RECONNECT:

                    break;
                default:
                    return;
            }
            // This tail runs for RECONNECT. It dismisses any open disconnect dialog,
            // shows the spinning connecting icon and sends reconnect_double, which asks for both
            // sides to be reconnected.
            if (unconnectBuilder != null) {
                unconnectBuilder.dismiss();
                unconnectBuilder = null;
            }
            tv_state.setText(getResources().getString(R.string.connecting));
            iv_rssi.setImageResource(R.mipmap.icon_connecting);
            Animation mImgAnimation = AnimationUtils.loadAnimation(DoubleDlsDetailActivity.this, R.anim.rotate_anim);
            LinearInterpolator lin = new LinearInterpolator();
            mImgAnimation.setInterpolator(lin);
            iv_rssi.startAnimation(mImgAnimation);
            sendObseverMsg("reconnect_double",new JSONObject());
        }
    };
}
