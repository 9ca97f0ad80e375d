/*
 * Sends one B4 command to two Bluetooth LE devices passed in through the launching intent, and
 * waits until both confirm it. On start it finds each device's write and notify characteristics by
 * UUID and subscribes to notifications. Tapping the button writes the same timestamp-based frame
 * to both devices and arms a 3-second timeout on the shared handler. A valid reply from each
 * device sets that device's flag, and once both flags are set a GO message opens the success
 * screen; a reply with status ffff shows a failure warning instead. A timeout resends the command,
 * and a lost connection sends the user back to the main screen.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.cytaria.android.STY.app.Main.Dialog.CustomDialog;
import com.cytaria.android.STY.utils.Crc16Util;
import com.sigeyi.R;

@ContentView(R.layout.activity_ldjz)
public class DoubleDlsLdjzActivity extends AsukaActivity{
    private String TAG = "LdjzActivity.class";
    /**
     * Service that holds both characteristics: commands are written to the ...0002 characteristic
     * and replies arrive as notifications on the ...0003 one.
     */
    private String writeService = "6e400001-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeCharacteristic = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeResponseCharacteristic = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";

    /**
     * These hold the same UUID values as the first device's fields and are kept separate so
     * getService can search each device on its own.
     */
    private String writeService2 = "6e400001-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeCharacteristic2 = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeResponseCharacteristic2 = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";

    private String firmwareVersion;

    /**
     * Both are filled by getService and stay null when the first device lacks them; a null write
     * characteristic makes writeCommand show a not-supported warning instead of writing.
     */
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic;
    private BluetoothGattCharacteristic writeResponseBluetoothGattCharacteristic;
    /**
     * Second-device counterparts, used by writeCommand2 and openNotify2 in the same way.
     */
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic2;
    private BluetoothGattCharacteristic writeResponseBluetoothGattCharacteristic2;
    @ViewInject(R.id.tv)
    private TextView tv;
    @ViewInject(R.id.iv)
    private ImageView iv;
    /**
     * Set true when the first (l_ok) or second (r_ok) device answers B4 with a status other than
     * ffff; getLdjz clears both on every send, so each round needs fresh replies from both
     * devices.
     */
    private Boolean l_ok = false;
    private Boolean r_ok = false;
    private BleDevice device;
    private BleDevice device2;

    private String sn;
    private String version;
    private int main_device;

    /**
     * Message codes on handler: GO opens the success screen and HINT is the reply timeout.
     */
    private final int GO = 1;
    private final int HINT = 2;
    /**
     * Updated from connection-state events in oberserMsg; it starts as true until an event says
     * otherwise.
     */
    private Boolean isConnect = true;
    @Override
    protected void initView() {
        // Without extras nothing is shown and no characteristics are looked up, so a later button
        // press reaches the null-characteristic path in writeCommand and ends in the not-supported
        // warning.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            device = bundle.getParcelable("device");
            device2 = bundle.getParcelable("device2");
            sn = bundle.getString("sn");
            version = bundle.getString("version");
            main_device = bundle.getInt("main_device");
            firmwareVersion = bundle.getString("firmwareVersion");
            iv.setImageResource(R.mipmap.icon_dls_ldjz);
            tv.setText(getResources().getString(R.string.dls_balance_hint));
            getService();
        }

    }
    /**
     * For each device present, walks every service of its cached GATT and, inside the service
     * whose UUID matches, keeps the characteristic matching the write UUID and the one matching
     * the notify UUID; if several share a UUID the last one wins. Exact equals works because
     * UUID.toString yields lowercase and the constants are lowercase.
     */
    private void getService() {
        if (device != null){
            BluetoothGatt mBluetoothGatt = BleManager.getInstance().getBluetoothGatt(device);
            if (mBluetoothGatt != null) {

                final String[] uuid_services = {writeService};
                final String[] uuid_writes = {writeCharacteristic};
                final String[] uuid_response = {writeResponseCharacteristic};

                for (BluetoothGattService service : mBluetoothGatt.getServices()) {
                    for (String aUuid_services : uuid_services) {
                        if (aUuid_services.equals(service.getUuid().toString())) {
                            //发现ID为writeUUID的特征值
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                for (String aUuid_writes : uuid_writes) {
                                    if (aUuid_writes.equals(characteristic.getUuid().toString())) {
                                        writeBluetoothGattCharacteristic = characteristic;
                                    }
                                }
                                for (String aUuid_response : uuid_response) {
                                    if (aUuid_response.equals(characteristic.getUuid().toString())) {
                                        writeResponseBluetoothGattCharacteristic = characteristic;
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // Runs after the search so the notify characteristic is already set; if the GATT was
            // null or nothing matched, openNotify finds a null field and subscribes to nothing.
            openNotify();
        }

        if (device2 != null){
            BluetoothGatt mBluetoothGatt = BleManager.getInstance().getBluetoothGatt(device2);
            if (mBluetoothGatt != null) {

                final String[] uuid_services = {writeService2};
                final String[] uuid_writes = {writeCharacteristic2};
                final String[] uuid_response = {writeResponseCharacteristic2};

                for (BluetoothGattService service : mBluetoothGatt.getServices()) {
                    for (String aUuid_services : uuid_services) {
                        if (aUuid_services.equals(service.getUuid().toString())) {
                            //发现ID为writeUUID的特征值
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                for (String aUuid_writes : uuid_writes) {
                                    if (aUuid_writes.equals(characteristic.getUuid().toString())) {
                                        writeBluetoothGattCharacteristic2 = characteristic;
                                    }
                                }
                                for (String aUuid_response : uuid_response) {
                                    if (aUuid_response.equals(characteristic.getUuid().toString())) {
                                        writeResponseBluetoothGattCharacteristic2 = characteristic;
                                    }
                                }
                            }
                        }
                    }
                }

            }
            openNotify2();
        }
    }

    /**
     * Subscribes to the first device's reply characteristic; each notification is handled on the
     * UI thread because it dismisses dialogs, shows warnings and posts to the handler.
     */
    private void openNotify() {
        if (writeResponseBluetoothGattCharacteristic != null){
            BleManager.getInstance().notify(
                    device,
                    writeResponseBluetoothGattCharacteristic.getService().getUuid().toString(),
                    writeResponseBluetoothGattCharacteristic.getUuid().toString(),
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {

                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {

                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Bytes become space-separated hex pairs, so tempData[k] is
                                    // byte k; a frame is accepted only with header 55 aa and
                                    // command byte b4, where the header test ignores case but the
                                    // case label is lowercase.
                                    final String total = HexUtil.formatHexString(data, true);
                                    String[] tempData = total.split(" ");
                                    if (tempData != null && tempData.length > 4 && (tempData[0] + tempData[1]).equalsIgnoreCase("55aa")) {
                                        switch (tempData[2]) {
                                            case "b4":
                                                Log.e("data", total);
                                                // Any b4 reply from this device cancels the timeout,
                                                // so neither device gets a resend afterwards, even
                                                // if the other device has not answered yet.
                                                dissmisLoging();
                                                if (handler.hasMessages(HINT)) {
                                                    handler.removeMessages(HINT);
                                                }
                                                // Only a 10-byte frame is judged; bytes 9 and 8 are
                                                // joined high byte first, e.g. byte 8 = 01 and byte
                                                // 9 = 00 give status 0001 and mark this side done,
                                                // while ff ff gives ffff and shows the failure
                                                // warning.
                                                if (tempData != null && tempData.length == 10 && (tempData[0] + tempData[1]).equalsIgnoreCase("55aa")) {
                                                    String status = tempData[9] + tempData[8];
                                                    if (status.equalsIgnoreCase("ffff")) {
                                                        showWarning(getResources().getString(R.string.check_fail));
                                                    } else {
                                                        l_ok = true;
                                                        // Whichever device answers second sends GO, delayed
                                                        // by 500 ms.
                                                        if (l_ok && r_ok){
                                                            handler.sendEmptyMessageDelayed(GO,500);
                                                        }
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                }
                            });
                        }
                    });
        }
    }
    /**
     * Same parsing as openNotify but for device2, setting r_ok; only this subscription logs its
     * failure.
     */
    private void openNotify2() {
        if (writeResponseBluetoothGattCharacteristic2 != null){
            BleManager.getInstance().notify(
                    device2,
                    writeResponseBluetoothGattCharacteristic2.getService().getUuid().toString(),
                    writeResponseBluetoothGattCharacteristic2.getUuid().toString(),
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                        }
                        @Override
                        public void onNotifyFailure(final BleException exception) {
                            Log.e(TAG,"onNotifyFailure:" + exception.getDescription());
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final String total = HexUtil.formatHexString(data, true);
                                    String[] tempData = total.split(" ");
                                    if (tempData != null && tempData.length > 4 && (tempData[0] + tempData[1]).equalsIgnoreCase("55aa")) {
                                        switch (tempData[2]) {
                                            case "b4":
                                                Log.e("data", total);
                                                dissmisLoging();
                                                if (handler.hasMessages(HINT)) {
                                                    handler.removeMessages(HINT);
                                                }
                                                if (tempData != null && tempData.length == 10 && (tempData[0] + tempData[1]).equalsIgnoreCase("55aa")) {
                                                    String status = tempData[9] + tempData[8];
                                                    if (status.equalsIgnoreCase("ffff")) {
                                                        showWarning(getResources().getString(R.string.check_fail));
                                                    } else {
                                                        r_ok = true;
                                                        if (l_ok && r_ok){
                                                            handler.sendEmptyMessageDelayed(GO,500);
                                                        }
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Turns the hex command text into bytes and writes it to the first device. On a write failure
     * it only dismisses the loading dialog, so the pending HINT timeout still fires and resends.
     * Without a write characteristic it cancels the timeout and shows the warning chosen by
     * showNotSupport.
     */
    private void writeCommand(CommandType type, String command) {
        if (writeBluetoothGattCharacteristic != null){
            BleManager.getInstance().write(
                    device,
                    writeBluetoothGattCharacteristic.getService().getUuid().toString(),
                    writeBluetoothGattCharacteristic.getUuid().toString(),
                    HexUtil.hexStringToBytes(command),
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                            Log.e("wirte",HexUtil.formatHexString(justWrite,true));
                        }
                        @Override
                        public void onWriteFailure(final BleException exception) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("error",exception.getDescription());
                                    dissmisLoging();
                                }
                            });
                        }
                    });
        }else {
            if (handler.hasMessages(HINT)) {
                handler.removeMessages(HINT);
            }
            dissmisLoging();
            showNotSupport();
        }
    }

    /**
     * Same as writeCommand for device2; its not-supported path still goes through showNotSupport,
     * which judges by the first device's name.
     */
    private void writeCommand2(CommandType type, String command) {
        if (writeBluetoothGattCharacteristic2 != null){
            BleManager.getInstance().write(
                    device2,
                    writeBluetoothGattCharacteristic2.getService().getUuid().toString(),
                    writeBluetoothGattCharacteristic2.getUuid().toString(),
                    HexUtil.hexStringToBytes(command),
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                            Log.e("wirte",HexUtil.formatHexString(justWrite,true));
                        }
                        @Override
                        public void onWriteFailure(final BleException exception) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("error",exception.getDescription());
                                    dissmisLoging();
                                }
                            });
                        }
                    });
        }else {
            if (handler.hasMessages(HINT)) {
                handler.removeMessages(HINT);
            }
            dissmisLoging();
            showNotSupport();
        }
    }
    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String action, JSONObject bean) {
        if ("connect_state_changed".equals(bean.getString("type"))){
            isConnect = bean.getBoolean("connect_state");
            if (!isConnect){
                new CustomDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.disconnected_back_reconnect))
                        .setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(MainActivity.class,"首页");
                                finish();
                            }
                        }).create().show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing HINT keeps the timeout from resending commands after the screen is gone, and
        // removing GO keeps a closed screen from opening the success screen.
        if (handler.hasMessages(HINT)) {
            handler.removeMessages(HINT);
        }
        handler.removeMessages(GO);
    }

    @Event(R.id.bt)
    private void onCheck(View v){
        getLdjz(true);
    }
    private void getLdjz(Boolean isDialog){
        if (isDialog){
            showLoging();
        }
        // Clearing both flags here means replies from an earlier round cannot combine with this
        // round's replies to trigger GO.
        l_ok = false;
        r_ok = false;
        // Arms the 3-second timeout: the HINT case reads type b4 and calls back into this method,
        // so without a reply the command repeats every 3 seconds until a reply, a missing write
        // characteristic or onDestroy removes HINT.
        Bundle bundle = new Bundle();
        bundle.putString("hint",getResources().getString(R.string.get_check_data_timeout));
        bundle.putString("type","b4");
        Message msg = new Message();
        msg.what = HINT;
        msg.setData(bundle);
        handler.sendMessageDelayed(msg,3000);

        // Milliseconds divided by 1,000,000 give a count of 1000-second units, e.g. 1700000000000
        // ms gives 1700000, which is hex 19f0a0.
        long time = System.currentTimeMillis()/1000000;
        String str = Long.toHexString(time);
        Log.e("newStr",str);
        // i is the number of two-character groups in str, rounded up for an odd length.
        int i;
        if (str.length()%2 == 0){
            i = str.length()/2;
        }else {
            i = str.length()/2+1;
        }
        String newStr = "";
        // Groups are cut from the left in pairs and appended last group first, reversing the byte
        // order: 19f0a0 gives a0, then f0, then 19, making a0f019. For an odd length the last lone
        // digit is padded, e.g. 1a2b3 gives 03, 2b, 1a.
        while (i > 0){
            String group =  str.substring(2*(i-1),2*i > str.length()?str.length():2*i);
            if (group.length() == 1){
                group = "0"+group;
            }
            newStr += group;
            i--;
        }
        // The frame is header 55AA, command B4, then 0003 and 00, the CRC from Crc16Util over the
        // payload, then the reversed time payload; the same frame is written to both devices.
        String command = "55AA"+"B4"+"0003"+"00"+Crc16Util.getCRC(newStr)+newStr;
        writeCommand(CommandType.B4, command);
        writeCommand2(CommandType.B4, command);
    }

    /**
     * Picks between two warnings by the first device's name prefix and the numeric
     * firmwareVersion: DLS at or below 4.4 and AX at or below 4.015 get not_support, and higher
     * versions get not_support_charging, e.g. a DLS device with version 4.5 gets
     * not_support_charging. Any other name, and a null or unparseable version, a null device or a
     * null name, all end in not_support, the last three through the catch.
     */
    private void showNotSupport(){
        try {
            Float firmware = Float.parseFloat(firmwareVersion);
            if (device.getName().startsWith("DLS")){
                if (firmware <= 4.4f){
                    showWarning(getResources().getString(R.string.not_support));
                }else {
                    showWarning(getResources().getString(R.string.not_support_charging));
                }
            } else if (device.getName().startsWith("AX")){
                if (firmware <= 4.015){
                    showWarning(getResources().getString(R.string.not_support));
                }else {
                    showWarning(getResources().getString(R.string.not_support_charging));
                }
            }else {
                showWarning(getResources().getString(R.string.not_support));
            }
        }catch (Exception e){
            e.printStackTrace();
            showWarning(getResources().getString(R.string.not_support));
        }
    }

    /**
     * Built with the no-argument constructor, so messages run on the thread that creates the
     * activity, which is where the UI work in both cases has to happen.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Reply timeout: resends b4 without a dialog and then dismisses the loading
                // dialog, so after the first timeout no spinner shows while retries go on.
                case HINT:
                    Bundle bundle = msg.getData();
                    if (bundle != null){
                        String hint = bundle.getString("hint");
                        String type = bundle.getString("type");
                        Log.e(TAG,hint);
                        if ("b4".equals(type)){
                            getLdjz(false);
                        }
                    }
                    dissmisLoging();
                    break;
                // Passes both devices, sn, version and main_device to the success screen and
                // closes this one; firmwareVersion is not passed on.
                case GO:
                    Bundle bundle1 = new Bundle();
                    bundle1.putParcelable("device", device);
                    bundle1.putParcelable("device2", device2);
                    bundle1.putString("sn", sn);
                    bundle1.putString("version",version);
                    bundle1.putInt("main_device",main_device);
                    startActivity(DoubleDlsLdjzCheckSuccessActivity.class,getResources().getString(R.string.balance_check),bundle1);
                    finish();
                    break;
            }
        }
    };

}
