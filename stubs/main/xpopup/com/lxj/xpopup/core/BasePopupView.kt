// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members this app calls, written from its callers.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

/** The options an XPopup.Builder gives its popup. */
class PopupInfo {
    var dismissOnTouchOutside = true
    var dismissOnBackPressed = true
    var hasShadowBg = true
    var touchThrough = false
    var autoDismiss = true
}

/** A popup: this view shown in an android.app.Dialog; onCreate runs before it first shows. */
open class BasePopupView(context: Context) : FrameLayout(context) {
    var popupInfo = PopupInfo()
    private var dialog: Dialog? = null
    private val handler = Handler(Looper.getMainLooper())

    val isShow: Boolean
        get() = dialog?.isShowing == true

    protected open fun initPopupContent() {}

    protected open fun onCreate() {}

    open fun show(): BasePopupView {
        val d = dialog ?: Dialog(context).also { d ->
            initPopupContent()
            onCreate()
            d.requestWindowFeature(Window.FEATURE_NO_TITLE)
            d.setContentView(this)
            d.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (!popupInfo.hasShadowBg) d.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            if (popupInfo.touchThrough) d.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            // setCanceledOnTouchOutside(true) makes a dialog cancelable, so back is refused by key.
            d.setCancelable(popupInfo.dismissOnBackPressed)
            d.setCanceledOnTouchOutside(popupInfo.dismissOnTouchOutside)
            d.setOnKeyListener { _, code, _ -> code == KeyEvent.KEYCODE_BACK && !popupInfo.dismissOnBackPressed }
            dialog = d
        }
        if (!d.isShowing) d.show()
        return this
    }

    open fun dismiss() {
        handler.removeCallbacksAndMessages(null)
        if (isShow) dialog?.dismiss()
    }

    /** Dismisses, then runs [after]. */
    fun dismissWith(after: Runnable?) {
        // XPopup runs the Runnable once the dismiss animation has ended; this stub has no
        // animation and runs it straight after dismiss.
        dismiss()
        after?.run()
    }

    fun delayDismiss(delay: Long) {
        handler.postDelayed({ dismiss() }, delay)
    }
}

/** A popup in the middle of the screen showing the layout of getImplLayoutId(). */
open class CenterPopupView(context: Context) : BasePopupView(context) {
    lateinit var popupImplView: View
        protected set

    /** The popup's own layout: the view that getImplLayoutId() inflated. */
    val contentView: View
        get() = popupImplView

    protected open fun getImplLayoutId(): Int = 0

    override fun initPopupContent() {
        popupImplView = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
        addView(popupImplView, LayoutParams(popupImplView.layoutParams).apply { gravity = Gravity.CENTER })
    }
}
