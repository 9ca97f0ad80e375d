/*
 * Runs a device check over BLE. The screen finds the device's write and notify characteristics on
 * the already connected GATT, and a button press sends a B4 command carrying a scaled timestamp.
 * writeCommand enables notifications first, writes the frame only once they are on, and parses the
 * B4 reply on the UI thread. A reply code other than ffff opens the success screen after 500 ms,
 * while ffff shows a failure warning. A delayed HINT message acts as a 3-second timeout that
 * resends the command, and if a characteristic is missing a firmware-dependent not-supported
 * warning is shown instead.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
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
import com.cytaria.android.STY.utils.Crc16Util;
import com.sigeyi.R;

@ContentView(R.layout.activity_ldjz)
public class LdjzActivity extends AsukaActivity {

    @ViewInject(R.id.iv)
    private ImageView iv;
    @ViewInject(R.id.tv)
    private TextView tv;
    private BleDevice device;
    private String TAG = "LdjzActivity.class";
    /**
     * Compared with the lowercase string that UUID.toString() returns, so these must stay
     * lowercase to match.
     */
    private String writeService = "6e400001-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeCharacteristic = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeResponseCharacteristic = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";
    /**
     * Both stay null until getService finds them, and writeCommand checks both before any BLE
     * call.
     */
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic;
    private BluetoothGattCharacteristic writeResponseBluetoothGattCharacteristic;
    /**
     * Parsed as a number only in showNotSupport; sn and version are only passed on to the success
     * screen.
     */
    private String firmwareVersion;
    private String sn;
    private String version;
    /**
     * Message codes for handler: GO opens the success screen, and HINT is the reply timeout
     * scheduled by getLdjz.
     */
    private final int GO = 1;
    private final int HINT = 2;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted 500 ms after a non-failure B4 reply; finish() removes this screen, so
                // going back from the success screen does not return here.
                case GO:
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", device);
                    bundle.putString("sn", sn);
                    bundle.putString("version", version);
                    startActivity(LdjzCheckSuccessActivity.class, getResources().getString(R.string.balance_check), bundle);
                    finish();
                    break;
                // Arrives 3000 ms after getLdjz unless a B4 reply removed it first. For type b4 it
                // calls getLdjz again, which schedules a fresh timeout, so the command repeats
                // every 3 seconds until a reply arrives or the screen is destroyed.
                case HINT:
                    Bundle bd = msg.getData();
                    if (bd != null) {
                        String hint = bd.getString("hint");
                        String type = bd.getString("type");
                        Log.e(TAG, hint);
                        if ("b4".equals(type)) {
                            getLdjz();
                        }
                    }
                    dissmisLoging();
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        // Without extras, device stays null and getService is never reached, so both
        // characteristics stay null and a later press ends in the not-supported branch.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            device = bd.getParcelable("device");
            firmwareVersion = bd.getString("firmware");
            sn = bd.getString("sn");
            version = bd.getString("version");
            // Names containing AXO keep the layout's default image and text. DLS names and AXPOWER
            // or axpower names get their own image, but both use the DLS hint text.
            if(!device.getName().contains("AXO")){
                if (device.getName().startsWith("DLS")) {
                    iv.setImageResource(R.mipmap.icon_dls_ldjz);
                    tv.setText(getResources().getString(R.string.dls_balance_hint));
                } else if (device.getName().startsWith("AXPOWER") || device.getName().startsWith("axpower")) {
                    iv.setImageResource(R.mipmap.icon_axp_ldjz);
                    tv.setText(getResources().getString(R.string.dls_balance_hint));
                }
            }
            getService();
        }
    }

    /**
     * Scans only the services already discovered on the BleManager connection and starts no
     * discovery itself, so with none discovered both characteristics stay null.
     */
    private void getService() {
        if (device != null) {
            BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(device);
            if (gatt != null) {
                for (BluetoothGattService service : gatt.getServices()) {
                    if (writeService.equals(service.getUuid().toString())) {
                        // Both characteristics come from the service whose UUID matches; if
                        // several services matched, the last match wins.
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
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void oberserMsg(String action, JSONObject obj) {
        // Only a disconnection notice acts here: it warns and closes the screen. Other message
        // types are ignored.
        if ("connect_state_changed".equals(obj.getString("type"))) {
            if (!obj.getBoolean("connect_state")) {
                showWarning(getResources().getString(R.string.ble_has_disconnected));
                this.finish();

            }
        }
    }

    /**
     * Bound through the Event annotation to the view with id btn.
     */
    @Event(R.id.btn)
    private void onCheck(View view) {
        getLdjz();
    }

    /**
     * Builds the B4 frame: header 55AA, command B4, a byte 00, a length field 0300 read
     * little-endian as 3, the CRC computed over the payload hex alone, and then the payload.
     */
    private void getLdjz() {
        showLoging();
        Bundle bd = new Bundle();
        bd.putString("hint", getResources().getString(R.string.get_check_data_timeout));
        bd.putString("type", "b4");
        Message msg = new Message();
        msg.what = HINT;
        msg.setData(bd);
        // The timeout is queued before the write, so a reply arriving at any later point can
        // cancel it with removeMessages(HINT).
        handler.sendMessageDelayed(msg, 3000);
        // Dividing milliseconds by 1,000,000 gives units of 1000 seconds. For example,
        // 1,700,000,000,000 ms becomes 1,700,000, which is hex 19f0a0, and the loop below turns
        // that into a0f019. The record screen multiplies such values by 1000 * 1000 to get
        // milliseconds back.
        String newStr = Long.toHexString(System.currentTimeMillis() / 1000000);
        Log.e("newStr", newStr);
        int incLength = 0;
        // incLength is the number of hex pairs, rounded up for an odd digit count.
        if (newStr.length() % 2 == 0) {
            incLength = newStr.length() / 2;
        } else {
            incLength = newStr.length() / 2 + 1;
        }
        // reverse the byte order of the hex timestamp
        String newValue = "";
        while (incLength > 0) {
            // Walks the pairs from last to first. With 19f0a0, incLength 3 takes indices 4 to 6
            // (a0), then 2 to 4 (f0), then 0 to 2 (19).
            int beginIndex = 2 * (incLength - 1);
            int endIndex = 2 * (incLength);
            if (endIndex > newStr.length()) {
                endIndex = newStr.length();
            }
            String value = newStr.substring(beginIndex, endIndex);
            if (value.length() == 1) {
                value = "0" + value;
            }
            newValue += value;
            incLength--;
        }
        // Places the payload after the CRC, matching the reply layout, in which the payload starts
        // at byte 8.
        String command = "55AAB4000300" + Crc16Util.getCRC(newValue) + newValue;
        writeCommand(CommandType.B4, command);
    }


    /**
     * Registers the same B4 reply handling as the notify callback in writeCommand, but writes
     * nothing itself.
     */
    private void openNotify() {
        if (writeResponseBluetoothGattCharacteristic != null) {
            BleManager.getInstance().notify(device, writeResponseBluetoothGattCharacteristic.getService().getUuid().toString(), writeResponseBluetoothGattCharacteristic.getUuid().toString(), new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {

                }

                @Override
                public void onNotifyFailure(BleException exception) {
                    Log.e("notify_open_error", "" + exception.getDescription());
                }

                @Override
                public void onCharacteristicChanged(final byte[] data) {
                    LdjzActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String d = HexUtil.formatHexString(data, true);
                            Log.e("data", d);
                            String[] values = d.split(" ");
                            if (values != null && values.length > 4) {
                                String head = values[0] + values[1];
                                if (head.equalsIgnoreCase("55aa")) {
                                    String cmd = values[2];
                                    switch (cmd) {
                                        case "b4":
                                            dissmisLoging();
                                            if (handler.hasMessages(HINT))
                                                handler.removeMessages(HINT);

                                            if (values != null && values.length == 10) {
                                                String header = values[0] + values[1];
                                                if (header.equalsIgnoreCase("55aa")) {
                                                    String codeValue = values[9] + values[8];
                                                    if (codeValue.equalsIgnoreCase("ffff")) {
                                                        showWarning(getResources().getString(R.string.check_fail));
                                                    } else {
                                                        handler.sendEmptyMessageDelayed(GO, 500);
                                                    }

                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Enables notifications on the response characteristic on every call and sends the frame from
     * onNotifySuccess, so the reply handler is registered before the device can answer. str is
     * final because the inner callbacks capture it.
     */
    private void writeCommand(CommandType type, final String str) {
        if (writeResponseBluetoothGattCharacteristic != null && writeBluetoothGattCharacteristic != null) {
            BleManager.getInstance().notify(device, writeResponseBluetoothGattCharacteristic.getService().getUuid().toString(), writeResponseBluetoothGattCharacteristic.getUuid().toString(), new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    // write only after notifications are enabled so the reply is received
                    BleManager.getInstance().write(device, writeBluetoothGattCharacteristic.getService().getUuid().toString(),
                            writeBluetoothGattCharacteristic.getUuid().toString(),
                            HexUtil.hexStringToBytes(str),
                            new BleWriteCallback() {
                                @Override
                                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                    Log.e("wirte", HexUtil.formatHexString(justWrite, true));
                                }

                                @Override
                                public void onWriteFailure(final BleException e) {
                                    // A failed write only hides the loading dialog; the pending
                                    // HINT timeout still fires and resends.
                                    LdjzActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("error", e.getDescription());
                                            dissmisLoging();
                                        }
                                    });

                                }
                            });
                }

                @Override
                public void onNotifyFailure(BleException exception) {
                    Log.e("notify_open_error", "" + exception.getDescription());
                }

                @Override
                public void onCharacteristicChanged(final byte[] data) {
                    // The reply is split into space-separated hex bytes. Bytes 0 and 1 must be
                    // 55aa, byte 2 names the command, and only b4 is handled.
                    LdjzActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String d = HexUtil.formatHexString(data, true);
                            Log.e("data", d);
                            String[] values = d.split(" ");
                            if (values != null && values.length > 4) {
                                String head = values[0] + values[1];
                                if (head.equalsIgnoreCase("55aa")) {
                                    String cmd = values[2];
                                    switch (cmd) {
                                        case "b4":
                                            dissmisLoging();
                                            // Any b4 reply cancels the pending timeout, even one
                                            // of the wrong length, so no retry follows it.
                                            if (handler.hasMessages(HINT))
                                                handler.removeMessages(HINT);

                                            // A full B4 reply is 10 bytes: 8 header bytes and a
                                            // 2-byte result at indices 8 and 9, read
                                            // little-endian. ffff (65535) means the check failed;
                                            // bytes 34 12, for example, give 1234 and lead to the
                                            // success screen.
                                            if (values != null && values.length == 10) {
                                                String header = values[0] + values[1];
                                                if (header.equalsIgnoreCase("55aa")) {
                                                    String codeValue = values[9] + values[8];
                                                    if (codeValue.equalsIgnoreCase("ffff")) {
                                                        showWarning(getResources().getString(R.string.check_fail));
                                                    } else {
                                                        handler.sendEmptyMessageDelayed(GO, 500);
                                                    }

                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // Nothing can be written without both characteristics, so the pending timeout is
            // dropped to stop it retrying.
            if (handler.hasMessages(HINT))
                handler.removeMessages(HINT);
            this.dissmisLoging();

            showNotSupport();
        }

    }

    /**
     * Picks the warning from the name prefix and firmware version. DLS up to 4.4 and AX up to
     * 4.015 get not_support, newer ones get not_support_charging, and any other name gets
     * not_support; DLS with firmware "4.5" gives not_support_charging. A null or non-numeric
     * version makes Float.parseFloat throw, which also ends in not_support.
     */
    private void showNotSupport() {
        try {
            Float firmware = Float.parseFloat(firmwareVersion);
            if (device.getName().startsWith("DLS")) {


                if (firmware <= 4.4f) {
                    showWarning(getResources().getString(R.string.not_support));
                } else {
                    showWarning(getResources().getString(R.string.not_support_charging));

                }

            } else if (device.getName().startsWith("AX")) {
                if (firmware <= 4.015) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so it cannot call getLdjz after the screen is gone.
        if (handler.hasMessages(HINT))
            handler.removeMessages(HINT);
    }
}
