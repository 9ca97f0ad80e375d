/*
 * Shows a device's question page in a WebView and, when that page opens a special link, runs a
 * battery-detection flow. Device name, service flag, firmware version and product model come from
 * the launching intent. deviceType turns the name into a type string that is used both to fetch
 * the question HTML and to choose the not-supported messages. The detection link opens a yes/no
 * alert and then either shows a not-supported message or calls checkChargingState. That method
 * awaits ensureConnected, which may ask through showConnectFailDialog to retry with a longer
 * timeout, then reads the charging state over BLE and opens DetectionActivity only when nothing is
 * charging.
 */
package com.brarovik.sgy.activity

import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.lifecycleScope

import com.brarovik.sgy.R
import com.brarovik.sgy.activity.base.BaseActivity
import com.brarovik.sgy.api.Api
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.databinding.HaxActivityQuestionBinding
import com.brarovik.sgy.dialog.AxoDisconnectedDialog
import com.brarovik.sgy.dialog.DlsDisconnectedDialog
import com.brarovik.sgy.extensions.showAlert
import com.brarovik.sgy.model.ProductModel
import com.lxj.xpopup.XPopup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume

class HaxQuestionActivity : BaseActivity<HaxActivityQuestionBinding>(HaxActivityQuestionBinding::inflate) {
    private val deviceName by lazy { intent.getStringExtra("deviceName") }
    /**
     * Defaults to true when the extra is absent, so detection goes on to the charging check unless
     * the caller passes false explicitly.
     */
    private val hasService by lazy { intent.getBooleanExtra("hasService", true) }
    /**
     * A missing extra gives Float.MIN_VALUE, the smallest positive float, which is below both
     * firmware thresholds used later and so selects the not_support message.
     */
    private val oldFirmwareVersion by lazy { intent.getFloatExtra("firmwareVersion", Float.MIN_VALUE) }
    private val productModel by lazy { intent.getParcelableExtra<ProductModel>("model") }
    /**
     * Matched by exact string equality, so the same link with a query string or a trailing slash
     * is loaded as an ordinary page instead.
     */
    private val detectionUrl = "sgy://detection"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vb.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        vb.webView.apply {
            settings.apply {
                javaScriptEnabled = true
                cacheMode = WebSettings.LOAD_NO_CACHE
                domStorageEnabled = true
            }

            webViewClient = object : WebViewClient() {
                // Always returns true, so every navigation is handled here and ordinary links are
                // loaded into this same WebView.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    if (url == detectionUrl) {
                        this@HaxQuestionActivity.showAlert(
                            content = R.string.device_detection_msg,
                            submitAction = {
                                if (!hasService) {
                                    // 不支持电池检测
                                    if (deviceType == "AXO") {
                                        // The Float is widened and compared with a Double literal:
                                        // AXO firmware 4.01 gets not_support, and 4.02 gets
                                        // not_support_charging.
                                        if (oldFirmwareVersion <= 4.015) {
                                            this@HaxQuestionActivity.showAlert(
                                                content = getString(R.string.not_support),
                                                submitAction = {},
                                                submitText = getString(R.string.i_know)
                                            )
                                        } else {
                                            this@HaxQuestionActivity.showAlert(
                                                content = getString(R.string.not_support_charging),
                                                submitAction = {},
                                                submitText = getString(R.string.i_know)
                                            )
                                        }
                                    } else if (deviceType == "DLS_L" || deviceType == "DLS_R") {
                                        // DLS sides use a different threshold from AXO: for
                                        // example, 4.3 gets not_support and 4.5 gets
                                        // not_support_charging.
                                        if (oldFirmwareVersion <= 4.4) {
                                            this@HaxQuestionActivity.showAlert(
                                                content = getString(R.string.not_support),
                                                submitAction = {},
                                                submitText = getString(R.string.i_know)
                                            )
                                        } else {
                                            this@HaxQuestionActivity.showAlert(
                                                content = getString(R.string.not_support_charging),
                                                submitAction = {},
                                                submitText = getString(R.string.i_know)
                                            )
                                        }
                                    } else {
                                        // AXOcc, AXPOWER, HIFLOW and unrecognised names (empty
                                        // type) all get the generic "device does not support
                                        // detection" message.
                                        this@HaxQuestionActivity.showAlert(
                                            content = getString(R.string.device_not_support_detection),
                                            submitAction = {},
                                            submitText = getString(R.string.i_know)
                                        )
                                    }
                                    // Leaves the submit lambda so that a device without the
                                    // service never reaches the charging check.
                                    return@showAlert
                                }
                                checkChargingState()
                            },
                            cancelAction = {},
                            cancelText = R.string.no,
                            submitText = R.string.yes
                        )
                    } else {
                        // Non-detection links keep navigating inside the page.
                        view.loadUrl(url)
                    }
                    return true
                }

