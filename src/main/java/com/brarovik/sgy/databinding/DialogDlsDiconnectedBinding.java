/*
 * Binds dialog_dls_diconnected: three TextViews, backBtn, retryBtn and titleTv, below a root kept
 * as a plain View with no cast. bind checks them in that order, so when several are missing the
 * exception names back_btn first.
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

/** Binds the views of dialog_dls_diconnected. */
public final class DialogDlsDiconnectedBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView backBtn;

  @NonNull
  public final TextView retryBtn;

  @NonNull
  public final TextView titleTv;

  /**
   * Reached only through bind, once all three lookups succeed.
   */
  private DialogDlsDiconnectedBinding(@NonNull View rootView, @NonNull TextView backBtn,
      @NonNull TextView retryBtn, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.retryBtn = retryBtn;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDlsDiconnectedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDlsDiconnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps the return value the dialog root rather than parent.
    View root = inflater.inflate(R.layout.dialog_dls_diconnected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDlsDiconnectedBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks here, leaving id on the view that is missing.
    missingId: {
      id = R.id.back_btn;
      TextView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.retry_btn;
      TextView retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // No cast is applied, so any root view class is accepted.
      return new DialogDlsDiconnectedBinding(rootView, backBtn, retryBtn, titleTv);
    }
    // Turns the int id into its readable resource name, such as com.brarovik.sgy:id/retry_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
