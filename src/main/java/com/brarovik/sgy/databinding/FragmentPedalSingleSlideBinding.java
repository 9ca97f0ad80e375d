/*
 * Binds fragment_pedal_single_slide: a FrameLayout root holding a DeviceBasicInfoView and four
 * ShadowLayout controls, under the same ids the activity_hax_axo binding also resolves. bind looks
 * up adjust_zero_tv, deviceBasicInfoView, firmware_update_layout, firmware_update_red_dot and
 * power_offset_adjust_tv in that order. It stops at the first absent one and builds the instance
 * only after all five are found.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.brarovik.sgy.widget.DeviceBasicInfoView;
import com.lihang.ShadowLayout;

/** Binds the views of fragment_pedal_single_slide. */
public final class FragmentPedalSingleSlideBinding implements ViewBinding {
  /**
   * Private; getRoot returns it typed FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ShadowLayout adjustZeroTv;

  /**
   * Its id is deviceBasicInfoView, in camel case unlike the snake case ids beside it.
   */
  @NonNull
  public final DeviceBasicInfoView deviceBasicInfoView;

  @NonNull
  public final ShadowLayout firmwareUpdateLayout;

  @NonNull
  public final ShadowLayout firmwareUpdateRedDot;

  @NonNull
  public final ShadowLayout powerOffsetAdjustTv;

  /**
   * Only bind calls this, after all five lookups succeed, so none of the fields can be null.
   */
  private FragmentPedalSingleSlideBinding(@NonNull FrameLayout rootView,
      @NonNull ShadowLayout adjustZeroTv, @NonNull DeviceBasicInfoView deviceBasicInfoView,
      @NonNull ShadowLayout firmwareUpdateLayout, @NonNull ShadowLayout firmwareUpdateRedDot,
      @NonNull ShadowLayout powerOffsetAdjustTv) {
    this.rootView = rootView;
    this.adjustZeroTv = adjustZeroTv;
    this.deviceBasicInfoView = deviceBasicInfoView;
    this.firmwareUpdateLayout = firmwareUpdateLayout;
    this.firmwareUpdateRedDot = firmwareUpdateRedDot;
    this.powerOffsetAdjustTv = powerOffsetAdjustTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPedalSingleSlideBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPedalSingleSlideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the return value is the fragment root that bind expects.
    View root = inflater.inflate(R.layout.fragment_pedal_single_slide, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPedalSingleSlideBinding bind(@NonNull View rootView) {
    int id;
    // A break carries the missing view's id to the exception below; a full match returns from
    // inside.
    missingId: {
      id = R.id.adjust_zero_tv;
      ShadowLayout adjustZeroTv = ViewBindings.findChildViewById(rootView, id);
      if (adjustZeroTv == null) {
        break missingId;
      }

      id = R.id.deviceBasicInfoView;
      DeviceBasicInfoView deviceBasicInfoView = ViewBindings.findChildViewById(rootView, id);
      if (deviceBasicInfoView == null) {
        break missingId;
      }

      id = R.id.firmware_update_layout;
      ShadowLayout firmwareUpdateLayout = ViewBindings.findChildViewById(rootView, id);
      if (firmwareUpdateLayout == null) {
        break missingId;
      }

      id = R.id.firmware_update_red_dot;
      ShadowLayout firmwareUpdateRedDot = ViewBindings.findChildViewById(rootView, id);
      if (firmwareUpdateRedDot == null) {
        break missingId;
      }

      id = R.id.power_offset_adjust_tv;
      ShadowLayout powerOffsetAdjustTv = ViewBindings.findChildViewById(rootView, id);
      if (powerOffsetAdjustTv == null) {
        break missingId;
      }

      // A root other than FrameLayout makes this cast throw ClassCastException.
      return new FragmentPedalSingleSlideBinding((FrameLayout) rootView, adjustZeroTv,
          deviceBasicInfoView, firmwareUpdateLayout, firmwareUpdateRedDot, powerOffsetAdjustTv);
    }
    // Names the view, for example com.brarovik.sgy:id/firmware_update_red_dot when that view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
