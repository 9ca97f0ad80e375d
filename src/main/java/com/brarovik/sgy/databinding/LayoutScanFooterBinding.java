/*
 * Binds the layout_scan_footer resource: a ConstraintLayout root with a ShadowLayout from the
 * com.lihang library and a TextView. inflate creates the root detached, adds it to the parent only
 * on request and passes it to bind. bind requires both children and throws naming whichever one it
 * fails to find first.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.lihang.ShadowLayout;

public final class LayoutScanFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShadowLayout rescan;

  @NonNull
  public final TextView unFind;

  private LayoutScanFooterBinding(@NonNull ConstraintLayout rootView, @NonNull ShadowLayout rescan,
      @NonNull TextView unFind) {
    this.rootView = rootView;
    this.rescan = rescan;
    this.unFind = unFind;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutScanFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutScanFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here; attaching happens only in the addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_scan_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutScanFooterBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id for the error message.
    int id;
    // rescan is checked before un_find, so if both are absent the message names rescan.
    missingId: {
      id = R.id.rescan;
      ShadowLayout rescan = ViewBindings.findChildViewById(rootView, id);
      if (rescan == null) {
        break missingId;
      }

      id = R.id.un_find;
      TextView unFind = ViewBindings.findChildViewById(rootView, id);
      if (unFind == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new LayoutScanFooterBinding((ConstraintLayout) rootView, rescan, unFind);
    }
    // Looks up the full resource name of the failing id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
