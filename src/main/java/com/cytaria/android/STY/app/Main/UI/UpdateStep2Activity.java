/*
 * Downloads the chosen firmware file into the app cache directory, then hands its path to
 * UpdateStep3Activity. While it waits, a Handler loop advances index every 300 ms and rebinds a
 * one-row list of seven circles, filling circles up to index. Storage permission is checked first
 * and requested through a popup when denied. initDownload derives the file name from the last URL
 * segment, and downloadPo either jumps straight to step 3 when that file already exists or creates
 * an Aria download task whose listener methods on this activity react to its outcome. Stop, cancel
 * and failure freeze the animation and show a dialog that closes the screen; completion moves to
 * step 3.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.task.DownloadTask;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.asuka.android.asukaandroid.widget.recycleView.RecyclerView;
import com.asuka.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.clj.fastble.data.BleDevice;
import com.brarovik.sgy.dialog.AlertDialog;
import com.cytaria.android.STY.app.Main.Dialog.CustomDialog;
import com.cytaria.android.STY.utils.FullyGridLayoutManager;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.maning.updatelibrary.InstallUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.sigeyi.R;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@ContentView(R.layout.activity_update_step2)
public class UpdateStep2Activity extends AsukaActivity implements UITableViewDelegate, DownloadTaskListener {


    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    private BleDevice device;
    private JSONArray array;
    /**
     * The message "what" code shared by every post and removal of the animation loop.
     */
    private final int START = 1;
    /**
     * Position of the last filled circle, cycling through 0..6.
     */
    private int index;


    /**
     * Built in initDownload as savePath + "/" + the last URL segment, and handed to step 3 as
     * "path".
     */
    private String saveFileName;//文件保存完整路径
    private String savePath = "";//文件保存路径
    private String downloadUrl;
    private String newVersion;//升级的版本
    private Boolean isNew;

    private InstallUtils.DownloadCallBack callback;


    /**
     * The id returned by Aria's create(), kept so onDestroy can stop the task.
     */
    long taskId;

    /**
     * Each START message moves index forward, wrapping from the last item (6) back to 0, then
     * rebinds the list and posts itself again after 300 ms. The loop therefore runs until every
     * START message is removed.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what==START){
                if(index==array.size()-1){
                    index = 0;
                }else {
                    index++;
                }
                recyclerView.setDataSource(array);
                sendEmptyMessageDelayed(START,300);
            }
        }
    };
    /**
     * is_double, isFinal and hint are only carried through to step 3; isFinal and hint are read,
     * and forwarded, only when is_double is true.
     */
    private Boolean is_double = false;
    private Boolean isFinal = false;
    private String hint;

    @Override
    protected void initView() {
        savePath = this.getContext().getCacheDir().getPath();
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            device = bundle.getParcelable("device");
            downloadUrl = bundle.getString("versionUrl");
            newVersion = bundle.getString("newVersion");
            // Here the missing-key default is false, unlike the true default on the detail screen.
            isNew = bundle.getBoolean("isNew");
            is_double = bundle.getBoolean("is_double",false);
            if(is_double){
                isFinal = bundle.getBoolean("isFinal",false);
                hint = bundle.getString("hint");
            }
        }

        // Seven grid columns for seven items put all circles in a single row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,7));
        array = new JSONArray();
        for(int i=0;i<7;i++){
            JSONObject jsonObject = new JSONObject();
            array.add(jsonObject);
        }
        recyclerView.setDataSource(array);
        recyclerView.setDelegate(this);
        index = 0;
        // When storage permission is denied, an explanatory popup is shown first. Its confirm
        // button asks for write and read access, and the download starts only if both are granted;
        // otherwise a toast appears and no download begins.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            XPopup.Builder xPopupBuilder = new XPopup.Builder(this);
            BasePopupView alertDialog = xPopupBuilder.isViewMode(true)
                    .dismissOnTouchOutside(false)
                    .asCustom(new AlertDialog(this, null, getString(R.string.permission_alert), new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            PermissionX
                                    .init(UpdateStep2Activity.this)
                                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .request(new RequestCallback() {
                                        @Override
                                        public void onResult(boolean allGranted, @NotNull List<String> grantedList, @NotNull List<String> deniedList) {
                                            if (allGranted) {
                                                initDownload();
                                            } else {
                                                Toast.makeText(UpdateStep2Activity.this, "you need WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE permission.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                            return null;
                        }
                    }, null, null, getString(R.string.i_know)));
            alertDialog.show();
        }else{
            initDownload();
        }


    }

    private void initDownload(){
        // Everything after the last '/' becomes the local file name: "a/b/fw.bin" gives "fw.bin"
        // and saveFileName = cacheDir + "/fw.bin". A URL with no '/' shows the invalid-URL warning
        // and downloads nothing.
        int slash = downloadUrl.lastIndexOf("/");
        if(slash>=0){
            saveFileName = savePath+"/"+downloadUrl.substring(slash+1);
            initCallBack();
            InstallUtils.setDownloadCallBack(callback);
            downloadPo(downloadUrl.substring(slash+1));
        }else{
            showWarning(getResources().getString(R.string.unuseness_url));
        }
    }

    @Override
    public void onNoSupportBreakPoint(DownloadTask task) {

    }

    @Override
    public void onPre(DownloadTask task) {

    }

    @Override
    public void onTaskStart(DownloadTask task) {

    }

    @Override
    public void onTaskResume(DownloadTask task) {

    }

    /**
     * Stop, cancel and failure all remove pending START messages to freeze the circles, then show
     * a dialog whose button closes this screen.
     */
    @Override
    public void onTaskStop(DownloadTask task) {
        if(handler.hasMessages(START)){
            handler.removeMessages(START);
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("Download Task Stop");
        builder.setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dissmisLoging();
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
        if(handler.hasMessages(START)){
            handler.removeMessages(START);
        }
        Log.e("taskCancel",task.getTaskName());
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("Download Task Cancel");
        builder.setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dissmisLoging();
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        if(handler.hasMessages(START)){
            handler.removeMessages(START);
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        String msg = getResources().getString(R.string.download_fail);
        // When an exception is supplied, its localized message replaces the generic "download
        // fail" text.
        if(e!=null){
            e.printStackTrace();
            msg = e.getLocalizedMessage();
        }

        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dissmisLoging();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * A finished Aria task goes straight to step 3 with saveFileName.
     */
    @Override
    public void onTaskComplete(DownloadTask task) {
        goToStep3();
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
    }

    @Override
    public void onWait(DownloadTask task) {

    }

    @Override
    public void onTaskPre(DownloadTask task) {

    }



    /**
     * mkdir creates only the final directory level; savePath is the app cache directory.
     */
    private void downloadPo(String fileName){
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdir();
        }
        File exist = new File(saveFileName);
        // A file already at saveFileName is reused without downloading, and step 3 opens
        // immediately.
        if(exist.exists()){
            goToStep3();
        }else{
            // The animation starts together with the download. register() connects this activity's
            // DownloadTaskListener methods to Aria's task events.
            handler.sendEmptyMessageDelayed(START,300);
            Aria.download(this).register();
            // ignoreFilePathOccupy lets the task be created even if Aria already records another
            // task for the same file path.
            taskId=Aria.download(this).load(downloadUrl).setFilePath(saveFileName).ignoreFilePathOccupy().create();
        }
    }



    private void  initCallBack(){
        // These callbacks start and stop the same animation loop and also lead to step 3 or to a
        // closing dialog.
        callback = new InstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {
                Log.e("install","InstallUtils---onStart");
                handler.sendEmptyMessageDelayed(START,300);
            }

            @Override
            public void onComplete(String path) {
                Log.e("install","InstallUtils---onComplete:"+path);
            }

            @Override
            public void onLoading(long total, long current) {
                // Logs the percentage with integer math: 512 of 1024 bytes prints 50.
                Log.e("install","InstallUtils----onLoading:-----total:"+current*100L/total+"%");
                // Integer division equals 1 only when current has reached total (and is below
                // twice total), so this fires once the file is complete.
                if(current/total==1){
                    goToStep3();
                }

            }

            @Override
            public void onFail(Exception e) {
                Log.e("install","InstallUtils---onFail:"+e.getMessage());
                if(handler.hasMessages(START)){
                    handler.removeMessages(START);
                }
                CustomDialog.Builder builder = new CustomDialog.Builder(UpdateStep2Activity.this);
                builder.setMessage(getResources().getString(R.string.download_fail));
                builder.setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dissmisLoging();
                        finish();
                    }
                });
                builder.create().show();
            }

            @Override
            public void cancle() {
                Log.e("install","InstallUtils---cancle");
                if(handler.hasMessages(START)){
                    handler.removeMessages(START);
                }
            }
        };
    }

    /**
     * The file path, target version and pass-through flags go to step 3, and this screen finishes
     * so Back doesn't return to it.
     */
    private void goToStep3(){
        Bundle bundle = new Bundle();
        bundle.putParcelable("device",device);
        bundle.putString("path",saveFileName);
        bundle.putString("newVersion", newVersion);
        bundle.putBoolean("isNew", isNew);
        bundle.putBoolean("is_double", is_double);
        if(is_double){
            bundle.putBoolean("isFinal", isFinal);
            bundle.putString("hint",hint);
        }
        startActivity(UpdateStep3Activity.class,getResources().getString(R.string.gu_update),bundle);
        this.finish();
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_circle,null,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder)baseViewHolder;
        // Items up to and including index get the solid circle, later ones the outline. With index
        // 2, positions 0-2 are filled and 3-6 are outlined.
        if(index<position){
            viewHolder.iv.setImageResource(R.drawable.circle_stroke_bg);
        }else{
            viewHolder.iv.setImageResource(R.drawable.circle_soild_bg);
        }
    }

    /**
     * Holds the single ImageView of item_circle; clicks and long clicks do nothing.
     */
    private class ViewHolder extends BaseViewHolder{
        private ImageView iv;
        public ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String s, JSONObject jsonObject) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing START ends the animation loop so it doesn't keep rebinding after the screen is
        // gone.
        handler.removeMessages(START);
        if(InstallUtils.isComplete()){
            InstallUtils.cancleDownload();
        }
        // Stops the Aria task identified by taskId when the screen is destroyed.
        Aria.download(this).load(taskId).stop();
    }
}