                override fun onReceivedSslError(
                    view: WebView,
                    handler: SslErrorHandler,
                    error: SslError
                ) {
                    super.onReceivedSslError(view, handler, error)
                    // The load is cancelled on any certificate error, so such a page is never
                    // shown.
                    handler.cancel()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // On the success path the loading state ends only here, after the HTML has
                    // finished loading.
                    vb.stateLayout.showContent()
                }
            }
            webChromeClient = object : WebChromeClient() {}

        }
        // Loading is shown before the request. The coroutine is tied to the activity's lifecycle,
        // so it is cancelled if the activity is destroyed.
        vb.stateLayout.showLoading()
        lifecycleScope.launch {
            try {
                // An unrecognised or missing device name requests the question with an empty type
                // string.
                val resp = Api.shared.getQuestion(deviceType)
                if (resp.isSuccess) {
                    // The question HTML is loaded as is (not read as a URL, so '#' and '%' stay text),
                    // as UTF-8. A null body loads an empty page.
                    vb.webView.loadDataWithBaseURL(
                        null, resp.data ?: "",
                        "text/html", "UTF-8", null
                    )
                } else {
                    // A failed response still leaves the loading state. A warning appears only if
                    // the server sent a message.
                    vb.stateLayout.showContent()
                    resp.msg?.let { showWaring(it) }
                }
            } catch (e: Exception) {
                // Network and parse failures leave the loading state and are told to the user.
                e.printStackTrace()
                vb.stateLayout.showContent()
                showWaring(getString(R.string.net_connect_error))
            }
        }
    }

    /**
     * Runs connect, then read charging state, then alert or navigate. Every failure, including the
     * 5 s timeout, ends in the generic not-supported alert.
     */
    fun checkChargingState() {
        lifecycleScope.launch {
            runCatching {
                // 确保连接
                val isConnected = ensureConnected()
                // A false result means the user declined to retry the connection, and the page is
                // then closed.
                if (isConnected == true) {
                    showLoading(null)
                    // The timeout covers only the charging read and the alert or navigation after
                    // it. A TimeoutCancellationException lands in onFailure below.
                    withTimeout(5000) {
                        // A null model, or a missing right-side address below, exits the block
                        // silently. onSuccess then only dismisses the loading dialog.
                        val model = productModel ?: return@withTimeout
                        val isCharging = if (!model.isDoubleSlide) {
                            val manager =
                                BleHolder.get(model.address, CompatibleManager::class.java)
                            val service = manager.dlsServiceV10
                            service.isCharging()
                        } else {
                            // 左右两边分别获取
                            val left = BleHolder.get(model.address, CompatibleManager::class.java)
                            val rightAddress =
                                model.rightModel?.address ?: return@withTimeout
                            val right =
                                BleHolder.get(rightAddress, CompatibleManager::class.java)
                            val leftService = left.dlsServiceV10
                            val rightService = right.dlsServiceV10
                            // A double-slide pair counts as charging if either side charges.
                            // Non-short-circuit `or` means both sides are queried anyway.
                            leftService.isCharging() or rightService.isCharging()
                        }
                        if (isCharging) {
                            // 在充电中
                            this@HaxQuestionActivity.showAlert(
                                content = getString(R.string.detection_when_charging),
                                submitAction = {},
                                submitText = getString(R.string.i_know)
                            )
                        } else {
                            // 跳转到检测页面
                            startActivity(
                                Intent(
                                    this@HaxQuestionActivity,
                                    DetectionActivity::class.java
                                ).apply { putExtra("model", model) })
                        }
                    }
                } else {
                    onBackPressed()
                }
            }.onFailure {
                // Any exception, including the timeout, clears the loading dialog before showing
                // the alert.
                dismissLoading()
                this@HaxQuestionActivity.showAlert(
                    content = getString(R.string.device_not_support_detection),
                    submitAction = {},
                    submitText = getString(R.string.i_know)
                )
            }.onSuccess {
                dismissLoading()
            }

        }
    }

    /**
     * 确认是否硬件已连接
     * @param timeout 连接超时时间
     * @return true--已连接
     */
    suspend fun ensureConnected(timeout: Long = 2000): Boolean =
        withContext(Dispatchers.Main) {
            // The continuation is resumed from a coroutine launched in this main-thread scope, so
            // the caller suspends until connection attempts and any dialog are resolved.
            suspendCancellableCoroutine { continuation ->
                launch {
                    productModel?.let { product ->
                        // 获取对象是否连接中, 没有则连接
                        if (product.isDoubleSlide) {
                            showLoading(null)
                            // Both sides are connected in turn, each with its own timeout, so the
                            // worst case is about twice the timeout before the result.
                            val left = BleHolder.get(product.address, CompatibleManager::class.java)
                            val rightAddress =
                                product.rightModel?.address ?: return@launch continuation.resume(
                                    false
                                )
                            val right =
                                BleHolder.get(rightAddress, CompatibleManager::class.java)
                            // Connection exceptions are swallowed here. The isConnected checks
                            // afterwards alone decide the outcome.
                            try {
                                if (!left.isConnected) {
                                    left.suspendConnect(timeout = timeout)
                                }
                            } catch (_: Exception) {
                            }
                            try {
                                if (!right.isConnected) {
                                    right.suspendConnect(timeout = timeout)
                                }
                            } catch (_: Exception) {
                            }
                            // A double-slide pair counts as connected only when both sides are
                            // connected.
                            if (left.isConnected && right.isConnected) {
                                // 已连接
                                continuation.resume(true)
                            } else {
                                // Loading is dismissed before the dialog so the dialog is not
                                // hidden behind it. On success loading stays up for the caller's
                                // charging read.
                                dismissLoading()
                                // 未连接, 确认是否重试
                                val result = showConnectFailDialog()
                                if (!result) {
                                    // 中断操作
                                    continuation.resume(false)
                                } else {
                                    // Each retry recurses with a 10 s timeout and can show the
                                    // dialog again. This repeats until the devices connect or the
                                    // user aborts.
                                    continuation.resume(ensureConnected(10000))
                                }
                            }
                        } else {
                            // Single-device path: the same connect, check and retry steps as
                            // above, on one manager.
                            showLoading(null)
                            val manager =
                                BleHolder.get(product.address, CompatibleManager::class.java)
                            try {
                                if (!manager.isConnected) {
                                    // 未连接, 直接连接
                                    manager.suspendConnect(timeout = timeout)
                                }
                            } catch (_: Exception) {
                            }
                            // Any connect failure or timeout leaves isConnected false and leads to
                            // the retry dialog.
                            if (manager.isConnected) {
                                // 已连接
                                continuation.resume(true)
                            } else {
                                dismissLoading()
                                // 未连接, 确认是否重试
                                val result = showConnectFailDialog()
                                if (!result) {
                                    // 中断操作
                                    continuation.resume(false)
                                } else {
                                    // Retry result comes from the recursive call, again with the
                                    // longer 10 s timeout.
                                    continuation.resume(ensureConnected(10000))
                                }
                            }
                        }
                    }
                }
            }
        }

    /**
     * 展示连接失败对话框
     * @return true--允许继续重试 false--中断操作
     */
    suspend fun showConnectFailDialog(): Boolean = suspendCancellableCoroutine { cont ->
        productModel?.let {
            // The dialog type follows isDoubleSlide. Its first callback resumes false (abort) and
            // its second resumes true (retry). Touch-outside and back are disabled, so only those
            // callbacks resolve the suspension.
            if (it.isDoubleSlide) {
                XPopup.Builder(this@HaxQuestionActivity)
                    .isViewMode(true).dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asCustom(
                        DlsDisconnectedDialog(
                            this@HaxQuestionActivity, { cont.resume(false) },
                            { cont.resume(true) })
                    ).show()
            } else {
                XPopup.Builder(this@HaxQuestionActivity)
                    .isViewMode(true).dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asCustom(
                        AxoDisconnectedDialog(
                            this@HaxQuestionActivity,
                            { cont.resume(false) },
                            { cont.resume(true) })
                    )
                    .show()
            }
        }
        // With no product model there is no dialog, and the call returns false at once.
        productModel ?: cont.resume(false)
    }

    /**
     * Checked in order with substring matching, so "AXOCC" must come before "AXO". For example,
     * "AXOCC_01" gives "AXOcc", "SPM2-A" gives "AXO", "X_DLS_R" gives "DLS_R", and a null or
     * unmatched name gives "".
     */
    val deviceType: String
        get() {
            return deviceName?.run {
                when {
                    contains("AXOCC") || contains("AXOcc") -> "AXOcc"
                    contains("AXO") || contains("SPM2") -> "AXO"
                    contains("DLS_L") -> "DLS_L"
                    contains("DLS_R") -> "DLS_R"
                    contains("AXPOWER") -> "AXPOWER"
                    contains("HIFLOW") -> "HIFLOW"
                    else -> ""
                }
            } ?: ""
        }
}
