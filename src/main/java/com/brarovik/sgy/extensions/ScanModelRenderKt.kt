/*
 * Registers a list item type that renders ProductModel rows with the ItemDoubleDeviceBinding
 * layout. onBind does a full redraw of a row: name, serial, optional paired right device, icon,
 * signal level and a connection-state icon that spins while connecting. onBindPayload applies
 * partial updates taken from a map in the first payload slot, keyed by "isClickable", "rssi",
 * "state" and "right". Click, long-click and swipe-button handlers send the bound model to the
 * optional callbacks passed in by the caller.
 */
package com.brarovik.sgy.extensions

import android.annotation.SuppressLint
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import com.brarovik.sgy.R
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.databinding.ItemDoubleDeviceBinding
import com.brarovik.sgy.model.ProductModel
import zlc.season.yasha.YashaBindingItemDsl
import zlc.season.yasha.YashaDsl
import zlc.season.yasha.getInflateMethod

@SuppressLint("CheckResult")
fun YashaDsl.renderScanModel(
    showConnectState: Boolean = false,
    swipeEnable: Boolean = false,
    disconnectBlock: ((ProductModel) -> Unit)? = null,
    delBlock: ((ProductModel) -> Unit)? = null,
    onItemClick: (ProductModel) -> Unit
) {
    YashaBindingItemDsl<ProductModel, ItemDoubleDeviceBinding>(
        getInflateMethod(ItemDoubleDeviceBinding::class.java)
    ).apply {
        onBind {
            // The unconnected image is set first as a default, and the state branch below replaces
            // it.
            itemBinding.connectState.visibility = if (showConnectState) VISIBLE else GONE
            itemBinding.connectState.setImageResource(R.mipmap.icon_unconnect)

            // Swiping only works when the caller enabled it and the model is clickable.
            itemBinding.swpieLayout.isSwipeEnable =  swipeEnable && data.isClickable
            itemBinding.name.text = data.name
            // The serial and right label are reset on every bind so a reused view does not keep
            // text from an earlier row.
            itemBinding.sn.text = null
            if (data.productSN.isNotEmpty()) {
                itemBinding.sn.text = "SN:${data.productSN}"
            }
            itemBinding.right.visibility = GONE
            data.rightModel?.let { right ->
                itemBinding.right.text = right.name
                itemBinding.right.visibility = VISIBLE

                if (data.productSN.isNotEmpty()) {
                    // With a paired right device the serial reads as both serials, for example
                    // "SN:A1/B2".
                    itemBinding.sn.text = "SN:${data.productSN}/${right.productSN}"
                }
            }
            itemBinding.icon.setImageResource(data.type.icon)
            // A DLS_L model shows the pm64 icon when it is double-slide or when it has a non-empty
            // serial.
            if (data.type == DeviceType.DLS_L) {
                if (data.isDoubleSlide) {
                    itemBinding.icon.setImageResource(R.mipmap.icon_device_pm64)
                }
                if (data.productSN.isNotEmpty()) {
                    itemBinding.icon.setImageResource(R.mipmap.icon_device_pm64)
                }
            }

            // Int.MIN_VALUE is treated as "no reading" and shows a fixed level of 10.
            if (data.rssi == Int.MIN_VALUE) {
                itemBinding.rssi.visibility = VISIBLE
                itemBinding.rssi.setImageLevel(10)
            } else {
                // Maps RSSI linearly to a level from 0 to 100, truncated: -127 gives 0, 20 gives
                // 100, and -60 gives 67*100/147 = 45.58, so 45.
                val imgLevel = ((data.rssi + 127f) * 100) / 147
                itemBinding.rssi.setImageLevel(imgLevel.toInt())
                itemBinding.rssi.visibility = VISIBLE
            }

            // Connecting and Initializing start a rotation animation, while Ready and the
            // disconnected states stop it before they set a static icon.
            when (data.state) {
                ProductState.Connecting,
                ProductState.Initializing -> {
                    val anim = AnimationUtils.loadAnimation(
                        itemBinding.root.context,
                        R.anim.rotate_anim
                    )
                    anim.interpolator = LinearInterpolator()//线性插值器
                    itemBinding.connectState.setImageResource(R.mipmap.icon_connecting)
                    itemBinding.connectState.startAnimation(anim)
                }
                ProductState.Ready -> {
                    itemBinding.connectState.clearAnimation()
                    itemBinding.connectState.setImageResource(R.mipmap.icon_connect)
                }
                is ProductState.Disconnected,
                ProductState.Disconnecting -> {
                    itemBinding.connectState.clearAnimation()
                    itemBinding.connectState.setImageResource(R.mipmap.icon_unconnect)
                }
            }
            // Both swipe buttons close the swipe layout before they pass the current model to
            // their callback.
            itemBinding.deleteBtn.setOnClickListener { view ->
                itemBinding.swpieLayout.smoothClose()
                delBlock?.invoke(data)
            }

            itemBinding.disconnectBtn.setOnClickListener { view ->
                itemBinding.swpieLayout.smoothClose()
                disconnectBlock?.invoke(data)
            }

            itemBinding.shadowLayout.onClick {
                onItemClick(data)
            }
            // A long press opens the swipe actions and returns true, so the press counts as
            // handled.
            itemBinding.shadowLayout.setOnLongClickListener {
                itemBinding.swpieLayout.smoothExpand()
                true
            }
        }
        // Only the first payload element is read; if it is not a Map, every block below is
        // skipped.
        onBindPayload { payload ->
            var isDisconnect = false
            val map = payload[0] as? Map<*, *>
            map?.get("isClickable")?.let {
                val clickable = it as? Boolean
                clickable?.let {
                    itemBinding.shadowLayout.isClickable = clickable
                    itemBinding.shadowLayout.isLongClickable = clickable
                    itemBinding.swpieLayout.isSwipeEnable =  swipeEnable && clickable
                }
            }

            (map?.get("rssi") as? Int)?.let { rssi ->
                if (rssi == Int.MIN_VALUE) {
                    itemBinding.rssi.visibility = VISIBLE
                    itemBinding.rssi.setImageLevel(10)
                } else {
                    // This uses the same 0 to 100 mapping as the full bind, for example -60 gives
                    // level 45.
                    itemBinding.rssi.setImageLevel((((rssi + 127f) * 100) / 147).toInt())
                    itemBinding.rssi.visibility = VISIBLE
                }
            }

            val state = map?.get("state") as? ProductState
            if (state != null) {
                when (state) {
                    ProductState.Connecting,
                    ProductState.Initializing -> {
                        val anim = AnimationUtils.loadAnimation(
                            itemBinding.root.context,
                            R.anim.rotate_anim
                        )
                        anim.interpolator = LinearInterpolator()//线性插值器
                        itemBinding.connectState.setImageResource(R.mipmap.icon_connecting)
                        itemBinding.connectState.startAnimation(anim)
                    }
                    // Ready only sets a flag here; the icon and label are updated in the final
                    // block below.
                    ProductState.Ready -> {
                        isDisconnect = true
                    }
                    is ProductState.Disconnected,
                    ProductState.Disconnecting -> {
                        itemBinding.connectState.clearAnimation()
                        itemBinding.connectState.setImageResource(R.mipmap.icon_unconnect)
                    }
                }
            }
            (map?.get("right") as? ProductModel)?.let { rightModel ->
                itemBinding.right.text = rightModel.name
                itemBinding.right.visibility = VISIBLE
                if (data.productSN.isNotEmpty()) {
                    itemBinding.sn.text = "SN:${data.productSN}/${rightModel.productSN}"
                }

                rightModel.state == ProductState.Ready
            }
            // When the payload holds Ready, the label switches to "disconnected" and the connected
            // icon is shown. When the payload has any other map content, the label switches to
            // "connect".
            if (isDisconnect) {
                itemBinding.disconnectTv.setText(R.string.disconnected)
                itemBinding.swpieLayout.postInvalidate()
                itemBinding.connectState.clearAnimation()
                itemBinding.connectState.setImageResource(R.mipmap.icon_connect)
            } else if (map != null) {
                itemBinding.disconnectTv.setText(R.string.connect)
            }
        }

        // Registers this item type with the enclosing adapter, using the ProductModel class hash
        // as its view-type key.
        prepare(ProductModel::class.hashCode(), this@renderScanModel.adapter)
    }
}
