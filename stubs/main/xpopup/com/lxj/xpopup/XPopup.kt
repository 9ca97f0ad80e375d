// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members this app calls, written from its callers.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.impl.CenterListPopupView
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.OnSelectListener

class XPopup {
    /** Collects the options, then hands them to the popup it makes or is given. */
    class Builder(private val context: Context) {
        private val info = PopupInfo()

        /** Popups always show in a Dialog here, view mode or not. */
        fun isViewMode(viewMode: Boolean) = this

        fun dismissOnTouchOutside(dismiss: Boolean) = apply { info.dismissOnTouchOutside = dismiss }

        fun dismissOnBackPressed(dismiss: Boolean) = apply { info.dismissOnBackPressed = dismiss }

        fun hasShadowBg(shadow: Boolean) = apply { info.hasShadowBg = shadow }

        /** Both let touches outside the popup reach the screen below. */
        fun isClickThrough(through: Boolean) = apply { info.touchThrough = through }

        fun isTouchThrough(through: Boolean) = apply { info.touchThrough = through }

        /** Whether a tap on a button or list row also dismisses the popup. */
        fun autoDismiss(dismiss: Boolean) = apply { info.autoDismiss = dismiss }

        fun asCustom(popup: BasePopupView): BasePopupView = popup.also { it.popupInfo = info }

        fun asConfirm(
            title: CharSequence?, content: CharSequence?, cancelBtnText: CharSequence?,
            confirmBtnText: CharSequence?, confirmListener: OnConfirmListener?,
            cancelListener: OnCancelListener?, isHideCancel: Boolean
        ) = ConfirmPopupView(context).also {
            it.popupInfo = info
            it.title = title
            it.content = content
            it.cancelText = cancelBtnText
            it.confirmText = confirmBtnText
            it.confirmListener = confirmListener
            it.cancelListener = cancelListener
            it.isHideCancel = isHideCancel
        }

        fun asLoading(title: CharSequence?, layoutId: Int, style: LoadingPopupView.Style) =
            LoadingPopupView(context, layoutId).also {
                it.popupInfo = info
                it.style = style
                it.setTitle(title)
            }

        fun asCenterList(
            title: CharSequence?, data: Array<String>, iconIds: IntArray?, selectListener: OnSelectListener?
        ): BasePopupView = CenterListPopupView(context).also {
            it.popupInfo = info
            it.title = title
            it.data = data
            it.iconIds = iconIds
            it.selectListener = selectListener
        }
    }
}
