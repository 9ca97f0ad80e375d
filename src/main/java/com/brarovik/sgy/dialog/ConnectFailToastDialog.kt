/*
 * Button-free centered popup showing an icon and a message; this class sets no click or dismissal
 * behaviour of its own.
 */
package com.brarovik.sgy.dialog

import android.content.Context
import com.brarovik.sgy.R
import com.brarovik.sgy.databinding.LayoutToastConnectFailBinding
import com.lxj.xpopup.core.CenterPopupView

class ConnectFailToastDialog(
    context: Context,
    val icon: Int,
    val msg: String
) : CenterPopupView(context) {
    /**
     * 加载实际布局，需要重写实现
     * @return 返回实际布局
     */

    override fun getImplLayoutId() = R.layout.layout_toast_connect_fail

    private lateinit var vb: LayoutToastConnectFailBinding

    override fun onCreate() {
        super.onCreate()
        vb = LayoutToastConnectFailBinding.bind(popupImplView)
        // icon is a drawable resource id, not a bitmap.
        vb.iv.setImageResource(icon)
        vb.content.setText(msg)
    }
}
