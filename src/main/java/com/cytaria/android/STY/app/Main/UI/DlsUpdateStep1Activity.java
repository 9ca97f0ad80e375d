/*
 * The first step of a firmware update. It shows an image for a double, left or right device,
 * chosen from the extras and the device name. When next is tapped it shows a loading text, waits
 * three seconds on the handler, then passes the same extras to UpdateStep2Activity and finishes.
 * isFinal and hint are read and forwarded only for double devices.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.clj.fastble.data.BleDevice;
import com.sigeyi.R;

@ContentView(R.layout.activity_dls_update_step1)
public class DlsUpdateStep1Activity extends AsukaActivity {

    private BleDevice device;
    private String versionUrl;
    private String newVersion;
    private Boolean isNew;
    /**
     * Defaults to false when the extra is missing, which selects the single-device images.
     */
    private Boolean is_double;
    private Boolean isFinal = false;
    private String hint;

    @ViewInject(R.id.iv)
    private ImageView iv;

    private final int WAIT = 0x01;

    @Override
    protected void initView() {
        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            device = data.getParcelable("device");
            versionUrl = data.getString("versionUrl");
            newVersion = data.getString("newVersion");
            // A missing "isNew" extra reads as false.
            isNew = data.getBoolean("isNew");
            is_double = data.getBoolean("is_double", false);
            if (is_double) {
                iv.setImageResource(R.mipmap.icon_dls_double);
                isFinal = data.getBoolean("isFinal", false);
                hint = data.getString("hint");
            } else if (device.getName().contains("DLS_L")) {
                iv.setImageResource(R.mipmap.icon_dls_left);
            } else {
                iv.setImageResource(R.mipmap.icon_dls_right);
            }
        }
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void oberserMsg(String event, JSONObject message) {

    }

    @Event(value = R.id.next)
    private void onNextStep(View view) {
        showLoging(getResources().getString(R.string.check_device));
        // The loading text stays for a fixed three seconds; nothing is checked during the wait.
        handler.sendEmptyMessageDelayed(WAIT, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the screen during the wait cancels the switch to step 2.
        if (handler.hasMessages(WAIT)) {
            handler.removeMessages(WAIT);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WAIT) {
                dissmisLoging();

                Bundle data = new Bundle();
                data.putParcelable("device", device);
                data.putString("versionUrl", versionUrl);
                data.putString("newVersion", newVersion);
                data.putBoolean("isNew", isNew);
                data.putBoolean("is_double", is_double);
                if (is_double) {
                    data.putBoolean("isFinal", isFinal);
                    data.putString("hint", hint);
                }
                startActivity(UpdateStep2Activity.class, getResources().getString(R.string.gu_update), data);
                // Finishing here means back from step 2 does not return to this screen.
                finish();
            }
        }
    };
}
