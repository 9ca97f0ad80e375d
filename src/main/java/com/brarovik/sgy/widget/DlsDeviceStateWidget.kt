/*
 * Shows connection status, signal level and ID for a device in a small widget. Setting state picks
 * the status icon and text, and runs a looping rotation while connecting. Setting rssi replaces
 * the icon with a signal-bar level, but only while state is Ready. Setting state to Ready
 * afterwards puts back the plain connected icon, so rssi has to be reassigned after the state
 * change.
 */
package com.brarovik.sgy.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.brarovik.sgy.R
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.databinding.LayoutDlsDeviceStateBinding

class DlsDeviceStateWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr){

    private val vb = LayoutDlsDeviceStateBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Each transition into Initializing or Connecting loads a new rotate animation. Ready and both
     * disconnected states clear it first, so the spinner never remains on the connected or
     * disconnected icon. Any Disconnected matches through `is`, whatever its reason. States not
     * named here leave the icon and text as they were.
     */
    var state: ProductState = ProductState.Disconnected(ProductState.Disconnected.Reason.SUCCESS)
        set(value) {
            field = value
            when{
                value == ProductState.Initializing || value == ProductState.Connecting -> {
                    val animation = AnimationUtils.loadAnimation(vb.root.context, R.anim.rotate_anim)
                            .apply { interpolator = LinearInterpolator() }
                    vb.connectStateIv.setImageResource(R.mipmap.icon_connecting)
                    vb.connectStateIv.startAnimation(animation)
                    vb.connectStateTv.setText(R.string.connecting)
                }
                value == ProductState.Ready -> {
                    vb.connectStateIv.clearAnimation()
                    vb.connectStateIv.setImageResource(R.mipmap.icon_connect)
                    vb.connectStateTv.setText(R.string.has_connected)
                }
                value is ProductState.Disconnected || value == ProductState.Disconnecting -> {//与设备连接已断开
                    vb.connectStateIv.clearAnimation()
                    vb.connectStateIv.setImageResource(R.mipmap.icon_unconnect)
                    vb.connectStateTv.setText(R.string.has_disconnected)
                }
            }
        }


    var rssi: Int = 0
        set(value) {
            field = value
            if(state == ProductState.Ready){
                // `float` to avoid integer-division
                val level = (rssi + 127F) * 100 / (127 + 20)
                vb.connectStateIv.setImageResource(R.drawable.ic_rssi_bar_white)
                vb.connectStateIv.setImageLevel(level.toInt())
            }
        }
    /**
     * An empty ID hides the label with GONE; any other value shows as "ID:" followed by the value.
     */
    var id: String =""
        set(value) {
            field = value
            vb.idTv.text = "ID:$id"
            vb.idTv.visibility = if(id.isNotEmpty()) View.VISIBLE else View.GONE
        }
}
