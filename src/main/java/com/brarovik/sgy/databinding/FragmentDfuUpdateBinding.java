/*
 * Binds the fragment_dfu_update layout to typed fields for its ConstraintLayout root, a
 * ProgressView and three TextViews. Callers use an inflate overload, which inflates the layout and
 * then calls bind, or call bind themselves on an already inflated view. bind looks the children up
 * one by one and throws on the first that is absent, so every field of a returned instance is
 * non-null.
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
import com.brarovik.sgy.widget.ProgressView;

public final class FragmentDfuUpdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressView progressView;

  @NonNull
  public final TextView tvDevice;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvState;

  private FragmentDfuUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressView progressView, @NonNull TextView tvDevice, @NonNull TextView tvProgress,
      @NonNull TextView tvState) {
    // The root is kept privately and exposed only through getRoot; children are public final and
    // never change after construction.
    this.rootView = rootView;
    this.progressView = progressView;
    this.tvDevice = tvDevice;
    this.tvProgress = tvProgress;
    this.tvState = tvState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDfuUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the inflated root stays detached until the caller adds
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDfuUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root rather than the parent, so bind gets the right
    // view; attaching is done below only on request, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_dfu_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDfuUpdateBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup id is updated, so on a break it names the child that was not found; the
    // order is progress_view, tv_device, tv_progress, tv_state, and later views are not checked
    // once one fails.
    missingId: {
      id = R.id.progress_view;
      ProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.tv_device;
      TextView tvDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvDevice == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; a different root type throws ClassCastException
      // here.
      return new FragmentDfuUpdateBinding((ConstraintLayout) rootView, progressView, tvDevice,
          tvProgress, tvState);
    }
    // For example, with tv_state absent, id is R.id.tv_state and the message ends with its full
    // name in package:id/tv_state form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
