/*
 * Binds the layout_state_detection_error layout, a ConstraintLayout holding a text view, an image
 * view and a ShadowLayout retry button, to typed final fields. Both inflate overloads end in bind,
 * or a caller can pass an already inflated root to bind directly. bind resolves every child by id
 * before any instance is created, so a returned binding never has a missing view.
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
import com.lihang.ShadowLayout;

public final class LayoutStateDetectionErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView alertTv;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final ShadowLayout retryBtn;

  private LayoutStateDetectionErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView alertTv, @NonNull AppCompatImageView icon,
      @NonNull ShadowLayout retryBtn) {
    this.rootView = rootView;
    this.alertTv = alertTv;
    this.icon = icon;
    this.retryBtn = retryBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStateDetectionErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStateDetectionErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout parameters.
    // Attaching is done by addView below, which needs parent to be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_state_detection_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStateDetectionErrorBinding bind(@NonNull View rootView) {
    // id holds the first view id that could not be found, for the error message.
    int id;
    // Each lookup sets id before it searches, so leaving this block early leaves id naming the
    // view that was missing. Lookups run in field order, so alert_tv is reported first if several
    // views are absent.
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

      id = R.id.retry_btn;
      ShadowLayout retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      // The root is cast without a check, so bind must be given the root of this layout; any view
      // that is not a ConstraintLayout fails here.
      return new LayoutStateDetectionErrorBinding((ConstraintLayout) rootView, alertTv, icon,
          retryBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
