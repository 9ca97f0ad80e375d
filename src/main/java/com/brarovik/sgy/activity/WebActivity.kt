/*
 * Shows a help page in a WebView, with the screen type read from the intent's "type" extra and the
 * toolbar title from "title". BaseActivity calls initView before initEvent, so the WebView clients
 * and the loading state are in place before the coroutine fetches help HTML for the app's current
 * language. A successful response is loaded into the WebView, and when the page finishes the
 * progress bar is hidden and the loading state gives way to content. Coroutine failures, such as
 * network errors, are printed and shown as a short toast.
 */
package com.brarovik.sgy.activity

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.base.BaseActivity
import com.brarovik.sgy.api.Api
import com.brarovik.sgy.databinding.ActivityWebBinding
import com.hjq.language.MultiLanguages
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class WebActivity : BaseActivity<ActivityWebBinding>(ActivityWebBinding::inflate) {

    enum class Type {
        Help
    }

    protected val type by lazy {
        // A missing extra falls back to Help, but a name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        Type.valueOf(intent.getStringExtra("type") ?: "Help")
    }

    protected val titleText by lazy {
        intent.getStringExtra("title") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        vb.stateLayout.showLoading()
        vb.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        vb.toolbar.title = titleText
        vb.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                vb.progress.progress = newProgress
            }
        }
        vb.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                vb.progress.isVisible = false
                vb.stateLayout.showContent()
            }
        }
        when (type) {
            Type.Help -> {
                vb.find.isVisible = true
                vb.find.setOnClickListener {
                    onBackPressedDispatcher.onBackPressed()
                }
            }

            else -> {}
        }
    }

    override fun initEvent() {
        val handler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            Toast.makeText(
                this, resources.getString(R.string.net_connect_error), Toast.LENGTH_SHORT
            ).show()
        }
        lifecycleScope.launch(handler) {
            val text = when (type) {
                Type.Help -> {
                    // Only the language code of the app locale is sent, for example "en" for an
                    // en-US locale.
                    val language = MultiLanguages.getAppLanguage().language
                    val res = Api.shared.getAppHelp(language)
                    // On a failed response text stays null, so nothing is loaded and the loading
                    // state stays on screen.
                    if (res.isSuccess) res.data else null
                }
                else -> null
            }
            text?.let {
                // Loaded as is (not read as a URL, so '#' and '%' stay text); UTF-8 lets non-ASCII
                // help text render correctly.
                vb.webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null)
            }
        }
    }
}
