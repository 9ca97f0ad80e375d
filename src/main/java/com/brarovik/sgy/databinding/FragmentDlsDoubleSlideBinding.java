/*
 * Binds the fragment_dls_double_slide layout, a FrameLayout root holding one required
 * DeviceBasicInfoView. inflate loads the layout and passes its root to bind, which finds that
 * single child or throws naming its ID.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.brarovik.sgy.widget.DeviceBasicInfoView;

public final class FragmentDlsDoubleSlideBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DeviceBasicInfoView deviceBasicInfoView;

  private FragmentDlsDoubleSlideBinding(@NonNull FrameLayout rootView,
      @NonNull DeviceBasicInfoView deviceBasicInfoView) {
    // The root is stored for getRoot; the one child is exposed as a public final field.
    this.rootView = rootView;
    this.deviceBasicInfoView = deviceBasicInfoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDlsDoubleSlideBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDlsDoubleSlideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the FrameLayout root instead of the parent, so bind can cast it; when
    // attachToParent is true the parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_dls_double_slide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDlsDoubleSlideBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, the error below can only ever name deviceBasicInfoView.
    missingId: {
      id = R.id.deviceBasicInfoView;
      DeviceBasicInfoView deviceBasicInfoView = ViewBindings.findChildViewById(rootView, id);
      if (deviceBasicInfoView == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; any other type throws ClassCastException even when
      // the child was found.
      return new FragmentDlsDoubleSlideBinding((FrameLayout) rootView, deviceBasicInfoView);
    }
    // getResourceName turns the ID into its full package:id/deviceBasicInfoView form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
