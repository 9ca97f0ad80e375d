/*
 * Shows a help page, in the app's language, for when the user's device is not found, and lets the
 * user go back to searching. initView sets up the WebView, then getData fetches the page from the
 * server with OkHttp; the reply is JSON whose data field holds HTML that is loaded into the
 * WebView. The network callbacks run off the main thread, so each result goes through
 * runOnUiThread before touching views or showing a toast. Tapping rl_find ends the screen with
 * RESULT_OK.
 */
package com.cytaria.android.STY.app.Main.UI;

import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.cytaria.android.STY.utils.UrlConfig;
import com.hjq.language.MultiLanguages;
import com.sigeyi.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@ContentView(R.layout.activity_no_find_my_ble)
public class NoFindMyBleActivity extends AsukaActivity {
    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected void initView() {
        // Language code of the app's chosen locale, sent as the lang query parameter, e.g. en
        // gives ?lang=en.
        String language=MultiLanguages.getAppLanguage().getLanguage();
        WebSettings s=webView.getSettings();
        s.setJavaScriptEnabled(true);
        // No cache, so each visit fetches the page anew; JavaScript and DOM storage are on so
        // scripted page content can run.
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//覆盖方法
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        getData(language);
    }
    private void getData(String language){
        String url=UrlConfig.no_find_my_ble+"?lang="+language;
        // The request is enqueued, so getData returns at once and the page appears later in a
        // callback.
        OkHttpClient client=new OkHttpClient();
        Request request=new Request.Builder().url(url).get().build();
        Call call= client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                NoFindMyBleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("error",String.valueOf(e.getMessage()));
                        Toast.makeText(NoFindMyBleActivity.this, NoFindMyBleActivity.this.getResources().getString(R.string.net_connect_error),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, before switching to the UI thread,
                // since only the string is needed there.
                final String responseData=response.body().string();
                NoFindMyBleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("return data",responseData);
                        try {
                            JSONObject json=JSON.parseObject(responseData);
                            // Code 0 means success and data holds the HTML; any other code shows
                            // the server's msg. Text that is not JSON ends in the catch and shows
                            // the network error toast.
                            if ("0".equals(json.getString("code"))) {
                                String data=json.getString("data");
                                // The HTML is loaded from the string itself, not by URL, as
                                // text/html in UTF-8.
                                webView.loadDataWithBaseURL(null,data,"text/html","UTF-8",null);
                            }else{
                                showWarning(json.getString("msg"));
                            }
                        } catch (Exception e) {
                            Toast.makeText(NoFindMyBleActivity.this, NoFindMyBleActivity.this.getResources().getString(R.string.net_connect_error),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Event(value = {R.id.rl_find},type = View.OnClickListener.class)
    private void onFind(View v){
        // Tells the screen that started this one, with RESULT_OK, that the user chose to go back,
        // then closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void oberserMsg(String event, JSONObject msg) {

    }
}
