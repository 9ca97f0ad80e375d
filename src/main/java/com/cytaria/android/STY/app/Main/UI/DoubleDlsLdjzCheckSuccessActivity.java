/*
 * Reads stored check records from a left and a right BLE device and shows the two latest results
 * side by side. initView takes both devices from the intent extras, and getService finds each
 * device's write and notify characteristics. Once a notify subscription succeeds, a record request
 * is sent with a 3-second retry on the handler. Notification packets are joined into one hex frame
 * per side (datas, datas2); when the declared length is reached, the frame is parsed into array or
 * array2 and the retry is cancelled. dealData merges the right values into the left records, and
 * the record button passes that merged list to DoubleDlsLdjzRecordActivity.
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
public class DoubleDlsLdjzCheckSuccessActivity extends AsukaActivity {

    /**
     * device is the left side and device2 the right side: the left buffer, the HINT1 timeout, the
     * b5_l tag and the DLS_L_ name check all go with device, and the right ones with device2.
     */
    private BleDevice device, device2;
    private String TAG = "DoubleDlsLdjzCheckSuccessActivity.class";
    private String sn, version;
    private int main_device;
    /**
     * Hex text of the left frame being assembled, bytes separated by single spaces. Empty means no
     * B5 header has been buffered yet, and while it is empty continuation packets are dropped.
     */
    private String datas = "";
    private String datas2 = "";
    /**
     * Both devices use the same UUIDs: the 0002 characteristic is written to and the 0003
     * characteristic is subscribed for replies.
     */
    private String writeService = "6e400001-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeCharacteristic = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeResponseCharacteristic = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";
    /**
     * Set by getService and left null if the device, GATT or service is missing; openNotify and
     * writeCommand then do nothing.
     */
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic;
    private BluetoothGattCharacteristic writeResponseBluetoothGattCharacteristic;

    private String writeService2 = "6e400001-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeCharacteristic2 = "6e400002-b5a3-f393-e0a9-e50e24dcaa9e";
    private String writeResponseCharacteristic2 = "6e400003-b5a3-f393-e0a9-e50e24dcaa9e";
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic2;
    private BluetoothGattCharacteristic writeResponseBluetoothGattCharacteristic2;
    /**
     * what codes of the delayed timeout messages for the left (HINT1) and right (HINT2) record
     * requests; dealData1, dealData2 and onDestroy cancel them by these codes.
     */
    private final int HINT1 = 1;
    private final int HINT2 = 2;
    /**
     * array holds the left records parsed by dealData1, which dealData later gives a value2 from
     * array2; array2 holds the right records.
     */
    private JSONArray array, array2;
    @ViewInject(R.id.tv_old_result)
    private TextView tv_old_result;
    @ViewInject(R.id.tv_result)
    private TextView tv_result;
    @Override
    protected void oberserMsg(String s, JSONObject jsonObject) {

    }

    @Override
    protected void initView() {
        array = new JSONArray();
        array2 = new JSONArray();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            device = bundle.getParcelable("device");
            device2 = bundle.getParcelable("device2");
            sn = bundle.getString("sn");
            version = bundle.getString("version");
            main_device = bundle.getInt("main_device");
            // Order matters: openNotify and openNotify2 read the characteristics that getService
            // sets, so with the calls swapped no subscription would be opened.
            getService();
            openNotify();
            openNotify2();
        }
    }
    /**
     * 获取对应UUID的ble
     */
    private void getService() {
        // Scans every service of the connected GATT for the service UUID and keeps the matching
        // write and notify characteristics. UUID.toString gives lowercase text, so the string
        // constants must stay lowercase to match.
        if (device != null) {
            BluetoothGatt gatt = null;
            gatt = BleManager.getInstance().getBluetoothGatt(device);
            //找到对应的ble
            if (gatt != null) {
                for (BluetoothGattService service : gatt.getServices()) {
                    if (writeService.equals(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic gattCharacteristic : service.getCharacteristics()) {
                            if (writeCharacteristic.equals(gattCharacteristic.getUuid().toString())) {
                                writeBluetoothGattCharacteristic = gattCharacteristic;
                            }
                            if (writeResponseCharacteristic.equals(gattCharacteristic.getUuid().toString())) {
                                writeResponseBluetoothGattCharacteristic = gattCharacteristic;
                            }
                        }
                    }
                }
            }
        }
        // Same lookup for the right device, filling the second pair of characteristics.
        if (device2 != null) {
            BluetoothGatt gatt = null;
            gatt = BleManager.getInstance().getBluetoothGatt(device2);
            //找到对应的ble
            if (gatt != null) {
                for (BluetoothGattService service : gatt.getServices()) {
                    if (writeService2.equals(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic gattCharacteristic : service.getCharacteristics()) {
                            if (writeCharacteristic2.equals(gattCharacteristic.getUuid().toString())) {
                                writeBluetoothGattCharacteristic2 = gattCharacteristic;
                            }
                            if (writeResponseCharacteristic2.equals(gattCharacteristic.getUuid().toString())) {
                                writeResponseBluetoothGattCharacteristic2 = gattCharacteristic;
                            }
                        }
                    }
                }
            }
        }
    }


    private void openNotify() {

        /**打开接收通知**/
        if (writeResponseBluetoothGattCharacteristic != null) {
            // The record request is sent only from onNotifySuccess, so the listener is in place
            // before any reply is asked for.
            BleManager.getInstance().notify(
                    device,
                    writeResponseBluetoothGattCharacteristic.getService().getUuid().toString(),
                    writeResponseBluetoothGattCharacteristic.getUuid().toString(),
                    new BleNotifyCallback() {

                        @Override
                        public void onNotifySuccess() {
                            getRecord();
                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {
                            Log.e("error", exception.getDescription());
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            // Packets are assembled on the UI thread, the same thread the
                            // handler's retry runs on, where getRecord clears datas.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Two hex digits per byte joined by spaces; dealData1 later
                                    // splits this text and reads fields by byte position.
                                    String hex = HexUtil.formatHexString(data, true);
                                    String[] strings = hex.split(" ");
                                    // Packets of four bytes or fewer cannot open a frame,
                                    // but are kept as continuation packets.
                                    if (strings != null) {
                                        // A 55 AA B5 packet opens a frame only when the buffer is
                                        // empty, so a repeated header during assembly is ignored.
                                        // A 55 AA packet with another command byte is ignored too.
                                        // Any other packet is a continuation and is kept only once
                                        // a header is buffered.
                                        if (strings.length > 4 && (strings[0] + strings[1]).equalsIgnoreCase("55aa")) {
                                            if (strings[2].equalsIgnoreCase("b5")) {
                                                Log.e("L:前半段", hex);
                                                if (StringUtils.isEmpty(datas)) {
                                                    // The header packet starts the buffer. dealData1 is
                                                    // called at once in case the whole frame fit in one
                                                    // packet.
                                                    datas = datas + hex;
                                                    dealData1();
                                                }
                                            }
                                        } else {
                                            Log.e("L:后半段", hex);
                                            if (!StringUtils.isEmpty(datas)) {
                                                // Packets are joined with one space so the buffer
                                                // stays a single space-separated byte list.
                                                datas = datas + " " + hex;
                                                dealData1();
                                            }
                                        }
                                    }

                                }
                            });
                        }
                    });
        }

    }

    private void openNotify2() {
        /**打开接收通知**/
        if (writeResponseBluetoothGattCharacteristic2 != null) {
            // Mirror of openNotify for the right device: it assembles into datas2, parses with
            // dealData2, and sends getRecord2 once subscribed.
            BleManager.getInstance().notify(
                    device2,
                    writeResponseBluetoothGattCharacteristic2.getService().getUuid().toString(),
                    writeResponseBluetoothGattCharacteristic2.getUuid().toString(),
                    new BleNotifyCallback() {

                        @Override
                        public void onNotifySuccess() {
                            getRecord2();
                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {
                            Log.e("error", exception.getDescription());
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String hex = HexUtil.formatHexString(data, true);
                                    String[] strings = hex.split(" ");
                                    if (strings != null) {
                                        if (strings.length > 4 && (strings[0] + strings[1]).equalsIgnoreCase("55aa")) {
                                            if (strings[2].equalsIgnoreCase("b5")) {
                                                Log.e("R：前半段", hex);
                                                if (StringUtils.isEmpty(datas2)) {
                                                    datas2 = datas2 + hex;
                                                    dealData2();
                                                }
                                            }
                                        } else {
                                            Log.e("R：后半段", hex);
                                            if (!StringUtils.isEmpty(datas2)) {
                                                datas2 = datas2 + " " + hex;
                                                dealData2();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
        }

    }
    //获取检测记录
    private void getRecord() {
        // The 3-second timeout is scheduled first, then datas is cleared so a half-built frame
        // from an earlier try is dropped. If the write characteristic is missing, writeCommand
        // sends nothing, but the timeout still fires and calls this again. The request therefore
        // repeats every 3 seconds until a full frame is parsed.
        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.get_check_data_timeout));
        // type tells handleMessage which side to retry; the left request is tagged b5_l.
        bundle.putString("type", "b5_l");
        //超时回调
        Message message = new Message();
        message.what = HINT1;
        message.setData(bundle);
        handler.sendMessageDelayed(message, 3 * 1000);
        datas = "";
        // The request is 55 AA, command B5, three fixed bytes, the CRC that Crc16Util computes
        // over "00", and a trailing 00.
        String crc = Crc16Util.getCRC("00");
        String str = "55AAB5" + "00" + "01" + "00" + crc + "00";
        writeCommand(CommandType.B5, str);
    }
    //获取检测记录
    private void getRecord2() {
        // Same as getRecord for the right device, with the b5_r tag, code HINT2 and buffer datas2.
        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.get_check_data_timeout));
        bundle.putString("type", "b5_r");
        //超时回调
        Message message = new Message();
        message.what = HINT2;
        message.setData(bundle);
        handler.sendMessageDelayed(message, 3 * 1000);
        datas2 = "";
        String crc = Crc16Util.getCRC("00");
        String str = "55AAB5" + "00" + "01" + "00" + crc + "00";
        writeCommand2(CommandType.B5, str);
    }

    /**
     * Created with no looper argument while the activity is built, so timeouts run on the main
     * thread. It acts as the retry loop for both record requests.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // HINT1 has no break, so control then enters the HINT2 block. For a b5_l message
                // that block only logs the hint again and calls dissmisLoging a second time,
                // because its b5_r test fails.
                case HINT1:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String hint = bundle.getString("hint");
                        Log.e(TAG, hint);
                        String type = bundle.getString("type");
                        if ("b5_l".equals(type)) {
                            // Retrying posts a fresh HINT1 timeout, so this repeats until
                            // dealData1 removes it.
                            getRecord();
                        } else if ("b5_r".equals(type)) {
                            BleManager.getInstance().clearCharacterCallback(device);
                            getRecord2();
                        }
                        dissmisLoging();
                    }
                    // falls through
                case HINT2:
                    bundle = msg.getData();
                    if (bundle != null) {
                        String hint = bundle.getString("hint");
                        Log.e(TAG, hint);
                        String type = bundle.getString("type");
                        if ("b5_r".equals(type)) {
                            // The right device's write callback is dropped before its request
                            // is resent; its notify listener stays for the reply.
                            BleManager.getInstance().removeWriteCallback(device2, writeCharacteristic2);
                            getRecord2();
                        }
                        dissmisLoging();
                    }
                    break;
            }


        }
    };

    /**
     * Parses datas once it holds a whole frame. Bytes 4 and 5 are a little-endian payload length,
     * and the frame is complete when it has exactly length + 8 bytes; a shorter buffer just
     * returns to wait for more packets. For example, 0a 00 gives 10, so 18 bytes are needed, which
     * hold two records.
     */
    private void dealData1() {
        Log.e("data1", datas);
        String[] strings = datas.split(" ");
        if (strings.length < 8) {
            return;
        }
        String lengthHex = strings[5] + strings[4];
        Integer length = Integer.parseInt(lengthHex, 16);
        if (length == strings.length - 8) {
            if (handler.hasMessages(HINT1)) {
                handler.removeMessages(HINT1);
            }
            // Each record is 5 bytes, starting at index 8: a little-endian 16-bit value, then a
            // little-endian 24-bit time. A leftover under 5 bytes is dropped by the integer
            // division. For example, value bytes e8 03 give 0x03e8 = 1000.
            for (int j = 0; j < length / 5; j++) {
                JSONObject js = new JSONObject();
                js.put("value", Integer.parseInt(strings[j * 5 + 9] + strings[j * 5 + 8], 16));
                // A time of ffffff is shown as --. Any other time is multiplied by 1,000,000 and
                // formatted as yyyy-MM-dd by TimerHelper.
                if ("ffffff".equals(strings[j * 5 + 12] + strings[j * 5 + 11] + strings[j * 5 + 10])) {
                    js.put("time", "--");
                } else {
                    js.put("time", TimerHelper.getFormatDate("yyyy-MM-dd", Long.parseLong(strings[j * 5 + 12] + strings[j * 5 + 11] + strings[j * 5 + 10], 16) * 1000 * 1000));
                }
                // Records are appended, so the last entry in array is the one dealData shows as
                // the current result.
                array.add(js);
            }
            // Both parsers call dealData, so whichever side finishes second fills in the results.
            dealData();
        }
    }

    private void dealData2() {
        // Same frame check and record layout as dealData1, filling array2 and cancelling HINT2.
        String[] strings = datas2.split(" ");
        Log.e("data2", datas2);
        if (strings.length < 8) {
            return;
        }
        String lengthHex = strings[5] + strings[4];
        Integer length = Integer.parseInt(lengthHex, 16);
        if (length == strings.length - 8) {
            if (handler.hasMessages(HINT2)) {
                handler.removeMessages(HINT2);
            }
            for (int j = 0; j < length / 5; j++) {
                JSONObject js = new JSONObject();
                js.put("value", Integer.parseInt(strings[j * 5 + 9] + strings[j * 5 + 8], 16));
                if ("ffffff".equals(strings[j * 5 + 12] + strings[j * 5 + 11] + strings[j * 5 + 10])) {
                    js.put("time", "--");
                } else {
                    js.put("time", TimerHelper.getFormatDate("yyyy-MM-dd", Long.parseLong(strings[j * 5 + 12] + strings[j * 5 + 11] + strings[j * 5 + 10], 16) * 1000 * 1000));
                }
                array2.add(js);
            }
            dealData();
        }
    }

    /**
     * Runs only when both sides have records. It copies each right value onto the left record at
     * the same index as value2, so the list later sent to the record screen carries both sides. A
     * left record with no right record at its index gets no value2.
     */
    private void dealData() {
        if (array.size() > 0 && array2.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject js = (JSONObject) array.get(i);
                if (i < array2.size()) {
                    js.put("value2", ((JSONObject) array2.get(i)).getIntValue("value"));
                }
                // Only the last two left records are shown: the last as the current result and the
                // one before it as the last result. A 65535 on either side is shown as the
                // check_fail text instead of a number.
                if (i == array.size() - 1) {
                    tv_result.setText(getResources().getString(R.string.current_result) + "   L" + (65535 == js.getIntValue("value") ? getResources().getString(R.string.check_fail) : js.getIntValue("value")) + "-R" + (65535 == js.getIntValue("value2") ? getResources().getString(R.string.check_fail) : js.getIntValue("value2")));
                } else if (i == array.size() - 2) {
                    tv_old_result.setText(getResources().getString(R.string.last_result) + "   L" + (65535 == js.getIntValue("value") ? getResources().getString(R.string.check_fail) : js.getIntValue("value")) + "-R" + (65535 == js.getIntValue("value2") ? getResources().getString(R.string.check_fail) : js.getIntValue("value2")));
                }
            }
        }
    }

    /**
     * Converts the hex string to bytes and writes it to the left write characteristic. Success and
     * failure are only logged, because the reply arrives through the notify listener.
     */
    private void writeCommand(CommandType type, String data) {
        if (writeBluetoothGattCharacteristic != null) {

            BleManager.getInstance().write(
                    device,
                    writeBluetoothGattCharacteristic.getService().getUuid().toString(),
                    writeBluetoothGattCharacteristic.getUuid().toString(),
                    HexUtil.hexStringToBytes(data),
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            Log.e("wirte", HexUtil.formatHexString(justWrite, true));
                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {
                            Log.e("error", exception.getDescription());
                        }
                    });
        }
    }

    private void writeCommand2(CommandType type, String data) {
        if (writeBluetoothGattCharacteristic2 != null) {

            // Same write for the right device.
            BleManager.getInstance().write(
                    device2,
                    writeBluetoothGattCharacteristic2.getService().getUuid().toString(),
                    writeBluetoothGattCharacteristic2.getUuid().toString(),
                    HexUtil.hexStringToBytes(data),
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            Log.e("wirte", HexUtil.formatHexString(justWrite, true));
                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {
                            Log.e("error", exception.getDescription());
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消指令超时延时
        if (handler.hasMessages(HINT1)) {
            handler.removeMessages(HINT1);
        }
        if (handler.hasMessages(HINT2)) {
            handler.removeMessages(HINT2);
        }
    }

    @Override
    protected void initEvent() {

    }

    @Event(R.id.record)
    private void onRecord(View view) {
        String leftId = "";
        String rightId = "";
        // The text after the first six characters of each name is taken as the device ID; for
        // example, DLS_L_1234 gives 1234. A name of six characters or fewer gives no ID.
        if (device.getName().indexOf("DLS_L_") >= 0 && device.getName().length() > 6) {
            leftId = device.getName().substring(6);
        }
        if (device2.getName().indexOf("DLS_R_") >= 0 && device2.getName().length() > 6) {
            rightId = device2.getName().substring(6);
        }
        // The label joins whichever IDs exist, giving L1234-R5678, L1234 or R5678, or it stays
        // empty.
        String deviceIds = "";
        if (!StringUtils.isEmpty(leftId) && !StringUtils.isEmpty(rightId)) {
            deviceIds = "L"+leftId + "-R" + rightId;
        } else if (!StringUtils.isEmpty(leftId)) {
            deviceIds = "L"+leftId;
        } else if (!StringUtils.isEmpty(rightId)) {
            deviceIds = "R"+rightId;
        }
        Bundle bundle = new Bundle();
        // Only array is sent; after dealData it also holds the right values as value2. The sn key
        // carries the device ID label, not the sn extra.
        bundle.putString("data", JSON.toJSONString(array));
        bundle.putString("sn", deviceIds);
        bundle.putString("version", version);
        bundle.putParcelable("device", device);
        bundle.putParcelable("device2", device2);
        bundle.putInt("main_device", main_device);
        startActivity(DoubleDlsLdjzRecordActivity.class, getResources().getString(R.string.check_record), bundle);
    }
}
