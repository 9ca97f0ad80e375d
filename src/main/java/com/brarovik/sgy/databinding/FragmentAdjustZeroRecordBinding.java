/*
 * Binds fragment_adjust_zero_record, whose root is itself the RecyclerView: bind searches for
 * nothing, and rootView and recyclerView hold the same object. A null root throws
 * NullPointerException, and a root of any other class fails the cast.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brarovik.sgy.R;

/** Binds the views of fragment_adjust_zero_record. */
public final class FragmentAdjustZeroRecordBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * The same reference that getRoot returns; callers may use either.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private FragmentAdjustZeroRecordBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdjustZeroRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdjustZeroRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation makes root the RecyclerView itself, which bind relies on.
    View root = inflater.inflate(R.layout.fragment_adjust_zero_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdjustZeroRecordBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id lookup: the root is the only view this binding exposes.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new FragmentAdjustZeroRecordBinding((RecyclerView) rootView, recyclerView);
  }
}
