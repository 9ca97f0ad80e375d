/*
 * Compound view for one labelled result row, with a label taken from XML and a value set from
 * code. The label and the value share a single text colour. Setting color repaints both views
 * together.
 */
package com.brarovik.sgy.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.brarovik.sgy.R
import com.brarovik.sgy.databinding.LayoutDetectionResultItemBinding

class DetectionResultItemLayout : FrameLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // Inflates into this view, so the binding's views exist before the label and colour are
        // set.
        vb = LayoutDetectionResultItemBinding.inflate(LayoutInflater.from(context), this, true)
        context.obtainStyledAttributes(attrs, R.styleable.DetectionResultItemLayout).apply {
            vb.labelTv.text = getString(R.styleable.DetectionResultItemLayout_hax_label)
            recycle()
        }
        // Assigned after inflation so the setter also paints the label in the value's inflated
        // colour, making both match from the start.
        color = vb.valueTv.currentTextColor
    }

    private val vb: LayoutDetectionResultItemBinding

    /**
     * Has no backing field; reads and writes go straight to the value TextView.
     */
    var value: CharSequence?
        get() = vb.valueTv.text
        set(value) {
            vb.valueTv.text = value
        }

    /**
     * One colour is applied to both label and value. It starts as the colour the value was
     * inflated with.
     */
    var color = 0
        set(value) {
            field = value
            vb.labelTv.setTextColor(value)
            vb.valueTv.setTextColor(value)
        }
}
