/*
 * Drives a pair of left and right Bluetooth LE units through one shared percentage: reading it,
 * stepping it in 0.5 steps, writing it to both, or sending both a B2 command whose reply carries
 * the resulting value. initView finds each unit's write and notify characteristics and turns on
 * notifications, and the unit named by main_device is then asked for its current value. Each
 * command is a hex frame written to one side; that side's notify callback parses the reply on the
 * UI thread and either updates the shown value or starts the same step on the right unit. Writes
 * and B2 commands begin on the left, pass to the right once the left reply arrives, and the right
 * reply opens the success screen. A 3-second Handler message per side resends a command until a
 * reply from that side cancels it.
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
import android.view.View;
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

import java.util.List;

/**
 * 左右两台设备的数值调整
 */
@ContentView(R.layout.activity_blyz_detail)
public class DoubleDlsGlpyActivity extends AsukaActivity {
    /**
     * Log tag used only for the timeout lines that the retry handler prints.
     */
    private String TAG = "DoubleDlsGlpyActivity.class";
    /**
     * device is the left unit and device2 the right: each _l method talks to device and each _r
     * method to device2. Both come from the launching intent and are set to null on disconnect.
     */
    private BleDevice device;
    private BleDevice device2;
    @ViewInject(R.id.value)
    private TextView value;
    /**
     * Set true in initView and checked only by the confirm button before it starts a write.
     */
    private Boolean isConnect;

    //左设备
    private String writeService_l = "6e400001-b5a3-f393-e0a9-e50e24dcaa9e";
    /**
     * The left write UUID; the next field is the characteristic subscribed to for replies. Both
     * are matched against the lowercase text of the discovered UUIDs.
     */
    private String writeCharacteristic_l = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeResponseCharacteristic_l = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";
    /**
     * Filled by getService_l only when the GATT lists a matching UUID. Null means this side can
     * neither be written to nor heard from, and both buttons refuse to start while any of the four
     * is null.
     */
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic_l;
    private BluetoothGattCharacteristic writeResponseBluetoothGattCharacteristic_l;

    //右设备
    private String writeService_r = "6e400001-b5a3-f393-e0a9-e50e24dcaa9e";
    /**
     * Same UUID strings as the left side. The two sides are told apart only by which device's GATT
     * is searched.
     */
    private String writeCharacteristic_r = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeResponseCharacteristic_r = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic_r;
    private BluetoothGattCharacteristic writeResponseBluetoothGattCharacteristic_r;

    /**
     * The percentage that is shown and sent. It starts at 100 until a B6 or B2 reply overwrites
     * it, and both sides share it, so the right unit is written with the same value as the left.
     */
    private float iValue = 100.0f;
    /**
     * Bounds enforced only by the add and delete buttons, not on values parsed from replies.
     */
    private float max = 110.0f;
    private float min = 90.0f;

    /**
     * Read with getInt, so a missing extra gives 0, and then neither side's notify success sends
     * the first B6 read.
     */
    private int main_device;//主设备：1 左，2 右

    /**
     * Parsed as a float only in showNotSupport, to choose a warning.
     */
    private String firmwareVersion;//版本号

