/*
 * Gives typed access to one paired-device row whose root is a SwipeMenuLayout holding text and
 * image views, a ShadowLayout, and delete and disconnect views. inflate creates the row, and bind
 * resolves ten children by id in a fixed order before building the holder. The root itself is
 * cast, not looked up. Because the root doubles as swpieLayout, getRoot and swpieLayout return the
 * same object.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.lihang.ShadowLayout;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

/** Binds the views of item_double_device. */
public final class ItemDoubleDeviceBinding implements ViewBinding {
  /**
   * Typed as SwipeMenuLayout, so getRoot returns that type without a cast by the caller.
   */
  @NonNull
  private final SwipeMenuLayout rootView;

  @NonNull
  public final ImageView connectState;

  @NonNull
  public final TextView deleteBtn;

  @NonNull
  public final FrameLayout disconnectBtn;

  @NonNull
  public final TextView disconnectTv;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView right;

  @NonNull
  public final ImageView rssi;

  @NonNull
  public final ShadowLayout shadowLayout;

  @NonNull
  public final TextView sn;

  /**
   * Never looked up by id: bind fills it with the root, so it is always identical to rootView.
   */
  @NonNull
  public final SwipeMenuLayout swpieLayout;

  private ItemDoubleDeviceBinding(@NonNull SwipeMenuLayout rootView, @NonNull ImageView connectState,
      @NonNull TextView deleteBtn, @NonNull FrameLayout disconnectBtn,
      @NonNull TextView disconnectTv, @NonNull ImageView icon, @NonNull TextView name,
      @NonNull TextView right, @NonNull ImageView rssi, @NonNull ShadowLayout shadowLayout,
      @NonNull TextView sn, @NonNull SwipeMenuLayout swpieLayout) {
    this.rootView = rootView;
    this.connectState = connectState;
    this.deleteBtn = deleteBtn;
    this.disconnectBtn = disconnectBtn;
    this.disconnectTv = disconnectTv;
    this.icon = icon;
    this.name = name;
    this.right = right;
    this.rssi = rssi;
    this.shadowLayout = shadowLayout;
    this.sn = sn;
    this.swpieLayout = swpieLayout;
  }

  @Override
  @NonNull
  public SwipeMenuLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDoubleDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDoubleDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_double_device, parent, false);
    if (attachToParent) {
      // The row is attached before bind runs, so if a child is then missing, the parent already
      // holds a root that no binding wraps.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDoubleDeviceBinding bind(@NonNull View rootView) {
    int id;
    // Ten lookups run in order: connect_state, delete_btn, disconnect_btn, disconnect_tv, icon,
    // name, right, rssi, shadow_layout, sn. The first null exits the block with its id kept.
    missingId: {
      id = R.id.connect_state;
      ImageView connectState = ViewBindings.findChildViewById(rootView, id);
      if (connectState == null) {
        break missingId;
      }

      id = R.id.delete_btn;
      TextView deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.disconnect_btn;
      FrameLayout disconnectBtn = ViewBindings.findChildViewById(rootView, id);
      if (disconnectBtn == null) {
        break missingId;
      }

      id = R.id.disconnect_tv;
      TextView disconnectTv = ViewBindings.findChildViewById(rootView, id);
      if (disconnectTv == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.right;
      TextView right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
        break missingId;
      }

      id = R.id.rssi;
      ImageView rssi = ViewBindings.findChildViewById(rootView, id);
      if (rssi == null) {
        break missingId;
      }

      id = R.id.shadow_layout;
      ShadowLayout shadowLayout = ViewBindings.findChildViewById(rootView, id);
      if (shadowLayout == null) {
        break missingId;
      }

      id = R.id.sn;
      TextView sn = ViewBindings.findChildViewById(rootView, id);
      if (sn == null) {
        break missingId;
      }

      // The root must be a SwipeMenuLayout; this cast throws ClassCastException otherwise, and it
      // is reached only after all ten lookups succeed.
      SwipeMenuLayout swpieLayout = (SwipeMenuLayout) rootView;

      // rootView and swpieLayout go in as the same object.
      return new ItemDoubleDeviceBinding((SwipeMenuLayout) rootView, connectState, deleteBtn,
          disconnectBtn, disconnectTv, icon, name, right, rssi, shadowLayout, sn, swpieLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a row lacking rssi but having every earlier id reports rssi's full resource
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
