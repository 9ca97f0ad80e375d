/*
 * Binds the fragment_dfu_info layout, whose top element is a StateLayout, to typed fields for
 * seven child views plus the root itself. An inflate overload loads the layout and passes its root
 * to bind; bind can also be called on an existing view. bind searches for each child in a fixed
 * order and throws on the first one it cannot find, so a returned binding never holds a null
 * field. The root is kept twice, as the private rootView behind getRoot and as the public
 * stateLayout field, and both refer to the same object.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drake.statelayout.StateLayout;
import com.brarovik.sgy.R;
import com.brarovik.sgy.widget.ProgressView;
import com.lihang.ShadowLayout;

public final class FragmentDfuInfoBinding implements ViewBinding {
  @NonNull
  private final StateLayout rootView;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final TextView currentVersionTv;

  @NonNull
  public final ShadowLayout fallbackBtn;

  @NonNull
  public final TextView newVersionTv;

  @NonNull
  public final ProgressView progressView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ShadowLayout startUpdateBtn;

  /**
   * Public alias of the root, letting callers use StateLayout methods without going through
   * getRoot.
   */
  @NonNull
  public final StateLayout stateLayout;

  private FragmentDfuInfoBinding(@NonNull StateLayout rootView, @NonNull TextView contentTv,
      @NonNull TextView currentVersionTv, @NonNull ShadowLayout fallbackBtn,
      @NonNull TextView newVersionTv, @NonNull ProgressView progressView,
      @NonNull NestedScrollView scrollView, @NonNull ShadowLayout startUpdateBtn,
      @NonNull StateLayout stateLayout) {
    this.rootView = rootView;
    this.contentTv = contentTv;
    this.currentVersionTv = currentVersionTv;
    this.fallbackBtn = fallbackBtn;
    this.newVersionTv = newVersionTv;
    this.progressView = progressView;
    this.scrollView = scrollView;
    this.startUpdateBtn = startUpdateBtn;
    this.stateLayout = stateLayout;
  }

  @Override
  @NonNull
  public StateLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDfuInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no parent layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDfuInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root itself instead of the parent, so bind
    // receives the StateLayout it casts below.
    View root = inflater.inflate(R.layout.fragment_dfu_info, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDfuInfoBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress so that, after a break, the exception can name exactly the
    // view that was absent; later lookups are skipped.
    missingId: {
      id = R.id.content_tv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.current_version_tv;
      TextView currentVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (currentVersionTv == null) {
        break missingId;
      }

      id = R.id.fallback_btn;
      ShadowLayout fallbackBtn = ViewBindings.findChildViewById(rootView, id);
      if (fallbackBtn == null) {
        break missingId;
      }

      id = R.id.new_version_tv;
      TextView newVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (newVersionTv == null) {
        break missingId;
      }

      id = R.id.progress_view;
      ProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // This ID is camel case, unlike the snake_case IDs around it, so the lookup depends on the
      // layout keeping exactly that spelling.
      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.start_update_btn;
      ShadowLayout startUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (startUpdateBtn == null) {
        break missingId;
      }

      // stateLayout needs no lookup because it is the root itself; a root of any other type fails
      // here with ClassCastException rather than with the missing-ID message.
      StateLayout stateLayout = (StateLayout) rootView;

      return new FragmentDfuInfoBinding((StateLayout) rootView, contentTv, currentVersionTv,
          fallbackBtn, newVersionTv, progressView, scrollView, startUpdateBtn, stateLayout);
    }
    // For example, if progress_view is absent, id still holds R.id.progress_view, and the message
    // ends with its full resource name in package:id/progress_view form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
