/*
 * Shows the merged left and right check records passed from DoubleDlsLdjzCheckSuccessActivity as a
 * one-column list. initView calls getData once; getData reads the extras, fills the header (device
 * side, version, device ID) and sets the parsed JSON array as the list's data source. The list
 * then calls getItemViewHolder and onBindData for each row. A row is marked as failed when either
 * side's value is 65535.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.asuka.android.asukaandroid.widget.recycleView.RecyclerView;
import com.asuka.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.clj.fastble.data.BleDevice;
import com.cytaria.android.STY.utils.FullyGridLayoutManager;
import com.sigeyi.R;

@ContentView(R.layout.activity_ldjz_record_list)
public class DoubleDlsLdjzRecordActivity extends AsukaActivity implements UITableViewDelegate {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Replaced in getData by the parsed data extra; it stays empty when there are no extras.
     */
    private JSONArray array;
    @ViewInject(R.id.num)
    private TextView num;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;
    @ViewInject(R.id.device_name)
    private TextView device_name;
    private String sn, version;
    private BleDevice device;
    private int main_device;

    @Override
    protected void oberserMsg(String s, JSONObject jsonObject) {

    }

    @Override
    protected void initView() {
        array = new JSONArray();
        // A grid with one span, so the records form a single column.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        getData();
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sn = bundle.getString("sn");
            version = bundle.getString("version");
            main_device = bundle.getInt("main_device");
            // A main_device of 1 picks the device extra (the left device on the check screen); any
            // other value picks device2. The header then shows DLS-L or DLS-R from that device's
            // name prefix.
            if(main_device==1){
                device = bundle.getParcelable("device");
            }else{
                device = bundle.getParcelable("device2");
            }
            if (device.getName().startsWith("DLS_L")) {
                device_name.setText("DLS-L");
            }else if (device.getName().startsWith("DLS_R")) {
                device_name.setText("DLS-R");
            }
            tv_version.setText(getResources().getString(R.string.yingjian_version) + " " + version);
            // sn here is the L…-R… ID label built by the check screen. An empty label leaves the
            // num view unchanged.
            if (!StringUtils.isEmpty(sn)) {
                num.setText(getResources().getString(R.string.device_id) + sn);
            }
            // onBindData reads rows from this same array by position, so the list and the binder
            // must share this one object.
            array = JSON.parseArray(bundle.getString("data"));
            recyclerView.setDataSource(array);
        }
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        //加载item
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_check_record2, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        JSONObject json = (JSONObject) array.get(position);
        // Values are compared as text. A side equal to 65535 is shown as -- and the row is marked
        // failed; for example, value 1000 and value2 65535 give L1000-R--.
        if ("65535".equals(json.getString("value")) || "65535".equals(json.getString("value2"))) {
            vh.result.setText(getResources().getString(R.string.check_result) + ":L" + ("65535".equals(json.getString("value"))?"--": json.getString("value")) + "-R" + ("65535".equals(json.getString("value2"))?"--": json.getString("value2")));
            vh.state.setText(getResources().getString(R.string.check_fail));
        } else {
            vh.result.setText(getResources().getString(R.string.check_result)  + ":L" + json.getString("value") + "-R" + json.getString("value2"));
            vh.state.setText(getResources().getString(R.string.check_success));
        }
        // time is either a yyyy-MM-dd date or -- as set by the check screen.
        vh.date.setText(json.getString("time"));
    }

    @Override
    protected void initEvent() {

    }

    /*
     * 检测记录item
     */
    private class ViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        //定义控件
        private TextView result, date, state;

        public ViewHolder(View itemView) {
            super(itemView);
            result = itemView.findViewById(R.id.result);
            date = itemView.findViewById(R.id.date);
            state = itemView.findViewById(R.id.state);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {

            // Returning false leaves long clicks unconsumed.
            return false;
        }
    }
}
