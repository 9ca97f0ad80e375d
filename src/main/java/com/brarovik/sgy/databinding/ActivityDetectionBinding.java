/*
 * Gives typed access to the views of the activity_detection layout. These are a state text and
 * icon, a hint, a result layout, left and right DetectionResultLayout views, a StateLayout and a
 * toolbar. inflate builds the layout and passes its root to bind, which looks up all eight child
 * views by id and returns an instance only if each exists. A missing view ends binding with an
 * exception that names its id, and the instance holds no other state.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drake.statelayout.StateLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.brarovik.sgy.R;
import com.brarovik.sgy.widget.DetectionResultLayout;

public final class ActivityDetectionBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppCompatTextView deviceStateTv;

  @NonNull
  public final AppCompatTextView hint;

  /**
   * The left and right result views share a type but have separate ids, so each side is bound to
   * its own instance.
   */
  @NonNull
  public final DetectionResultLayout leftDeviceResultLayout;

  @NonNull
  public final LinearLayoutCompat resultLayout;

  @NonNull
  public final DetectionResultLayout rightDeviceResultLayout;

  @NonNull
  public final AppCompatImageView stateIcon;

  @NonNull
  public final StateLayout stateLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private; bind is the only caller, and it passes each view only after a non-null check.
   */
  private ActivityDetectionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatTextView deviceStateTv, @NonNull AppCompatTextView hint,
      @NonNull DetectionResultLayout leftDeviceResultLayout,
      @NonNull LinearLayoutCompat resultLayout,
      @NonNull DetectionResultLayout rightDeviceResultLayout, @NonNull AppCompatImageView stateIcon,
      @NonNull StateLayout stateLayout, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.deviceStateTv = deviceStateTv;
    this.hint = hint;
    this.leftDeviceResultLayout = leftDeviceResultLayout;
    this.resultLayout = resultLayout;
    this.rightDeviceResultLayout = rightDeviceResultLayout;
    this.stateIcon = stateIcon;
    this.stateLayout = stateLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here so the inflater returns the new root, not parent. When
    // attachToParent is true the root is added by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_detection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetectionBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.device_state_tv;
      AppCompatTextView deviceStateTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceStateTv == null) {
        break missingId;
      }

      id = R.id.hint;
      AppCompatTextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.left_device_result_layout;
      // findChildViewById is generic, so a view of another class under this id would throw
      // ClassCastException on this assignment instead of yielding null.
      DetectionResultLayout leftDeviceResultLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftDeviceResultLayout == null) {
        break missingId;
      }

      id = R.id.result_layout;
      LinearLayoutCompat resultLayout = ViewBindings.findChildViewById(rootView, id);
      if (resultLayout == null) {
        break missingId;
      }

      id = R.id.right_device_result_layout;
      DetectionResultLayout rightDeviceResultLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightDeviceResultLayout == null) {
        break missingId;
      }

      id = R.id.state_icon;
      AppCompatImageView stateIcon = ViewBindings.findChildViewById(rootView, id);
      if (stateIcon == null) {
        break missingId;
      }

      id = R.id.state_layout;
      StateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      // R.id.toolbar is the same constant the other bindings use; because the search is below
      // rootView, it finds only this layout's toolbar.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires rootView to be a CoordinatorLayout; any other root throws
      // ClassCastException even though all eight children were found.
      return new ActivityDetectionBinding((CoordinatorLayout) rootView, deviceStateTv, hint,
          leftDeviceResultLayout, resultLayout, rightDeviceResultLayout, stateIcon, stateLayout,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
