/*
 * Binds the layout_state_detection_not_support layout, a ConstraintLayout with a text view and an
 * image view, to typed fields. Both inflate overloads inflate the tree detached, add the root to
 * the given parent if asked, and then call bind. bind finds each child by id and throws a
 * NullPointerException naming the first absent id rather than returning a partial binding.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;

public final class LayoutStateDetectionNotSupportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView alertTv;

  @NonNull
  public final AppCompatImageView icon;

  private LayoutStateDetectionNotSupportBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView alertTv, @NonNull AppCompatImageView icon) {
    this.rootView = rootView;
    this.alertTv = alertTv;
    this.icon = icon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStateDetectionNotSupportBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout parameters and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStateDetectionNotSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_state_detection_not_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStateDetectionNotSupportBinding bind(@NonNull View rootView) {
    // id holds the first view id that could not be found, for the error message.
    int id;
    // With two required views, the block is left early only when alert_tv or icon is absent, so
    // reaching the return means both were found.
    missingId: {
      id = R.id.alert_tv;
      AppCompatTextView alertTv = ViewBindings.findChildViewById(rootView, id);
      if (alertTv == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, because getRoot returns that type.
      return new LayoutStateDetectionNotSupportBinding((ConstraintLayout) rootView, alertTv, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
