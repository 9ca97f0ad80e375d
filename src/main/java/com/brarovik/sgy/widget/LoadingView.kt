/*
 * Draws a row of outlined circles and fills them one after another from the left, like a
 * step-by-step loading bar. onMeasure sets how many circles fit in the width. While the view is
 * attached, a coroutine moves the fill index forward every 500 ms and redraws. Before the first
 * measure, totalCount holds Int.MAX_VALUE, which the tick loop and draw both treat as "not
 * measured": nothing advances and nothing is drawn.
 */
package com.brarovik.sgy.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.brarovik.sgy.R
import com.brarovik.sgy.extensions.dp
import com.brarovik.sgy.scope.ViewCoroutineScope

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LoadingView : View {
    /**
     * Runs on the main dispatcher, so index and totalCount are read and written on the UI thread
     * along with draw.
     */
    private val scope = ViewCoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var index = 0
    private var totalCount = Int.MAX_VALUE
    private val fillPaint by lazy {
        Paint().apply {
            color = resources.getColor(R.color.colorPrimary)
            style = Paint.Style.FILL
            strokeWidth = 1f.dp
        }
    }
    private val strokePaint by lazy {
        Paint().apply {
            color = resources.getColor(R.color.colorPrimary)
            style = Paint.Style.STROKE
            strokeWidth = 1f.dp
        }
    }

    /**
     * The radius is computed lazily on first use, which is inside onMeasure after super.onMeasure
     * has set measuredHeight. From then on it stays fixed, so a later change in height doesn't
     * resize the circles.
     */
    private val radius: Float by lazy { measuredHeight / 2f - 2f.dp }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each tick adds one to index and wraps it to -1 once it passes totalCount. With
        // totalCount 3 the sequence is 1, 2, 3, -1, 0, 1…, so after the last circle is filled
        // comes one frame where none is filled.
        scope.launch {
            while (isActive) {
                if (totalCount != Int.MAX_VALUE) {
                    index++
                    if (index > totalCount)
                        index = -1
                    postInvalidate()
                }
                delay(500)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the tick loop started in onAttachedToWindow; the scope stays open for a later attach.
        scope.coroutineContext.cancelChildren()
        super.onDetachedFromWindow()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (canvas != null) {
            canvas.save()
            canvas.drawColor(Color.WHITE)
            if (totalCount != Int.MAX_VALUE) {
                var startPosition = height / 2f

                // The range is inclusive, so totalCount + 1 circles are drawn. Every circle with i
                // at or below index gets a fill on top of its outline.
                for (i in 0..totalCount) {
                    canvas.drawCircle(startPosition, measuredHeight / 2f, radius, strokePaint)
                    if (i <= index) {
                        canvas.drawCircle(startPosition, measuredHeight / 2f, radius, fillPaint)
                    }
                    // Centers are spaced height + 4.dp apart, starting half a height in from the
                    // left edge.
                    startPosition = height / 2f + (height + 4.dp) * (i + 1)
                }
            }
            canvas.restore()
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This is the number of slots of width (diameter + 8.dp) that fit across the view, rounded
        // to the nearest whole number. For example, 300 px wide with 30 px per slot gives 10, and
        // draw then paints 11 circles.
        totalCount = (measuredWidth / (radius * 2 + 8.dp)).roundToInt()
    }

}
