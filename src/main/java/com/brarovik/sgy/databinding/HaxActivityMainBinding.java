/*
 * Gives typed access to the main screen's toolbar, list, empty-state layout and three text views,
 * so callers skip repeated lookups. Both inflate methods end in bind, and a root inflated
 * elsewhere can be passed to bind directly. bind looks up every child by id and builds an instance
 * only when all six are present, so every field is non-null once one exists.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.google.android.material.appbar.MaterialToolbar;

/** Binds the views of hax_activity_main. */
public final class HaxActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addBle;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView version;

  @NonNull
  public final TextView webUrl;

  private HaxActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TextView addBle,
      @NonNull LinearLayout emptyLayout, @NonNull RecyclerView recyclerView,
      @NonNull MaterialToolbar toolbar, @NonNull TextView version, @NonNull TextView webUrl) {
    this.rootView = rootView;
    this.addBle = addBle;
    this.emptyLayout = emptyLayout;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.version = version;
    this.webUrl = webUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HaxActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HaxActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, so parent only supplies layout
    // params; the root is added to it by hand below.
    View root = inflater.inflate(R.layout.hax_activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HaxActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before checking, and the first null breaks out of this labelled
    // block. The id left behind is always the first one missing, in the order add_ble,
    // empty_layout, recycler_view, toolbar, version, web_url.
    missingId: {
      id = R.id.add_ble;
      TextView addBle = ViewBindings.findChildViewById(rootView, id);
      if (addBle == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.web_url;
      TextView webUrl = ViewBindings.findChildViewById(rootView, id);
      if (webUrl == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of another type throws ClassCastException, but
      // only after all six lookups succeed.
      return new HaxActivityMainBinding((LinearLayout) rootView, addBle, emptyLayout, recyclerView,
          toolbar, version, webUrl);
    }
    // Turns the missing id into its full resource name; for example, a layout having add_ble
    // through toolbar but lacking version reports version's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
