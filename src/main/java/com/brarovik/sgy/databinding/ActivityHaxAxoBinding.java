/*
 * Holds typed references to activity_hax_axo: a LinearLayout root, three Dashboard gauges, four
 * ShadowLayout controls, a DeviceBasicInfoView, an inner container and a toolbar. Callers get an
 * instance from inflate, which inflates the layout and hands its root to bind, or from bind on a
 * root already inflated. bind resolves every id before the private constructor runs, so each
 * public field is non-null on any instance. The first missing view raises a NullPointerException
 * naming its id instead.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.brarovik.sgy.widget.Dashboard;
import com.brarovik.sgy.widget.DeviceBasicInfoView;
import com.google.android.material.appbar.MaterialToolbar;
import com.lihang.ShadowLayout;

/** Binds the views of activity_hax_axo. */
public final class ActivityHaxAxoBinding implements ViewBinding {
  /**
   * Private; getRoot exposes it already typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShadowLayout adjustZeroTv;

  @NonNull
  public final Dashboard balanceDashboard;

  @NonNull
  public final Dashboard cadenceDashboard;

  /**
   * A LinearLayout found below the root, so never the root itself.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final DeviceBasicInfoView deviceBasicInfoView;

  @NonNull
  public final ShadowLayout firmwareUpdateLayout;

  @NonNull
  public final ShadowLayout firmwareUpdateRedDot;

  @NonNull
  public final Dashboard powerDashboard;

  @NonNull
  public final ShadowLayout powerOffsetAdjustTv;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Called only from bind once all ten lookups have succeeded; it stores the references without
   * checks.
   */
  private ActivityHaxAxoBinding(@NonNull LinearLayout rootView, @NonNull ShadowLayout adjustZeroTv,
      @NonNull Dashboard balanceDashboard, @NonNull Dashboard cadenceDashboard,
      @NonNull LinearLayout container, @NonNull DeviceBasicInfoView deviceBasicInfoView,
      @NonNull ShadowLayout firmwareUpdateLayout, @NonNull ShadowLayout firmwareUpdateRedDot,
      @NonNull Dashboard powerDashboard, @NonNull ShadowLayout powerOffsetAdjustTv,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.adjustZeroTv = adjustZeroTv;
    this.balanceDashboard = balanceDashboard;
    this.cadenceDashboard = cadenceDashboard;
    this.container = container;
    this.deviceBasicInfoView = deviceBasicInfoView;
    this.firmwareUpdateLayout = firmwareUpdateLayout;
    this.firmwareUpdateRedDot = firmwareUpdateRedDot;
    this.powerDashboard = powerDashboard;
    this.powerOffsetAdjustTv = powerOffsetAdjustTv;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHaxAxoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: nothing is attached, and the root gets no LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHaxAxoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so parent only supplies the root's
    // LayoutParams and inflate returns the layout root, not parent; attaching follows below.
    View root = inflater.inflate(R.layout.activity_hax_axo, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHaxAxoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup breaks out of this labeled block at the first missing view, leaving id on that
    // view. Success returns from inside, so the lines after the block run only on failure.
    missingId: {
      id = R.id.adjust_zero_tv;
      // findChildViewById searches the root's descendants and returns null when none has the id; a
      // view of another class there throws ClassCastException on assignment.
      ShadowLayout adjustZeroTv = ViewBindings.findChildViewById(rootView, id);
      if (adjustZeroTv == null) {
        break missingId;
      }

      id = R.id.balance_dashboard;
      Dashboard balanceDashboard = ViewBindings.findChildViewById(rootView, id);
      if (balanceDashboard == null) {
        break missingId;
      }

      id = R.id.cadence_dashboard;
      Dashboard cadenceDashboard = ViewBindings.findChildViewById(rootView, id);
      if (cadenceDashboard == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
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

      id = R.id.power_dashboard;
      Dashboard powerDashboard = ViewBindings.findChildViewById(rootView, id);
      if (powerDashboard == null) {
        break missingId;
      }

      id = R.id.power_offset_adjust_tv;
      ShadowLayout powerOffsetAdjustTv = ViewBindings.findChildViewById(rootView, id);
      if (powerOffsetAdjustTv == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast needs a LinearLayout layout root; any other root class throws ClassCastException.
      return new ActivityHaxAxoBinding((LinearLayout) rootView, adjustZeroTv, balanceDashboard,
          cadenceDashboard, container, deviceBasicInfoView, firmwareUpdateLayout,
          firmwareUpdateRedDot, powerDashboard, powerOffsetAdjustTv, toolbar);
    }
    // getResourceName gives the package:type/entry form, such as com.brarovik.sgy:id/toolbar when
    // the toolbar is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
