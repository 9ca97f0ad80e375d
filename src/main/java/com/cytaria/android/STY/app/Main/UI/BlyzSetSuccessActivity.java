/*
 * Shows the result text passed under "describe" and, on confirm, returns RESULT_OK so the detail
 * screen closes as well.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sigeyi.R;

@ContentView(R.layout.activity_blyz_set_success)
public class BlyzSetSuccessActivity extends AsukaActivity {

    @ViewInject(R.id.describe)
    private TextView describe;

    @Override
    protected void initView() {
        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            describe.setText(data.getString("describe"));
        }
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void oberserMsg(String event, JSONObject message) {

    }

    @Event(value = R.id.confirm)
    private void onSure(View view) {
        setResult(RESULT_OK);
        finish();
    }
}
