/*
 * Connection-failure notice built on the disconnected-device layout. The title and retry button
 * are relabelled and the back button is hidden, so a single acknowledge button dismisses the popup
 * and then calls onRetryAction.
 */
package com.brarovik.sgy.dialog

import android.content.Context
import android.view.View
import com.brarovik.sgy.R
import com.brarovik.sgy.databinding.DialogDlsDiconnectedBinding
import com.lxj.xpopup.core.CenterPopupView

class ConnectFailDialog(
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
        vb = DialogDlsDiconnectedBinding.bind(contentView)
        vb.titleTv.setText(R.string.connect_fail_check)
        vb.retryBtn.setText(R.string.i_know)
        vb.backBtn.setOnClickListener {
            dismissWith {
                onBackAction()
            }
        }
        // GONE takes the back button out of the layout entirely instead of only making it
        // invisible.
        vb.backBtn.visibility = View.GONE
        vb.retryBtn.setOnClickListener {
            dismissWith {
                onRetryAction()
            }
        }
    }

}
