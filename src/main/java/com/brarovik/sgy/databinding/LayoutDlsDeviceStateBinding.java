/*
 * Binds the standalone layout_dls_device_state resource, whose root must be a LinearLayoutCompat
 * holding an image view and two text views. Both inflate overloads create the view detached and
 * attach it only on request. They then pass that new root to bind, which finds the three children
 * in order and throws naming the first that is absent.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;

public final class LayoutDlsDeviceStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView connectStateIv;

  @NonNull
  public final AppCompatTextView connectStateTv;

  @NonNull
  public final AppCompatTextView idTv;

  private LayoutDlsDeviceStateBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView connectStateIv, @NonNull AppCompatTextView connectStateTv,
      @NonNull AppCompatTextView idTv) {
    this.rootView = rootView;
    this.connectStateIv = connectStateIv;
    this.connectStateTv = connectStateTv;
    this.idTv = idTv;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Produces a detached root with no parent layout params, since it delegates with a null parent.
   */
  @NonNull
  public static LayoutDlsDeviceStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDlsDeviceStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params; attaching is done
    // separately below when asked.
    View root = inflater.inflate(R.layout.layout_dls_device_state, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup is cast to the declared AppCompat type, so a child of another class throws
   * ClassCastException.
   */
  @NonNull
  public static LayoutDlsDeviceStateBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.connect_state_iv;
      AppCompatImageView connectStateIv = ViewBindings.findChildViewById(rootView, id);
      if (connectStateIv == null) {
        break missingId;
      }

      id = R.id.connect_state_tv;
      AppCompatTextView connectStateTv = ViewBindings.findChildViewById(rootView, id);
      if (connectStateTv == null) {
        break missingId;
      }

      id = R.id.id_tv;
      AppCompatTextView idTv = ViewBindings.findChildViewById(rootView, id);
      if (idTv == null) {
        break missingId;
      }

      // The cast requires rootView to be a LinearLayoutCompat; any other root throws
      // ClassCastException even after all three children were found.
      return new LayoutDlsDeviceStateBinding((LinearLayoutCompat) rootView, connectStateIv,
          connectStateTv, idTv);
    }
    // Reached with id holding the first absent child; if only id_tv is missing, the message ends
    // with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
