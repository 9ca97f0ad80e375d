/*
 * Compound view showing an icon, a label and a value text. Icon and label are read once from XML
 * attributes while the view is built. The value is set later from code.
 */
package com.brarovik.sgy.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.brarovik.sgy.R
import com.brarovik.sgy.databinding.LayoutDashboardBinding

class Dashboard : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflation must come first, since the attribute step below writes into the binding's
        // views.
        vb = LayoutDashboardBinding.inflate(LayoutInflater.from(context), this, true)
        context.obtainStyledAttributes(attrs, R.styleable.Dashboard).apply {
            val label = getString(R.styleable.Dashboard_hax_label)
            val iconRes = getDrawable(R.styleable.Dashboard_hax_icon)
            vb.iconIv.setImageDrawable(iconRes)
            vb.labelTv.text = label
            // Recycles the typed array once both attributes have been read.
            recycle()
        }
    }

    private val vb: LayoutDashboardBinding

    /**
     * Each assignment writes straight into the value text; null leaves it empty.
     */
    var value: String? = null
        set(newValue) {
            field = newValue
            vb.valueTv.text = field
        }
}
