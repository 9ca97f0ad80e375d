/*
 * Shows the connected device's current firmware version, the newest available version and its
 * release notes, then routes the user into either a firmware update or a rollback. Both paths
 * build the same bundle (device, versionUrl, newVersion, isNew) and pick the next screen from
 * isNew and substrings of the BLE device name. The rollback path first asks the server, through an
 * asynchronous GET, for the download address of pre_version, and only navigates once that reply
 * arrives. An "update" message delivered to oberserMsg closes this screen.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.clj.fastble.data.BleDevice;
import com.cytaria.android.STY.app.Main.Dialog.CustomDialog;
import com.cytaria.android.STY.utils.UrlConfig;
import com.sigeyi.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@ContentView(R.layout.activity_update_detail)
public class UpdateDetailActivity extends AsukaActivity {
    @ViewInject(com.lihang.R.id.content)
    private TextView content;
    @ViewInject(R.id.current_version)
    private TextView current_version;
    @ViewInject(R.id.new_version)
    private TextView new_version;

    private BleDevice device;
    private String version;//当前固件版本
    private String newVersion;//最新固件版本
    private String versionUrl;
    private String updateContent;
    /**
     * Read from the extras in initView; when the extras bundle is absent these stay null.
     */
    private Boolean isNew;
    private String pre_version;
    private Boolean canBack;

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            device = bundle.getParcelable("device");
            version = bundle.getString("version");
            newVersion = bundle.getString("newVersion");
            versionUrl = bundle.getString("versionUrl");
            updateContent = bundle.getString("updateContent");
            // getBoolean falls back to true when the key is missing, so an intent without "isNew"
            // is treated as the new-firmware case.
            isNew = bundle.getBoolean("isNew",true);
            pre_version = bundle.getString("pre_version");
            // Also defaults to true, but onUpdateBack still refuses a rollback when pre_version is
            // empty.
            canBack = bundle.getBoolean("canBack",true);
            current_version.setText(getResources().getString(R.string.current_version) + " " +version);
            // With no newer version the second label shows the "no new version" text instead of a
            // version number.
            if(StringUtils.isEmpty(newVersion)){
                new_version.setText(getResources().getString(R.string.no_new_version));

            }else {
                new_version.setText(getResources().getString(R.string.new_version) + " " + newVersion);
            }
            content.setText(updateContent);
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String s, JSONObject jsonObject) {
        // Only messages whose "type" field is exactly "update" close the screen; every other
        // message is ignored.
        if("update".equals(jsonObject.getString("type"))){
           Log.e("UpdateDetailActivity","back");
            finish();
        }

    }


    @Event(R.id.update_now)
    private void onUpdate(View view){
        // An empty versionUrl means there is nothing to download, so the user only sees a "current
        // version is new" dialog and stays here.
        if(StringUtils.isEmpty(versionUrl)){
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.current_version_is_new));
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("device", device);
            bundle.putString("versionUrl", versionUrl);
            bundle.putString("newVersion", newVersion);
            bundle.putBoolean("isNew", isNew);
            // When isNew is true, UpdateStep2Activity is used whatever the device name is.
            // Otherwise the name checks run in order, and "AXOCC"/"AXOcc" must come before "AXO"
            // because such names also contain "AXO": for "AXOCC_1", reversing the order would open
            // AxoUpdateStep1Activity. A name that matches none of the branches starts nothing.
            if (isNew) {
                startActivity(UpdateStep2Activity.class, getResources().getString(R.string.gu_version), bundle);
            } else {
                if (device.getName().contains("AXOCC") || device.getName().contains("AXOcc")) {
                    startActivity(UpdateStep2Activity.class, getResources().getString(R.string.gu_version), bundle);
                } else if (device.getName().contains("AXO") || device.getName().contains("SPM2")) {
                    startActivity(AxoUpdateStep1Activity.class, getResources().getString(R.string.gu_version), bundle);
                } else if (device.getName().contains("DLS")) {
                    startActivity(DlsUpdateStep1Activity.class, getResources().getString(R.string.gu_version), bundle);
                }else if (device.getName().contains("AXPOWER")) {
                    startActivity(AxpowerUpdateStep1Activity.class, getResources().getString(R.string.gu_version), bundle);
                }else if (device.getName().contains("HIFLOW")) {
                    startActivity(UpdateStep2Activity.class, getResources().getString(R.string.gu_version), bundle);
                }
            }
        }

    }

    @Event(R.id.back)
    private void onUpdateBack(View view){
        // A rollback needs both permission (canBack) and a known earlier version (pre_version);
        // either missing shows the "not back" warning.
        if(!canBack||StringUtils.isEmpty(pre_version)){
            showWarning(getResources().getString(R.string.not_back));
        }else{
            // Unlike navigation, the query distinguishes "DLS_L" from "DLS_R". A name that matches
            // nothing leaves deviceType empty, and the request is still sent.
            String deviceType = "";
            if (device.getName().contains("AXOCC") || device.getName().contains("AXOcc")) {
                deviceType = "AXOcc";
            }else if (device.getName().contains("AXO") || device.getName().contains("SPM2")) {
                deviceType = "AXO";
            }else if (device.getName().contains("DLS_L") ) {
                deviceType = "DLS_L";
            } else if (device.getName().contains("DLS_R") ) {
                deviceType = "DLS_R";
            }else if (device.getName().contains("AXPOWER")) {
                deviceType = "AXPOWER";
            }else if (device.getName().contains("HIFLOW")) {
                deviceType = "HIFLOW";
            }
            // Values are concatenated as they are. For example, an AXO device with isNew false and
            // pre_version "1.2" gives "?deviceType=AXO&newVersion=false&currentVision=1.2".
            String url = UrlConfig.getPreVersion+"?deviceType="+deviceType+"&newVersion="+isNew+"&currentVision="+pre_version;
            Log.e("url",url);
            // The loading indicator goes up before the request, and both callbacks dismiss it on
            // the UI thread.
            showLoging();
            OkHttpClient okHttpClient = new OkHttpClient();
            final Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Call call = okHttpClient.newCall(request);
            // OkHttp runs the callbacks on a background thread, so every view or dialog change is
            // posted through runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dissmisLoging();
                            Log.e("error",e.getMessage());
                            showWarning(getResources().getString(R.string.net_connect_error));

                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here on the background thread because string() does
                    // blocking I/O and can consume the body only once. The UI runnable just uses
                    // the resulting text.
                    String responseString = response.body().string();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dissmisLoging();
                                Log.e("return data",responseString);
                                JSONObject jsonObject = JSON.parseObject(responseString);
                                // Code "0" means success, and "data" then carries the download
                                // address of the earlier firmware. An empty "data" means no
                                // rollback file exists.
                                if("0".equals(jsonObject.getString("code"))){
                                    String data = jsonObject.getString("data");
                                    if(StringUtils.isEmpty(data)){
                                        showWarning(getResources().getString(R.string.no_back_version));
                                    }else{
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("device", device);
                                        bundle.putString("versionUrl", data);
                                        // The earlier version is passed as "newVersion", so the
                                        // following screens treat it as the target version.
                                        bundle.putString("newVersion", pre_version);
                                        bundle.putBoolean("isNew", isNew);
                                        // Same routing as onUpdate, including the AXOCC-before-AXO
                                        // ordering, but the screen title is the rollback string.
                                        if (isNew) {
                                            startActivity(UpdateStep2Activity.class, getResources().getString(R.string.version_back), bundle);
                                        } else {
                                            if (device.getName().contains("AXOCC") || device.getName().contains("AXOcc")) {
                                                startActivity(UpdateStep2Activity.class,  getResources().getString(R.string.version_back), bundle);
                                            } else if (device.getName().contains("AXO") || device.getName().contains("SPM2")) {
                                                startActivity(AxoUpdateStep1Activity.class,  getResources().getString(R.string.version_back), bundle);
                                            } else if (device.getName().contains("DLS") ) {
                                                startActivity(DlsUpdateStep1Activity.class,  getResources().getString(R.string.version_back), bundle);
                                            }else if (device.getName().contains("AXPOWER")) {
                                                startActivity(AxpowerUpdateStep1Activity.class,  getResources().getString(R.string.version_back), bundle);
                                            }else if (device.getName().contains("HIFLOW")) {
                                                startActivity(UpdateStep2Activity.class,  getResources().getString(R.string.version_back), bundle);
                                            }
                                        }
                                    }

                                }else{
                                    // Any non-zero code shows the server's "msg" text as it is.
                                    showWarning(jsonObject.getString("msg"));
                                }
                            }catch (Exception e){
                                showWarning(getResources().getString(R.string.net_error));
                            }

                        }
                    });
                }
            });
        }

    }



}
