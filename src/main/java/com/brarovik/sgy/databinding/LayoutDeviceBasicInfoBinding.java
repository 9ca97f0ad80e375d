/*
 * Binds the device basic info panel. It holds left and right text views for battery, firmware,
 * power offset and RSSI, four LinearLayout containers, a right-side LinearLayoutCompat, two flag
 * text views and a plain hint view, all under a ConstraintLayout root. inflate creates the root
 * and, if asked, adds it to a parent before passing it to bind. bind looks up sixteen children in
 * a fixed order and throws a NullPointerException naming the first missing id, so every field of a
 * built instance is non-null.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;

public final class LayoutDeviceBasicInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout batteryLayout;

  @NonNull
  public final LinearLayout firmwareLayout;

  /**
   * Typed only as View, so callers must cast to use anything beyond the View API.
   */
  @NonNull
  public final View hintFlag;

  @NonNull
  public final TextView leftBatteryTv;

  @NonNull
  public final TextView leftFirmwareTv;

  @NonNull
  public final TextView leftFlag;

  @NonNull
  public final TextView leftPowerOffsetTv;

  @NonNull
  public final TextView leftRssiTv;

  @NonNull
  public final LinearLayout powerOffsetLayout;

  @NonNull
  public final TextView rightBatteryTv;

  @NonNull
  public final TextView rightFirmwareTv;

  @NonNull
  public final TextView rightFlag;

  /**
   * Found by the id rightLayout, which is written in camel case unlike the other ids here, so the
   * layout file must keep that exact spelling.
   */
  @NonNull
  public final LinearLayoutCompat rightLayout;

  @NonNull
  public final TextView rightPowerOffsetTv;

  @NonNull
  public final TextView rightRssiTv;

  @NonNull
  public final LinearLayout rssiLayout;

  /**
   * Private: only bind calls it, after checking each of the sixteen arguments for null.
   */
  private LayoutDeviceBasicInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout batteryLayout, @NonNull LinearLayout firmwareLayout,
      @NonNull View hintFlag, @NonNull TextView leftBatteryTv, @NonNull TextView leftFirmwareTv,
      @NonNull TextView leftFlag, @NonNull TextView leftPowerOffsetTv,
      @NonNull TextView leftRssiTv, @NonNull LinearLayout powerOffsetLayout,
      @NonNull TextView rightBatteryTv, @NonNull TextView rightFirmwareTv,
      @NonNull TextView rightFlag, @NonNull LinearLayoutCompat rightLayout,
      @NonNull TextView rightPowerOffsetTv, @NonNull TextView rightRssiTv,
      @NonNull LinearLayout rssiLayout) {
    this.rootView = rootView;
    this.batteryLayout = batteryLayout;
    this.firmwareLayout = firmwareLayout;
    this.hintFlag = hintFlag;
    this.leftBatteryTv = leftBatteryTv;
    this.leftFirmwareTv = leftFirmwareTv;
    this.leftFlag = leftFlag;
    this.leftPowerOffsetTv = leftPowerOffsetTv;
    this.leftRssiTv = leftRssiTv;
    this.powerOffsetLayout = powerOffsetLayout;
    this.rightBatteryTv = rightBatteryTv;
    this.rightFirmwareTv = rightFirmwareTv;
    this.rightFlag = rightFlag;
    this.rightLayout = rightLayout;
    this.rightPowerOffsetTv = rightPowerOffsetTv;
    this.rightRssiTv = rightRssiTv;
    this.rssiLayout = rssiLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceBasicInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached form: nothing is attached, and the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceBasicInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's own root rather than parent.
    // Attaching is done by addView instead, so bind receives the same root in both cases; a null
    // parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.layout_device_basic_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceBasicInfoBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // The order of lookups decides which id the message names when several are missing. If both
    // hint_flag and rssi_layout are absent, the break at hint_flag stops the search and the
    // message names hint_flag.
    missingId: {
      // battery_layout and firmware_layout are also used by the detection result layout with
      // another class. The search is limited to this root's descendants, so the two layouts do not
      // interfere.
      id = R.id.battery_layout;
      LinearLayout batteryLayout = ViewBindings.findChildViewById(rootView, id);
      if (batteryLayout == null) {
        break missingId;
      }

      id = R.id.firmware_layout;
      LinearLayout firmwareLayout = ViewBindings.findChildViewById(rootView, id);
      if (firmwareLayout == null) {
        break missingId;
      }

      id = R.id.hint_flag;
      View hintFlag = ViewBindings.findChildViewById(rootView, id);
      if (hintFlag == null) {
        break missingId;
      }

      id = R.id.left_battery_tv;
      TextView leftBatteryTv = ViewBindings.findChildViewById(rootView, id);
      if (leftBatteryTv == null) {
        break missingId;
      }

      id = R.id.left_firmware_tv;
      TextView leftFirmwareTv = ViewBindings.findChildViewById(rootView, id);
      if (leftFirmwareTv == null) {
        break missingId;
      }

      id = R.id.left_flag;
      TextView leftFlag = ViewBindings.findChildViewById(rootView, id);
      if (leftFlag == null) {
        break missingId;
      }

      id = R.id.left_power_offset_tv;
      TextView leftPowerOffsetTv = ViewBindings.findChildViewById(rootView, id);
      if (leftPowerOffsetTv == null) {
        break missingId;
      }

      id = R.id.left_rssi_tv;
      TextView leftRssiTv = ViewBindings.findChildViewById(rootView, id);
      if (leftRssiTv == null) {
        break missingId;
      }

      id = R.id.power_offset_layout;
      LinearLayout powerOffsetLayout = ViewBindings.findChildViewById(rootView, id);
      if (powerOffsetLayout == null) {
        break missingId;
      }

      id = R.id.right_battery_tv;
      TextView rightBatteryTv = ViewBindings.findChildViewById(rootView, id);
      if (rightBatteryTv == null) {
        break missingId;
      }

      id = R.id.right_firmware_tv;
      TextView rightFirmwareTv = ViewBindings.findChildViewById(rootView, id);
      if (rightFirmwareTv == null) {
        break missingId;
      }

      id = R.id.right_flag;
      TextView rightFlag = ViewBindings.findChildViewById(rootView, id);
      if (rightFlag == null) {
        break missingId;
      }

      id = R.id.rightLayout;
      // findChildViewById returns a generic type, so this assignment casts to LinearLayoutCompat.
      // A view of another class under this id throws ClassCastException, not the missing-view
      // error.
      LinearLayoutCompat rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      id = R.id.right_power_offset_tv;
      TextView rightPowerOffsetTv = ViewBindings.findChildViewById(rootView, id);
      if (rightPowerOffsetTv == null) {
        break missingId;
      }

      id = R.id.right_rssi_tv;
      TextView rightRssiTv = ViewBindings.findChildViewById(rootView, id);
      if (rightRssiTv == null) {
        break missingId;
      }

      id = R.id.rssi_layout;
      LinearLayout rssiLayout = ViewBindings.findChildViewById(rootView, id);
      if (rssiLayout == null) {
        break missingId;
      }

      // rootView itself is cast only once all sixteen children are found. A root that is not a
      // ConstraintLayout fails here.
      return new LayoutDeviceBasicInfoBinding((ConstraintLayout) rootView, batteryLayout,
          firmwareLayout, hintFlag, leftBatteryTv, leftFirmwareTv, leftFlag, leftPowerOffsetTv,
          leftRssiTv, powerOffsetLayout, rightBatteryTv, rightFirmwareTv, rightFlag, rightLayout,
          rightPowerOffsetTv, rightRssiTv, rssiLayout);
    }
    // Converts the failing id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
