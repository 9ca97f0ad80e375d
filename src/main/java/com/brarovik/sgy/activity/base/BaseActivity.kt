/*
 * Base for view-binding activities: onCreate inflates the binding through the given function and
 * sets it as content. It then calls initView, initEvent and initData in that order for subclasses
 * to override. attachBaseContext wraps the context with the app's chosen language. Popups come
 * from XPopup: one reused loading spinner, and toast-style popups that dismiss themselves after a
 * time that grows with message length. Warning and success popups share lastPopup, so a new one
 * dismisses the previous one, and back presses are ignored while it shows.
 */
package com.brarovik.sgy.activity.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.brarovik.sgy.R
import com.brarovik.sgy.dialog.ConnectFailToastDialog
import com.brarovik.sgy.dialog.ToastDialog
import com.hjq.language.MultiLanguages
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.LoadingPopupView
import kotlin.math.max

open class BaseActivity<VB : ViewBinding>(
    private val inflater: ((LayoutInflater) -> VB)
) : AppCompatActivity() {

    private var lastPopup: BasePopupView? = null

    /**
     * Assigned in onCreate, so reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vb: VB
        protected set

    /**
     * Built once on first use and then reused, so showLoading only updates its title and shows it
     * if it is hidden.
     */
    private val loadingDialog by lazy {
        XPopup.Builder(this).isViewMode(true).dismissOnTouchOutside(
            false
        ).dismissOnBackPressed(false).isClickThrough(false).isTouchThrough(false).hasShadowBg(false)
            .asLoading("", R.layout.layout_hud_loading, LoadingPopupView.Style.Spinner)
    }

    private val toastDialog by lazy {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vb = inflater(layoutInflater)
        setContentView(vb.root)
        initView()
        initEvent()
        initData()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(MultiLanguages.attach(newBase))
    }

    protected open fun initView() {}

    protected open fun initEvent() {}

    protected open fun initData() {}

    fun showLoading(msg: String?) {
        loadingDialog.setTitle(msg)
        if (!loadingDialog.isShow) {
            loadingDialog.show()
        }
    }

    fun dismissLoading() {
        if (loadingDialog.isShow) {
            loadingDialog.dismiss()
        }
    }

    /**
     * This popup is not kept in lastPopup, so it neither replaces the current warning nor blocks
     * back presses. It stays for 500 ms plus 60 ms per character, at least 1200 ms: a 20-character
     * message gives 1700 ms.
     */
    fun showConnectFail(msg: String) {
        XPopup.Builder(this).isViewMode(true).dismissOnTouchOutside(
            false
        ).dismissOnBackPressed(false).autoDismiss(true).isClickThrough(true).isTouchThrough(true)
            .hasShadowBg(false)
            .asCustom(ConnectFailToastDialog(this, R.drawable.icon_warning, msg)).show()
            .delayDismiss(max((500 + msg.length * 60).toLong(), 1200))
    }

    fun showWaring(msg: String) {
        lastPopup?.let {
            if (it.isShow) {
                it.dismiss()
            }
        }
        lastPopup = XPopup.Builder(this).isViewMode(true).dismissOnTouchOutside(
            false
        ).dismissOnBackPressed(false).autoDismiss(true).isClickThrough(true).isTouchThrough(true)
            .hasShadowBg(false)
            .asCustom(ToastDialog(this, R.drawable.icon_warning, msg)).show()
        // The delay is 700 ms plus 60 ms per character with a 2200 ms floor: 10 characters give
        // 1300 ms, so 2200 ms is used.
        lastPopup?.delayDismiss(max((700 + msg.length * 60).toLong(), 2200))
    }

    fun showSuccess(msg: String) {
        lastPopup?.let {
            if (it.isShow) {
                it.dismiss()
            }
        }
        lastPopup = XPopup.Builder(this).isViewMode(true).dismissOnTouchOutside(
            false
        ).dismissOnBackPressed(false).autoDismiss(true).isClickThrough(true).isTouchThrough(true)
            .hasShadowBg(false)
            .asCustom(ToastDialog(this, R.drawable.ico_success, msg)).show()
        lastPopup?.delayDismiss(max((700 + msg.length * 60).toLong(), 2200))
    }

    override fun onBackPressed() {
        if (lastPopup != null) {
            if (!lastPopup!!.isShow) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }
}
