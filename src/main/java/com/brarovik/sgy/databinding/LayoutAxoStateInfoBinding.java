/*
 * Holds typed references to the eight child views of the device state info layout, all found by id
 * under one root. Callers either inflate the layout into an existing parent, which then also
 * serves as the root, or pass an already inflated root to bind. bind looks the views up in a fixed
 * order and stops at the first absent one with a NullPointerException naming that id. A built
 * instance therefore has every field set.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.brarovik.sgy.widget.DlsDeviceStateWidget;
import com.lihang.ShadowLayout;

import java.util.Objects;

public final class LayoutAxoStateInfoBinding implements ViewBinding {
  /**
   * When the binding is built through inflate, this is the parent that was passed in, not a view
   * from the layout itself, because the layout's content is added straight into that parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final DlsDeviceStateWidget deviceState;

  @NonNull
  public final AppCompatTextView deviceTypeTv;

  @NonNull
  public final AppCompatTextView hardwareVersionTv;

  @NonNull
  public final AppCompatTextView powerMeterTv;

  @NonNull
  public final AppCompatTextView snTv;

  @NonNull
  public final View splitView;

  @NonNull
  public final ShadowLayout stateBtn;

  @NonNull
  public final TextView stateBtnTitle;

  private LayoutAxoStateInfoBinding(@NonNull View rootView,
      @NonNull DlsDeviceStateWidget deviceState, @NonNull AppCompatTextView deviceTypeTv,
      @NonNull AppCompatTextView hardwareVersionTv, @NonNull AppCompatTextView powerMeterTv,
      @NonNull AppCompatTextView snTv, @NonNull View splitView, @NonNull ShadowLayout stateBtn,
      @NonNull TextView stateBtnTitle) {
    this.rootView = rootView;
    this.deviceState = deviceState;
    this.deviceTypeTv = deviceTypeTv;
    this.hardwareVersionTv = hardwareVersionTv;
    this.powerMeterTv = powerMeterTv;
    this.snTv = snTv;
    this.splitView = splitView;
    this.stateBtn = stateBtn;
    this.stateBtnTitle = stateBtnTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAxoStateInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // There is no detached form here, so parent must be non-null; requireNonNull fails with the
    // message "parent" before the inflater runs.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the content to parent. bind is therefore run on parent,
    // and its search also covers any children parent already had.
    inflater.inflate(R.layout.layout_axo_state_info, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutAxoStateInfoBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // id is assigned just before each lookup, so after a break it holds the one that failed. For
    // example, if both sn_tv and state_btn are absent, the break at sn_tv ends the search and only
    // sn_tv is named.
    missingId: {
      id = R.id.device_state;
      // findChildViewById searches the root's descendants but not the root itself. Its generic
      // result is cast to the declared type, so a view with this id but another class fails with
      // ClassCastException instead of the missing-view error.
      DlsDeviceStateWidget deviceState = ViewBindings.findChildViewById(rootView, id);
      if (deviceState == null) {
        break missingId;
      }

      id = R.id.device_type_tv;
      AppCompatTextView deviceTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceTypeTv == null) {
        break missingId;
      }

      id = R.id.hardware_version_tv;
      AppCompatTextView hardwareVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (hardwareVersionTv == null) {
        break missingId;
      }

      id = R.id.power_meter_tv;
      AppCompatTextView powerMeterTv = ViewBindings.findChildViewById(rootView, id);
      if (powerMeterTv == null) {
        break missingId;
      }

      id = R.id.sn_tv;
      AppCompatTextView snTv = ViewBindings.findChildViewById(rootView, id);
      if (snTv == null) {
        break missingId;
      }

      id = R.id.split_view;
      View splitView = ViewBindings.findChildViewById(rootView, id);
      if (splitView == null) {
        break missingId;
      }

      id = R.id.state_btn;
      ShadowLayout stateBtn = ViewBindings.findChildViewById(rootView, id);
      if (stateBtn == null) {
        break missingId;
      }

      id = R.id.state_btn_title;
      TextView stateBtnTitle = ViewBindings.findChildViewById(rootView, id);
      if (stateBtnTitle == null) {
        break missingId;
      }

      return new LayoutAxoStateInfoBinding(rootView, deviceState, deviceTypeTv, hardwareVersionTv,
          powerMeterTv, snTv, splitView, stateBtn, stateBtnTitle);
    }
    // getResourceName turns the numeric id into its full resource name so the message shows which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
