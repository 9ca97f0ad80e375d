/*
 * Shows a pull-to-refresh list of placeholder rows. initView creates an empty JSON array, binds it
 * and the adapter to the pull view and starts a refresh. getData fills the array with five empty
 * objects. A refresh clears the array, refills it and, three seconds later through the handler,
 * rebinds it and stops the spinner. Load-more only waits and then stops, adding no rows.
 */
package com.cytaria.android.STY.app.Main.Fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaFragment;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.asuka.android.asukaandroid.widget.listViews.CommonHolder;
import com.asuka.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.asuka.android.asukaandroid.widget.listViews.tkrefreshlayout.AsukaPullRecyclerView;
import com.cytaria.android.STY.utils.FullyGridLayoutManager;
import com.sigeyi.R;

@ContentView(value = R.layout.comm_refresh_recycleview)
public class RefreshListFragment extends AsukaFragment {
    public RefreshListFragment() {

    }
    /**
     * Shared backing list. The adapter binding, getData and the handler all use this one instance,
     * which is created in initView and afterwards only cleared or appended to.
     */
    private JSONArray array;

    @ViewInject(value = R.id.recyclerView)
    private AsukaPullRecyclerView recyclerView;

    @Override
    protected void initView(View mRootView) {
        array=new JSONArray();

        // One-column grid. The fragment must sit inside a parent fragment, because the context is
        // taken from that parent's activity.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getParentFragment().getActivity(), 1));


        recyclerView.setAdapter(adapter);
        recyclerView.setList(array);
        recyclerView.startRefresh();
    }


    @Override
    protected void oberserMsg(String key, JSONObject value) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Appends five more rows on every resume. Only onRefresh clears the array before refilling
        // it.
        getData();
    }

    private void getData() {
        for(int i=0;i<5;i++){
            JSONObject obj=new JSONObject();

            array.add(obj);
        }
    }


    public BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
        @Override
        public CommonHolder setViewHolder(ViewGroup viewGroup) {
            return new CardHolder(viewGroup.getContext(), viewGroup);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            private TextView title;

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_test);
                title = itemView.findViewById(R.id.title);
            }

            @Override
            public void bindData(JSONObject bean) {
                // Shows fixed text and does not read the bound object.
                title.setText("这是可带刷新的列表");
            }

        }
    };





    /**
     * Created on the thread that builds the fragment, so delayed messages run there. Every message
     * rebinds the array and ends the refresh, whatever its what code.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            recyclerView.setList(array);

            recyclerView.endRefresh();

        }
    };

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                array.clear();

                getData();

                // The handler rebinds the refilled array and ends the refresh three seconds later.
                handler.sendEmptyMessageDelayed(0,3000);
            }

            @Override
            public void onLoadMore() {
                handler.sendEmptyMessageDelayed(0,3000);
            }
        });
    }

}
