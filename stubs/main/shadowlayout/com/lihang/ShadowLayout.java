// Stand-in for ShadowLayout (com.lihang), not served by any registry: only the members this app calls, written from its callers.
package com.lihang;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that casts a shadow (elevation) around its background; its look comes from
 * android:background (a colour or a shape), the shadow from android:elevation or 4dp.
 */
public class ShadowLayout extends FrameLayout {
    private final float shadow;

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadow = getElevation() > 0 ? getElevation() : 4 * getResources().getDisplayMetrics().density;
        setElevation(shadow);
    }

    public void setShadowHidden(boolean hidden) {
        setElevation(hidden ? 0 : shadow);
    }

    /** Rounds the four corners of the background by these radii (px). */
    public void setSpecialCorner(int leftTop, int rightTop, int leftBottom, int rightBottom) {
        Drawable bg = getBackground();
        GradientDrawable shape;
        if (bg instanceof GradientDrawable) {
            shape = (GradientDrawable) bg.mutate();
        } else {
            shape = new GradientDrawable();
            if (bg instanceof ColorDrawable) shape.setColor(((ColorDrawable) bg).getColor());
            setBackground(shape);
        }
        shape.setCornerRadii(new float[]{leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom});
    }
}
