/*
 * Binds the fragment_dfu_success layout to typed references for its ConstraintLayout root and two
 * required children, sureBtn and version. inflate loads the layout and passes its root to bind,
 * which looks up both children and throws if either is missing, so a returned binding has no null
 * fields.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.lihang.ShadowLayout;

public final class FragmentDfuSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShadowLayout sureBtn;

  @NonNull
  public final TextView version;

  private FragmentDfuSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShadowLayout sureBtn, @NonNull TextView version) {
    // The root is stored only for getRoot; the two children are reached through the public fields.
    this.rootView = rootView;
    this.sureBtn = sureBtn;
    this.version = version;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDfuSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent: the root is not attached and gets no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDfuSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes the inflater return the layout root, not the parent, which is the view
    // bind expects; a non-null parent is still needed when attachToParent is true, because addView
    // is called on it.
    View root = inflater.inflate(R.layout.fragment_dfu_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDfuSuccessBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the latest lookup, so a break carries the absent view's ID to the
    // error below; sure_btn is checked before version.
    missingId: {
      id = R.id.sure_btn;
      ShadowLayout sureBtn = ViewBindings.findChildViewById(rootView, id);
      if (sureBtn == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; another root type throws ClassCastException
      // here.
      return new FragmentDfuSuccessBinding((ConstraintLayout) rootView, sureBtn, version);
    }
    // If version is missing, for example, id is R.id.version and the message ends with its full
    // name in package:id/version form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
