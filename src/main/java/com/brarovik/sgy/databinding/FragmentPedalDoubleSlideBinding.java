/*
 * Binds the fragment_pedal_double_slide layout to typed fields for its FrameLayout root and six
 * required children: four ShadowLayouts, a DeviceBasicInfoView and a TextView. An inflate overload
 * inflates the layout and calls bind, or a caller passes an existing view to bind. bind searches
 * for the children in declaration order and throws at the first that is absent, so a returned
 * binding never has a null field. The fields are final and public, and are set only by the private
 * constructor.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.brarovik.sgy.widget.DeviceBasicInfoView;
import com.lihang.ShadowLayout;

public final class FragmentPedalDoubleSlideBinding implements ViewBinding {
  /**
   * Top FrameLayout of the layout; getRoot returns it for attaching to a container or returning as
   * a fragment view.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Although named like a text view, this field is typed ShadowLayout to match the adjust_zero_tv
   * element; changing the element's type in the layout needs a matching change here.
   */
  @NonNull
  public final ShadowLayout adjustZeroTv;

  @NonNull
  public final DeviceBasicInfoView deviceBasicInfoView;

  @NonNull
  public final ShadowLayout firmwareUpdateLayout;

  /**
   * Another ShadowLayout, found through firmware_update_red_dot and held apart from
   * firmwareUpdateLayout, so each can be shown, hidden or styled on its own.
   */
  @NonNull
  public final ShadowLayout firmwareUpdateRedDot;

  @NonNull
  public final TextView firmwareUpdateTv;

  /**
   * Also a ShadowLayout despite the tv suffix, tied to the power_offset_adjust_tv ID.
   */
  @NonNull
  public final ShadowLayout powerOffsetAdjustTv;

  private FragmentPedalDoubleSlideBinding(@NonNull FrameLayout rootView,
      @NonNull ShadowLayout adjustZeroTv, @NonNull DeviceBasicInfoView deviceBasicInfoView,
      @NonNull ShadowLayout firmwareUpdateLayout, @NonNull ShadowLayout firmwareUpdateRedDot,
      @NonNull TextView firmwareUpdateTv, @NonNull ShadowLayout powerOffsetAdjustTv) {
    this.rootView = rootView;
    this.adjustZeroTv = adjustZeroTv;
    this.deviceBasicInfoView = deviceBasicInfoView;
    this.firmwareUpdateLayout = firmwareUpdateLayout;
    this.firmwareUpdateRedDot = firmwareUpdateRedDot;
    this.firmwareUpdateTv = firmwareUpdateTv;
    this.powerOffsetAdjustTv = powerOffsetAdjustTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPedalDoubleSlideBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the full overload with a null parent and false, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPedalDoubleSlideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root rather than the parent, which bind needs for
    // its FrameLayout cast; a true attachToParent requires a non-null parent because addView is
    // called on it.
    View root = inflater.inflate(R.layout.fragment_pedal_double_slide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPedalDoubleSlideBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup, so after a break it identifies the child that was not
    // found; six lookups run in field order and stop at the first failure.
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

      // The ShadowLayout lookups rely on ViewBindings.findChildViewById's generic return type, so
      // a view with this ID but of another class would surface as ClassCastException, not as the
      // missing-ID error.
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

      id = R.id.firmware_update_tv;
      TextView firmwareUpdateTv = ViewBindings.findChildViewById(rootView, id);
      if (firmwareUpdateTv == null) {
        break missingId;
      }

      id = R.id.power_offset_adjust_tv;
      ShadowLayout powerOffsetAdjustTv = ViewBindings.findChildViewById(rootView, id);
      if (powerOffsetAdjustTv == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all six children were found; a root of another type
      // throws ClassCastException here.
      return new FragmentPedalDoubleSlideBinding((FrameLayout) rootView, adjustZeroTv,
          deviceBasicInfoView, firmwareUpdateLayout, firmwareUpdateRedDot, firmwareUpdateTv,
          powerOffsetAdjustTv);
    }
    // For example, if firmware_update_tv is missing, id holds R.id.firmware_update_tv, and the
    // message ends with its full name in package:id/firmware_update_tv form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
