/*
 * Fills each row from the list given to the constructor, so its size and order drive the rows. A
 * row is marked connecting or connected by matching its address against the two lists the setters
 * supply; with no match the state text is blank.
 */
package com.cytaria.android.STY.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.cytaria.android.STY.app.Db.BleBean;
import com.sigeyi.R;

import java.util.ArrayList;
import java.util.List;

// The saved-device list of the older home screen (MainActivity): each row's name, signal and connection state.
public class BleListAdapter extends BaseAdapter {
    private final Context context;
    private final List<BleBean> list;
    private List<BleBean> waitConnectBle = new ArrayList<>();
    private List<BleDevice> connectedBle = new ArrayList<>();

    public BleListAdapter(Context context, List<BleBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Keeps the given list itself and redraws nothing; the caller must call notifyDataSetChanged
     * to refresh rows.
     */
    public void setWaitConnectBle(List<BleBean> waitConnectBle) {
        this.waitConnectBle = waitConnectBle;
    }

    public void setConnectedBle(List<BleDevice> connectedBle) {
        this.connectedBle = connectedBle;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled view is reused as it is, so every field below is set on each call,
            // including an empty state.
            view = LayoutInflater.from(context).inflate(R.layout.item_ble, parent, false);
        }
        BleBean bean = list.get(position);
        ((TextView) view.findViewById(R.id.device_name)).setText(bean.name);
        ((TextView) view.findViewById(R.id.tv_rssi)).setText(bean.rssi == 0 ? "" : bean.rssi + "dBm");
        String state = "";
        for (BleBean wait : waitConnectBle) {
            if (wait.address.equals(bean.address)) {
                state = context.getString(R.string.connecting);
            }
        }
        // Checked after the waiting list, so an address in both lists shows connected. Addresses
        // must match exactly, including letter case.
        for (BleDevice device : connectedBle) {
            if (device.getDevice().getAddress().equals(bean.address)) {
                state = context.getString(R.string.has_connected);
            }
        }
        ((TextView) view.findViewById(R.id.tv_state)).setText(state);
        return view;
    }
}
