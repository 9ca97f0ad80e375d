/*
 * Binds the fragment_dls_slide_change layout, a ConstraintLayout root with one required
 * LoadingView child. inflate loads the layout and hands the root to bind, which returns a binding
 * only if loading_view is found and otherwise throws with that ID's name.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.brarovik.sgy.widget.LoadingView;

public final class FragmentDlsSlideChangeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingView loadingView;

  private FragmentDlsSlideChangeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingView loadingView) {
    // The root is kept for getRoot; loadingView is the only child the layout is required to have.
    this.rootView = rootView;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDlsSlideChangeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent and no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDlsSlideChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag returns the ConstraintLayout root rather than the parent; attaching is done
    // below only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_dls_slide_change, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDlsSlideChangeBinding bind(@NonNull View rootView) {
    int id;
    // Only loading_view is checked, so a break here always reports that ID.
    missingId: {
      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout throws ClassCastException on this cast.
      return new FragmentDlsSlideChangeBinding((ConstraintLayout) rootView, loadingView);
    }
    // getResourceName gives the package:id/loading_view form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
