/*
 * Builds a connect-failure popup that outside taps and Back cannot dismiss. Only the dialog's
 * second action invokes callback; the first does nothing.
 */
package com.brarovik.sgy.utils

import android.app.Activity
import com.brarovik.sgy.dialog.ConnectFailDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

object Dialogs {
    fun buildConnectFailDialog(activity: Activity, callback: () -> Unit): BasePopupView {
        return XPopup.Builder(activity)
            .isViewMode(true)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(ConnectFailDialog(activity, {

            }, {
                callback()
            }))
    }
}
