/*
 * Binds the views of the layout_dls_detail resource: inflate adds the layout's contents straight
 * into a required parent and then calls bind on that parent, so the parent itself becomes the
 * binding root. bind looks up nine child ids one after another in a fixed order. Only when every
 * lookup succeeds does it build the holder, whose final public fields expose the found views.
 * getRoot returns that same parent, so the binding's root is the caller's container rather than a
 * view of its own.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;

import java.util.Objects;

public final class LayoutDlsDetailBinding implements ViewBinding {
  /**
   * Either the parent given to inflate or the view passed to bind; when inflate was used it is the
   * caller's container, not a view created by this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout doubleSlideInfo;

  @NonNull
  public final TextView leftRightBalanceTv;

  @NonNull
  public final TextView powerFlagTv;

  @NonNull
  public final TextView powerTv;

  @NonNull
  public final TextView rpmFlagTv;

  @NonNull
  public final TextView rpmTv;

  @NonNull
  public final View splitView;

  @NonNull
  public final TextView torsionAvailabilityTv;

  @NonNull
  public final TextView treadleBalanceTv;

  /**
   * Private so instances only come from bind, after all nine views have been found and none is
   * null.
   */
  private LayoutDlsDetailBinding(@NonNull View rootView, @NonNull LinearLayout doubleSlideInfo,
      @NonNull TextView leftRightBalanceTv, @NonNull TextView powerFlagTv,
      @NonNull TextView powerTv, @NonNull TextView rpmFlagTv, @NonNull TextView rpmTv,
      @NonNull View splitView, @NonNull TextView torsionAvailabilityTv,
      @NonNull TextView treadleBalanceTv) {
    this.rootView = rootView;
    this.doubleSlideInfo = doubleSlideInfo;
    this.leftRightBalanceTv = leftRightBalanceTv;
    this.powerFlagTv = powerFlagTv;
    this.powerTv = powerTv;
    this.rpmFlagTv = rpmFlagTv;
    this.rpmTv = rpmTv;
    this.splitView = splitView;
    this.torsionAvailabilityTv = torsionAvailabilityTv;
    this.treadleBalanceTv = treadleBalanceTv;
  }

  /**
   * Returns the parent given to inflate rather than a view from this layout, so any change made
   * through it affects that container.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The two-argument inflate attaches the inflated views to parent, then bind runs on parent
   * itself.
   */
  @NonNull
  public static LayoutDlsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because the inflated views are added into it and it is what bind
    // searches; a null parent fails here with the message "parent" before any inflating.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.layout_dls_detail, parent);
    return bind(parent);
  }

  /**
   * Each lookup result is cast to the declared field type, so a view with the right id but a
   * different class throws ClassCastException rather than the missing-view error.
   */
  @NonNull
  public static LayoutDlsDetailBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id for the error message.
    int id;
    // Checks run in field order; if both power_flag_tv and rpm_tv are absent, id still holds
    // power_flag_tv when the block is left, so only that one is named.
    missingId: {
      id = R.id.double_slide_info;
      LinearLayout doubleSlideInfo = ViewBindings.findChildViewById(rootView, id);
      if (doubleSlideInfo == null) {
        break missingId;
      }

      id = R.id.left_right_balance_tv;
      TextView leftRightBalanceTv = ViewBindings.findChildViewById(rootView, id);
      if (leftRightBalanceTv == null) {
        break missingId;
      }

      id = R.id.power_flag_tv;
      TextView powerFlagTv = ViewBindings.findChildViewById(rootView, id);
      if (powerFlagTv == null) {
        break missingId;
      }

      id = R.id.power_tv;
      TextView powerTv = ViewBindings.findChildViewById(rootView, id);
      if (powerTv == null) {
        break missingId;
      }

      id = R.id.rpm_flag_tv;
      TextView rpmFlagTv = ViewBindings.findChildViewById(rootView, id);
      if (rpmFlagTv == null) {
        break missingId;
      }

      id = R.id.rpm_tv;
      TextView rpmTv = ViewBindings.findChildViewById(rootView, id);
      if (rpmTv == null) {
        break missingId;
      }

      // splitView is declared as plain View, so any view class with this id is accepted.
      id = R.id.split_view;
      View splitView = ViewBindings.findChildViewById(rootView, id);
      if (splitView == null) {
        break missingId;
      }

      id = R.id.torsion_availability_tv;
      TextView torsionAvailabilityTv = ViewBindings.findChildViewById(rootView, id);
      if (torsionAvailabilityTv == null) {
        break missingId;
      }

      id = R.id.treadle_balance_tv;
      TextView treadleBalanceTv = ViewBindings.findChildViewById(rootView, id);
      if (treadleBalanceTv == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null views.
      return new LayoutDlsDetailBinding(rootView, doubleSlideInfo, leftRightBalanceTv, powerFlagTv,
          powerTv, rpmFlagTv, rpmTv, splitView, torsionAvailabilityTv, treadleBalanceTv);
    }
    // getResourceName gives the full package:type/entry name, which is appended to the fixed
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
