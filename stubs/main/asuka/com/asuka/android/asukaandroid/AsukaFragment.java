// Stand-in for AsukaAndroid (com.asuka.android.asukaandroid), not served by any registry: only the members this app calls, written from its callers.
package com.asuka.android.asukaandroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.comm.RefreshSender;

import java.util.Observable;
import java.util.Observer;

/** A fragment showing its @ContentView layout with views and clicks injected, then initView(root) and initEvent(). */
public abstract class AsukaFragment extends Fragment implements Observer {
    protected abstract void initView(View root);

    protected abstract void initEvent();

    protected abstract void oberserMsg(String type, JSONObject msg);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(Injector.layoutOf(this), container, false);
        Injector.inject(this, AsukaFragment.class, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RefreshSender.getInstances().addObserver(this);
        initView(view);
        initEvent();
    }

    @Override
    public void onDestroyView() {
        RefreshSender.getInstances().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable o, Object arg) {
        JSONObject json = JSON.parseObject(String.valueOf(arg));
        requireActivity().runOnUiThread(() -> oberserMsg(json.getString("type"), json));
    }
}
