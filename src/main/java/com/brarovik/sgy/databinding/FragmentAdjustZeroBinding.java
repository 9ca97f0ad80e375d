/*
 * Binds fragment_adjust_zero: an alert TextView, an icon ImageView and a startCheckBtn
 * ShadowLayout under a LinearLayout root. inflate hands its result to bind, which checks alert,
 * icon and startCheckBtn in that order and creates the instance only when all three exist.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.lihang.ShadowLayout;

/** Binds the views of fragment_adjust_zero. */
public final class FragmentAdjustZeroBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alert;

  @NonNull
  public final ImageView icon;

  /**
   * Typed ShadowLayout under the start_check_btn id; a view of another class there makes bind
   * throw ClassCastException.
   */
  @NonNull
  public final ShadowLayout startCheckBtn;

  /**
   * Private; bind is the only caller.
   */
  private FragmentAdjustZeroBinding(@NonNull LinearLayout rootView, @NonNull TextView alert,
      @NonNull ImageView icon, @NonNull ShadowLayout startCheckBtn) {
    this.rootView = rootView;
    this.alert = alert;
    this.icon = icon;
    this.startCheckBtn = startCheckBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdjustZeroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdjustZeroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached here so bind receives the fragment root, not parent.
    View root = inflater.inflate(R.layout.fragment_adjust_zero, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdjustZeroBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out with id still on that view, skipping the constructor.
    missingId: {
      id = R.id.alert;
      TextView alert = ViewBindings.findChildViewById(rootView, id);
      if (alert == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.start_check_btn;
      ShadowLayout startCheckBtn = ViewBindings.findChildViewById(rootView, id);
      if (startCheckBtn == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to pass.
      return new FragmentAdjustZeroBinding((LinearLayout) rootView, alert, icon, startCheckBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
