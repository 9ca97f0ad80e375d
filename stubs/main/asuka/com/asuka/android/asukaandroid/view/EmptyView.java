// Stand-in for AsukaAndroid (com.asuka.android.asukaandroid), not served by any registry: only the members this app calls, written from its callers.
package com.asuka.android.asukaandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The "nothing here" placeholder: an image above a line of text, centred. */
public class EmptyView extends LinearLayout {
    private final ImageView image;
    private final TextView tip;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        addView(image);
        addView(tip);
    }

    public void setImage(int resId) {
        image.setImageResource(resId);
    }

    public void setTxtTip(String text) {
        tip.setText(text);
    }
}
