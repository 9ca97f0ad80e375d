/*
 * Gives typed access to the question screen's StateLayout, toolbar and WebView under its
 * LinearLayout root. Both inflate variants inflate hax_activity_question and hand the root to
 * bind. bind resolves the three children by id in a fixed order and either returns a complete
 * binding or throws, naming the first absent id.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.drake.statelayout.StateLayout;
import com.google.android.material.appbar.MaterialToolbar;

/** Binds the views of hax_activity_question. */
public final class HaxActivityQuestionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final StateLayout stateLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final WebView webView;

  private HaxActivityQuestionBinding(@NonNull LinearLayout rootView,
      @NonNull StateLayout stateLayout, @NonNull MaterialToolbar toolbar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.stateLayout = stateLayout;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HaxActivityQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HaxActivityQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params; attaching happens afterwards with addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.hax_activity_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HaxActivityQuestionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run state_layout, toolbar, web_view. The first null breaks here with its id still
    // held, so later ids are not searched.
    missingId: {
      id = R.id.state_layout;
      StateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails at this cast with ClassCastException.
      return new HaxActivityQuestionBinding((LinearLayout) rootView, stateLayout, toolbar, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the resource name rather than the numeric id; a layout
    // without web_view, for example, reports web_view's name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
