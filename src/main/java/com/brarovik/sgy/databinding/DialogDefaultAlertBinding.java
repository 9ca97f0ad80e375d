/*
 * Binds dialog_default_alert: tvTitle and tvContent, plus a cancel and a confirm pair, each made
 * of a ShadowLayout and a TextView. Unlike the activity bindings, the root is kept as a plain View
 * and never cast, so any root class is accepted. Only the six children are required, looked up in
 * declaration order.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.lihang.ShadowLayout;

/** Binds the views of dialog_default_alert. */
public final class DialogDefaultAlertBinding implements ViewBinding {
  /**
   * Typed View, so getRoot returns it uncast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ShadowLayout slCancel;

  @NonNull
  public final ShadowLayout slConfirm;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  /**
   * Used only by bind, after all six lookups succeed.
   */
  private DialogDefaultAlertBinding(@NonNull View rootView, @NonNull ShadowLayout slCancel,
      @NonNull ShadowLayout slConfirm, @NonNull TextView tvCancel, @NonNull TextView tvConfirm,
      @NonNull TextView tvContent, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.slCancel = slCancel;
    this.slConfirm = slConfirm;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDefaultAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Unattached, with no parent to supply the root's LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDefaultAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the dialog root, which bind needs.
    View root = inflater.inflate(R.layout.dialog_default_alert, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDefaultAlertBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id on the first view not found and skips straight to the exception below.
    missingId: {
      id = R.id.sl_cancel;
      ShadowLayout slCancel = ViewBindings.findChildViewById(rootView, id);
      if (slCancel == null) {
        break missingId;
      }

      id = R.id.sl_confirm;
      ShadowLayout slConfirm = ViewBindings.findChildViewById(rootView, id);
      if (slConfirm == null) {
        break missingId;
      }

      // tvCancel is looked up on its own id, apart from slCancel; both must be present.
      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView passes through with no cast, the one step here that cannot fail.
      return new DialogDefaultAlertBinding(rootView, slCancel, slConfirm, tvCancel, tvConfirm,
          tvContent, tvTitle);
    }
    // The message reads, for example, Missing required view with ID: com.brarovik.sgy:id/tv_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
