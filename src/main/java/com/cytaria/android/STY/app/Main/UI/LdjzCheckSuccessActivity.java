/*
 * Fetches the check records stored on the device and shows the newest two results. On start it
 * finds the write and notify characteristics, enables notifications, and once they are on sends a
 * B5 request with a single 00 payload byte. Notification packets are joined in datas into one
 * frame, and dealData parses that frame once its byte count matches the length field, adding each
 * 5-byte record to array. A 3-second HINT timeout resends the request while no complete frame has
 * arrived, and the record button passes the collected records as JSON to the list screen.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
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
import com.cytaria.android.STY.utils.TimerHelper;
import com.sigeyi.R;

@ContentView(R.layout.activity_ldjz_check_success)
public class LdjzCheckSuccessActivity extends AsukaActivity {

    @ViewInject(R.id.tv_result)
    private TextView tv_result;
    @ViewInject(R.id.tv_old_result)
    private TextView tv_old_result;

    private BleDevice device;
    private String TAG = "LdjzCheckSuccessActivity.class";

    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic;
    private BluetoothGattCharacteristic writeResponseBluetoothGattCharacteristic;
    private String writeService = "6e400001-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeCharacteristic = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeResponseCharacteristic = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";
    /**
     * Space-separated hex bytes of the frame being assembled. Empty means no frame has started,
     * and getRecord clears it before each request.
     */
    private String datas = "";
    /**
     * Created in initView; dealData appends each parsed record to it and onRecord serializes it.
     */
    private JSONArray array;
    private String sn;
    private String version;
    private final int HINT = 2;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Scheduled by getRecord, so arriving here means no complete frame came within
                // 3000 ms. For type b5 the request is sent again with a fresh timeout.
                case HINT:
                    Bundle bd = msg.getData();
                    if (bd != null) {
                        String hint = bd.getString("hint");
                        Log.e(TAG, hint);
                        if ("b5".equals(bd.getString("type"))) {
                            getRecord();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        array = new JSONArray();
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            device = bd.getParcelable("device");
            sn = bd.getString("sn");
            version = bd.getString("version");
            // getService is the only path to openNotify, whose success callback sends the first
            // request.
            getService();
        }
    }

    @Override
    protected void initEvent() {

    }

    private void getService() {
        if (device != null) {
            BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(device);
            if (gatt != null) {
                for (BluetoothGattService service : gatt.getServices()) {
                    if (writeService.equals(service.getUuid().toString())) {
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
            //开启接收
            openNotify();
        }
    }

    @Override
    protected void oberserMsg(String action, JSONObject obj) {

    }

    /**
     * Needs only the response characteristic; if it was not found, no notification is enabled and
     * no request is ever sent.
     */
    private void openNotify() {
        if (writeResponseBluetoothGattCharacteristic != null) {
            BleManager.getInstance().notify(device, writeResponseBluetoothGattCharacteristic.getService().getUuid().toString(), writeResponseBluetoothGattCharacteristic.getUuid().toString(), new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    getRecord();
                }

                @Override
                public void onNotifyFailure(BleException exception) {
                    Log.e("error", exception.getDescription());
                }

                @Override
                public void onCharacteristicChanged(final byte[] data) {
                    LdjzCheckSuccessActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String d = HexUtil.formatHexString(data, true);
                            Log.e("data", d);
                            String[] values = d.split(" ");
                            if (values != null) {
                                // Packets of four bytes or fewer cannot open a frame, but are
                                // kept as continuation packets.
                                String head = values.length > 4 ? values[0] + values[1] : "";
                                // A packet that opens a B5 frame is taken only while datas is
                                // empty, so a second frame start during assembly is ignored. Any
                                // other packet is appended only after a frame has begun, so stray
                                // packets before the start are dropped.
                                if (head.equalsIgnoreCase("55aa") && values[2].equalsIgnoreCase("b5")) {
                                    if (StringUtils.isEmpty(datas)) {
                                        datas += d;
                                        dealData();
                                    }
                                } else {
                                    if (!StringUtils.isEmpty(datas)) {
                                        datas += " " + d;
                                        dealData();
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
     * Schedules the timeout, then clears datas so packets of the new reply start a fresh frame.
     */
    private void getRecord() {
        Bundle bd = new Bundle();
        bd.putString("hint", getResources().getString(R.string.get_check_data_timeout));
        bd.putString("type", "b5");
        Message msg = new Message();
        msg.what = HINT;
        msg.setData(bd);
        handler.sendMessageDelayed(msg, 3000);
        datas = "";
        // Frame: 55AA, B5, 00, a length field 0100 (1, little-endian), the CRC of the payload,
        // then the single 00 payload byte.
        String command = "55AAB5000100" + Crc16Util.getCRC("00") + "00";
        writeCommand(CommandType.B5, command);
    }

    /**
     * Bytes 4 and 5 hold the payload length little-endian, and the payload begins at byte 8, so
     * the frame is complete when it holds length + 8 bytes. For example, two records give length
     * 10 and need 18 bytes. Until then nothing happens, and the next packet calls this again.
     */
    private void dealData() {
        String[] ds = datas.split(" ");
        int length = Integer.parseInt(ds[5] + ds[4], 16);
        if (length == ds.length - 8) {
            if (handler.hasMessages(HINT))
                handler.removeMessages(HINT);
            // each record is 5 bytes: 2-byte value followed by a 3-byte timestamp
            for (int i = 0; i < length / 5; i++) {
                JSONObject obj = new JSONObject();
                // The value comes from record bytes 0 and 1, little-endian: bytes 34 12 give
                // 0x1234 = 4660. 65535 marks a failed check.
                obj.put("value", Integer.parseInt(ds[8 + 5 * i + 1] + ds[8 + 5 * i], 16));
                String t1 = ds[8 + 5 * i + 4];
                String t2 = ds[8 + 5 * i + 3];
                String t3 = ds[8 + 5 * i + 2];
                // ffffff marks a record with no time. Otherwise bytes 2 to 4, read little-endian,
                // count units of 1000 seconds, the same scale LdjzActivity sends, so multiplying
                // by 1000 * 1000 gives milliseconds.
                if ("ffffff".equals(t1 + t2 + t3)) {
                    obj.put("time", "--");
                } else {
                    obj.put("time", TimerHelper.getFormatDate("yyyy-MM-dd", Long.parseLong(ds[8 + 5 * i + 4] + ds[8 + 5 * i + 3] + ds[8 + 5 * i + 2], 16) * 1000 * 1000));
                }
                array.add(obj);
                // The last record is shown as the current result and the one before it as the
                // previous result; with a single record only the current line is filled.
                if (i == length / 5 - 1) {
                    tv_result.setText(getResources().getString(R.string.current_result) + "   " + (("65535".equals(obj.getString("value"))) ? getResources().getString(R.string.check_fail) : obj.getString("value")));
                } else if (i == length / 5 - 2) {
                    tv_old_result.setText(getResources().getString(R.string.last_result) + "   " + (("65535".equals(obj.getString("value"))) ? getResources().getString(R.string.check_fail) : obj.getString("value")));
                }
            }
        }
    }

    /**
     * Writes only when the write characteristic was found. Failures are only logged, so any retry
     * comes from the HINT timeout.
     */
    private void writeCommand(CommandType type, String str) {
        if (writeBluetoothGattCharacteristic != null) {
            BleManager.getInstance().write(device, writeBluetoothGattCharacteristic.getService().getUuid().toString(),
                    writeBluetoothGattCharacteristic.getUuid().toString(),
                    HexUtil.hexStringToBytes(str),
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            Log.e("wirte", HexUtil.formatHexString(justWrite, true));
                        }

                        @Override
                        public void onWriteFailure(BleException e) {
                            Log.e("error", e.getDescription());
                        }
                    });
        }

    }


    /**
     * Bound to the tv_record view; passes device, sn and version along with the records.
     */
    @Event(R.id.tv_record)
    private void onRecord(View view) {
        Bundle bd = new Bundle();
        bd.putString("data", JSON.toJSONString(array));
        bd.putString("sn", sn);
        bd.putString("version", version);
        bd.putParcelable("device", device);
        startActivity(LdjzRecordListActivity.class, getResources().getString(R.string.check_record), bd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so it cannot resend after the screen closes.
        if (handler.hasMessages(HINT))
            handler.removeMessages(HINT);

    }
}
