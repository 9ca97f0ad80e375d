/*
 * Drives firmware upgrade or rollback for a left/right pair of devices, one side at a time.
 * initView reads both sides' versions, URLs and flags from the intent and shows the combined
 * version and change notes. onUpdate starts the left side first if it has a URL, otherwise the
 * right. onBack chains getLeftData, getRightBackData and checkOldVersion to fetch rollback URLs
 * before doing the same. When oberserMsg reports a finished device, checkAddress uses isUpdate and
 * that device's address to either start the right side or open the success screen.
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

/*
 * 升级详情
 * */
@ContentView(R.layout.activity_update_detail)
public class DoubleDlsUpdateDetailActivity extends AsukaActivity {

    /**
     * device is the left unit, paired with the _l fields, and device2 is the right unit, paired
     * with the _r fields; checkAddress compares device2's address to tell whether the right side
     * has just finished.
     */
    private BleDevice device, device2;

    private String version_l;//当前版本号
    private String newVersion_l;//最新版本号
    private String versionUrl_l;//升级地址
    private String updateContent_l;//更新内容
    private Boolean isNew_l;//是否是2.0

    private String version_r;//当前版本号
    private String newVersion_r;//最新版本号
    private String versionUrl_r;//升级地址
    private String updateContent_r;//更新内容
    private Boolean isNew_r;//是否是2.0

    @ViewInject(R.id.current_version)
    private TextView current_version;
    @ViewInject(R.id.new_version)
    private TextView new_version;
    @ViewInject(com.lihang.R.id.content)
    private TextView content;

    /**
     * Set in initView only when at least one side has a new version, e.g. only newVersion_l "2.1"
     * gives "L2.1"; checkAddress reuses it as the version label on the upgrade success screen.
     */
    private String showVersion;//要显示的版本号

    /**
     * Written by onUpdate (true) or checkOldVersion (false) just before a step screen is launched;
     * checkAddress unboxes it, so it relies on one of those having run first.
     */
    private Boolean isUpdate;//true：升级 false：回滚
    /**
     * Address of the device that just finished, taken from the "update" message and compared by
     * checkAddress against device2.
     */
    private String deviceAddress;

    /**
     * The intent value replaces this initial empty string; it is sent as the server's
     * currentVision when fetching a rollback URL, and is then used as the target version label.
     */
    private String pre_version_l = "";//Pre版本号
    /**
     * Filled only by a successful getLeftData response; an empty value means the left side is not
     * rolled back.
     */
    private String oldVersionUrl_l;//老版本升级地址

    private String pre_version_r = "";//Pre版本号
    private String oldVersionUrl_r;//老版本升级地址

    /**
     * Default to true when the intent lacks the key, so rollback is attempted unless the caller
     * forbids it.
     */
    private Boolean canBack_l;
    private Boolean canBack_r;

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            device = bundle.getParcelable("device");
            version_l = bundle.getString("version_l");
            newVersion_l = bundle.getString("newVersion_l");
            versionUrl_l = bundle.getString("versionUrl_l");
            updateContent_l = bundle.getString("updateContent_l");
            // The left flag is read from the key "isNew" and the right flag from "isNew2", not
            // from "isNew_l"/"isNew_r".
            isNew_l = bundle.getBoolean("isNew", false);
            pre_version_l = bundle.getString("pre_version_l");
            canBack_l = bundle.getBoolean("canBack_l", true);


            device2 = bundle.getParcelable("device2");
            version_r = bundle.getString("version_r");
            newVersion_r = bundle.getString("newVersion_r");
            versionUrl_r = bundle.getString("versionUrl_r");
            updateContent_r = bundle.getString("updateContent_r");
            isNew_r = bundle.getBoolean("isNew2", false);
            pre_version_r = bundle.getString("pre_version_r");
            canBack_r = bundle.getBoolean("canBack_r", true);


            // Shows both current versions in one label, e.g. versions 1.0 and 1.2 give
            // ":L1.0-R1.2" after the prefix.
            current_version.setText(getResources().getString(R.string.current_version) + ":L" + version_l + "-R" + version_r);

            // Builds the new-version label from whichever sides have an update: both give "L…-R…",
            // one gives only its own prefix, none gives the no-new-version text.
            if (StringUtils.isEmpty(newVersion_l) && StringUtils.isEmpty(newVersion_r)) {
                new_version.setText(getResources().getString(R.string.no_new_version));
            } else {
                if (!StringUtils.isEmpty(newVersion_l) && !StringUtils.isEmpty(newVersion_r)) {
                    showVersion = "L" + newVersion_l + "-R" + newVersion_r;
                } else {
                    if (StringUtils.isEmpty(newVersion_l)) {
                        showVersion = "R" + newVersion_r;
                    } else {
                        showVersion = "L" + newVersion_l;
                    }
                }
                new_version.setText(getResources().getString(R.string.new_version) + ":" + showVersion);
            }

