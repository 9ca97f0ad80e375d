/*
 * Reads and adjusts a percentage setting on a BLE device through one write characteristic and one
 * notify characteristic. The flow is initView → getService → openNotify, and once notifications
 * are on, getGlpy sends a b6 query. Replies come back in onCharacteristicChanged, which parses
 * frames of the form 55 aa, command byte, a zero byte, a little-endian length, two checksum bytes
 * and a payload. Each command first queues a HINT message to the handler that resends the same
 * command after three seconds, and a matching reply removes it. The +/- buttons change iValue
 * locally, confirm sends it with b3, and confirm2 sends b2 to restore the device's factory value.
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

@ContentView(R.layout.activity_blyz_detail)
public class BlyzDetailActivity extends AsukaActivity {

    private String TAG = "BlyzDetailActivity.class";

    private Boolean isConnect;
    private BleDevice device;
    private String firmwareVersion;
    BluetoothGatt gatt;

    @ViewInject(R.id.value)
    private TextView value;

    /**
     * The current percentage. It stays at 100 until a b6 or b2 reply replaces it, and it is sent
     * to the device in tenths.
     */
    private float iValue = 100.0f;
    /**
     * These bounds limit only the +/- buttons; a value the device reports is shown as received.
     */
    private float max = 110.0f;
    private float min = 90.0f;
    /**
     * The what code of the delayed resend messages; removeMessages(HINT) cancels every pending
     * resend at once.
     */
    private final int HINT = 0x01;

    /**
     * The UUIDs are lowercase because they are matched against UUID.toString(), which prints
     * lowercase hex.
     */
    private String writeService = "6e400001-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeCharacteristic = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeResponseCharacteristic = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";

    /**
     * Both stay null unless getService finds them; a null one sends every action down the
     * showNotSupport path.
     */
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic;
    private BluetoothGattCharacteristic writeResponseBluetoothGattCharacteristic;


    @Override
    protected void initView() {
        isConnect = true;

        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            // "firmware" is read here only so showNotSupport can choose its message later.
            device = data.getParcelable("device");
            firmwareVersion = data.getString("firmware");

            if (device != null) {
                // Without a device nothing is subscribed and no query is sent, so the screen keeps
                // showing the default value.
                getService();
            }
        }
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void oberserMsg(String event, JSONObject message) {
        String type = message.getString("type");

        if ("connect_state_changed".equals(type)) {
            boolean connectState = message.getBoolean("connect_state");
            if (!connectState) {
                device = null;
                showWarning(getResources().getString(R.string.ble_has_disconnected));
                finish();
            }
        }
    }

    /**
     * Scans only the services the GATT object already holds and does not start service discovery.
     */
    private void getService() {
        if (device != null) {
            gatt = BleManager.getInstance().getBluetoothGatt(device);
            if (gatt != null) {
                for (BluetoothGattService service : gatt.getServices()) {
                    if (writeService.equals(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (writeCharacteristic.equals(characteristic.getUuid().toString())) {
                                writeBluetoothGattCharacteristic = characteristic;
                            }
                            if (writeResponseCharacteristic.equalsIgnoreCase(characteristic.getUuid().toString())) {
                                writeResponseBluetoothGattCharacteristic = characteristic;
                            }
                        }
                    }
                }
            }
            // Runs even when no GATT or service was found; openNotify then does nothing because
            // the response characteristic is still null.
            openNotify();
        }
    }

    /**
     * The first b6 query is sent only after notify succeeds, so the reply cannot arrive before the
     * subscription exists.
     */
    private void openNotify() {
        if (writeResponseBluetoothGattCharacteristic != null) {
            BleManager.getInstance().notify(
                    device,
                    writeResponseBluetoothGattCharacteristic.getService().getUuid().toString(),
                    writeResponseBluetoothGattCharacteristic.getUuid().toString(),
                    new BleNotifyCallback() {

                        @Override
                        public void onNotifySuccess() {
                            getGlpy();
                        }

                        @Override
                        public void onNotifyFailure(BleException exception) {
                            Log.e("error", exception.getDescription());
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            // Parsing is posted to the UI thread because it updates views, touches
                            // the handler and starts activities.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The hex is lowercase with one space between bytes, e.g. "55
                                    // aa b6 ...", which is why the switch cases below are
                                    // lowercase.
                                    String dataStr = HexUtil.formatHexString(data, true);
                                    Log.e("data", dataStr);
                                    String[] str = dataStr.split(" ");
                                    // A frame needs at least header, command, pad byte and the
                                    // first length byte, so five bytes or fewer are dropped.
                                    if (str == null || str.length <= 4) {
                                        return;
                                    }
                                    if (!(str[0] + str[1]).equalsIgnoreCase("55aa")) {
                                        return;
                                    }
                                    // Byte 2 echoes the command code that was sent (B6, B3 or B2).
                                    switch (str[2]) {
                                        case "b2":
                                            // A reply arrived, so the pending resend of this
                                            // command is cancelled.
                                            if (handler.hasMessages(HINT)) {
                                                handler.removeMessages(HINT);
                                            }
                                            // A b2 reply of the wrong size is reported as a failed
                                            // reset, while a bad b6 reply is dropped silently.
                                            if (str.length != 10) {
                                                showWarning(getResources().getString(R.string.set_fail));
                                                return;
                                            }
                                            if (!(str[0] + str[1]).equalsIgnoreCase("55aa")) {
                                                return;
                                            }
                                            if (!str[2].equalsIgnoreCase("b2")) {
                                                return;
                                            }
                                            // The length is little-endian, so bytes 02 00 become
                                            // "0002" = 2.
                                            int cmdLength = Integer.parseInt(str[5] + str[4], 16);
                                            String cmd = "";
                                            // Walks back from the last byte, which reverses the
                                            // little-endian payload into big-endian hex: for 10
                                            // bytes and length 2 this gives str[9] + str[8].
                                            for (int i = 0; i < cmdLength; i++) {
                                                cmd = cmd + str[str.length - i - 1];
                                            }
                                            // The value is in tenths, as in the b6 reply. For
                                            // example, 0x03ed = 1005 gives 100.5.
                                            iValue = Integer.parseInt(cmd, 16) / 10f;
                                            value.setText(iValue + "%");
                                            Bundle bundle = new Bundle();
                                            // The deviation from 100 gets an explicit plus sign
                                            // only when positive: 102.5 gives "+2.5", 97.5 gives
                                            // "-2.5" and 100.0 gives "0.0".
                                            String success = getResources().getString(R.string.glpy) + " " + (iValue - 100 > 0 ? "+" + (iValue - 100) : iValue - 100) + "%";
                                            bundle.putString("describe", success);
                                            // When that screen returns RESULT_OK, onActivityResult
                                            // finishes this one too.
                                            startActivityForResult(BlyzSetSuccessActivity.class, getResources().getString(R.string.glpytz), bundle);
                                            break;
                                        case "b6":
                                            if (handler.hasMessages(HINT)) {
                                                handler.removeMessages(HINT);
                                            }
                                            if (str.length != 10) {
                                                return;
                                            }
                                            if (!(str[0] + str[1]).equalsIgnoreCase("55aa")) {
                                                return;
                                            }
                                            if (!str[2].equalsIgnoreCase("b6")) {
                                                return;
                                            }
                                            // The value is bytes 8–9, little-endian in tenths:
                                            // bytes e8 03 read as 0x03e8 = 1000, giving 100.0.
                                            iValue = Integer.parseInt(str[9] + str[8], 16) / 10f;
                                            value.setText(iValue + "%");
                                            break;
                                        case "b3":
                                            if (handler.hasMessages(HINT)) {
                                                handler.removeMessages(HINT);
                                            }
                                            // A b3 reply has a one-byte status at index 8, where
                                            // 01 means the device accepted the value.
                                            if (str.length != 9) {
                                                return;
                                            }
                                            if (!(str[0] + str[1]).equalsIgnoreCase("55aa")) {
                                                return;
                                            }
                                            if (!str[2].equalsIgnoreCase("b3")) {
                                                return;
                                            }
                                            if (str[8].equalsIgnoreCase("01")) {
                                                Bundle bundle2 = new Bundle();
                                                // The reply carries no value, so the text is built
                                                // from the local iValue that setGlpy sent.
                                                String success2 = getResources().getString(R.string.glpy) + " " + (iValue - 100 > 0 ? "+" + (iValue - 100) : iValue - 100) + "%";
                                                bundle2.putString("describe", success2);
                                                startActivityForResult(BlyzSetSuccessActivity.class, getResources().getString(R.string.glpytz), bundle2);
                                            } else {
                                                showWarning(getResources().getString(R.string.set_fail));
                                            }

                                            break;
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * The write callback only logs; success of a command is known only from its notify reply.
     */
    private void writeCommand(CommandType type, String command) {
        if (writeBluetoothGattCharacteristic != null) {
            BleManager.getInstance().write(
                    device,
                    writeBluetoothGattCharacteristic.getService().getUuid().toString(),
                    writeBluetoothGattCharacteristic.getUuid().toString(),
                    HexUtil.hexStringToBytes(command),
                    new BleWriteCallback() {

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
            // Callers queue their resend before calling here, so without this removal a missing
            // characteristic would warn again every three seconds.
            if (handler.hasMessages(HINT)) {
                handler.removeMessages(HINT);
            }
            showNotSupport();
        }
    }

    /**
     * DLS and AX devices above their firmware thresholds get the charging message; e.g. DLS
     * firmware "4.5" gets not_support_charging, and "4.0" gets not_support.
     */
    private void showNotSupport() {
        try {
            Float fv = Float.parseFloat(firmwareVersion);
            if (device.getName().startsWith("DLS")) {
                if (fv <= 4.4) {
                    showWarning(getResources().getString(R.string.not_support));
                } else {
                    showWarning(getResources().getString(R.string.not_support_charging));
                }
            } else if (device.getName().startsWith("AX")) {
                if (fv <= 4.015) {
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

    /**
     * The query has a one-byte payload of 00 and a length field of 0100, which is 1 in
     * little-endian order; only the payload is passed to Crc16Util.getCRC.
     */
    private void getGlpy() {
        Bundle data = new Bundle();
        data.putString("hint", getResources().getString(R.string.get_power_timeout));
        data.putString("type", "b6");
        Message message = new Message();
        message.what = HINT;
        message.setData(data);
        // If no b6 reply comes within 3000 ms, the handler calls getGlpy again, which queues
        // another resend, so retries continue until a reply or onDestroy.
        handler.sendMessageDelayed(message, 3000);
        String cmd = "55AAB6000100" + Crc16Util.getCRC("00") + "00";
        writeCommand(CommandType.B6, cmd);
    }

    @Event(value = R.id.confirm)
    private void onBtnSure(View view) {
        if (!isConnect) {
            showWarning(getResources().getString(R.string.ble_has_disconnected));
            return;
        }
        // Both characteristics are needed because the result of a set is known only from the
        // notify reply.
        if (writeBluetoothGattCharacteristic == null || writeResponseBluetoothGattCharacteristic == null) {
            showNotSupport();
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.blyz_change_hint));
        // Cancel sits on the positive button and continue on the negative one, so the command is
        // sent from the negative listener.
        builder.setPositiveButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.continu),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setGlpy();
                        dialog.dismiss();

                    }
                });

        builder.create().show();
    }

    private void setGlpy() {
        Bundle data = new Bundle();
        data.putString("hint", getResources().getString(R.string.set_power_timeout));
        data.putString("type", "b3");
        Message message = new Message();
        message.what = HINT;
        message.setData(data);
        handler.sendMessageDelayed(message, 3000);
        // Tenths, truncated by the cast; e.g. 102.5 becomes 1025, which is hex "401", padded to
        // "0401" and swapped to "0104".
        int cmdContent = (int) (iValue * 10);
        String str16 = Integer.toHexString(cmdContent);
        // Pads to four hex digits; the 90–110 range (900–1100, at most 0x44c) always fits in two
        // bytes.
        while (str16.length() < 4) {
            str16 = "0" + str16;
        }
        Log.e("str16", str16);
        // Swaps the two bytes into little-endian order, the same order replies use.
        String content = str16.substring(2, 4) + str16.substring(0, 2);
        // The length field 0200 declares a two-byte payload.
        String cmd = "55AAB3000200" + Crc16Util.getCRC(content) + content;
        writeCommand(CommandType.B3, cmd);
    }

    @Event(value = R.id.confirm2)
    private void onBtnOldSetting(View view) {
        if (writeBluetoothGattCharacteristic == null || writeResponseBluetoothGattCharacteristic == null) {
            showNotSupport();
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.back_to_factory));
        builder.setPositiveButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.continu),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setFactorySetting();
                        dialog.dismiss();

                    }
                });

        builder.create().show();

    }

    /**
     * The b2 reply carries the restored value, which the b2 branch then displays and reports.
     */
    private void setFactorySetting() {
        Bundle data = new Bundle();
        data.putString("hint", getResources().getString(R.string.back_to_factory_timeout));
        data.putString("type", "b2");
        Message message = new Message();
        message.what = HINT;
        message.setData(data);
        handler.sendMessageDelayed(message, 3000);
        String cmd = "55AAB2000100" + Crc16Util.getCRC("00") + "00";
        writeCommand(CommandType.B2, cmd);
    }

    @Event(value = R.id.add)
    private void onAdd(View view) {
        // The step stops at max, so the value can never exceed it, even from a value the device
        // reported off the 0.5 grid.
        if (iValue < max) {
            iValue = Math.min(max, (float) (iValue + 0.5));
            value.setText(iValue + "%");
        } else {
            showWarning(getResources().getString(R.string.max_value));
        }
    }

    @Event(value = R.id.delete)
    private void onDelete(View view) {
        if (iValue > min) {
            // Stops at min even from an off-grid value; e.g. 90.3 becomes max(90, 89.8) = 90.0.
            iValue = Math.max(min, (float) (iValue - 0.5));
            value.setText(iValue + "%");
        } else {
            showWarning(getResources().getString(R.string.min_value));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending resends so no command is written after the screen is gone.
        if (handler.hasMessages(HINT)) {
            handler.removeMessages(HINT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the success screen's confirm gives RESULT_OK; leaving it with back returns
        // RESULT_CANCELED and keeps this screen open.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * The timeout hint in each message is only logged; the user sees no timeout message while the
     * command is resent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HINT) {
                Bundle data = msg.getData();
                if (data != null) {
                    String type = data.getString("type");
                    String hint = data.getString("hint");
                    Log.e(TAG, hint);
                    // Resends by calling the same sender, which queues its own next resend, so the
                    // retry loop repeats itself.
                    if ("b6".equals(type)) {
                        getGlpy();
                    } else if ("b3".equals(type)) {
                        setGlpy();
                    } else if ("b2".equals(type)) {
                        setFactorySetting();
                    }
                }
            }
        }
    };
}
