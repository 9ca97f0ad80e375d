/*
 * First step of an update flow for this device type. initView reads the device, version URL, new
 * version and isNew flag from the intent extras. The button shows a check-device loading dialog
 * and queues a delayed message. When that message arrives, the handler forwards the same four
 * values to UpdateStep2Activity and finishes this screen. onDestroy removes a queued message, so
 * step two cannot start once this screen has been destroyed.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.clj.fastble.data.BleDevice;
import com.sigeyi.R;

@ContentView(R.layout.activity_update_axpower_step1)
public class AxpowerUpdateStep1Activity extends AsukaActivity {

    private BleDevice device;
    private String versionUrl;
    private String newVersion;
    private Boolean isNew;
    /**
     * What code of the delayed message. handleMessage ignores any other code, and onDestroy clears
     * messages with this one.
     */
    private final int WAIT=1;


    @Override
    protected void initView() {

        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            device=bundle.getParcelable("device");
            versionUrl=bundle.getString("versionUrl");
            newVersion=bundle.getString("newVersion");
            isNew=bundle.getBoolean("isNew");
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String key, JSONObject value) {

    }

    @Event(value = R.id.btn_login)
    private void onNextStep(View view){
        showLoging(getResources().getString(R.string.check_device));

        // Step two starts after a three-second delay, and the dialog stays up during it.
        handler.sendEmptyMessageDelayed(WAIT,3000);
    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(msg.what==WAIT){
                dissmisLoging();

                Bundle bundle=new Bundle();
                bundle.putParcelable("device",device);
                bundle.putString("versionUrl",versionUrl);
                bundle.putString("newVersion",newVersion);
                bundle.putBoolean("isNew",isNew);

                // The bundle uses the same keys that initView read, with the gu_update string as
                // the second argument.
                startActivity(UpdateStep2Activity.class,getResources().getString(R.string.gu_update), bundle);

                AxpowerUpdateStep1Activity.this.finish();
            }
        }
    };



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler.hasMessages(WAIT)){
            handler.removeMessages(WAIT);
        }
    }
}
