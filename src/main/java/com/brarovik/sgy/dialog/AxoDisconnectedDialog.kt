/*
 * Popup reporting a lost device connection, with back and retry buttons that each dismiss the
 * popup and then call their own callback.
 */
package com.brarovik.sgy.dialog

import android.content.Context
import com.brarovik.sgy.R
import com.brarovik.sgy.databinding.DialogDlsDiconnectedBinding
import com.lxj.xpopup.core.CenterPopupView

class AxoDisconnectedDialog(
    context: Context,
    val onBackAction: () -> Unit,
    val onRetryAction: () -> Unit
) : CenterPopupView(context) {

    /**
     * 加载实际布局，需要重写实现
     * @return 返回实际布局
     */
    override fun getImplLayoutId() = R.layout.dialog_dls_diconnected

    private lateinit var vb: DialogDlsDiconnectedBinding

    override fun onCreate() {
        super.onCreate()
        // Binds through contentView rather than popupImplView as AlertDialog does. The title is
        // set here because ConnectFailDialog reuses this layout with a different title.
        vb = DialogDlsDiconnectedBinding.bind(contentView)
        vb.titleTv.setText(R.string.device_disconnected)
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

}
