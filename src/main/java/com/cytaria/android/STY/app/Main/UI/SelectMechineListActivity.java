/*
 * Asks a connected BLE device for the list of machines it can see and lets the user pick one.
 * initView reads the device and a mode from the extras, getService finds the write and notify
 * characteristics of the device's service, and getData sends one C4 request. writeCommand enables
 * notifications, writes the request and collects the notified bytes in datas, parsing them into
 * array once exactly 40 bytes have arrived. A delayed HINT message shows a timeout warning unless
 * a notification arrives first, and picking a row returns its id to the caller with RESULT_OK.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.asuka.android.asukaandroid.widget.recycleView.RecyclerView;
import com.asuka.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.cytaria.android.STY.utils.Crc16Util;
import com.cytaria.android.STY.utils.DividerItemDecoration;
import com.cytaria.android.STY.utils.FullyGridLayoutManager;
import com.cytaria.android.STY.utils.HexUtils;
import com.itheima.pulltorefreshlib.PullToRefreshBase;
import com.itheima.pulltorefreshlib.PullToRefreshScrollView;
import com.sigeyi.R;

import java.util.List;

/**
 * 描述:选择机器列表
 */
@ContentView(R.layout.activity_select_mechine_list)
public class SelectMechineListActivity extends AsukaActivity implements UITableViewDelegate {
    private BleDevice device;
    private JSONArray array;
    /**
     * 1 or 2 selects the byte sent in the C4 request; any other value sends nothing, so loading
     * stays shown until the timeout warning.
     */
    private int mode;
    private BluetoothGatt gatt;
    /**
     * Compared as lower case text against getUuid().toString(); the two UUIDs below are
     * characteristics of this service.
     */
    private String writeService = "6e400001-b5a3-f393-e0a9-e50e24ccca9e";
    //write
    private String writeCharacteristic = "6e400002-b5a3-f393-e0a9-e50e24ccca9e";
    //notify
    private String writeResponseCharacteristic = "6e400003-b5a3-f393-e0a9-e50e24ccca9e";
    /**
     * Both stay null when the device lacks the service or either characteristic; writeCommand
     * checks this before any BLE call.
     */
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic, writeResponseBluetoothGattCharacteristic;
    /**
     * Notified bytes as space separated hex pairs, accumulated across notifications; getData
     * resets it before each request.
     */
    private String datas="";
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.pullScrollView)
    private PullToRefreshScrollView pullScrollView;
    private final int HINT=1;
    /**
     * Runs on the main thread, so a delayed HINT can show its warning directly; the text travels
     * in the message's hint extra.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==HINT){
                Bundle bundle=msg.getData();
                if (bundle!=null){
                    String hint=bundle.getString("hint");
                    showWarning(hint);
                }
            }
        }
    };
    @Override
    protected void initView() {
        // Without extras, device stays null and getService returns at once, so no request is sent
        // and the list stays empty.
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            device=bundle.getParcelable("device");
            mode=bundle.getInt("mode");
        }
        array=new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL, false));
        getService();
    }
    /**
     * 获取gatt服务
     */
    private void getService() {
        if (device == null) {
            return;
        }
        // Uses the GATT of an existing connection; this screen does not connect, and a null GATT
        // leaves both characteristics null.
        gatt = BleManager.getInstance().getBluetoothGatt(device);
        if (gatt != null) {
            List<BluetoothGattService> gattServices = gatt.getServices();
            for (BluetoothGattService bluetoothGattService : gattServices) {
                if (writeService.equals(bluetoothGattService.getUuid().toString())) {
                    List<BluetoothGattCharacteristic> gattCharacteristics =
                            bluetoothGattService.getCharacteristics();
                    for (BluetoothGattCharacteristic bluetoothGattCharacteristic : gattCharacteristics) {
                        if (writeCharacteristic.equals(bluetoothGattCharacteristic.getUuid().toString())) {
                            writeBluetoothGattCharacteristic = bluetoothGattCharacteristic;
                        }
                        if (writeResponseCharacteristic.equals(bluetoothGattCharacteristic.getUuid().toString())) {
                            writeResponseBluetoothGattCharacteristic = bluetoothGattCharacteristic;
                        }
                    }
                }
            }
        }
        // Runs even if the characteristics were not found. writeCommand then shows not_support,
        // cancels the timeout hint and closes the loading view.
        getData();
    }
    /**
     * 获取数据
     */
    private void getData() {
        // Clears the previous reply and list first, so a pull to refresh parses a fresh reply
        // instead of appending to the old bytes.
        datas="";
        array.clear();
        recyclerView.setDataSource(array);
        Bundle bundle = new Bundle();
        bundle.putString("hint", getResources().getString(R.string.get_mechine_timeout));
        Message message = new Message();
        message.what = HINT;
        message.setData(bundle);
        // Timeout of 3 seconds; it is cancelled when any notification arrives, in writeCommand's
        // early return, and in onDestroy.
        handler.sendMessageDelayed(message, 3000);
        // Shown before the write, so that writeCommand can close it when it sends nothing.
        showLoging();
        if (mode==1) {
            // The request is a fixed prefix, then the CRC of the mode byte, then the mode byte
            // itself; modes 1 and 2 differ only in that byte.
            String crc= Crc16Util.getCRC("01");
            String command="55aac4000100"+crc+"01";
            writeCommand(CommandType.C4,command);
        }else if (mode==2){
            String crc= Crc16Util.getCRC("02");
            String command="55aac4000100"+crc+"02";
            writeCommand(CommandType.C4,command);
        }
    }
    /**
     * 发送命令
     * @param type
     * @param code
     */
    private void writeCommand(final CommandType type, final String code) {
        if (writeBluetoothGattCharacteristic == null || writeResponseBluetoothGattCharacteristic == null) {
            if (handler.hasMessages(HINT)){
                handler.removeMessages(HINT);
            }
            dissmisLoging();
            showWarning(getResources().getString(R.string.not_support));
            return;
        }
        // Notifications are enabled first and the write starts only in onNotifySuccess, so the
        // reply has a listener before the request goes out. Each call registers the callback
        // again, so every refresh sets up notify anew.
        BleManager.getInstance().notify(
                device,
                writeResponseBluetoothGattCharacteristic.getService().getUuid().toString(),
                writeResponseBluetoothGattCharacteristic.getUuid().toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        // 打开通知操作成功
                        BleManager.getInstance().write(
                                device,
                                writeBluetoothGattCharacteristic.getService().getUuid().toString(),
                                writeBluetoothGattCharacteristic.getUuid().toString(),
                                HexUtil.hexStringToBytes(code),
                                new BleWriteCallback() {

                                    @Override
                                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                        // 发送数据到设备成功
                                        Log.e("wirte", HexUtil.formatHexString(justWrite, true));
                                    }

                                    @Override
                                    public void onWriteFailure(BleException exception) {
                                        // 发送数据到设备失败
                                        Log.e("error", exception.getDescription());
                                        // A failed write or notify closes the loading view but
                                        // leaves the HINT timeout pending, so the timeout warning
                                        // still appears.
                                        dissmisLoging();
                                    }
                                });
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        // 打开通知操作失败
                        Log.e("error", exception.getDescription());
                        dissmisLoging();
                    }

                    @Override
                    public void onCharacteristicChanged(final byte[] data) {
                        // 打开通知后，设备发过来的数据将在这里出现
                        SelectMechineListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String dataStr = HexUtil.formatHexString(data, true);
                                Log.e("data", dataStr);
                                switch (type) {
                                    case C4:
                                        // The first notification is only stored; parsing is tried
                                        // from the second one on, each joined with a space.
                                        if (StringUtils.isEmpty(datas)) {
                                            datas += dataStr;
                                        } else {
                                            datas += " " + dataStr;
                                            String bytes[] = datas.split(" ");
                                            // Parsed only when exactly 40 byte tokens have
                                            // arrived; fewer waits for more notifications, and
                                            // more than 40 is not parsed until the next refresh
                                            // clears datas.
                                            if (bytes != null && bytes.length == 40) {
                                                // The reply must start with 55 aa followed by
                                                // command byte c4; anything else is dropped.
                                                if (("55aa").equals(bytes[0] + bytes[1]) && "c4".equalsIgnoreCase(bytes[2])) {
                                                    //当前有效数据数量条数
                                                    int count = HexUtils.HexToInt(bytes[5] + bytes[4]) / 4;
                                                    // At most (40 - 8) / 4 = 8 records fit after the 8
                                                    // header bytes, so a larger count cannot index past
                                                    // the array.
                                                    count = Math.min(count, (bytes.length - 8) / 4);
                                                    for (int j = 0; j < count; j++) {
                                                        // Record j starts at byte 8 + 4j, with two id bytes
                                                        // then two rssi bytes, each pair low byte first;
                                                        // e.g. j = 1 reads bytes 12 and 13 as id and 14 and
                                                        // 15 as rssi.
                                                        int id = HexUtils.HexToInt(bytes[9 + j * 4] + bytes[8 + j * 4]);
                                                        int rssi = HexUtils.HexToInt(bytes[11 + j * 4] + bytes[10 + j * 4]);
                                                        // Records with a zero id or zero rssi are not
                                                        // listed.
                                                        if (id != 0 && rssi != 0) {
                                                            JSONObject object = new JSONObject();
                                                            // The id is kept in received byte order, low byte
                                                            // first, e.g. 0a00; onBindData swaps it back for
                                                            // display, and a click returns it as stored.
                                                            object.put("id", bytes[8 + j * 4] + bytes[9 + j * 4]);
                                                            object.put("rssi", rssi);
                                                            SelectMechineListActivity.this.array.add(object);
                                                        }
                                                    }
                                                    recyclerView.setDataSource(SelectMechineListActivity.this.array);
                                                }
                                            }
                                            // Closes the loading view for every notification after
                                            // the first, whether or not a full reply has been
                                            // parsed.
                                            dissmisLoging();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Any notification, even one not parsed, cancels the timeout
                                // warning.
                                if (handler.hasMessages(HINT)){
                                    handler.removeMessages(HINT);
                                }
                            }
                        });
                    }
                });
    }
    @Override
    protected void initEvent() {
        // Only pulling down is enabled; it resends the request and ends the refresh animation at
        // once, before the reply arrives.
        pullScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData();
                pullScrollView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
    }
    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(this).inflate(R.layout.item_mechine,null,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder viewHolder=(ViewHolder)holder;
        final JSONObject object= (JSONObject) array.get(position);
        String id=object.getString("id");
        // Swaps the two stored bytes back to high byte first, e.g. id 0a00 becomes 000a, before
        // converting to a number; the id string must have at least 4 characters.
        viewHolder.num.setText("ID:"+HexUtils.HexToInt(id.substring(2,4)+id.substring(0,2)));
        float output = 0f;
        int rssi = object.getIntValue("rssi");
        // Maps rssi to an image level as |127 - rssi| * 100 / 147, truncated, e.g. rssi 20 gives
        // 107 * 100 / 147 = 72.8, so level 72; rssi 127 gives 0.
        output=Math.abs(127.0f-rssi)*100/147.0f;
        int rssiPercent=(int)output;
        Log.e("rssiPercent",rssiPercent+"");
        viewHolder.rssi.setImageLevel(rssiPercent);
        // A click returns the stored id string to the caller with RESULT_OK and closes this
        // screen.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("id",object.getString("id"));
                Intent intent=new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Event(value = {R.id.rl_unfind},type = View.OnClickListener.class)
    private void onUnFind(View v){
        // Opens the not-found help page with its title text.
        startActivity(NoFindMyBleActivity.class,getResources().getString(R.string.no_find_my_michine));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so the warning does not fire after the screen is gone.
        if (handler.hasMessages(HINT)){
            handler.removeMessages(HINT);
        }
    }

    @Override
    protected void oberserMsg(String event, JSONObject msg) {

    }
    private class ViewHolder extends BaseViewHolder{
        private TextView num;
        private ImageView rssi;
        public ViewHolder(View view) {
            super(view);
            num=view.findViewById(R.id.num);
            rssi=view.findViewById(R.id.rssi);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