            // The newline is always added, so with only a right-side note the text starts with an
            // empty line, and with neither note it is just "\n".
            content.setText(
                    (StringUtils.isEmpty(updateContent_l) ? "" : ("L:" + updateContent_l)) + "\n"
                            + (StringUtils.isEmpty(updateContent_r) ? "" : ("R:" + updateContent_r)));

        }
    }

    @Override
    protected void initEvent() {


    }

    //接收消息
    @Override
    protected void oberserMsg(String topic, JSONObject msg) {
        // Only "update" messages are handled; each one triggers checkAddress with the reported
        // address.
        if ("update".equals(msg.getString("type"))) {
            deviceAddress = msg.getString("deviceAddress");
            checkAddress();
        }

    }

    @Event(R.id.update)
    private void onUpdate(View v) {
        // No URL on either side means nothing to install, so only an info dialog is shown and
        // isUpdate stays unchanged.
        if (StringUtils.isEmpty(versionUrl_l) && StringUtils.isEmpty(versionUrl_r)) {
            new CustomDialog.Builder(this).setMessage(getResources().getString(R.string.current_version_is_new))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .create().show();
        } else {
            isUpdate = true;
            Bundle bundle = new Bundle();
            //版本更新界面
            if (StringUtils.isEmpty(versionUrl_l)) {
                bundle.putParcelable("device", device2);
                bundle.putString("versionUrl", versionUrl_r);
                bundle.putString("newVersion", newVersion_r);
                bundle.putBoolean("isNew", isNew_r);
                bundle.putBoolean("is_double", true);
                bundle.putBoolean("isFinal", true);
                // isNew selects the flow: true goes straight to UpdateStep2Activity, false starts
                // at DlsUpdateStep1Activity.
                if (isNew_r) {
                    startActivityForResult(UpdateStep2Activity.class, getResources().getString(R.string.gu_version), bundle);
                } else {
                    startActivityForResult(DlsUpdateStep1Activity.class, getResources().getString(R.string.gu_version), bundle);
                }
            } else {
                bundle.putParcelable("device", device);
                bundle.putString("versionUrl", versionUrl_l);
                bundle.putString("newVersion", newVersion_l);
                bundle.putBoolean("isNew", isNew_l);
                bundle.putBoolean("is_double", true);
                // When the right side also has a URL, the left step is not final and shows a hint
                // that the right side is waiting; checkAddress then starts the right side once the
                // left reports done.
                if (StringUtils.isEmpty(versionUrl_r)) {
                    bundle.putBoolean("isFinal", true);
                } else {
                    bundle.putBoolean("isFinal", false);
                    bundle.putString("hint", "DLS_R " + getResources().getString(R.string.wait_update));
                }
                if (isNew_l) {
                    startActivityForResult(UpdateStep2Activity.class, getResources().getString(R.string.gu_version), bundle);
                } else {
                    startActivityForResult(DlsUpdateStep1Activity.class, getResources().getString(R.string.gu_version), bundle);
                }
            }
        }
    }


    @Event(R.id.back)
    private void onBack(View v) {
        // Starts the rollback chain: left URL, then right URL, then checkOldVersion.
        getLeftData();

    }

    private void getLeftData() {
        // Skips the request when rollback is disabled or there is no previous version, and moves
        // straight on to the right side.
        if (!canBack_l || StringUtils.isEmpty(pre_version_l)) {
            getRightBackData();
        } else {
            // Queries the previous-version URL for the left side, passing whether it is a 2.0
            // device and its pre-version.
            String url = UrlConfig.getPreVersion + "?deviceType=DLS_L&newVersion=" + isNew_l + "&currentVision=" + pre_version_l;
            Log.e("url", url);
            showLoging();

            Request request = new Request.Builder().url(url).get().build();
            OkHttpClient client = new OkHttpClient();
            // The call runs asynchronously; both callbacks post back to the UI thread because they
            // touch dialogs and views.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the chain stops here, so the right side is not queried
                    // and no rollback starts.
                    DoubleDlsUpdateDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dissmisLoging();
                            Log.e("error", e.getMessage());
                            showWarning(getResources().getString(R.string.net_connect_error));
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    //注意：这个方法一定只能调用一次，多次使用会报错
                    final String responseData = response.body().string();

                    DoubleDlsUpdateDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dissmisLoging();

                                Log.e("return data", responseData);
                                JSONObject json = JSON.parseObject(responseData);
                                // A code of "0" means success, and "data" holds the rollback URL;
                                // only then does the chain continue to the right side. Any other
                                // code shows the server message and stops.
                                if ("0".equals(json.getString("code"))) {

                                    oldVersionUrl_l = json.getString("data");
                                    getRightBackData();
                                } else {
                                    showWarning(json.getString("msg"));
                                }
                            } catch (Exception e) {
                                showWarning(getResources().getString(R.string.net_error));
                            }
                        }
                    });
                }
            });
        }
    }

    private void getRightBackData() {
        // Mirrors getLeftData for the right side, then always ends in checkOldVersion if not
        // skipped and the request succeeds.
        if (!canBack_r || StringUtils.isEmpty(pre_version_r)) {
            checkOldVersion();
        } else {
            // Same query as the left side, but for device type DLS_R with the right side's flag
            // and pre-version.
            String url = UrlConfig.getPreVersion + "?deviceType=DLS_R&newVersion=" + isNew_r + "&currentVision=" + pre_version_r;
            Log.e("url", url);
            showLoging();

            Request request = new Request.Builder().url(url).get().build();
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DoubleDlsUpdateDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dissmisLoging();
                            Log.e("error", e.getMessage());
                            showWarning(getResources().getString(R.string.net_connect_error));
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    //注意：这个方法一定只能调用一次，多次使用会报错
                    final String responseData = response.body().string();

                    DoubleDlsUpdateDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dissmisLoging();

                                Log.e("return data", responseData);
                                JSONObject json = JSON.parseObject(responseData);
                                // Same success rule as the left side: code "0" stores "data" as
                                // the right rollback URL; otherwise the server message is shown
                                // and rollback does not start.
                                if ("0".equals(json.getString("code"))) {

                                    oldVersionUrl_r = json.getString("data");

                                    checkOldVersion();
                                } else {
                                    showWarning(json.getString("msg"));
                                }
                            } catch (Exception e) {
                                showWarning(getResources().getString(R.string.net_error));
                            }
                        }
                    });
                }
            });
        }
    }

    private void checkOldVersion() {
        // Neither side got a rollback URL, either skipped or returned empty, so the user is told
        // there is no older version.
        if (StringUtils.isEmpty(oldVersionUrl_l) && StringUtils.isEmpty(oldVersionUrl_r)) {
            new CustomDialog.Builder(this).setMessage(getResources().getString(R.string.no_back_version))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .create().show();
        } else {
            // Marks this run as a rollback, so checkAddress reports the pre-version labels instead
            // of showVersion.
            isUpdate = false;
            Bundle bundle = new Bundle();
            if (StringUtils.isEmpty(oldVersionUrl_l)) {
                bundle.putParcelable("device", device2);
                bundle.putString("versionUrl", oldVersionUrl_r);
                // For a rollback, the "newVersion" sent to the step screen is the version being
                // returned to, not a newer one.
                bundle.putString("newVersion", pre_version_r);
                bundle.putBoolean("isNew", isNew_r);
                bundle.putBoolean("is_double", true);
                bundle.putBoolean("isFinal", true);

                if (isNew_r) {
                    startActivityForResult(UpdateStep2Activity.class, getResources().getString(R.string.gu_version), bundle);
                } else {
                    startActivityForResult(DlsUpdateStep1Activity.class, getResources().getString(R.string.gu_version), bundle);
                }
            } else {
                bundle.putParcelable("device", device);
                bundle.putString("versionUrl", oldVersionUrl_l);
                bundle.putString("newVersion", pre_version_l);
                bundle.putBoolean("isNew", isNew_l);
                bundle.putBoolean("is_double", true);
                // Same left-first ordering as onUpdate: a pending right rollback makes the left
                // step non-final and adds the waiting hint.
                if (StringUtils.isEmpty(oldVersionUrl_r)) {
                    bundle.putBoolean("isFinal", true);
                } else {
                    bundle.putBoolean("isFinal", false);
                    bundle.putString("hint", "DLS_R " + getResources().getString(R.string.wait_update));
                }
                // As in onUpdate, the 2.0 flag picks UpdateStep2Activity over
                // DlsUpdateStep1Activity.
                if (isNew_l) {
                    startActivityForResult(UpdateStep2Activity.class, getResources().getString(R.string.gu_version), bundle);
                } else {
                    startActivityForResult(DlsUpdateStep1Activity.class, getResources().getString(R.string.gu_version), bundle);
                }
            }

        }
    }

    private void checkAddress() {
        // Chooses between the upgrade and rollback branches from isUpdate; each branch then asks
        // whether the finished device was the right one, the left with the right still pending, or
        // the left alone.
        if (isUpdate) {
            //如果是升级
            if (device2.getDevice().getAddress().equals(deviceAddress)) {
                //升级成功 - 右边成功
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_double", true);
                bundle.putString("newVersion", showVersion);
                startActivity(UpdateSuccessActivity.class, getResources().getString(R.string.gu_update), bundle);

                // finish() closes this screen, so later "update" messages are not handled here.
                finish();
            } else if (!StringUtils.isEmpty(versionUrl_r)) {
                //左升级成功
                //升级右边
                Bundle bundle = new Bundle();
                // The left side finished and the right still has a URL, so the right upgrade
                // starts with a hint that the left succeeded.
                bundle.putParcelable("device", device2);
                bundle.putString("versionUrl", versionUrl_r);
                bundle.putString("newVersion", newVersion_r);
                bundle.putBoolean("isNew", isNew_r);

                bundle.putBoolean("is_double", true);
                bundle.putBoolean("isFinal", true);
                bundle.putString("hint", "DLS_L " + getResources().getString(R.string.update_successed));

                //进入的是升级的界面，则直接进升级二代界面
                startActivityForResult(UpdateStep2Activity.class, getResources().getString(R.string.gu_version), bundle);
            } else {
                //升级(应该是的)成功 - 只升级L时
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_double", true);
                bundle.putString("newVersion", showVersion);
                startActivity(UpdateSuccessActivity.class, getResources().getString(R.string.gu_update), bundle);

                finish();
            }
        } else {
            //回滚
            if (device2.getDevice().getAddress().equals(deviceAddress)) {
                //回滚成功 - 右边成功
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_double", true);
                // Builds the rollback label from the pre-versions, e.g. "L1.0-R1.1"; if both are
                // empty, no "newVersion" extra is added.
                if (!StringUtils.isEmpty(pre_version_l) && !StringUtils.isEmpty(pre_version_r)) {
                    bundle.putString("newVersion", "L" + pre_version_l + "-R" + pre_version_r);
                } else {
                    if (!StringUtils.isEmpty(pre_version_l)) {
                        bundle.putString("newVersion", "L" + pre_version_l);
                    } else if (!StringUtils.isEmpty(pre_version_r)) {
                        bundle.putString("newVersion", "R" + pre_version_r);
                    }
                }
                startActivity(UpdateSuccessActivity.class, getResources().getString(R.string.gu_update), bundle);

                finish();
            } else if (!StringUtils.isEmpty(oldVersionUrl_r)) {//回滚左成功
                //左边回滚成功，回滚右边
                Bundle bundle = new Bundle();
                bundle.putParcelable("device", device2);
                bundle.putString("versionUrl", oldVersionUrl_r);
                // The right side is sent to its pre-version, as in checkOldVersion.
                bundle.putString("newVersion", pre_version_r);
                bundle.putBoolean("isNew", isNew_r);

                bundle.putBoolean("is_double", true);
                bundle.putBoolean("isFinal", true);
                bundle.putString("hint", "DLS_L " + getResources().getString(R.string.update_successed));

                //进入的是升级的界面，则直接进升级二代界面
                startActivityForResult(UpdateStep2Activity.class, getResources().getString(R.string.gu_version), bundle);
            } else {//回滚成功 - 只回滚L时
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_double", true);
                // Same label rule as the right-side success case, so the success screen shows the
                // same text whichever side reported last.
                if (!StringUtils.isEmpty(pre_version_l) && !StringUtils.isEmpty(pre_version_r)) {
                    bundle.putString("newVersion", "L" + pre_version_l + "-R" + pre_version_r);
                } else {
                    if (!StringUtils.isEmpty(pre_version_l)) {
                        bundle.putString("newVersion", "L" + pre_version_l);
                    } else if (!StringUtils.isEmpty(pre_version_r)) {
                        bundle.putString("newVersion", "R" + pre_version_r);
                    }
                }
                startActivity(UpdateSuccessActivity.class, getResources().getString(R.string.gu_update), bundle);

                finish();
            }
        }
    }

}
