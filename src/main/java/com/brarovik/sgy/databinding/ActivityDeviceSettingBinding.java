/*
 * Gives typed access to the views of the activity_device_setting layout. These are four
 * SwitchButton and text pairs for accelerometer and gyroscope, two of them with a right_ prefix,
 * plus container, layout, StateLayout, title and toolbar views. inflate builds the layout and
 * passes its root to bind, which searches for each of the fourteen child ids in turn. Only when
 * every lookup succeeds does bind create the instance; otherwise it throws, naming the first id
 * not found. The instance keeps nothing beyond these references and the CoordinatorLayout root.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drake.statelayout.StateLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.brarovik.sgy.R;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Every public field is final and set once from bind, so it always points at the view found under
 * rootView.
 */
public final class ActivityDeviceSettingBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Switch fields are paired by name with text fields, and the right_ variants are distinct views
   * with their own ids.
   */
  @NonNull
  public final SwitchButton accelerometerSb;

  @NonNull
  public final AppCompatTextView accelerometerText;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final SwitchButton gyroscopeSb;

  @NonNull
  public final AppCompatTextView gyroscopeText;

  @NonNull
  public final SwitchButton rightAccelerometerSb;

  @NonNull
  public final AppCompatTextView rightAccelerometerText;

  @NonNull
  public final SwitchButton rightGyroscopeSb;

  @NonNull
  public final AppCompatTextView rightGyroscopeText;

  @NonNull
  public final LinearLayoutCompat rightLayout;

  @NonNull
  public final LinearLayoutCompat settingLayout;

  @NonNull
  public final StateLayout stateLayout;

  @NonNull
  public final AppCompatTextView titleTv;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private; callers reach it only through bind, which checks each of the fourteen views for null
   * first.
   */
  private ActivityDeviceSettingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SwitchButton accelerometerSb, @NonNull AppCompatTextView accelerometerText,
      @NonNull FrameLayout container, @NonNull SwitchButton gyroscopeSb,
      @NonNull AppCompatTextView gyroscopeText, @NonNull SwitchButton rightAccelerometerSb,
      @NonNull AppCompatTextView rightAccelerometerText, @NonNull SwitchButton rightGyroscopeSb,
      @NonNull AppCompatTextView rightGyroscopeText, @NonNull LinearLayoutCompat rightLayout,
      @NonNull LinearLayoutCompat settingLayout, @NonNull StateLayout stateLayout,
      @NonNull AppCompatTextView titleTv, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.accelerometerSb = accelerometerSb;
    this.accelerometerText = accelerometerText;
    this.container = container;
    this.gyroscopeSb = gyroscopeSb;
    this.gyroscopeText = gyroscopeText;
    this.rightAccelerometerSb = rightAccelerometerSb;
    this.rightAccelerometerText = rightAccelerometerText;
    this.rightGyroscopeSb = rightGyroscopeSb;
    this.rightGyroscopeText = rightGyroscopeText;
    this.rightLayout = rightLayout;
    this.settingLayout = settingLayout;
    this.stateLayout = stateLayout;
    this.titleTv = titleTv;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it after
   * inflation.
   */
  @NonNull
  public static ActivityDeviceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the layout's root rather than parent; bind needs
    // that root to search and to cast.
    View root = inflater.inflate(R.layout.activity_device_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can bind a root inflated elsewhere, as long as it comes from this layout and is a
   * CoordinatorLayout.
   */
  @NonNull
  public static ActivityDeviceSettingBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      // The order of these checks fixes which id is reported. With both accelerometer_sb and
      // title_tv missing, the block exits at the first check and the message names
      // accelerometer_sb.
      id = R.id.accelerometer_sb;
      SwitchButton accelerometerSb = ViewBindings.findChildViewById(rootView, id);
      if (accelerometerSb == null) {
        break missingId;
      }

      id = R.id.accelerometer_text;
      AppCompatTextView accelerometerText = ViewBindings.findChildViewById(rootView, id);
      if (accelerometerText == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.gyroscope_sb;
      SwitchButton gyroscopeSb = ViewBindings.findChildViewById(rootView, id);
      if (gyroscopeSb == null) {
        break missingId;
      }

      id = R.id.gyroscope_text;
      AppCompatTextView gyroscopeText = ViewBindings.findChildViewById(rootView, id);
      if (gyroscopeText == null) {
        break missingId;
      }

      id = R.id.right_accelerometer_sb;
      // A view with this id but another class fails the generic assignment with ClassCastException
      // rather than reaching the null check.
      SwitchButton rightAccelerometerSb = ViewBindings.findChildViewById(rootView, id);
      if (rightAccelerometerSb == null) {
        break missingId;
      }

      id = R.id.right_accelerometer_text;
      AppCompatTextView rightAccelerometerText = ViewBindings.findChildViewById(rootView, id);
      if (rightAccelerometerText == null) {
        break missingId;
      }

      id = R.id.right_gyroscope_sb;
      SwitchButton rightGyroscopeSb = ViewBindings.findChildViewById(rootView, id);
      if (rightGyroscopeSb == null) {
        break missingId;
      }

      id = R.id.right_gyroscope_text;
      AppCompatTextView rightGyroscopeText = ViewBindings.findChildViewById(rootView, id);
      if (rightGyroscopeText == null) {
        break missingId;
      }

      id = R.id.right_layout;
      LinearLayoutCompat rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      id = R.id.setting_layout;
      LinearLayoutCompat settingLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingLayout == null) {
        break missingId;
      }

      id = R.id.state_layout;
      StateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      id = R.id.title_tv;
      AppCompatTextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only with all fourteen views found. Argument order must match the constructor,
      // because several neighbouring parameters share a type and a swap would still compile.
      return new ActivityDeviceSettingBinding((CoordinatorLayout) rootView, accelerometerSb,
          accelerometerText, container, gyroscopeSb, gyroscopeText, rightAccelerometerSb,
          rightAccelerometerText, rightGyroscopeSb, rightGyroscopeText, rightLayout, settingLayout,
          stateLayout, titleTv, toolbar);
    }
    // Maps the numeric id left by the failed lookup to its name, so the message reads like
    // :id/right_layout after the package rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
