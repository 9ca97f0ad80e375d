/*
 * Confirms a finished firmware update by showing the new version. The confirm button, back key and
 * toolbar home each post an observer message with an empty JSON object, then close the screen. The
 * message is "update_success" when the is_double extra is true and "update" otherwise.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sigeyi.R;

@ContentView(R.layout.activity_update_success)
public class UpdateSuccessActivity extends AsukaActivity {

    @ViewInject(R.id.version)
    private TextView version;
    private String newVersion;
    /**
     * Stays null when the intent has no extras; each handler below unboxes it.
     */
    private Boolean is_double;
    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            newVersion = bundle.getString("newVersion");
            version.setText(getResources().getString(R.string.current_version) + newVersion);
            // Defaults to false when absent, which is the case when the screen is opened from
            // UpdateStep3Activity.
            is_double = bundle.getBoolean("is_double", false);
        }
    }

    @Override
    protected void initEvent() {

    }

    @Event(R.id.sure)
    private void onSure(View view) {
        JSONObject jsonObject = new JSONObject();
        if (is_double){
            sendObseverMsg("update_success", jsonObject);
        }else{
            sendObseverMsg("update", jsonObject);
        }
        finish();
    }
    @Override
    protected void oberserMsg(String action, JSONObject values) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sends the same observer message as the confirm button, so listeners are
        // notified however the screen is left.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            JSONObject jsonObject = new JSONObject();
            if (is_double){
                sendObseverMsg("update_success", jsonObject);
            }else{
                sendObseverMsg("update", jsonObject);
            }
            finish();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            JSONObject jsonObject = new JSONObject();
            if (is_double){
                sendObseverMsg("update_success", jsonObject);
            }else{
                sendObseverMsg("update", jsonObject);
            }
            finish();
        }
        // Returns true for every item; only home triggers the notify-and-finish path.
        return true;
    }
}
