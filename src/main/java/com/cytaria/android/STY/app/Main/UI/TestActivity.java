/*
 * A demo list with pull to refresh and load more that shows five placeholder rows, each with the
 * same fixed title. The array field is shared by onResume, the refresh callbacks and the handler:
 * resume and refresh refill it with five empty objects, and the handler, after a 3 second delay,
 * hands it to the view and ends the refresh or loading state. The adapter's CardHolder ignores
 * each item's data.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaTakePhotoActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.asuka.android.asukaandroid.widget.listViews.CommonHolder;
import com.asuka.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.asuka.android.asukaandroid.widget.listViews.tkrefreshlayout.AsukaPullRecyclerView;
import com.cytaria.android.STY.utils.FullyGridLayoutManager;
import com.sigeyi.R;

@ContentView(R.layout.comm_refresh_recycleview)
public class TestActivity extends AsukaTakePhotoActivity  {
    /**
     * Shared list of placeholder items; every refill clears it before calling getData, since
     * getData only appends.
     */
    private JSONArray array;
    @ViewInject(R.id.recyclerView)
    private AsukaPullRecyclerView recyclerView;
    @Override
    protected void initView() {
        array=new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,1));
        recyclerView.setAdapter(adapter);
        recyclerView.setList(array);
        recyclerView.startRefresh();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and refills the list with five items.
        array.clear();
        getData();
    }
    /**
     * Appends five empty objects; without a clear first the list would grow by five each time.
     */
    private void getData(){
        for (int i=0;i<5;i++){
            JSONObject object=new JSONObject();
            array.add(object);
        }
    }
    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                array.clear();
                getData();
                // The 3 second delay stands in for a load; the handler then shows the refilled
                // list and ends the refresh.
                handler.sendEmptyMessageDelayed(0,3000);
            }

            @Override
            public void onLoadMore() {
                // Adds no items; after 3 seconds the handler only resets the same list and ends
                // the loading state.
                handler.sendEmptyMessageDelayed(0,3000);
            }
        });

    }

    @Override
    protected void oberserMsg(String event, JSONObject msg) {

    }
    /**
     * Every message, whatever its what, sets the list and ends the refresh or loading state.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            recyclerView.setList(array);
            recyclerView.endRefresh();
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so the handler does not touch the list view after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
    public BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(),parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            private TextView title;
            public CardHolder(Context context, ViewGroup parent) {
                super(context,parent,R.layout.item_test);
                title=itemView.findViewById(com.lihang.R.id.title);
            }
            @Override
            public void bindData(JSONObject object) {
                // The same fixed text for every row; the item object is not read.
                title.setText("这是可带刷新的列表");
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
