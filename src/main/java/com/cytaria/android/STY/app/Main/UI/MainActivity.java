/*
 * Lists the Bluetooth LE units saved in BleDao, refreshes their signal strength with a fastble
 * scan, and connects to a tapped unit, then opens a detail screen chosen from the device name.
 * initView loads the saved rows and runs the permission and GPS checks, which lead to setScanRule
 * and startScan. A tap either calls connect at once or posts START_CONNECT to handler, and
 * connect's callbacks move units between waitConnectList and connectedList and launch the matching
 * screen. Rows, pending and connected units, selectIndex and mode are fields shared by the
 * listeners, the callbacks and oberserMsg. oberserMsg lets other screens ask for a reconnect or a
 * disconnect. When one DLS unit connects, checkDlsDouble looks for a partner row, and once two are
 * connected the double screen opens.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.AppManager;
import com.asuka.android.asukaandroid.comm.utils.DensityUtil;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.view.EmptyView;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.brarovik.sgy.activity.HaxQuestionActivity;
import com.brarovik.sgy.activity.HaxScanActivity;
import com.brarovik.sgy.extensions.ContextKt;
import com.brarovik.sgy.model.ProductModel;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.cytaria.android.STY.app.Adapter.BleListAdapter;
import com.cytaria.android.STY.app.Db.BleBean;
import com.cytaria.android.STY.app.Db.BleDao;
import com.cytaria.android.STY.app.Main.Dialog.CustomDialog;
import com.cytaria.android.STY.app.Main.Dialog.PopupList;
import com.sigeyi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * None of the annotated view fields is assigned in this class, yet initView and the listeners use
 * them directly, so they depend on the binding that comes with this layout.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends AsukaActivity {

    /**
     * Request code for the system location-settings screen; onActivityResult matches it to restart
     * scanning. initPermission also sends request code 1, but that goes to
     * onRequestPermissionsResult, which only acts on code 2.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    /**
     * Only a permission result carrying this code starts a scan from onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;

    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.emptyView)
    private EmptyView emptyView;
    @ViewInject(R.id.version)
    private TextView version;
    @ViewInject(R.id.web_url)
    private TextView web_url;
    /**
     * Draws each row of list and marks rows that are pending or connected, using the two lists
     * handed to it in initView.
     */
    private BleListAdapter adapter;
    /**
     * Every saved unit shown on screen, in display order. Positions in this list are the row
     * positions used by the click handlers and by selectIndex.
     */
    private List<BleBean> list;
    /**
     * Source of saved units for getData, and the store that onActivityResult adds to and the
     * delete action removes from.
     */
    BleDao bleDao;
    //当前选中设备的索引
    private int selectIndex;

    //待连接的设备队列,做为蓝牙连接过程中的缓冲队列.当只有一个值的时候,无论是去连接还是断开目前仅允许一个设备
    private List<BleBean> waitConnectList = new ArrayList<>();
    //已连接成功的设备
    private List<BleDevice> connectedList = new ArrayList<>();
    //是否正在连接设备
    private Boolean isconnecting = false;
    /**
     * Message code for handler; item clicks post it 200 ms later and onActivityResult posts it 500
     * ms later.
     */
    private final int START_CONNECT = 1;
    //0:默认状态，无连接成功设备  1：单设备工作模式  2：双设备工作模式
    private int mode = 0;
    private Boolean isFirst = true;

    @Override
    protected void initView() {
        web_url.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        getToolBar().setNavigationIcon(null);
        getToolBar().addCustomView(LayoutInflater.from(this).inflate(R.layout.toolbar_img, null));
        // The version label joins the app_version prefix string with the version name read from
        // the package.
        version.setText(getResources().getString(R.string.app_version) + ContextKt.getVersionName(this));
        // Asks up front for location, storage and phone-state access with request code 1. Its
        // result is not acted on, so scanning waits for checkPermissions.
        initPermission();
        Log.e("log","断开所有设备");
        // Drops any links BleManager still holds, so that they match connectedList, which starts
        // out empty.
        BleManager.getInstance().disconnectAllDevice();
        list = new ArrayList();
        adapter = new BleListAdapter(this, list);
        // The adapter holds these same list objects, so they are changed in place everywhere
        // except checkConnectDevice, which repoints the adapter.
        adapter.setWaitConnectBle(waitConnectList);
        adapter.setConnectedBle(connectedList);
        listView.setAdapter(adapter);
        emptyView.setImage(R.mipmap.icon_empty);
        emptyView.setTxtTip(getResources().getString(R.string.no_mechine));
        // bleDao must be set before getData runs, because getData reads the saved units from it.
        bleDao = bleDao.getInstance(MainActivity.this);
        // getData fills list and then calls checkPermissions, so the first scan starts from here
        // once Bluetooth and location allow it.
        getData();
        getVersion();
    }

    /**
     * 在搜索蓝牙之前,需要检测蓝牙及定位相关权限
     */
    private void checkPermissions() {
        // With Bluetooth off the method only shows a toast and never scans; a device with no
        // adapter at all gets past this check. If fine location is already granted it goes
        // straight on to onPermissionGranted. Otherwise it requests the permission with code 2,
        // and the scan starts later in onRequestPermissionsResult.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, getString(R.string.please_open_blue), Toast.LENGTH_LONG).show();
            return;
        }
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            ActivityCompat.requestPermissions(this, deniedPermissions, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * 请求权限的回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 2 is handled here; the code-1 request from initPermission falls through the
        // switch without any action.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION:
                //如果所有的权限都授予了,则执行蓝牙相关操作
                Boolean isGranted = true;
                // isGranted starts true, so an empty grantResults array, which Android delivers
                // for an interrupted request, also starts a scan. This path calls startScan
                // without setScanRule and without a GPS check.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
                if (isGranted) {
                    startScan();
                }
                break;
        }
    }

    /**
     * 在扫描蓝牙之前,最好先检测GPS是否处于开启状态
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // On Android 6 and later with GPS off, a dialog that cannot be dismissed forces a
                // choice. Cancel finishes the activity, and Setting opens the location settings,
                // whose result returns with REQUEST_CODE_OPEN_GPS. Below Android 6, or with GPS
                // on, scanning starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })

                            .setCancelable(false)
                            .show();
                } else {
                    setScanRule();
                    startScan();
                }
                break;
        }
    }

    /**
     * 配置扫描的规则
     */
    private void setScanRule() {
        // No auto-connect and a 10000 ms timeout; after the timeout fastble ends the scan and
        // calls onScanFinished. No name or address filter is set, so every advertiser reaches
        // onScanning and is filtered there.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(false)      // 是否自动连接
                .setScanTimeOut(10000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        // Signal values from the previous scan are zeroed first, so any unconnected row not seen
        // again in this scan shows 0.
        clearRssi();
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Log.e("ble", "onScanStarted");

            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // An advertiser counts only if it has a name that contains one of the four
                // markers. It then updates the rssi of the first saved row with the same address,
                // and it is never added to list. For example, a unit named with "DLS" whose
                // address matches row 2 stores its reading in row 2 and redraws the list.
                if (bleDevice.getDevice().getName() != null) {
                    if (bleDevice.getDevice().getName().contains("AXO")
                            || bleDevice.getDevice().getName().contains("AXPOWER")
                            || bleDevice.getDevice().getName().contains("DLS")
                            || bleDevice.getDevice().getName().contains("HIFLOW")) {
                        for (BleBean bean : list) {
                            if (bean.address.equals(bleDevice.getDevice().getAddress())) {
                                bean.rssi = bleDevice.getRssi();
                                showListView();
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Log.e("ble", "onScanFinished");
            }
        });
    }

    /**
     * 判断GPS是否开启
     *
     * @return true 表示开启
     */
    private boolean checkGPSIsOpen() {
        // A missing location service is treated the same as GPS being off.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing connected: a second tap on the row that is already pending returns
                // without action. Otherwise the pending entry is replaced and connect is called
                // directly, with no delay and no disconnect.
                if (connectedList.size() == 0) {
                    selectIndex = position;
                    if (waitConnectList.size() != 0 && waitConnectList.get(0).address.equals(list.get(position).address)) {
                        return;
                    } else {
                        waitConnectList.clear();
                    }
                    mode = 0;
                    // The queued copy is what onConnectSuccess and onConnectFail compare addresses
                    // against, so it has to be added before connect is called.
                    waitConnectList.add(new BleBean(list.get(position).name, list.get(position).address, list.get(position).sn, list.get(position).rssi));
                    connect(list.get(position).name, list.get(position).address, list.get(position).sn, list.get(position).rssi);
                } else {
                    // A tap on an already connected row opens its screen only when nothing is
                    // pending; if something is pending, a warning shows instead. One connection
                    // opens the single-unit screen, two open the double screen, and any other
                    // count re-reads the connections from BleManager. The method returns after the
                    // first connected match.
                    for (int i = 0; i < connectedList.size(); i++) {
                        if (list.get(position).address.equals(connectedList.get(i).getDevice().getAddress())) {
                            if (waitConnectList.size() == 0) {
                                if (connectedList.size() == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("device", connectedList.get(i));
                                    bundle.putString("sn", list.get(position).sn);
                                    bundle.putInt("rssi", list.get(position).rssi);
                                    mode = 1;
                                    // Names are tested as substrings in this order: AXO or SPM2,
                                    // then DLS, AXPOWER and HIFLOW. A name matching none of them
                                    // opens no screen, but mode is still set to 1.
                                    if (connectedList.get(0).getName().contains("AXO") || connectedList.get(0).getName().contains("SPM2")) {
                                        startActivity(AxoDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                    } else if (connectedList.get(0).getName().contains("DLS")) {
                                        startActivity(DlsDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                    } else if (connectedList.get(0).getName().contains("AXPOWER")) {
                                        startActivity(AxpDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                    } else if (connectedList.get(0).getName().contains("HIFLOW")) {
                                        startActivity(HiflowDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                    }
                                } else if (connectedList.size() == 2) {
                                    // main_device comes only from the first connected unit: 1 if
                                    // its name starts with DLS_L, otherwise 2. Each unit goes
                                    // under device/sn/rssi when its name starts with DLS_L, or
                                    // under device2/sn2/rssi2 when it starts with DLS_R, with sn
                                    // and rssi taken from the list row that has its address. For
                                    // example, with [DLS_R unit, DLS_L unit] main_device is 2 and
                                    // the L unit fills "device".
                                    Bundle bundle = new Bundle();
                                    for (int k = 0; k < connectedList.size(); k++) {
                                        if (k == 0) {
                                            if (connectedList.get(k).getName().startsWith("DLS_L")) {
                                                bundle.putInt("main_device", 1);
                                            } else {
                                                bundle.putInt("main_device", 2);
                                            }
                                        }
                                        for (int j = 0; j < list.size(); j++) {
                                            if (connectedList.get(k).getDevice().getAddress().equals(list.get(j).address)) {
                                                if (connectedList.get(k).getName().startsWith("DLS_L")) {
                                                    bundle.putParcelable("device", connectedList.get(k));
                                                    bundle.putString("sn", list.get(j).sn);
                                                    bundle.putInt("rssi", list.get(j).rssi);
                                                } else if (connectedList.get(k).getName().startsWith("DLS_R")) {
                                                    bundle.putParcelable("device2", connectedList.get(k));
                                                    bundle.putString("sn2", list.get(j).sn);
                                                    bundle.putInt("rssi2", list.get(j).rssi);
                                                }
                                            }
                                        }
                                    }
                                    mode = 2;
                                    startActivity(DoubleDlsDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                } else {
                                    checkConnectDevice();
                                }
                            } else {
                                showWarning(getResources().getString(R.string.second_device_connecting));
                            }
                            return;
                        }
                    }
                    // The tapped row is an unconnected row. With exactly one DLS unit connected
                    // and a tapped DLS row, the two names are paired when the absolute difference
                    // of their String.hashCode values equals the same constant checkDlsDouble
                    // uses. A paired row connects 200 ms later without dropping the first unit.
                    if ((connectedList.size() == 1) && (connectedList.get(0).getName().startsWith("DLS") && list.get(position).name.startsWith("DLS"))) {//双边模式,只有第一个连接完成,第二个才能进行连接
                        if (Math.abs(list.get(position).name.hashCode() - connectedList.get(0).getName().hashCode()) == 1030054791) {
                            Bundle bundle = new Bundle();
                            bundle.putString("name", list.get(position).name);
                            bundle.putString("number", list.get(position).address);
                            bundle.putString("sn", list.get(position).sn);
                            Message msg = new Message();
                            msg.setData(bundle);
                            msg.what = START_CONNECT;
                            handler.sendMessageDelayed(msg, 200);
                            return;
                        }
                    }
                    // Any other tap drops every link and both queues, redraws, and lets handler
                    // queue and connect the tapped row 200 ms later. No rssi is put in this
                    // bundle, so Bundle.getInt in handler reads 0 for it.
                    Log.e("log","断开所有设备");
                    BleManager.getInstance().disconnectAllDevice();
                    selectIndex = position;
                    connectedList.clear();
                    waitConnectList.clear();
                    showListView();
                    //延迟一下再去连接
                    Bundle bundle = new Bundle();
                    bundle.putString("name", list.get(position).name);
                    bundle.putString("number", list.get(position).address);
                    bundle.putString("sn", list.get(position).sn);
                    Message msg = new Message();
                    msg.setData(bundle);
                    msg.what = START_CONNECT;
                    handler.sendMessageDelayed(msg, 200);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The disconnect item is added once for each connected entry whose address matches
                // this row, and delete is always added last. A click on the last position means
                // delete and any other position means disconnect. For a connected row the menu is
                // [disconnect, delete]; for an unconnected row it is just [delete], so position 0
                // deletes.
                final List popupMenuItemList = new ArrayList<>();
                for (BleDevice device : connectedList) {
                    if (list.get(i).address.equals(device.getDevice().getAddress())) {
                        popupMenuItemList.add(getResources().getString(R.string.disconnected));
                    }
                }
                popupMenuItemList.add(getResources().getString(R.string.delete));
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                final PopupList myPopupList = new PopupList(view.getContext());
                // The popup is anchored at the row's horizontal center, 20 dp below the row's top
                // edge on screen.
                myPopupList.showPopupListWindow(view, i, location[0] + view.getWidth() / 2, location[1] + DensityUtil.dip2px(20), popupMenuItemList,
                        new PopupList.PopupListListener() {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int position) {
                                if (popupMenuItemList.size() - 1 != position) {
                                    for (int k = 0; k < connectedList.size(); k++) {
                                        BleDevice device = connectedList.get(k);
                                        if (device.getDevice().getAddress().equals(list.get(contextPosition).address)) {
                                            Log.e("log", "断开所有设备");
                                            // Only this unit is disconnected, and it is removed
                                            // from connectedList here. When onDisConnected later
                                            // runs with no unit pending, it finds no entry left to
                                            // remove. mode returns to 0 so the next success looks
                                            // for a DLS partner again.
                                            BleManager.getInstance().disconnect(device);
                                            connectedList.remove(k);
                                            showListView();
                                            mode = 0;
                                            return;
                                        }
                                    }
                                } else {
                                    // Deletion is refused while a connection is pending.
                                    if (waitConnectList.size() > 0) {
                                        showWarning(getResources().getString(R.string.connect_not_delete));
                                        return;
                                    }
                                    CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
                                    builder.setMessage(getResources().getString(R.string.is_delete));

                                    // The positive slot carries the cancel label and only
                                    // dismisses; the confirming action is on the negative slot
                                    // below.
                                    builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    builder.setNegativeButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showLoging();
                                            // Confirming disconnects the row's unit if it is
                                            // connected, removes the record from bleDao by address
                                            // and name, and removes the row at contextPosition,
                                            // which is the long-pressed position captured when the
                                            // menu opened.
                                            for (int k = 0; k < connectedList.size(); k++) {
                                                if (connectedList.get(k).getDevice().getAddress().equals(list.get(contextPosition).address)) {
                                                    Log.e("log", "手动断开" + connectedList.get(k).getName());
                                                    BleManager.getInstance().disconnect(connectedList.get(k));
                                                    connectedList.remove(connectedList.get(k));
                                                    break;
                                                }
                                            }
                                            bleDao.deleteBle(list.get(contextPosition).address, list.get(contextPosition).name);
                                            showSuccess(getResources().getString(R.string.delete_success));
                                            list.remove(contextPosition);
                                            showListView();
                                            dissmisLoging();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        });
                return true;

            }
        });
    }

    /**
     * 获取存储的数据
     */
    private void getData() {
        // A null or empty result from the DAO leaves list empty, so showListView shows the empty
        // view. checkPermissions then starts a scan when it can, and that scan fills in rssi
        // values.
        list.clear();
        List<BleBean> savedList = bleDao.getBleByPage();
        if (savedList != null && savedList.size() > 0) {
            list.addAll(savedList);
        }
        //开始蓝牙搜索操作.
        checkPermissions();
        showListView();
    }

    /**
     * Called after every change to list, connectedList or waitConnectList, because the adapter
     * draws row state from all three.
     */
    private void showListView() {
        if (list.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void oberserMsg(String msg, JSONObject data) {
        if ("reconnect".equals(msg)) {
            if (waitConnectList.size() > 0) {
                return;
            }
            checkConnectDevice();
            waitConnectList.add(new BleBean(list.get(selectIndex).name, list.get(selectIndex).address, list.get(selectIndex).sn, list.get(selectIndex).rssi));
            connect(list.get(selectIndex).name, list.get(selectIndex).address, list.get(selectIndex).sn, list.get(selectIndex).rssi);
        } else if ("disconnect".equals(msg)) {
            Log.e("log","断开所有设备");
            BleManager.getInstance().disconnectAllDevice();
            connectedList.clear();
        } else if ("reconnect_double".equals(msg)) {//双边模式，大泵或者小泵挂了,从新连接
            if (waitConnectList.size() > 0) {
                return;
            }
            checkConnectDevice();
            if (connectedList.size() == 0) {
                waitConnectList.add(new BleBean(list.get(selectIndex).name, list.get(selectIndex).address, list.get(selectIndex).sn, list.get(selectIndex).rssi));
                connect(list.get(selectIndex).name, list.get(selectIndex).address, list.get(selectIndex).sn, list.get(selectIndex).rssi);
            } else if (connectedList.size() == 1) {//再查找有没有双边设备,有的话连接上去
                BleBean bleBean = checkDlsDouble(connectedList.get(0));
                if (bleBean != null) {
                    waitConnectList.add(bleBean);
                    connect(bleBean.name, bleBean.address, bleBean.sn, bleBean.rssi);
                }
            }
        }
    }

    /**
     * 添加机器
     */
    @Event(value = R.id.addBle)
    private void onAddBle(View view) {
        // The scan screen returns its choice under request code 10010, which onActivityResult
        // handles.
        startActivityForResult(HaxScanActivity.class, getResources().getString(R.string.mechine_list), null, 10010);
    }

    /**
     * 返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are dropped for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_OPEN_GPS) {

            // The scan rule is set only if GPS is now on, but the scan starts either way.
            if (checkGPSIsOpen()) {
                setScanRule();
                startScan();
            } else {
                startScan();
            }

        } else if (requestCode == 10010) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // HaxScanActivity returns the picked unit as "model", already saved.
                    ProductModel model = bundle.getParcelable("model");
                    // The first unit comes from the parcelled model. A second unit is optional and
                    // is read only when the deviceName2 key exists; otherwise its fields stay ""
                    // and 0.
                    String deviceName = model.getName();
                    String deviceMac = model.getAddress();
                    String sn = model.getProductSN();
                    int rssi = model.getRssi();
                    String deviceName2 = "";
                    String deviceMac2 = "";
                    int rssi2 = 0;
                    String sn2 = "";
                    if (bundle.containsKey("deviceName2")) {
                        deviceName2 = bundle.getString("deviceName2");
                        deviceMac2 = bundle.getString("deviceAddress2");
                        sn2 = bundle.getString("sn2");
                        rssi2 = bundle.getInt("rssi2");
                    }
                    // Nothing happens unless the first unit has a MAC address. Names exactly
                    // "AXO", "DLS_L", "DLS_R" or "axpower" are added as rows only if their address
                    // is not already listed, and they are not written to bleDao here. For other
                    // names addBle always runs first, and if it returns false the row is still
                    // added unless its address is already in list.
                    if (!StringUtils.isEmpty(deviceMac)) {
                        //双边设备可以有多个
                        if (deviceName.equals("AXO") || deviceName.equals("DLS_L") || deviceName.equals("DLS_R") || deviceName.equals("axpower")) {
                            if (!isContains(deviceMac)) {
                                list.add(new BleBean(deviceName, deviceMac, sn, rssi));
                            }
                        } else if (bleDao.addBle(deviceName, deviceMac, sn) || !isContains(deviceMac)) {
                            list.add(new BleBean(deviceName, deviceMac, sn, rssi));
                        }
                        // For the second unit the non-listed names depend only on addBle returning
                        // true; there is no isContains fallback.
                        if (!StringUtils.isEmpty(deviceMac2)) {
                            if (deviceName2.equals("AXO") || deviceName2.equals("DLS_L") || deviceName2.equals("DLS_R") || deviceName2.equals("axpower")) {//双边设备可以有多个
                                if (!isContains(deviceMac2)) {
                                    list.add(new BleBean(deviceName2, deviceMac2, sn2, rssi2));
                                }
                            } else if (bleDao.addBle(deviceName2, deviceMac2, sn2)) {
                                list.add(new BleBean(deviceName2, deviceMac2, sn2, rssi2));
                            }
                        }
                        // selectIndex points at the first row that matches both name and address.
                        // If no row matches, it keeps its earlier value.
                        for (int j = 0; j < list.size(); j++) {
                            if (deviceName.equals(list.get(j).name) && deviceMac.equals(list.get(j).address)) {
                                selectIndex = j;
                                break;
                            }
                        }
                        // With nothing connected, the first unit is queued and connected at once.
                        // Otherwise every link is dropped and the connection is posted 500 ms
                        // later, this time with rssi in the bundle.
                        if (connectedList.size() == 0) {
                            waitConnectList.clear();
                            waitConnectList.add(new BleBean(deviceName, deviceMac, sn, rssi));
                            mode = 0;
                            connect(deviceName, deviceMac, sn, rssi);
                        } else {
                            Log.e("log","断开所有设备");
                            BleManager.getInstance().disconnectAllDevice();
                            waitConnectList.clear();
                            connectedList.clear();
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("name", deviceName);
                            bundle2.putString("number", deviceMac);
                            bundle2.putString("sn", sn);
                            bundle2.putInt("rssi", rssi);
                            Message msg = new Message();
                            msg.setData(bundle2);
                            msg.what = START_CONNECT;
                            handler.sendMessageDelayed(msg, 500);
                        }
                    }
                }
            }
        }
    }

    /**
     * A Handler built with no Looper binds to the thread that creates it; this field is set while
     * the activity is being constructed, so messages are handled on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case START_CONNECT: {
                    // A running scan is cancelled before connecting. The row is queued here, not
                    // by the sender, so that the queue holds it when connect's callbacks compare
                    // addresses. Missing bundle keys read as null, or 0 for rssi.
                    if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                        BleManager.getInstance().cancelScan();
                    }
                    Bundle bundle = msg.getData();
                    String deviceName = bundle.getString("name");
                    String deviceMac = bundle.getString("number");
                    String sn = bundle.getString("sn");
                    int rssi = bundle.getInt("rssi");
                    waitConnectList.add(new BleBean(deviceName, deviceMac, sn, rssi));
                    mode = 0;
                    connect(deviceName, deviceMac, sn, rssi);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 连接设备
     */
    private void connect(final String name, String number, String sn, int rssi) {
        // The connection is made by MAC string. Every outcome comes back through the callback
        // below, which reads and changes the shared queue and lists.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        BleManager.getInstance().connect(number, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.e("开始连接", name);
                // Redraws so the adapter can mark the pending row while the link forms.
                showListView();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.e("无法连接", bleDevice.getName() + "exception:" + exception.getDescription());
                // When a pending connect for this address fails in mode 0 with exactly one unit
                // already connected (a failed DLS partner), the single-unit screen opens for the
                // connected unit, with sn and rssi matched by name and address ignoring case. With
                // any other count, the failure dialog shows only if this activity is on top. In
                // both cases the queue is cleared.
                if (waitConnectList.size() > 0) {
                    for (int j = 0; j < waitConnectList.size(); j++) {
                        if (waitConnectList.get(j).address.equals(bleDevice.getDevice().getAddress())) {
                            if (mode == 0) {
                                if (connectedList.size() == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("device", connectedList.get(0));
                                    for (int i = 0; i < list.size(); i++) {
                                        if (connectedList.get(0).getName().equalsIgnoreCase(list.get(i).name)
                                                && connectedList.get(0).getDevice().getAddress().equalsIgnoreCase(list.get(i).address)) {
                                            bundle.putString("sn", list.get(i).sn);
                                            bundle.putInt("rssi", list.get(i).rssi);
                                        }
                                    }
                                    mode = 1;
                                    if (connectedList.get(0).getName().contains("AXO") || connectedList.get(0).getName().contains("SPM2")) {
                                        startActivity(AxoDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                    } else if (connectedList.get(0).getName().contains("DLS")) {
                                        startActivity(DlsDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                    } else if (connectedList.get(0).getName().contains("AXPOWER")) {
                                        startActivity(AxpDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                    } else if (connectedList.get(0).getName().contains("HIFLOW")) {
                                        startActivity(HiflowDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                    }
                                } else {
                                    if (AppManager.getAppManager().currentActivity() == MainActivity.this) {
                                        showConnectFailDialog();
                                    }
                                }
                            }
                            waitConnectList.clear();
                            showListView();
                            break;
                        }
                    }
                } else {//非主动去连接的设备,检查已连接设备中是否有当前失败的设备,有的话就从已连接列表中删掉
                    for (int i = 0; i < connectedList.size(); i++) {
                        if (connectedList.get(i).getName().equals(bleDevice.getName()) && connectedList.get(i).getDevice().getAddress().equals(bleDevice.getDevice().getAddress())) {
                            connectedList.remove(i);
                            showListView();
                            break;
                        }
                    }
                }
                JSONObject json = new JSONObject();
                // connect_fail is broadcast on every failure, whatever branch ran above.
                sendObseverMsg("connect_fail", json);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {//只处理待连接队列中的设备
                // Nothing happens when the queue is empty. A success from an address other than
                // the queued one is disconnected. For the queued unit, it is moved to
                // connectedList and the queue is cleared before any partner is queued.
                if (waitConnectList.size() > 0) {
                    if (bleDevice.getDevice().getAddress().equals(waitConnectList.get(0).address)) {
                        connectedList.add(bleDevice);
                        waitConnectList.clear();
                        if (bleDevice.getName() != null && bleDevice.getName().startsWith("DLS")) {
                            // Example: the user taps a DLS_L row, it connects in mode 0, and
                            // checkDlsDouble finds the matching DLS_R row, which is queued and
                            // connected. When that second success arrives, connectedList has two
                            // entries, mode becomes 2 and the double screen opens.
                            if (connectedList.size() == 2) {
                                JSONObject json = new JSONObject();
                                json.put("connect_state", true);
                                sendObseverMsg("connect_state_changed", json);

                                Bundle bundle = new Bundle();
                                for (int k = 0; k < connectedList.size(); k++) {
                                    if (k == 0) {
                                        if (connectedList.get(k).getName().startsWith("DLS_L")) {
                                            bundle.putInt("main_device", 1);
                                        } else {
                                            bundle.putInt("main_device", 2);
                                        }
                                    }
                                    for (int j = 0; j < list.size(); j++) {
                                        if (connectedList.get(k).getDevice().getAddress().equals(list.get(j).address)) {
                                            if (connectedList.get(k).getName().startsWith("DLS_L")) {
                                                bundle.putParcelable("device", connectedList.get(k));
                                                bundle.putString("sn", list.get(j).sn);
                                                bundle.putInt("rssi", list.get(j).rssi);
                                            } else if (connectedList.get(k).getName().startsWith("DLS_R")) {
                                                bundle.putParcelable("device2", connectedList.get(k));
                                                bundle.putString("sn2", list.get(j).sn);
                                                bundle.putInt("rssi2", list.get(j).rssi);
                                            }
                                        }
                                    }
                                }
                                mode = 2;
                                startActivity(DoubleDlsDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);//连接第二个,双边模式打开
                            } else if (mode == 0 || mode == 2) {//查找是否有可组成双边模式的另一台设备
                                // If no partner row exists, the single-unit screen opens with sn
                                // and rssi from the selectIndex row. The name starts with DLS
                                // here, so the DLS screen opens unless the name also contains AXO
                                // or SPM2, which are tested first.
                                BleBean bleBean = checkDlsDouble(bleDevice);
                                if (bleBean == null) {
                                    JSONObject json = new JSONObject();
                                    json.put("connect_state", true);
                                    sendObseverMsg("connect_state_changed", json);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("device", bleDevice);
                                    bundle.putString("sn", list.get(selectIndex).sn);
                                    bundle.putInt("rssi", list.get(selectIndex).rssi);
                                    mode = 0;
                                    if (bleDevice.getName().contains("AXO") || bleDevice.getName().contains("SPM2")) {
                                        startActivity(AxoDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                    } else if (bleDevice.getName().contains("DLS")) {
                                        startActivity(DlsDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                    } else if (bleDevice.getName().contains("AXPOWER") || bleDevice.getName().contains("axpower")) {
                                        startActivity(AxpDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                    } else if (bleDevice.getName().contains("HIFLOW")) {
                                        startActivity(HiflowDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                    }
                                } else {//找到了匹配的另一台双边设备,继续连接
                                    waitConnectList.add(bleBean);
                                    connect(bleBean.name, bleBean.address, bleBean.sn, bleBean.rssi);
                                }
                            } else if (mode == 1) {//单设备模式下重新连接成功,通知连接状态变化
                                JSONObject json = new JSONObject();
                                json.put("connect_state", true);
                                sendObseverMsg("connect_state_changed", json);
                            }
                        } else {
                            JSONObject json = new JSONObject();
                            json.put("connect_state", true);
                            sendObseverMsg("connect_state_changed", json);
                            //成功状态直接启动页面
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("device", bleDevice);
                            bundle.putString("sn", list.get(selectIndex).sn);
                            bundle.putInt("rssi", list.get(selectIndex).rssi);
                            mode = 0;
                            if (bleDevice.getName() != null) {
                                if (bleDevice.getName().contains("AXO") || bleDevice.getName().contains("SPM2")) {
                                    startActivity(AxoDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                } else if (bleDevice.getName().contains("DLS")) {
                                    startActivity(DlsDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                } else if (bleDevice.getName().contains("AXPOWER")) {
                                    startActivity(AxpDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                } else if (bleDevice.getName().contains("HIFLOW")) {
                                    startActivity(HiflowDetailActivity.class, getResources().getString(R.string.mechine_detail), bundle);
                                }
                            }
                        }
                        showListView();
                    } else {//不是待连接的设备,主动断开
                        Log.e("log", "主动去断开" + bleDevice.getName());
                        BleManager.getInstance().disconnect(bleDevice);
                    }
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                //待连接设备断开时提示连接失败,已连接设备断开时从已连接列表中删除
                Log.e("连接断开了", "设备名:" + bleDevice.getName());
                // If the pending unit drops, the failure dialog shows only while the activity
                // stack is non-empty and this activity is on top, and the queue is cleared. A drop
                // that does not match the pending unit changes nothing in the lists. With nothing
                // pending, matching entries are removed from connectedList.
                if (waitConnectList.size() > 0) {
                    if (waitConnectList.get(0).address.equals(bleDevice.getDevice().getAddress())) {
                        if (AppManager.getAppManager().ActivityStackSize() > 0 && AppManager.getAppManager().currentActivity() == MainActivity.this) {
                            showConnectFailDialog();
                        }
                        waitConnectList.clear();
                        showListView();
                    }
                } else {
                    for (int i = 0; i < connectedList.size(); i++) {
                        if (connectedList.get(i).getDevice().getAddress().equals(bleDevice.getDevice().getAddress())) {
                            connectedList.remove(i);
                            showListView();
                        }
                    }
                }
                JSONObject json = new JSONObject();
                json.put("connect_state", false);
                // Every disconnect is broadcast as connect_state false, whichever branch ran.
                sendObseverMsg("connect_state_changed", json);
            }
        });
    }

    /**
     * 显示连接失败的dialog
     */
    private void showConnectFailDialog() {
        // A single-button dialog; its button opens the help screen with the find_question2 title.
        CustomDialog.Builder builder = new CustomDialog.Builder(
                MainActivity.this);
        builder.setMessage(getResources().getString(R.string.connect_fail));
        builder.setPositiveButton(getResources().getString(R.string.find_question),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(HaxQuestionActivity.class, getResources().getString(R.string.find_question2));
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("MainActivity", "onDestroy");
        Log.e("log","断开所有设备");

        // Every link is dropped and BleManager is shut down when the activity is destroyed.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops whenever the activity leaves the foreground; onRestart starts it again.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("MainActivity", "onRestart");
        // Detail screens may have connected or dropped units while they were on top, so the real
        // set is read back from BleManager first. A new scan starts only when no connection is
        // pending.
        checkConnectDevice();
        if(waitConnectList.size() == 0){
            checkPermissions();
        }
    }

    private void initPermission() {
        // Four permissions are asked for together. Only fine location is checked again later, in
        // checkPermissions, before scanning.
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        List<String> permissionList = new ArrayList<>();
        for (String per : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, per);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(per);
            }
        }
        if (!permissionList.isEmpty()) {
            String[] deniedPermissions = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(this, deniedPermissions, 1);
        }
    }

    @Event(value = R.id.web_url)
    private void onWebUrl(View view) {
        // Opens the fixed web address in whatever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse("http://www.pumpmaker.example");
        Intent it = new Intent();
        it.setAction("android.intent.action.VIEW");
        it.setData(uri);
        startActivity(it);
    }

    /**
     * 判断大小泵是否匹配
     */
    private BleBean checkDlsDouble(BleDevice device) {
        int k = -1;
        if (device.getName().startsWith("DLS_L") || device.getName().startsWith("DLS_R")) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).name.startsWith("DLS")) {
                    int hashDifference = Math.abs(list.get(i).name.hashCode() - device.getName().hashCode());
                    if (hashDifference == 1030054791) {
                        Log.e("查找是否有双边模式", "找到了匹配设备");
                        k = i;
                        break;
                    }
                }
            }
            if (k >= 0) {
                return list.get(k);
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back moves the task behind others instead of finishing, so the activity and its BLE
        // links stay alive.
        moveTaskToBack(true);
    }

    /**
     * Exact, case-sensitive address match against list. mac must not be null; callers test it with
     * StringUtils.isEmpty first.
     */
    private Boolean isContains(String mac) {
        for (int i = 0; i < list.size(); i++) {
            if (mac.equals(list.get(i).address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 列表中未连接成功的设备的Rssi全部清零
     */
    private void clearRssi() {
        // Rows whose address is in connectedList keep their rssi; all other rows are reset to 0
        // before a new scan refills them.
        for (int i = 0; i < list.size(); i++) {
            Boolean connected = false;
            for (int j = 0; j < connectedList.size(); j++) {
                if (list.get(i).address.equals(connectedList.get(j).getDevice().getAddress())) {
                    connected = true;
                    break;
                }
            }
            if (!connected) {
                list.get(i).rssi = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 从BleManager重新获取已连接设备并刷新列表
     */
    private void checkConnectDevice() {
        // connectedList is replaced with BleManager's list, and later adds and removes act on that
        // object. Any list referenced before this call is no longer updated.
        connectedList = BleManager.getInstance().getAllConnectedDevice();
        adapter.setConnectedBle(connectedList);
        showListView();
    }

    private void getVersion(){
    }
}