    @Override
    protected void initView() {
        isConnect = true;
        // With no extras nothing is looked up, so all four characteristics stay null and both
        // buttons show the not-supported warning.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            device = bundle.getParcelable("device");
            device2 = bundle.getParcelable("device2");
            main_device = bundle.getInt("main_device");
            firmwareVersion = bundle.getString("firmwareVersion");
            if (device != null) {
                getService_l();
            }
            if (device2 != null) {
                getService_r();
            }
        }
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Looks up the left unit's write and notify characteristics among the GATT services that the
     * BLE manager already holds, then turns on notifications. If discovery has not filled the
     * service list, it is empty and both fields stay null.
     */
    private void getService_l() {
        if (device != null) {
            BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(device);
            if (gatt != null) {
                List<BluetoothGattService> serviceList = gatt.getServices();
                for (BluetoothGattService service : serviceList) {
                    // UUID.toString returns lowercase, so a case-sensitive equals still matches
                    // the lowercase constants.
                    if (writeService_l.equals(service.getUuid().toString())) {
                        List<BluetoothGattCharacteristic> gattCharacteristics =
                                service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                            if (writeCharacteristic_l.equals(characteristic.getUuid().toString())) {
                                writeBluetoothGattCharacteristic_l = characteristic;
                            }
                            if (writeResponseCharacteristic_l.equalsIgnoreCase(characteristic.getUuid().toString())) {
                                writeResponseBluetoothGattCharacteristic_l = characteristic;
                            }
                        }
                    }
                }
            }
            // Called even when the GATT was null; openNotify_l does nothing while the notify
            // characteristic is null.
            openNotify_l();//开启接收通知
        }
    }

    /**
     * Mirror of getService_l for device2, filling the _r characteristics and enabling right-side
     * notifications.
     */
    private void getService_r() {
        if (device2 != null) {
            BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(device2);
            if (gatt != null) {
                List<BluetoothGattService> serviceList = gatt.getServices();
                for (BluetoothGattService service : serviceList) {
                    if (writeService_r.equals(service.getUuid().toString())) {
                        List<BluetoothGattCharacteristic> gattCharacteristics =
                                service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                            if (writeCharacteristic_r.equals(characteristic.getUuid().toString())) {
                                writeBluetoothGattCharacteristic_r = characteristic;
                            }
                            if (writeResponseCharacteristic_r.equalsIgnoreCase(characteristic.getUuid().toString())) {
                                writeResponseBluetoothGattCharacteristic_r = characteristic;
                            }
                        }
                    }
                }
            }
            openNotify_r();//开启接收通知
        }
    }

    //开启接收通知
    private void openNotify_l() {
        // Subscribes to the left unit's reply characteristic. Every left reply is parsed here, and
        // this is where the left step of each two-step command hands over to the right side.
        if (writeResponseBluetoothGattCharacteristic_l != null) {
            BleManager.getInstance().notify(
                    device,
                    writeResponseBluetoothGattCharacteristic_l.getService().getUuid().toString(),
                    writeResponseBluetoothGattCharacteristic_l.getUuid().toString(),
                    new BleNotifyCallback() {

                        @Override
                        public void onNotifySuccess() {
                            // Only the main side is asked for its value at start, so the shown
                            // percentage comes from one unit.
                            if (main_device == 1) {
                                getGlpy_l();
                            }
                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {
                            // Only logged. Replies from this side are then never parsed, and its
                            // commands keep repeating through the 3 s retry.
                            Log.e("error", exception.getDescription());
                        }

                        @Override
                        public void onCharacteristicChanged(final byte[] data) {
                            // The callback may arrive off the main thread, so iValue, the TextView
                            // and any dialogs are touched only inside this Runnable on the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The bytes become space-separated hex pairs, so strArray[n]
                                    // is byte n written as two hex digits. The switch below
                                    // compares case-sensitively against lowercase labels.
                                    String str = HexUtil.formatHexString(data, true);
                                    Log.e("data", str);
                                    String[] strArray = str.split(" ");
                                    // A reply frame starts 55 AA and has its command byte at index
                                    // 2. Bytes 4 and 5 hold the payload length, low byte first.
                                    // Shorter frames or other headers are ignored and leave any
                                    // retry armed.
                                    if (strArray != null && strArray.length > 4 && (strArray[0] + strArray[1]).equalsIgnoreCase("55aa")) {
                                        switch (strArray[2]) {
                                            case "b6":
                                                // A reply for this side cancels its pending 3 s
                                                // retry (HINT_L). Without this the handler would
                                                // send the same command again.
                                                if (handler.hasMessages(HINT_L)) {
                                                    handler.removeMessages(HINT_L);
                                                }
                                                if (strArray.length == 10 && (strArray[0] + strArray[1]).equalsIgnoreCase("55aa") &&
                                                        strArray[2].equalsIgnoreCase("b6")) {
                                                    // The payload is two bytes, low byte first: bytes ed
                                                    // 03 join as 03ed, which is 1005 and is shown as
                                                    // 100.5%.
                                                    iValue = Integer.parseInt(strArray[9] + strArray[8], 16) / 10.000f;
                                                    value.setText(iValue + "%");
                                                }
                                                break;
                                            case "b3":
                                                if (handler.hasMessages(HINT_L)) {
                                                    handler.removeMessages(HINT_L);
                                                }
                                                // The status is the single payload byte at index 8,
                                                // and 01 counts as success. The retry was cancelled
                                                // before this check, so a failed or wrongly sized
                                                // reply is not resent.
                                                if (strArray.length == 9 && (strArray[0] + strArray[1]).equalsIgnoreCase("55aa") &&
                                                        strArray[2].equalsIgnoreCase("b3")) {
                                                    if (strArray[8].equalsIgnoreCase("01")) {
                                                        // The left unit accepted the value, so the same
                                                        // iValue is now written to the right unit, which
                                                        // arms its own retry.
                                                        setGlpy_r();
                                                    } else {
                                                        showWarning(getResources().getString(R.string.set_fail));
                                                    }
                                                }
                                                break;
                                            case "b2":
                                                if (handler.hasMessages(HINT_L)) {
                                                    handler.removeMessages(HINT_L);
                                                }
                                                // Only a ten-byte reply is parsed; any other length
                                                // shows the failure warning.
                                                if (strArray.length == 10) {
                                                    if ((strArray[0] + strArray[1]).equalsIgnoreCase("55aa") &&
                                                            strArray[2].equalsIgnoreCase("b2")) {
                                                        // The last len bytes are read from the end
                                                        // backwards, which reverses a little-endian payload:
                                                        // with len 2 and trailing bytes ed 03, data becomes
                                                        // 03ed.
                                                        int len = Integer.parseInt(strArray[5] + strArray[4], 16);//获取数据长度
                                                        String data = "";
                                                        for (int i = 0; i < len; i++) {
                                                            data += strArray[strArray.length - i - 1];
                                                        }
                                                        // Tenths, as in the b6 reply: 1005 gives 100.5.
                                                        iValue = Integer.parseInt(data, 16) / 10f;
                                                        value.setText(iValue + "%");
                                                        // The left B2 is acknowledged, so the right unit
                                                        // gets B2 next, and its reply ends the sequence.
                                                        setFactorySetting_r();

                                                    }
                                                } else {
                                                    showWarning(getResources().getString(R.string.set_fail));
                                                }
                                                break;
                                        }
                                    }

                                }
                            });
                        }
                    }
            );
        }
    }

    private void openNotify_r() {
        if (writeResponseBluetoothGattCharacteristic_r != null) {
            BleManager.getInstance().notify(
                    device2,
                    writeResponseBluetoothGattCharacteristic_r.getService().getUuid().toString(),
                    writeResponseBluetoothGattCharacteristic_r.getUuid().toString(),
                    new BleNotifyCallback() {

                        @Override
                        public void onNotifySuccess() {
                            // The right unit makes the first read only when main_device is 2.
                            if (main_device == 2) {
                                getGlpy_r();
                            }
                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {
                            Log.e("error", exception.getDescription());
                        }

                        @Override
                        public void onCharacteristicChanged(final byte[] data) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    String str = HexUtil.formatHexString(data, true);
                                    Log.e("data", str);
                                    String[] strArray = str.split(" ");
                                    // Same parsing as the left side. Only the retry (HINT_R) and
                                    // the final step differ.
                                    if (strArray != null && strArray.length > 4 && (strArray[0] + strArray[1]).equalsIgnoreCase("55aa")) {
                                        switch (strArray[2]) {
                                            case "b6":
                                                if (handler.hasMessages(HINT_R)) {
                                                    handler.removeMessages(HINT_R);
                                                }
                                                if (strArray.length == 10 && (strArray[0] + strArray[1]).equalsIgnoreCase("55aa") &&
                                                        strArray[2].equalsIgnoreCase("b6")) {
                                                    iValue = Integer.parseInt(strArray[9] + strArray[8], 16) / 10.000f;
                                                    value.setText(iValue + "%");
                                                }
                                                break;
                                            case "b3":
                                                if (handler.hasMessages(HINT_R)) {
                                                    handler.removeMessages(HINT_R);
                                                }
                                                if (strArray.length == 9 && (strArray[0] + strArray[1]).equalsIgnoreCase("55aa") &&
                                                        strArray[2].equalsIgnoreCase("b3")) {
                                                    // The right unit accepted the value, so both sides
                                                    // are written and the success screen opens. Its
                                                    // RESULT_OK closes this activity in
                                                    // onActivityResult.
                                                    if (strArray[8].equalsIgnoreCase("01")) {
                                                        Bundle bundle = new Bundle();
                                                        // Signed offset from 100: 100.5 gives +0.5%, 99.5
                                                        // gives -0.5% (the minus comes from the number
                                                        // itself), and 100.0 gives 0.0% with no sign.
                                                        bundle.putString("describe", getResources().getString(R.string.glpy) + " " + (iValue - 100 > 0 ? ("+" + (iValue - 100)) : (iValue - 100)) + "%");
                                                        startActivityForResult(BlyzSetSuccessActivity.class, getResources().getString(R.string.glpytz), bundle);
                                                    } else {
                                                        showWarning(getResources().getString(R.string.set_fail));
                                                    }
                                                }
                                                break;
                                            case "b2":
                                                if (handler.hasMessages(HINT_R)) {
                                                    handler.removeMessages(HINT_R);
                                                }
                                                if (strArray.length == 10) {
                                                    if ((strArray[0] + strArray[1]).equalsIgnoreCase("55aa") &&
                                                            strArray[2].equalsIgnoreCase("b2")) {
                                                        int len = Integer.parseInt(strArray[5] + strArray[4], 16);//获取数据长度
                                                        String data = "";
                                                        for (int i = 0; i < len; i++) {
                                                            data += strArray[strArray.length - i - 1];
                                                        }
                                                        // Tenths, as on the left: 1005 gives 100.5.
                                                        iValue = Integer.parseInt(data, 16) / 10f;
                                                        value.setText(iValue + "%");
                                                        // The right B2 reply ends the sequence with the same
                                                        // success screen as a write, labelled with the value
                                                        // the right unit returned.
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("describe", getResources().getString(R.string.glpy) + " " + (iValue - 100 > 0 ? ("+" + (iValue - 100)) : (iValue - 100)) + "%");
                                                        startActivityForResult(BlyzSetSuccessActivity.class, getResources().getString(R.string.glpytz), bundle);
                                                    }
                                                } else {
                                                    showWarning(getResources().getString(R.string.set_fail));
                                                }
                                                break;
                                        }
                                    }
                                }
                            });
                        }
                    }
            );
        }
    }


    @Override
    protected void oberserMsg(String topic, JSONObject backParam) {
        // Only a connect_state_changed event whose connect_state is false acts: it drops both
        // devices, warns and closes the screen. Other events are ignored.
        if ("connect_state_changed".equals(backParam.getString("type"))) {
            if (!backParam.getBoolean("connect_state")) {
                device = null;
                device2 = null;
                showWarning(getResources().getString(R.string.ble_has_disconnected));
                finish();
            }
        }
    }

    //获取当前设置值
    private void getGlpy_l() {
        // The retry is armed before the write so that a lost reply leads to a resend after 3 s.
        // The bundle's type tells the handler to call this method again.
        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.get_power_timeout));
        bundle.putString("type", "b6");
        Message msg = new Message();
        msg.what = HINT_L;
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 3000);

        String dataLength = "0100";
        String content = "00";
        // The CRC is computed over the payload only, not over the header or the length.
        String crc = Crc16Util.getCRC(content);
        // Frame: 55 AA, command B6, 00, length 0100 (that is 1, low byte first), the CRC, then the
        // single payload byte 00.
        String str = "55AAB600" + dataLength + crc + content;
        writeCommand_l(CommandType.B6, str);
    }

    //获取当前设置值
    private void getGlpy_r() {
        // The same B6 read for the right unit, used when main_device is 2.
        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.get_power_timeout));
        bundle.putString("type", "b6");
        Message msg = new Message();
        msg.what = HINT_R;
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 3000);

        String dataLength = "0100";
        String content = "00";
        String crc = Crc16Util.getCRC(content);
        String str = "55AAB600" + dataLength + crc + content;
        writeCommand_r(CommandType.B6, str);
    }

    //向左设备写入指令
    private void writeCommand_l(CommandType commandType,
                                String content) {
        // Writes one hex frame to the left unit. Success and failure are only logged, so a lost
        // write shows up only through the 3 s retry.
        if (writeBluetoothGattCharacteristic_l != null) {
            BleManager.getInstance().write(
                    device,
                    writeBluetoothGattCharacteristic_l.getService().getUuid().toString(),
                    writeBluetoothGattCharacteristic_l.getUuid().toString(),
                    HexUtil.hexStringToBytes(content),
                    new BleWriteCallback() {

                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                            Log.e("wirte", HexUtil.formatHexString(justWrite, true));
                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {
                            Log.e("error", exception.getDescription());
                        }
                    });
        } else {
            // Every caller arms a retry before calling here. Without this removal, the handler
            // would come back through the same path every 3 s.
            if (handler.hasMessages(HINT_L)) {
                handler.removeMessages(HINT_L);
            }
            showNotSupport();
        }
    }

    //向右设备写入指令
    private void writeCommand_r(CommandType commandType,
                                String content) {
        if (writeBluetoothGattCharacteristic_r != null) {
            BleManager.getInstance().write(
                    device2,
                    writeBluetoothGattCharacteristic_r.getService().getUuid().toString(),
                    writeBluetoothGattCharacteristic_r.getUuid().toString(),
                    HexUtil.hexStringToBytes(content),
                    new BleWriteCallback() {

                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                            Log.e("wirte", HexUtil.formatHexString(justWrite, true));
                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {
                            Log.e("error", exception.getDescription());
                        }
                    });
        } else {
            if (handler.hasMessages(HINT_R)) {
                handler.removeMessages(HINT_R);
            }
            showNotSupport();
        }
    }


    //确定按钮
    @Event(R.id.btnSure)
    private void onBtnSure(View view) {
        if (!isConnect) {
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        // A write touches both units, so all four characteristics must exist before the dialog is
        // shown.
        if (writeBluetoothGattCharacteristic_l == null || writeResponseBluetoothGattCharacteristic_l == null ||
                writeBluetoothGattCharacteristic_r == null || writeResponseBluetoothGattCharacteristic_r == null) {
            showNotSupport();
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.blyz_change_hint));
        // The positive button carries the cancel label and only dismisses. The negative button
        // carries the continue label and starts the write with the left unit.
        builder.setPositiveButton(getResources().getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.continu),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setGlpy_l();
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Sends the current iValue to the left unit as a B3 command and arms the left retry. A 01
     * reply then chains to setGlpy_r.
     */
    private void setGlpy_l() {
        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.set_power_timeout));
        bundle.putString("type", "b3");
        Message msg = new Message();
        msg.what = HINT_L;
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 3000);

        String dataLength = "0200";
        // The value is sent as tenths in four hex digits: 100.5 becomes 1005, hex 3ed, padded to
        // 03ed. The cast truncates, so only whole tenths survive.
        String str16 = Integer.toHexString((int) (iValue * 10));
        while (str16.length() < 4) {
            str16 = "0" + str16;
        }
        Log.e("str16", str16);
        // Swaps to low byte first, so 03ed is sent as ed03, the same order in which replies are
        // read.
        String content = str16.substring(2, 4) + str16.substring(0, 2);
        String crc = Crc16Util.getCRC(content);
        // Frame: 55 AA, command B3, 00, length 0200 (2 bytes), the CRC over the payload, then the
        // two value bytes.
        String str = "55AAB300" + dataLength + crc + content;
        writeCommand_l(CommandType.B3, str);
    }

    /**
     * Right-side B3 with the same iValue. It is reached after the left unit reports 01, or from
     * the right retry.
     */
    private void setGlpy_r() {
        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.set_power_timeout));
        bundle.putString("type", "b3");
        Message msg = new Message();
        msg.what = HINT_R;
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 3000);

        String dataLength = "0200";
        String str16 = Integer.toHexString((int) (iValue * 10));
        while (str16.length() < 4) {
            str16 = "0" + str16;
        }
        Log.e("str16", str16);
        String content = str16.substring(2, 4) + str16.substring(0, 2);
        String crc = Crc16Util.getCRC(content);
        String str = "55AAB300" + dataLength + crc + content;
        writeCommand_r(CommandType.B3, str);
    }

    //恢复出厂设置
    @Event(R.id.btnOldSetting)
    private void onBtnOldSetting(View view) {
        // Like the confirm button, this needs all four characteristics, since the command runs on
        // the left and then on the right.
        if (writeBluetoothGattCharacteristic_l == null || writeResponseBluetoothGattCharacteristic_l == null ||
                writeBluetoothGattCharacteristic_r == null || writeResponseBluetoothGattCharacteristic_r == null) {
            showNotSupport();
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.back_to_factory));
        builder.setPositiveButton(getResources().getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.continu),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setFactorySetting_l();
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Sends B2 with the one-byte payload 00 to the left unit and arms the left retry. The reply's
     * value is shown, and then setFactorySetting_r runs.
     */
    private void setFactorySetting_l() {
        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.back_to_factory_timeout));
        bundle.putString("type", "b2");
        Message msg = new Message();
        msg.what = HINT_L;
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 3000);

        String dataLength = "0100";
        String content = "00";
        String crc = Crc16Util.getCRC(content);
        String str = "55AAB200" + dataLength + crc + content;
        writeCommand_l(CommandType.B2, str);
    }

    /**
     * Right-side B2, started by the left reply. Its own reply ends the sequence.
     */
    private void setFactorySetting_r() {
        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.back_to_factory_timeout));
        bundle.putString("type", "b2");
        Message msg = new Message();
        msg.what = HINT_R;
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 3000);

        String dataLength = "0100";
        String content = "00";
        String crc = Crc16Util.getCRC(content);
        String str = "55AAB200" + dataLength + crc + content;
        writeCommand_r(CommandType.B2, str);
    }

    //增加数值
    @Event(R.id.add)
    private void onAdd(View view) {
        // The bound is checked before the step: from 109.5 a tap gives 110.0, and the next tap
        // warns. A value read from a unit that is off the 0.5 grid, such as 109.8, steps to 110.3.
        if (iValue < max) {
            iValue = (float) (iValue + 0.5);
            value.setText(iValue + "%");
        } else {
            showWarning(getResources().getString(R.string.max_value));
        }
    }

    //递减数值
    @Event(R.id.delete)
    private void onDelete(View view) {
        // Mirror of onAdd: from 90.5 a tap gives 90.0, and the next tap warns.
        if (iValue > min) {
            iValue = (float) (iValue - 0.5);
            value.setText(iValue + "%");
        } else {
            showWarning(getResources().getString(R.string.min_value));
        }
    }

    /**
     * Message codes for the left and right retries. removeMessages with a code clears every
     * pending retry for that side at once.
     */
    private final int HINT_L = 1;
    private final int HINT_R = 2;

    //指令超时后重发
    Handler handler = new Handler() {
        // The handler is built with the no-argument constructor in a field initializer, which runs
        // on the main thread that creates the activity, so resends and the UI work they lead to
        // run there too.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // HINT_L is the left device and HINT_R the right. The stored type picks which command
            // to resend. Each resend arms a new 3 s timeout, so it repeats until a matching reply
            // removes it or onDestroy clears it.
            switch (msg.what) {
                case HINT_L:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String type = bundle.getString("type");
                        String hint = bundle.getString("hint");
                        // The hint text is only logged; nothing is shown to the user when a
                        // timeout fires.
                        Log.e(TAG, hint);
                        if ("b6".equals(type)) {
                            getGlpy_l();
                        } else if ("b3".equals(type)) {
                            setGlpy_l();
                        } else if ("b2".equals(type)) {
                            setFactorySetting_l();
                        }
                    }
                    break;
                case HINT_R:
                    bundle = msg.getData();
                    if (bundle != null) {
                        String type = bundle.getString("type");
                        String hint = bundle.getString("hint");
                        Log.e(TAG, hint);
                        if ("b6".equals(type)) {
                            getGlpy_r();
                        } else if ("b3".equals(type)) {
                            setGlpy_r();
                        } else if ("b2".equals(type)) {
                            setFactorySetting_r();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Without this, pending retries would still fire after the screen has closed and write to
        // the units again.
        super.onDestroy();
        if (handler.hasMessages(HINT_L)) {
            handler.removeMessages(HINT_L);
        }
        if (handler.hasMessages(HINT_R)) {
            handler.removeMessages(HINT_R);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The success screen returns RESULT_OK to close this screen as well; any other result
        // keeps it open.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    //未支持功能 区分不同版本
    private void showNotSupport() {
        // Chooses a warning from the left unit's name prefix and the firmware version. A DLS unit
        // above 4.40 (for example 4.5) or an AX unit above 4.015 gets not_support_charging, while
        // lower versions and other names get not_support.
        try {
            Float v = Float.parseFloat(firmwareVersion);
            if (device.getName().startsWith("DLS")) {
                if (v <= 4.40) {
                    showWarning(getResources().getString(R.string.not_support));
                } else {
                    showWarning(getResources().getString(R.string.not_support_charging));
                }
            } else if (device.getName().startsWith("AX")) {
                if (v <= 4.015) {
                    showWarning(getResources().getString(R.string.not_support));
                } else {
                    showWarning(getResources().getString(R.string.not_support_charging));
                }
            } else {
                showWarning(getResources().getString(R.string.not_support));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showWarning(getResources().getString(R.string.not_support));
        }
    }
}
