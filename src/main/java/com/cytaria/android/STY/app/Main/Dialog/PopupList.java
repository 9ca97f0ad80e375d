/*
 * Each call builds a new vertical menu of white text rows in a PopupWindow, once the listener
 * agrees to show it. A tap closes the window and reports the anchor, the caller's context position
 * and the tapped row's index to the same listener.
 */
package com.cytaria.android.STY.app.Main.Dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

// The older home screen's long-press menu: a list of items shown at a screen point; a tap reports the item's index.
public class PopupList {
    private final Context context;

    public PopupList(Context context) {
        this.context = context;
    }

    public void showPopupListWindow(View anchorView, int contextPosition, float rawX, float rawY, List<String> items, PopupListListener listener) {
        // anchorView is passed as both adapterView and contextView; returning false shows nothing.
        if (!listener.showPopupList(anchorView, anchorView, contextPosition)) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.DKGRAY);
        PopupWindow window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < items.size(); i++) {
            // Each row keeps its own index for the click lambda, so tapping the second row reports
            // 1.
            final int position = i;
            TextView item = new TextView(context);
            item.setText(items.get(i));
            item.setTextColor(Color.WHITE);
            // Padding is in raw pixels, so rows look smaller on denser screens.
            item.setPadding(40, 24, 40, 24);
            item.setOnClickListener(v -> {
                window.dismiss();
                listener.onPopupListClick(anchorView, contextPosition, position);
            });
            layout.addView(item);
        }
        // rawX and rawY are truncated to whole pixels and measured from the top-left; an empty
        // items list still shows an empty grey window.
        window.showAtLocation(anchorView, Gravity.TOP | Gravity.START, (int) rawX, (int) rawY);
    }

    public interface PopupListListener {
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        void onPopupListClick(View contextView, int contextPosition, int position);
    }
}
