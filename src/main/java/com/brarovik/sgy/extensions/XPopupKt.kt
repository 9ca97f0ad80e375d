package com.brarovik.sgy.extensions

import android.app.Activity
import androidx.annotation.StringRes
import com.brarovik.sgy.R
import com.brarovik.sgy.dialog.AlertDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

/**
 * 显示提示弹窗
 * @param title 标题；
 * @param content 内容；
 * @param submitAction 确定点击回调；
 * @param cancelAction 取消点击回调；
 * @param cancelText 取消按钮显示的文字；
 * @param submitText 确认按钮显示的文字；
 */
fun Activity.showAlert(
    @StringRes title: Int = R.string.hint,
    @StringRes content: Int,
    submitAction: () -> Unit,
    cancelAction: (() -> Unit)? = null,
    @StringRes cancelText: Int = R.string.cancel,
    @StringRes submitText: Int = R.string.sure,
): BasePopupView {
    // Tapping outside does not dismiss the alert. The popup is shown at once and returned so the
    // caller can dismiss it later.
    return XPopup.Builder(this)
        .isViewMode(true)
        .dismissOnTouchOutside(false)
        .asCustom(
            AlertDialog(
                this,
                title,
                content,
                submitAction,
                cancelAction,
                cancelText,
                submitText
            )
        ).show()
}

/**
 * 显示提示弹窗
 * @param title 标题；
 * @param content 内容；
 * @param submitAction 确定点击回调；
 * @param cancelAction 取消点击回调；
 * @param cancelText 取消按钮显示的文字；
 * @param submitText 确认按钮显示的文字；
 */
fun Activity.showAlert(
    title: String? = null,
    content: String,
    submitAction: () -> Unit,
    cancelAction: (() -> Unit)? = null,
    cancelText: String? = null,
    submitText: String? = null,
): BasePopupView {
    // Unlike the String overload of buildAlert, null title and button texts are passed to
    // AlertDialog unchanged rather than replaced with resource strings here.
    return XPopup.Builder(this)
        .isViewMode(true)
        .dismissOnTouchOutside(false)
        .asCustom(
            AlertDialog(
                this,
                title,
                content,
                submitAction,
                cancelAction,
                cancelText,
                submitText
            )
        ).show()
}

/**
 * 创建提示弹窗
 * @param title 标题；
 * @param content 内容；
 * @param submitAction 确定点击回调；
 * @param cancelAction 取消点击回调；
 * @param cancelText 取消按钮显示的文字；
 * @param submitText 确认按钮显示的文字；
 */
fun Activity.buildAlert(
    @StringRes title: Int = R.string.hint,
    @StringRes content: Int,
    submitAction: () -> Unit,
    cancelAction: (() -> Unit)? = null,
    @StringRes cancelText: Int = R.string.cancel,
    @StringRes submitText: Int = R.string.sure,
): BasePopupView {
    // This builds the popup without showing it, so the caller must call show(). The same builder
    // options as showAlert apply.
    return XPopup.Builder(this)
        .isViewMode(true)
        .dismissOnTouchOutside(false)
        .asCustom(
            AlertDialog(
                this,
                title,
                content,
                submitAction,
                cancelAction,
                cancelText,
                submitText
            )
        )
}

/**
 * 创建提示弹窗
 * @param title 标题；
 * @param content 内容；
 * @param submitAction 确定点击回调；
 * @param cancelAction 取消点击回调；
 * @param cancelText 取消按钮显示的文字；
 * @param submitText 确认按钮显示的文字；
 */
fun Activity.buildAlert(
    title: String = getString(R.string.hint),
    content: String,
    submitAction: () -> Unit,
    cancelAction: (() -> Unit)? = null,
    cancelText: String = getString(R.string.cancel),
    submitText: String = getString(R.string.sure),
): BasePopupView {
    // The default texts are read with getString on every call, so they follow the activity's
    // current resources.
    return XPopup.Builder(this)
        .isViewMode(true)
        .dismissOnTouchOutside(false)
        .asCustom(
            AlertDialog(
                this,
                title,
                content,
                submitAction,
                cancelAction,
                cancelText,
                submitText
            )
        )
}
