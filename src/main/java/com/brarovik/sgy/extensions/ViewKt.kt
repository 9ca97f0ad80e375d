/*
 * Adds View helpers for a colour-saturation filter, an endless rotation, debounced clicks and a
 * loading look. rotation and cancelRotation share one animator kept in the view's tag under
 * ROTATION_KEY, so cancelRotation does nothing until rotation has run. onClick keeps a single hash
 * and timestamp for all views, so a click on a view whose hash differs from the last one runs at
 * once.
 */
package com.brarovik.sgy.extensions

import android.animation.ObjectAnimator
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View
import android.view.animation.LinearInterpolator
import com.brarovik.sgy.R

private val ROTATION_KEY = R.id.view_rotation_key

/**
 * 设置黑白滤镜
 */
fun View.setGray(isGray: Boolean) {
    val paint = Paint()
    val cm = ColorMatrix()
    if (isGray) {
        // Saturation 0 removes all colour, and 1 leaves colours unchanged.
        cm.setSaturation(0f)
    } else {
        cm.setSaturation(1f)
    }
    paint.colorFilter = ColorMatrixColorFilter(cm)
    // The hardware layer draws the whole view through this paint, so the filter applies to all of
    // its children.
    setLayerType(View.LAYER_TYPE_HARDWARE, paint)
}

/**
 * view旋转
 */
fun View.rotation(duration: Long = 1000) {
    // The tagged animator is reused, so a later call's duration is ignored.
    val rotationAnimator = getTag(ROTATION_KEY) as? ObjectAnimator ?: ObjectAnimator.ofFloat(
        this,
        "rotation",
        0f,
        360f
    ).apply {
        repeatCount = ObjectAnimator.INFINITE
        interpolator = LinearInterpolator()
        this.duration = duration
        setAutoCancel(true)
    }.also {
        setTag(ROTATION_KEY, it)
    }
    // Prevents a second call from restarting a running spin at 0°.
    if (!rotationAnimator.isStarted) {
        rotationAnimator.start()
    }
}

/**
 * 取消之前的旋转动画
 */
fun View.cancelRotation() {
    (getTag(ROTATION_KEY) as? ObjectAnimator)?.cancel()
}

/**
 * 带延迟防止快速点击功能的点击事件监听
 * 同一个View的两次点击事件间隔不能小于[ViewClickDelay.SPACE_TIME]
 */
fun View.onClick(clickAction: () -> Unit) {
    setOnClickListener {
        if (hashCode() != ViewClickDelay.hash) {
            ViewClickDelay.hash = hashCode()
            ViewClickDelay.lastClickTime = System.currentTimeMillis()
            clickAction()
        } else {
            // Same view: the action runs only after more than SPACE_TIME ms, and dropped clicks
            // leave the timestamp unchanged.
            if (System.currentTimeMillis() - ViewClickDelay.lastClickTime > ViewClickDelay.SPACE_TIME) {
                ViewClickDelay.lastClickTime = System.currentTimeMillis()
                clickAction()
            }
        }
    }
}

/** Greys out and disables the view while its action is loading. */
fun View.toggleLoading(loading: Boolean) {
    isEnabled = !loading
    alpha = if (loading) 0.5f else 1f
}
