// Stand-in for the update library (com.maning.updatelibrary), not served by any registry: only the members this app calls, written from its callers.
package com.maning.updatelibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an APK with OkHttp (served), reporting to one callback on the main thread, and
 * hands a file to the system installer. One download at a time.
 */
public class InstallUtils {
    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);

        void cancle();
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static DownloadCallBack callBack;
    private static Call call;

    private final Context context;
    private String apkUrl;
    private String apkName;
    private String apkPath;

    private InstallUtils(Context context) {
        this.context = context;
    }

    public static InstallUtils with(Context context) {
        return new InstallUtils(context);
    }

    public InstallUtils setApkUrl(String url) {
        apkUrl = url;
        return this;
    }

    public InstallUtils setApkName(String name) {
        apkName = name;
        return this;
    }

    /** The folder; without one the app's cache folder. */
    public InstallUtils setApkPath(String path) {
        apkPath = path;
        return this;
    }

    public InstallUtils setCallBack(DownloadCallBack back) {
        callBack = back;
        return this;
    }

    /** Swaps the callback of the current download. */
    public static void setDownloadCallBack(DownloadCallBack back) {
        callBack = back;
    }

    /** True when no download is running. */
    public static boolean isComplete() {
        return call == null;
    }

    public static void cancleDownload() {
        if (call != null) call.cancel();
        call = null;
        if (callBack != null) MAIN.post(() -> callBack.cancle());
    }

    public void startDownload() {
        File file = new File(apkPath != null ? apkPath : context.getCacheDir().getPath(), apkName);
        if (callBack != null) MAIN.post(() -> callBack.onStart());
        Call current = CLIENT.newCall(new Request.Builder().url(apkUrl).build());
        call = current;
        current.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finish(c, () -> {
                    if (!c.isCanceled() && callBack != null) callBack.onFail(e);
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + apkUrl);
                    long total = body.contentLength();
                    file.getParentFile().mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        for (int n; (n = in.read(buffer)) >= 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            long now = done;
                            MAIN.post(() -> {
                                if (callBack != null) callBack.onLoading(total, now);
                            });
                        }
                    }
                    finish(c, () -> {
                        if (callBack != null) callBack.onComplete(file.getPath());
                    });
                } catch (IOException e) {
                    onFailure(c, e);
                }
            }
        });
    }

    private static void finish(Call c, Runnable report) {
        MAIN.post(() -> {
            if (call == c) call = null;
            report.run();
        });
    }

    /** Opens the system installer for the APK at path. */
    public static void installAPK(Context context, String path, InstallCallBack back) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (back != null) back.onSuccess();
        } catch (Exception e) {
            if (back != null) back.onFail(e);
        }
    }
}
