/*
 * Binds the dfu retry layout: a LinearLayoutCompat root holding an info text view and a
 * ShadowLayout stored as retryBtn. inflate creates the layout and can add it to a parent; bind
 * finds both children and throws a NullPointerException naming the first one absent.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.lihang.ShadowLayout;

public final class LayoutDfuRetryBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView info;

  @NonNull
  public final ShadowLayout retryBtn;

  private LayoutDfuRetryBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView info, @NonNull ShadowLayout retryBtn) {
    this.rootView = rootView;
    this.info = info;
    this.retryBtn = retryBtn;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDfuRetryBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the layout detached, so the caller adds getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDfuRetryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params here. Attaching happens in addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_dfu_retry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDfuRetryBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // id is updated before each lookup, so if info is missing the message names info, even when
    // retry_btn is missing too.
    missingId: {
      id = R.id.info;
      AppCompatTextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.retry_btn;
      // The generic result is cast to ShadowLayout, so a retry_btn view of another class throws
      // ClassCastException rather than the missing-view error.
      ShadowLayout retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      // The root cast runs last. A root that is not a LinearLayoutCompat throws ClassCastException
      // after both children were found.
      return new LayoutDfuRetryBinding((LinearLayoutCompat) rootView, info, retryBtn);
    }
    // getResourceName expands the numeric id into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
