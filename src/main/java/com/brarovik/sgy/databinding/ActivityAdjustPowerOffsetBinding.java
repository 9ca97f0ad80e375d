/*
 * Gives typed access to the views of the activity_adjust_power_offset layout, so callers use
 * fields instead of repeated lookups. Both inflate overloads create the layout and hand its root
 * to bind. bind looks up each required child by id and either builds the instance or throws,
 * naming the first id it could not find. After construction nothing changes: the fields and the
 * CoordinatorLayout returned by getRoot stay as bind found them.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.brarovik.sgy.R;
import com.lihang.ShadowLayout;

/**
 * Instances come only from bind, which has checked every view against null, so no public field
 * here is ever null.
 */
public final class ActivityAdjustPowerOffsetBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnSure;

  @NonNull
  public final TextView describe;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final AppCompatButton plusBtn;

  @NonNull
  public final ShadowLayout resetBtn;

  @NonNull
  public final LinearLayoutCompat settingLayout;

  @NonNull
  public final ShadowLayout submitBtn;

  @NonNull
  public final AppCompatButton subtractBtn;

  @NonNull
  public final LinearLayout successLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final Button value;

  private ActivityAdjustPowerOffsetBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnSure, @NonNull TextView describe, @NonNull FrameLayout loadingLayout,
      @NonNull AppCompatButton plusBtn, @NonNull ShadowLayout resetBtn,
      @NonNull LinearLayoutCompat settingLayout, @NonNull ShadowLayout submitBtn,
      @NonNull AppCompatButton subtractBtn, @NonNull LinearLayout successLayout,
      @NonNull MaterialToolbar toolbar, @NonNull Button value) {
    this.rootView = rootView;
    this.btnSure = btnSure;
    this.describe = describe;
    this.loadingLayout = loadingLayout;
    this.plusBtn = plusBtn;
    this.resetBtn = resetBtn;
    this.settingLayout = settingLayout;
    this.submitBtn = submitBtn;
    this.subtractBtn = subtractBtn;
    this.successLayout = successLayout;
    this.toolbar = toolbar;
    this.value = value;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams
   * until something adds it to a container.
   */
  @NonNull
  public static ActivityAdjustPowerOffsetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is called on it.
   */
  @NonNull
  public static ActivityAdjustPowerOffsetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the new root, which bind needs, rather than the
    // parent; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_adjust_power_offset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view already inflated from this layout. The children are searched below rootView,
   * and rootView itself must be a CoordinatorLayout for the cast at the end to succeed.
   */
  @NonNull
  public static ActivityAdjustPowerOffsetBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      // Lookups run in field order, so if several views are missing only the first one in this
      // order is reported.
      id = R.id.btn_sure;
      Button btnSure = ViewBindings.findChildViewById(rootView, id);
      if (btnSure == null) {
        break missingId;
      }

      id = R.id.describe;
      TextView describe = ViewBindings.findChildViewById(rootView, id);
      if (describe == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.plus_btn;
      AppCompatButton plusBtn = ViewBindings.findChildViewById(rootView, id);
      if (plusBtn == null) {
        break missingId;
      }

      id = R.id.reset_btn;
      ShadowLayout resetBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetBtn == null) {
        break missingId;
      }

      id = R.id.setting_layout;
      LinearLayoutCompat settingLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingLayout == null) {
        break missingId;
      }

      id = R.id.submit_btn;
      ShadowLayout submitBtn = ViewBindings.findChildViewById(rootView, id);
      if (submitBtn == null) {
        break missingId;
      }

      id = R.id.subtract_btn;
      AppCompatButton subtractBtn = ViewBindings.findChildViewById(rootView, id);
      if (subtractBtn == null) {
        break missingId;
      }

      id = R.id.success_layout;
      LinearLayout successLayout = ViewBindings.findChildViewById(rootView, id);
      if (successLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.value;
      Button value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // Reached only after all eleven lookups returned a view.
      return new ActivityAdjustPowerOffsetBinding((CoordinatorLayout) rootView, btnSure, describe,
          loadingLayout, plusBtn, resetBtn, settingLayout, submitBtn, subtractBtn, successLayout,
          toolbar, value);
    }
    // Turns the saved id into its full resource name. For example, if btn_sure is found but
    // describe is not, id still holds R.id.describe and the message ends in :id/describe after the
    // package name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
