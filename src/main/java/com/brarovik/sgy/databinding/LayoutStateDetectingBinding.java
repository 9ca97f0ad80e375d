/*
 * Binds the layout_state_detecting resource, a ConstraintLayout root holding two AppCompat text
 * views and a ProgressView from the project's widget package. inflate builds the root without
 * attaching it, optionally adds it to the given parent and passes it to bind. bind looks up the
 * three children in a fixed order and either builds the holder or throws naming the first absent
 * id.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.brarovik.sgy.widget.ProgressView;

public final class LayoutStateDetectingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView alertTv;

  @NonNull
  public final ProgressView progressView;

  @NonNull
  public final AppCompatTextView titleTv;

  private LayoutStateDetectingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView alertTv, @NonNull ProgressView progressView,
      @NonNull AppCompatTextView titleTv) {
    this.rootView = rootView;
    this.alertTv = alertTv;
    this.progressView = progressView;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStateDetectingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is returned detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStateDetectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent only contributes layout params; the addView below
    // does the attaching.
    View root = inflater.inflate(R.layout.layout_state_detecting, parent, false);
    // A true attachToParent requires a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each generic lookup result is cast to the declared type, so a wrong-class view with a matching
   * id raises ClassCastException.
   */
  @NonNull
  public static LayoutStateDetectingBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id for the error message.
    int id;
    // If progress_view and title_tv are both absent, id still holds progress_view when the block
    // ends, so that is the one reported.
    missingId: {
      id = R.id.alert_tv;
      AppCompatTextView alertTv = ViewBindings.findChildViewById(rootView, id);
      if (alertTv == null) {
        break missingId;
      }

      id = R.id.progress_view;
      ProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.title_tv;
      AppCompatTextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Casting the root requires it to be a ConstraintLayout.
      return new LayoutStateDetectingBinding((ConstraintLayout) rootView, alertTv, progressView,
          titleTv);
    }
    // Maps the leftover id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
