/*
 * Shows a device header and a list of check records that the starting intent passes in its extras.
 * getData reads the serial number, firmware version, device and a JSON text of records, fills the
 * header, then parses the records into array and hands that same list to the recycler as its data
 * source. onBindData reads items back from array by position, so the field and the data source
 * must stay the same list. Each record needs a value and a time string.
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
public class LdjzRecordListActivity extends AsukaActivity implements UITableViewDelegate {
    /**
     * Copied from the extras in getData; sn decides whether the ID line is shown at all.
     */
    private String sn,version;
    private BleDevice device;
    /**
     * Starts empty in initView so the list has a source even when the intent carries no extras;
     * getData replaces it with the parsed records.
     */
    private JSONArray array;
    @ViewInject(R.id.device_name)
    private TextView device_name;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;
    @ViewInject(R.id.num)
    private TextView num;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @Override
    protected void initView() {
        array=new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        getData();
    }

    private void getData() {
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            sn=bundle.getString("sn");
            version=bundle.getString("version");
            device=bundle.getParcelable("device");
            // Name prefixes map to a display label, e.g. a name starting with DLS_R shows DLS-R; a
            // name matching none of the four leaves the label as the layout set it. The device
            // extra must be present, since getName is called on it without a check.
            if (device.getName().startsWith("AXO")) {
                device_name.setText("AXO");
            } else if (device.getName().startsWith("DLS_L")) {
                device_name.setText("DLS-L");
            } else if (device.getName().startsWith("DLS_R")) {
                device_name.setText("DLS-R");
            } else if (device.getName().startsWith("AXPOWER")) {
                device_name.setText("AXPOWER");
            }
            tv_version.setText(getResources().getString(R.string.yingjian_version)+" "+version);
            // A null or empty serial hides the ID line instead of showing a bare ID: prefix.
            if (StringUtils.isEmpty(sn)){
                num.setVisibility(View.GONE);
            }else{
                num.setText("ID:"+sn);
            }
            // The data extra must be JSON array text of objects with value and time fields; this
            // new list becomes both the field and the data source.
            array= JSON.parseArray(bundle.getString("data"));
            recyclerView.setDataSource(array);
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(this).inflate(R.layout.item_check_record,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder viewHolder=(ViewHolder)holder;
        JSONObject object= (JSONObject) array.get(position);
        // A value of 65535 marks a failed check, so the result shows -- and the state shows the
        // failure text; any other value is shown after the result label, e.g. 42 gives the label,
        // a colon and 42.
        if ("65535".equals(object.getString("value"))){
            viewHolder.result.setText("--");
            viewHolder.state.setText(getResources().getString(R.string.check_fail));
        }else{
            viewHolder.state.setText(getResources().getString(R.string.check_success));
            viewHolder.result.setText(getResources().getString(R.string.check_result)+": "+object.getString("value"));
        }
        viewHolder.date.setText(object.getString("time"));
    }

    @Override
    protected void oberserMsg(String event, JSONObject msg) {

    }

    /**
     * Holds the three text views of one record row; clicks and long clicks do nothing.
     */
    private class ViewHolder extends BaseViewHolder{
        private TextView result,date,state;
        public ViewHolder(View view) {
            super(view);
            result=view.findViewById(R.id.result);
            date=view.findViewById(R.id.date);
            state=view.findViewById(R.id.state);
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
