/*
 * Splash screen that hides the toolbar, waits one second through a handler message, then opens
 * HaxMainActivity and finishes. It also implements Aria's download listener. downloadTest
 * registers this activity with Aria and starts a download into the cache directory, and each
 * listener callback only writes a log line.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.task.DownloadTask;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.brarovik.sgy.activity.HaxMainActivity;
import com.sigeyi.R;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends AsukaActivity implements DownloadTaskListener {

    private final int TIME = 1;
    @Override
    protected void initView() {
        getToolBar().setVisibility(View.GONE);
        // The TIME message fires after 1000 ms; onDestroy removes it if the screen closes first.
        handler.sendEmptyMessageDelayed(TIME, 1000);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String action, JSONObject values) {

    }
    /**
     * Bound to the UI thread's looper, so the activity switch happens on the main thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME){
                startActivity(HaxMainActivity.class,"");
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing a still-pending TIME message stops a destroyed splash from starting the main
        // activity.
        handler.removeMessages(TIME);
    }

    public void downloadTest(){
        String url = "https://dl.app.example/file/2022/03/864930b2-f440-438d-924c-1d7385e8a61f.zip";
        // The save path is the cache directory path followed by the URL with its first 36
        // characters dropped.
        String savePath = getContext().getCacheDir().getPath() + url.substring(36);
        // Registering makes this activity receive the DownloadTaskListener callbacks below for
        // Aria tasks.
        Aria.download(this).register();
        Aria.download(this)
                .load(url)     //读取下载地址
                .setFilePath(savePath) //设置文件保存的完整路径
                .ignoreFilePathOccupy()
                .create();   //启动下载

    }
    @Override
    public void onWait(DownloadTask task) {
        Log.e("Download", "onWait");
    }

    @Override
    public void onPre(DownloadTask task) {
        Log.e("Download", "onPre");
    }

    @Override
    public void onTaskPre(DownloadTask task) {
        Log.e("Download", "onTaskPre");
    }
    @Override
    public void onTaskResume(DownloadTask task) {
        Log.e("Download", "onTaskResume");
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        Log.e("Download", "onTaskStart");
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        Log.e("Download", "onTaskStop");
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
        Log.e("Download", "onTaskCancel");
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        // The exception may be null, so the message is logged only when one is present.
        if (e != null){
            Log.e("Download", "onTaskFail:"+ e.getLocalizedMessage());
        }else {
            Log.e("Download", "onTaskFail:");
        }
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        Log.e("Download", "onTaskComplete");
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        Log.e("Download", "onTaskRunning");
    }

    @Override
    public void onNoSupportBreakPoint(DownloadTask task) {
        Log.e("Download", "onNoSupportBreakPoint");
    }
}
