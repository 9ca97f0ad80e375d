/*
 * Centered popup showing an image resource and a message, both taken from the constructor and
 * applied in onCreate to the layout from getImplLayoutId.
 */
package com.brarovik.sgy.dialog

import android.annotation.SuppressLint
import android.content.Context

import com.brarovik.sgy.R
import com.brarovik.sgy.databinding.LayoutToastBinding
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class ToastDialog(context: Context, val icon: Int, val msg: String) :
    CenterPopupView(context) {

    private lateinit var vb: LayoutToastBinding
    override fun onCreate() {
        super.onCreate()
        // Binds popupImplView; icon must be a drawable resource id, as setImageResource expects.
        vb = LayoutToastBinding.bind(popupImplView)
        vb.iv.setImageResource(icon)
        vb.content.setText(msg)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_toast
    }
}
