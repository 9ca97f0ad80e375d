/*
 * Compound view that shows one detection result as labelled rows plus a success or failure line,
 * firmware and ID. Setting result fills every row from the model at once and turns numbers into
 * text with toString. It also stamps the current time and recolours the torque and sensor-state
 * rows. Firmware and ID are set on their own and update only their own views.
 */
package com.brarovik.sgy.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.brarovik.sgy.R
import com.brarovik.sgy.ble.model.DetectionResultModel
import com.brarovik.sgy.databinding.LayoutDetectionResultBinding

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.collections.joinToString

class DetectionResultLayout : FrameLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        vb = LayoutDetectionResultBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private val vb: LayoutDetectionResultBinding

    var firmware: String? = null
        set(value) {
            field = value
            // Passes the text to the firmware row, whose setter updates its value view.
            vb.firmwareLayout.value = field
        }

    var id: String? = null
        set(value) {
            field = value
            // Reads the property just assigned, so a null id shows as "ID:null".
            vb.idTv.text = "ID:$id"
        }

    var result: DetectionResultModel? = null
        set(value) {
            field = value
            // A null result clears the field but leaves the previous texts on screen.
            value ?: return
            vb.resultTv.text = if (value.result) context.getString(R.string.detection_success) else context.getString(
                R.string.detection_fail
            )
            // Shows when the result was set, not a time from the model, using the default locale's
            // pattern.
            vb.dateLayout.value = SimpleDateFormat().format(Date()).toString()
            vb.batteryLayout.value = value.battery.toString()
            vb.ratioLayout.value = value.ratio.toString()
            vb.tempLayout.value = value.temperature.toString()
            vb.zeroLayout.value = value.zeroPoint.toString()
            vb.zeroOffsetLayout.value = value.zeroOffset.toString()
            // Average of the torque readings; an empty list gives NaN.
            vb.torqueLayout.value = value.torqueList.average().toString()
            // Readings 1, 2, 3 show as "1,2,3", with no spaces.
            vb.sensorLayout.value = value.sensorData.joinToString(",")
            vb.sensorTypeLayout.value = value.sensorType.toString()
            vb.sensorStateLayout.value = value.sensorState.toString()

            // Abnormal values turn red; a later normal result takes back the rows' own colour.
            if (!value.isTorqueNormal) {
                // The date row is never recoloured here, so its colour serves as the rows' normal
                // colour.
                vb.torqueLayout.color = Color.RED
            } else vb.torqueLayout.color = vb.dateLayout.color
            // Any sensorState other than 0 counts as abnormal.
            if (value.sensorState != 0) {
                vb.sensorStateLayout.color = Color.RED
            } else vb.sensorStateLayout.color = vb.dateLayout.color
        }
}
