/*
 * Binds hax_activity_dls: a LinearLayout root whose single required child is the toolbar. Both
 * inflate overloads end in bind, which returns an instance only when R.id.toolbar resolves.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.google.android.material.appbar.MaterialToolbar;

/** Binds the views of hax_activity_dls. */
public final class HaxActivityDlsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so an instance always holds a found toolbar.
   */
  private HaxActivityDlsBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HaxActivityDlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HaxActivityDlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind is given the layout root, never parent.
    View root = inflater.inflate(R.layout.hax_activity_dls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HaxActivityDlsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The sole lookup; on failure id stays R.id.toolbar for the message.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a LinearLayout.
      return new HaxActivityDlsBinding((LinearLayout) rootView, toolbar);
    }
    // Reached only after the toolbar lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
