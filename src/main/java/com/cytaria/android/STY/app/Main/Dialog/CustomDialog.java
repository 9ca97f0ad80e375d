/*
 * Extends the platform builder only to remember the dialog it created last, so dismiss can close
 * it later.
 */
package com.cytaria.android.STY.app.Main.Dialog;

import android.app.AlertDialog;
import android.content.Context;

// The older screens' message dialog: a platform AlertDialog whose builder can also close the dialog it made.
public class CustomDialog {
    public static class Builder extends AlertDialog.Builder {
        private AlertDialog dialog;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public AlertDialog create() {
            // AlertDialog.Builder.show also goes through create, so dismiss works after show;
            // before any create it does nothing.
            return dialog = super.create();
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
