// The ring progress of the loading, update and detection views, drawn with Canvas.
package com.brarovik.sgy.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.brarovik.sgy.R
import com.brarovik.sgy.extensions.dp

/** A ring: a spinning arc while loading or indeterminate, else the arc of the progress (0..100). */
class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Stroke width is 4 dp converted by the system density; onDraw insets the ring by half of
        // it.
        strokeWidth = 4f.dp
        color = resources.getColor(R.color.colorPrimary)
    }
    private val oval = RectF()
    private var progress = 0
    /**
     * Start angle of the spinning arc, kept between draws and advanced 6 degrees per frame.
     */
    private var angle = 0f

    var indeterminate = false
        set(value) { field = value; invalidate() }

    // Both names (and setIndeterminate) set the same flag.
    @set:JvmName("changeIndeterminate")
    var isIndeterminate by ::indeterminate

    var loading = false
        set(value) { field = value; invalidate() }

    @JvmName("indeterminateOf")
    fun setIndeterminate(value: Boolean) { indeterminate = value }

    fun setColor(color: Color) { paint.color = color.toArgb(); invalidate() }

    /**
     * While loading or indeterminate, the value is kept but not drawn.
     */
    fun setProgress(value: Int) { progress = value; invalidate() }

    override fun onDraw(canvas: Canvas) {
        // The stroke straddles the oval, so insetting by half its width keeps the ring inside the
        // view's bounds.
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        if (loading || indeterminate) {
            canvas.drawArc(oval, angle, 90f, false, paint)
            // At 6 degrees a frame, the arc makes one turn every 60 frames. Only this branch
            // requests the next frame, so clearing both flags stops the animation after one more
            // draw.
            angle = (angle + 6f) % 360f
            postInvalidateOnAnimation()
        } else {
            // Starts at the top, at -90 degrees, and sweeps 3.6 degrees per unit, so 25 draws a
            // quarter ring and 100 a full one.
            canvas.drawArc(oval, -90f, progress * 3.6f, false, paint)
        }
    }
}
