/*
 * Prompts the user to update and, once they accept, downloads and installs an APK through
 * InstallUtils while a dialog shows the percentage. Control runs from showNoticeDialog to the
 * positive button, then to showDownloadDialog, which inflates the progress view, shows the dialog
 * and calls downloadAPK. The download callback posts each progress value to handler, which writes
 * it into the bar and the text. On completion the callback asks InstallUtils to install the file,
 * and on any failure it shows a warning through AsukaActivity.showWarning, so the Context must be
 * an AsukaActivity.
 */
package com.brarovik.sgy.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.asuka.android.asukaandroid.AsukaActivity;
import com.brarovik.sgy.R;
import com.maning.updatelibrary.InstallUtils;

public class UpdateManager {
    private static String TAG = "UpdateManager";
    private String savePath = "/sdcard/updatePo/";
    private String saveName = "sigeyi.apk";
    private Context mContext;
    private ProgressBar mProgress;
    // Message "what" used to report download progress to the handler
    private final int update_progress = 1;
    private TextView progress;

    /**
     * Only showDownloadDialog sets this field, and the download and install callbacks dismiss it,
     * so they rely on that method having run first.
     */
    private AlertDialog downloadDialog;
    private InstallUtils.DownloadCallBack downloadCallBack;


    public UpdateManager(Context context) {
        this.mContext = context;
        // The callback is built before it is registered, because setDownloadCallBack receives the
        // field's current value. handler is already set at this point, since field initializers
        // run before the constructor body.
        initCallBack();
        InstallUtils.setDownloadCallBack(downloadCallBack);
    }

    private void initCallBack() {
        downloadCallBack = new InstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {
                Log.i("update", "InstallUtils---onStart");
                // Resets the display to 0 when a download starts. The value travels in a Bundle
                // under the key progress, the same key handleMessage reads.
                Bundle bundle = new Bundle();
                bundle.putInt("progress", 0);
                Message message = new Message();
                message.setData(bundle);
                message.what = update_progress;
                handler.sendMessage(message);
            }

            @Override
            public void onComplete(String path) {
                Log.i("update", "InstallUtils---onComplete:" + path);
                // Installation starts from the downloaded path. The dialog is dismissed in the
                // install callbacks, while the 100 percent message below is posted at once.
                InstallUtils.installAPK(mContext, path, new InstallUtils.InstallCallBack() {
                    @Override
                    public void onSuccess() {
                        Log.e("path", path);
                        downloadDialog.dismiss();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.download_success), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.e("update", String.valueOf(e.getMessage()));
                        ((AsukaActivity) mContext).showWarning(mContext.getResources().getString(R.string.check_fail) + "\n" +
                                e.getMessage());
                        downloadDialog.dismiss();
                    }
                });

                Bundle bundle = new Bundle();
                bundle.putInt("progress", 100);
                Message message = new Message();
                message.what = update_progress;
                message.setData(bundle);
                handler.sendMessage(message);

            }

            @Override
            public void onLoading(long total, long current) {
                Log.i("update", "InstallUtils----onLoading:-----total:" + total + ",current:" + current);
                // The multiplication happens in long before the division, so precision is kept:
                // for current 512 and total 2048, 51200 / 2048 gives 25.
                int progressValue = (int) ((current * 100) / total);
                Bundle bundle = new Bundle();
                bundle.putInt("progress", progressValue);
                Message message = new Message();
                message.what = update_progress;
                message.setData(bundle);
                handler.sendMessage(message);

            }

            @Override
            public void onFail(Exception e) {
                Log.e("update", "InstallUtils---onFail:" + e.getMessage());
                ((AsukaActivity) mContext).showWarning(mContext.getResources().getString(R.string.download_apk_fail) + "\n" +
                        e.getMessage());
                downloadDialog.dismiss();
            }

            @Override
            public void cancle() {
                Log.i("update", "InstallUtils---cancle");
            }
        };
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the UpdateManager, so
     * updates are applied on that thread. Messages that arrive before showDownloadDialog has set
     * the views are dropped by the null check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == update_progress) {
                Bundle data = msg.getData();
                if (data != null) {
                    if (progress != null) {
                        int progressValue = data.getInt("progress");
                        mProgress.setProgress(progressValue);
                        progress.setText(progressValue + "%");
                    }
                }
            }
        }
    };

    public void showNoticeDialog(String newversionName, String describe, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.find_new_version) + newversionName);
        builder.setMessage(mContext.getResources().getString(R.string.update_describe) + "\n" + describe);
        builder.setPositiveButton(mContext.getResources().getString(R.string.update_apk_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog(url);
            }
        });
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Shows a non-cancelable dialog with the download progress and starts the download.
     */
    private void showDownloadDialog(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.updating));
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // The two views are kept in fields so handler can reach them, and they are set before
        // downloadAPK starts the download.
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        mProgress = v.findViewById(R.id.update_progress);
        progress = v.findViewById(R.id.progress);
        builder.setView(v);
        downloadDialog = builder.create();
        downloadDialog.setCancelable(false);
        downloadDialog.show();
        downloadAPK(url);
    }

    /**
     * Downloads the apk file.
     */
    private void downloadAPK(String url) {
        // The same callback registered in the constructor is attached to this download request.
        InstallUtils.with(mContext)
                .setApkUrl(url)
                .setApkName(saveName)
                .setApkPath(savePath)
                .setCallBack(downloadCallBack)
                .startDownload();
    }
}
