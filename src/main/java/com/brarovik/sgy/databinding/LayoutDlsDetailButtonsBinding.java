/*
 * Binds the layout_dls_detail_buttons resource, which inflate adds straight into a required parent
 * before bind treats that parent as the root. bind looks up six ids in a fixed order and stops at
 * the first that is absent, throwing with its resource name. Otherwise it hands all six views to
 * the private constructor. Five of the fields are ShadowLayout views from the com.lihang library
 * and one is a TextView.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.lihang.ShadowLayout;

import java.util.Objects;

public final class LayoutDlsDetailButtonsBinding implements ViewBinding {
  /**
   * Holds the parent passed to inflate, or the view passed to bind, rather than a view owned by
   * this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ShadowLayout adjustZeroTv;

  @NonNull
  public final ShadowLayout deviceSettingTv;

  @NonNull
  public final ShadowLayout firmwareUpdateLayout;

  @NonNull
  public final ShadowLayout firmwareUpdateRedDot;

  @NonNull
  public final TextView firmwareUpdateTv;

  @NonNull
  public final ShadowLayout powerOffsetAdjustTv;

  /**
   * Private; only bind creates instances, after every lookup has succeeded.
   */
  private LayoutDlsDetailButtonsBinding(@NonNull View rootView,
      @NonNull ShadowLayout adjustZeroTv, @NonNull ShadowLayout deviceSettingTv,
      @NonNull ShadowLayout firmwareUpdateLayout, @NonNull ShadowLayout firmwareUpdateRedDot,
      @NonNull TextView firmwareUpdateTv, @NonNull ShadowLayout powerOffsetAdjustTv) {
    this.rootView = rootView;
    this.adjustZeroTv = adjustZeroTv;
    this.deviceSettingTv = deviceSettingTv;
    this.firmwareUpdateLayout = firmwareUpdateLayout;
    this.firmwareUpdateRedDot = firmwareUpdateRedDot;
    this.firmwareUpdateTv = firmwareUpdateTv;
    this.powerOffsetAdjustTv = powerOffsetAdjustTv;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Attaches the layout's views to parent at once through the two-argument inflate; there is no
   * way here to inflate without attaching.
   */
  @NonNull
  public static LayoutDlsDetailButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the message "parent" when parent is null, because the views need a parent to
    // be added to and bind then searches that parent.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.layout_dls_detail_buttons, parent);
    return bind(parent);
  }

  /**
   * The generic lookup is cast to each local's type, so a found view of the wrong class throws
   * ClassCastException instead of the missing-view error.
   */
  @NonNull
  public static LayoutDlsDetailButtonsBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id for the error message.
    int id;
    // Lookups run from adjust_zero_tv onward, so a layout lacking both firmware_update_red_dot and
    // power_offset_adjust_tv reports only firmware_update_red_dot.
    missingId: {
      id = R.id.adjust_zero_tv;
      ShadowLayout adjustZeroTv = ViewBindings.findChildViewById(rootView, id);
      if (adjustZeroTv == null) {
        break missingId;
      }

      id = R.id.device_setting_tv;
      ShadowLayout deviceSettingTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceSettingTv == null) {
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

      // Only reached when all six lookups returned non-null views.
      return new LayoutDlsDetailButtonsBinding(rootView, adjustZeroTv, deviceSettingTv,
          firmwareUpdateLayout, firmwareUpdateRedDot, firmwareUpdateTv, powerOffsetAdjustTv);
    }
    // Resolves the integer left in id to its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
