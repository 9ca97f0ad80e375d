/*
 * Centered popup with back and retry buttons, each dismissing the popup and then invoking its
 * constructor callback; vb exists only after onCreate binds the layout from getImplLayoutId.
 */
package com.brarovik.sgy.dialog

import android.content.Context

import com.brarovik.sgy.R
import com.brarovik.sgy.databinding.DialogDlsDiconnectedBinding
import com.lxj.xpopup.core.CenterPopupView

class DlsDisconnectedDialog(
    context: Context,
    val onBackAction: () -> Unit,
    val onRetryAction: () -> Unit
) : CenterPopupView(context) {

    private lateinit var vb: DialogDlsDiconnectedBinding

    override fun onCreate() {
        super.onCreate()
        vb = DialogDlsDiconnectedBinding.bind(contentView)
        // The action is handed to dismissWith, so it runs on dismissal, not at the click.
        vb.backBtn.setOnClickListener {
            dismissWith {
                onBackAction()
            }
        }

        vb.retryBtn.setOnClickListener {
            dismissWith {
                onRetryAction()
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_dls_diconnected
    }
}
