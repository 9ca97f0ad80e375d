/*
 * Runs a firmware update over Bluetooth LE, using the Nordic DFU library, for the device passed in
 * the intent extras, and shows its progress. initView reads the extras, picks a display prefix and
 * a DFU device name, and registers the progress listener. startUpdate starts a spinner and posts a
 * delayed START_DFU message; the handler then calls startDFU, which points a DfuServiceInitiator
 * at the zip in path and starts DfuService. Listener callbacks update the percentage, and on
 * completion either post an "update" observer message or open UpdateSuccessActivity, depending on
 * is_double and isNeedReconnect. The back key and toolbar home button are intercepted while this
 * screen is open.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.clj.fastble.data.BleDevice;
import com.cytaria.android.STY.app.Main.Dialog.CustomDialog;
import com.brarovik.sgy.service.DfuService;
import com.sigeyi.R;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

@ContentView(R.layout.activity_update_step3)
public class UpdateStep3Activity extends AsukaActivity {
    @ViewInject(R.id.iv_update)
    private ImageView iv_update;
    @ViewInject(R.id.tv_progress)
    private TextView tv_progress;
    @ViewInject(R.id.tv_state)
    private TextView tv_state;
    @ViewInject(R.id.tv_state2)
    private TextView tv_state2;
    /**
     * The scanned device; initView dereferences it without a null check, so the "device" extra is
     * required.
     */
    private BleDevice device;
    private String newVersion;
    private String path;
    private Boolean isNew;
    private Boolean is_double;
    private Boolean isStart = false;
    /**
     * Fields initialise in declaration order, so isFinal and isNeedReconnect both start as false,
     * copied from isStart.
     */
    private Boolean isFinal = isStart;
    /**
     * Set only in initView's fallback branch; onDfuCompleted then shows a dialog before opening
     * the success screen.
     */
    private Boolean isNeedReconnect = isStart;
    /**
     * Short model prefix shown in the status texts; it stays "" if the device name matches none of
     * the prefixes in initView.
     */
    private String name = "";

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            device = bundle.getParcelable("device");
            path = bundle.getString("path");
            newVersion = bundle.getString("newVersion");
            isNew = bundle.getBoolean("isNew");
            // is_double defaults to false; only when it is true are the hint text and isFinal read
            // from the extras.
            is_double = bundle.getBoolean("is_double", false);
            if (is_double){
                String hint = bundle.getString("hint");
                tv_state2.setText(hint);
                isFinal = bundle.getBoolean("isFinal");
            }
        }
        // "AXOCC"/"AXOcc" must be tested before "AXO", because "AXO" is also a prefix of those
        // names. For example, "AXOcc12" gives name "AXOcc" rather than "AXO".
        if (device.getName().startsWith("AXOCC") || device.getName().startsWith("AXOcc")) {
            name = "AXOcc";
        } else if (device.getName().startsWith("AXO")) {
            name = "AXO";
        } else if (device.getName().startsWith("DLS_L")) {
            name = "DLS_L";
        } else if (device.getName().startsWith("DLS_R")) {
            name = "DLS_R";
        }else if(device.getName().startsWith("AXPOWER")){
            name = "AXPOWER";
        }else if (device.getName().startsWith("SPM2")){
            name = "SPM2";
        }
        tv_state.setText(name + " " + getResources().getString(R.string.updating));
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);
        // In this branch and the next, the device's own advertised name is used as the DFU device
        // name: for new firmware, AXOCC/AXOcc/HIFLOW names, or names exactly equal (ignoring case)
        // to one of five models.
        if (isNew || device.getName().startsWith("AXOCC") || device.getName().startsWith("AXOcc") || device.getName().startsWith("HIFLOW")) {
            startUpdate(device.getDevice().getAddress(), device.getDevice().getName());
        }else if(device.getName().equalsIgnoreCase("AXO")
                || device.getName().equalsIgnoreCase("SPM2")
                || device.getName().equalsIgnoreCase("DLS_L")
                || device.getName().equalsIgnoreCase("DLS_R")
                || device.getName().equalsIgnoreCase("AXPOWER")){
            startUpdate(device.getDevice().getAddress(), device.getDevice().getName());
        } else {
            // Fallback for any other name: the short prefix computed above is passed as the DFU
            // device name, and the reconnect flag is set for onDfuCompleted.
            String address = null;
            isNeedReconnect = true;
            address = device.getDevice().getAddress();
            Log.e("tag", address + name);
            startUpdate(address, name);
        }
    }

    @Override
    protected void initEvent() {

    }


    @Override
    protected void oberserMsg(String action, JSONObject value) {

    }

    private void startUpdate(String address, String name) {
        // Only one DfuService may run at a time, so a second update is refused with a warning and
        // the screen closes.
        if (isDfuServiceRunning()) {
            showWarning(getResources().getString(R.string.process_stop));
            finish();
        } else {
            Animation rotate_anim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            rotate_anim.setInterpolator(linearInterpolator);
            iv_update.startAnimation(rotate_anim);
            // Name and address travel in the message Bundle because startDFU runs later, on the
            // handler.
            Bundle data = new Bundle();
            data.putString("name", name);
            data.putString("address", address);
            Message message = new Message();
            message.setData(data);
            message.what = START_DFU;
            // startDFU is called after a 2000 ms delay, not immediately.
            handler.sendMessageDelayed(message, 2000);
        }
    }

    private final int START_DFU = 1;

    /**
     * Constructed without a Looper, so it binds to the thread that builds the activity, and
     * handleMessage runs on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_DFU) {
                Bundle data = msg.getData();
                String name = data.getString("name");
                String address = data.getString("address");
                startDFU(name, address);
            }
        }
    };

    /**
     * Configures the library's DFU initiator and starts DfuService; progress and results come back
     * through dfuProgressListener.
     */
    private void startDFU(String name, String address) {
        final DfuServiceInitiator starter = new DfuServiceInitiator(address)
                .setDeviceName(name)
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                .setPacketsReceiptNotificationsValue(12)
                .setPrepareDataObjectDelay(400L)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

        // Uri.fromFile yields a "file" scheme URI, so the zip is handed to the initiator as a file
        // path.
        final Uri uri = Uri.fromFile(new File(path));
        Log.e("uri", uri.toString());
        if (uri.getScheme().equals("file")) {
            Log.e("path", uri.getPath());
            starter.setZip(null, uri.getPath());
        } else if (uri.getScheme().equals("content")) {
            starter.setZip(uri, null);
        }
        starter.start(this, DfuService.class);
    }

    private boolean isDfuServiceRunning() {
        // Scans running services for DfuService's class name; Integer.MAX_VALUE places no cap on
        // how many are returned.
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    private final DfuProgressListener dfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {

        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {

        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {

        }


        // percent is the library's overall progress, 0 to 100, shown as-is.
        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            tv_progress.setText(percent + "%");
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {

        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {

        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            tv_progress.setText("100%");
            tv_state.setText(name + getResources().getString(R.string.update_success));
            iv_update.clearAnimation();
            if (is_double){
                if (isFinal){
                    new CustomDialog.Builder(UpdateStep3Activity.this).setMessage(getResources().getString(R.string.unconnect_element)).setCancelable(false).setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject jsonObject = new JSONObject();
                            // The observer message carries the updated device's address so
                            // listeners can tell which device finished.
                            jsonObject.put("deviceAddress", deviceAddress);
                            sendObseverMsg("update", jsonObject);
                            finish();
                        }
                    }).create().show();
                }else{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceAddress", deviceAddress);
                    sendObseverMsg("update", jsonObject);
                    finish();
                }
            }else if (isNeedReconnect) {
                new CustomDialog.Builder(UpdateStep3Activity.this).setMessage(getResources().getString(R.string.unconnect_element)).setCancelable(false).setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        Log.e("update_success", deviceAddress);
                        // Only newVersion is passed, so UpdateSuccessActivity's is_double falls
                        // back to false and it later posts "update".
                        bundle.putString("newVersion", newVersion);
                        startActivity(UpdateSuccessActivity.class, getResources().getString(R.string.gu_update), bundle);
                        finish();
                    }
                }).create().show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("newVersion", newVersion);
                startActivity(UpdateSuccessActivity.class, getResources().getString(R.string.gu_update), bundle);
                finish();
            }
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {

        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            Log.e("upload_error", message);
            // The non-cancelable dialog makes the user acknowledge the failure before the screen
            // closes.
            new CustomDialog.Builder(UpdateStep3Activity.this).setMessage(getResources().getString(R.string.update_fail)).setCancelable(false).setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dissmisLoging();
                    finish();
                }
            }).create().show();
        }

    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the listener is not kept after the activity
        // ends.
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
    }

    //  检查ota,过滤back键
    private void checkUpdate() {
        // Leaving mid-update is blocked; the user only sees a warning and the screen stays.
        showWarning(getResources().getString(R.string.ufu_update));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            checkUpdate();
            // Returning true consumes the back press, so the activity is not finished.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            checkUpdate();
        }
        // Returns true for every item, so no menu item falls through to the default handling.
        return true;
    }

}
