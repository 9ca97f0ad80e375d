/*
 * Binds the layout_dls_state_info resource by inflating it into a required parent and then binding
 * that parent as the root. bind looks up eight ids in a fixed order. The first one that is absent
 * ends the search and its resource name goes into a NullPointerException, while success passes all
 * eight views to the private constructor. Besides text views and a plain View, the fields include
 * two views of the project's DlsDeviceStateWidget type, found by separate ids.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.brarovik.sgy.widget.DlsDeviceStateWidget;

import java.util.Objects;

public final class LayoutDlsStateInfoBinding implements ViewBinding {
  /**
   * Set to the parent passed to inflate or to the view given to bind; getRoot hands this same
   * object back.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView deviceTypeTv;

  @NonNull
  public final AppCompatTextView doubleBtn;

  @NonNull
  public final AppCompatTextView hardwareVersionTv;

  /**
   * leftDeviceState and rightDeviceState share one widget type and differ only in the id used to
   * find them.
   */
  @NonNull
  public final DlsDeviceStateWidget leftDeviceState;

  @NonNull
  public final AppCompatTextView powerMeterTv;

  @NonNull
  public final DlsDeviceStateWidget rightDeviceState;

  @NonNull
  public final AppCompatTextView singleBtn;

  @NonNull
  public final View splitView;

  /**
   * Private; reached only from bind once every lookup has returned a view.
   */
  private LayoutDlsStateInfoBinding(@NonNull View rootView,
      @NonNull AppCompatTextView deviceTypeTv, @NonNull AppCompatTextView doubleBtn,
      @NonNull AppCompatTextView hardwareVersionTv,
      @NonNull DlsDeviceStateWidget leftDeviceState, @NonNull AppCompatTextView powerMeterTv,
      @NonNull DlsDeviceStateWidget rightDeviceState, @NonNull AppCompatTextView singleBtn,
      @NonNull View splitView) {
    this.rootView = rootView;
    this.deviceTypeTv = deviceTypeTv;
    this.doubleBtn = doubleBtn;
    this.hardwareVersionTv = hardwareVersionTv;
    this.leftDeviceState = leftDeviceState;
    this.powerMeterTv = powerMeterTv;
    this.rightDeviceState = rightDeviceState;
    this.singleBtn = singleBtn;
    this.splitView = splitView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The two-argument inflate adds the views into parent at once and bind then searches parent, so
   * the returned binding's root is the caller's own container.
   */
  @NonNull
  public static LayoutDlsStateInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent stops here with the message "parent"; without one the views would have nowhere
    // to be added and bind nothing to search.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.layout_dls_state_info, parent);
    return bind(parent);
  }

  /**
   * The generic lookup result is cast to each declared type, so a view of the wrong class with a
   * matching id throws ClassCastException, not the missing-view error.
   */
  @NonNull
  public static LayoutDlsStateInfoBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id for the error message.
    int id;
    // Order matters only for the message: with hardware_version_tv and single_btn both absent, id
    // still holds hardware_version_tv when the block exits.
    missingId: {
      id = R.id.device_type_tv;
      AppCompatTextView deviceTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceTypeTv == null) {
        break missingId;
      }

      id = R.id.double_btn;
      AppCompatTextView doubleBtn = ViewBindings.findChildViewById(rootView, id);
      if (doubleBtn == null) {
        break missingId;
      }

      id = R.id.hardware_version_tv;
      AppCompatTextView hardwareVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (hardwareVersionTv == null) {
        break missingId;
      }

      id = R.id.left_device_state;
      DlsDeviceStateWidget leftDeviceState = ViewBindings.findChildViewById(rootView, id);
      if (leftDeviceState == null) {
        break missingId;
      }

      id = R.id.power_meter_tv;
      AppCompatTextView powerMeterTv = ViewBindings.findChildViewById(rootView, id);
      if (powerMeterTv == null) {
        break missingId;
      }

      id = R.id.right_device_state;
      DlsDeviceStateWidget rightDeviceState = ViewBindings.findChildViewById(rootView, id);
      if (rightDeviceState == null) {
        break missingId;
      }

      id = R.id.single_btn;
      AppCompatTextView singleBtn = ViewBindings.findChildViewById(rootView, id);
      if (singleBtn == null) {
        break missingId;
      }

      // Declared as plain View, so any view class with split_view satisfies this lookup.
      id = R.id.split_view;
      View splitView = ViewBindings.findChildViewById(rootView, id);
      if (splitView == null) {
        break missingId;
      }

      return new LayoutDlsStateInfoBinding(rootView, deviceTypeTv, doubleBtn, hardwareVersionTv,
          leftDeviceState, powerMeterTv, rightDeviceState, singleBtn, splitView);
    }
    // Turns the int id into its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
