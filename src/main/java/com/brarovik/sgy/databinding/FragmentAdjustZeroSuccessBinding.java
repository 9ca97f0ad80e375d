/*
 * Wraps the fragment_adjust_zero_success layout in an object holding typed references to its root
 * and five required child views. Callers get an instance from an inflate overload, which loads the
 * layout and passes its root to bind, or call bind directly on a view already inflated. bind looks
 * up each child and throws at the first one it cannot find, so every public field is non-null once
 * an instance exists. getRoot hands back the ConstraintLayout root so the caller can attach or
 * return it as the fragment's view.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;

public final class FragmentAdjustZeroSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final TextView record;

  @NonNull
  public final TextView tv;

  @NonNull
  public final TextView tvOldResult;

  @NonNull
  public final TextView tvResult;

  private FragmentAdjustZeroSuccessBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iv,
      @NonNull TextView record, @NonNull TextView tv, @NonNull TextView tvOldResult,
      @NonNull TextView tvResult) {
    this.rootView = rootView;
    this.iv = iv;
    this.record = record;
    this.tv = tv;
    this.tvOldResult = tvOldResult;
    this.tvResult = tvResult;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdjustZeroSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload that inflates without a parent, so the root gets no parent-derived
    // layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdjustZeroSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root rather than the parent, which is
    // what bind needs; attaching, if asked for, is done separately below.
    View root = inflater.inflate(R.layout.fragment_adjust_zero_success, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdjustZeroSuccessBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it still names the view that was not found;
    // lookups run in field order and only the first absent view is reported.
    missingId: {
      id = R.id.iv;
      ImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.record;
      TextView record = ViewBindings.findChildViewById(rootView, id);
      if (record == null) {
        break missingId;
      }

      id = R.id.tv;
      TextView tv = ViewBindings.findChildViewById(rootView, id);
      if (tv == null) {
        break missingId;
      }

      id = R.id.tv_old_result;
      TextView tvOldResult = ViewBindings.findChildViewById(rootView, id);
      if (tvOldResult == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout; any other root type
      // throws ClassCastException here even though every child was found.
      return new FragmentAdjustZeroSuccessBinding((ConstraintLayout) rootView, iv, record, tv,
          tvOldResult, tvResult);
    }
    // For example, if record is absent, id still holds R.id.record, and the message ends with that
    // ID's full resource name in package:id/record form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
