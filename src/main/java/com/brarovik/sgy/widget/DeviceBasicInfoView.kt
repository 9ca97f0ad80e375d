/*
 * Shows the basic readings for a left and a right device: signal strength, battery, firmware and
 * power offset, each pushed into its label by that property's setter as soon as it is assigned.
 * The right column and its flags are visible only while isDoubleSlide is true. For the left
 * values, Int.MIN_VALUE means "no reading" and shows a dash. resetLeft and resetRight blank the
 * labels to dashes without touching the stored property values.
 */
package com.brarovik.sgy.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.brarovik.sgy.databinding.LayoutDeviceBasicInfoBinding
import com.brarovik.sgy.extensions.toPowerOffset

class DeviceBasicInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The binding is inflated with attachToParent set to true, so the layout's views become
     * children of this FrameLayout and every setter below writes straight into them.
     */
    private val vb = LayoutDeviceBasicInfoBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * True shows the right column together with the right, left and hint flags; false hides them
     * with GONE, so they take no layout space.
     */
    var isDoubleSlide: Boolean = false
        set(value) {
            field = value
            if (value) {
                vb.rightLayout.visibility = View.VISIBLE
                vb.rightFlag.visibility = View.VISIBLE
                vb.hintFlag.visibility = View.VISIBLE
                vb.leftFlag.visibility = View.VISIBLE
            } else {
                vb.rightLayout.visibility = View.GONE
                vb.rightFlag.visibility = View.GONE
                vb.hintFlag.visibility = View.GONE
                vb.leftFlag.visibility = View.GONE
            }
        }

    /**
     * Int.MIN_VALUE shows "-" instead of a number; any other value is shown with a dBm suffix, so
     * -65 appears as "-65dBm".
     */
    var leftRSSI: Int = 0
        set(value) {
            field = value
            if (value == Int.MIN_VALUE) {
                vb.leftRssiTv.text = "-"
            } else {
                vb.leftRssiTv.text = "${value}dBm"
            }
        }

    /**
     * The value is always formatted with the dBm suffix; there is no dash case here.
     */
    var rightRSSI: Int = 0
        set(value) {
            field = value
            vb.rightRssiTv.text = "${value}dBm"
        }

    /**
     * Int.MIN_VALUE shows "-"; otherwise the value gets a percent sign, so 80 appears as "80%".
     */
    var leftBattery: Int = 0
        set(value) {
            field = value
            if (value == Int.MIN_VALUE) {
                vb.leftBatteryTv.text = "-"
            } else {
                vb.leftBatteryTv.text = "$value%"
            }
        }

    var rightBattery: Int = 0
        set(value) {
            field = value
            vb.rightBatteryTv.text = "$value%"
        }

    /**
     * A TextView marquee scrolls only while the view is single-line and selected, so the setter
     * enables all of these each time to let long firmware strings scroll instead of being cut off.
     */
    var leftFirmware: String? = null
        set(value) {
            field = value
            vb.leftFirmwareTv.text = value
            vb.leftFirmwareTv.ellipsize = TextUtils.TruncateAt.MARQUEE
            vb.leftFirmwareTv.isSingleLine = true
            vb.leftFirmwareTv.isSelected = true
            vb.leftFirmwareTv.isFocusable = true
            vb.leftFirmwareTv.isFocusableInTouchMode = true
        }
    var rightFirmware: String? = null
        set(value) {
            field = value
            vb.rightFirmwareTv.text = value
            vb.rightFirmwareTv.ellipsize = TextUtils.TruncateAt.MARQUEE
            vb.rightFirmwareTv.isSingleLine = true
            vb.rightFirmwareTv.isSelected = true
            vb.rightFirmwareTv.isFocusable = true
            vb.rightFirmwareTv.isFocusableInTouchMode = true
        }

    /**
     * Int.MIN_VALUE shows "-"; other values go through toPowerOffset and are displayed with
     * toString.
     */
    var leftPowerOffset: Int = 0
        set(value) {
            field = value
            if (value == Int.MIN_VALUE) {
                vb.leftPowerOffsetTv.text = "-"
            } else {
                vb.leftPowerOffsetTv.text = toPowerOffset(value).toString()
            }
        }

    var rightPowerOffset: Int = 0
        set(value) {
            field = value
            vb.rightPowerOffsetTv.text = toPowerOffset(value).toString()
        }

    /**
     * Only the label text is reset: leftRSSI, leftBattery and the other backing fields keep their
     * last values, so reading a property after a reset still returns the old number.
     */
    fun resetLeft() {
        vb.leftBatteryTv.text = "-"
        vb.leftRssiTv.text = "-"
        vb.leftPowerOffsetTv.text = "-"
        vb.leftFirmwareTv.text = "-"
    }

    fun resetRight() {
        vb.rightBatteryTv.text = "-"
        vb.rightRssiTv.text = "-"
        vb.rightPowerOffsetTv.text = "-"
        vb.rightFirmwareTv.text = "-"
    }
}
