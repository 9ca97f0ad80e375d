/*
 * Gives typed access to one adjust-zero record row: three TextViews under a LinearLayout root. A
 * row is made either by inflate, which adds the root to parent only when asked, or by bind on an
 * existing row view. Either way, bind checks all three children before any field is set.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;

/** Binds the views of item_adjust_zero_record. */
public final class ItemAdjustZeroRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView result;

  @NonNull
  public final TextView state;

  private ItemAdjustZeroRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView date,
      @NonNull TextView result, @NonNull TextView state) {
    this.rootView = rootView;
    this.date = date;
    this.result = result;
    this.state = state;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdjustZeroRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdjustZeroRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the real parent with attachToParent false gives the row that parent's layout params
    // without adding it.
    View root = inflater.inflate(R.layout.item_adjust_zero_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdjustZeroRecordBinding bind(@NonNull View rootView) {
    int id;
    // Order is date, result, state. If both result and state are missing, only result is reported,
    // since the block exits at the first null.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      // The cast requires the row's root to be a LinearLayout.
      return new ItemAdjustZeroRecordBinding((LinearLayout) rootView, date, result, state);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If bind throws after an inflate with attachToParent true, the row has already been added to
    // parent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
