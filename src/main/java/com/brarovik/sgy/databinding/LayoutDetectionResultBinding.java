/*
 * Binds the detection result panel: eleven DetectionResultItemLayout rows and two text views under
 * a LinearLayoutCompat root. inflate builds the layout, optionally adds it to a parent, and hands
 * the root to bind; bind can also be called on a root inflated elsewhere. Lookups run in a fixed
 * order, and the first missing id aborts the whole bind with a NullPointerException, so no partly
 * filled instance is returned. The root cast comes last, after every child is found.
 */
package com.brarovik.sgy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarovik.sgy.R;
import com.brarovik.sgy.widget.DetectionResultItemLayout;

public final class LayoutDetectionResultBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final DetectionResultItemLayout batteryLayout;

  @NonNull
  public final DetectionResultItemLayout dateLayout;

  @NonNull
  public final DetectionResultItemLayout firmwareLayout;

  @NonNull
  public final TextView idTv;

  @NonNull
  public final DetectionResultItemLayout ratioLayout;

  @NonNull
  public final TextView resultTv;

  @NonNull
  public final DetectionResultItemLayout sensorLayout;

  @NonNull
  public final DetectionResultItemLayout sensorStateLayout;

  @NonNull
  public final DetectionResultItemLayout sensorTypeLayout;

  @NonNull
  public final DetectionResultItemLayout tempLayout;

  @NonNull
  public final DetectionResultItemLayout torqueLayout;

  @NonNull
  public final DetectionResultItemLayout zeroLayout;

  @NonNull
  public final DetectionResultItemLayout zeroOffsetLayout;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null.
   */
  private LayoutDetectionResultBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull DetectionResultItemLayout batteryLayout,
      @NonNull DetectionResultItemLayout dateLayout,
      @NonNull DetectionResultItemLayout firmwareLayout, @NonNull TextView idTv,
      @NonNull DetectionResultItemLayout ratioLayout, @NonNull TextView resultTv,
      @NonNull DetectionResultItemLayout sensorLayout,
      @NonNull DetectionResultItemLayout sensorStateLayout,
      @NonNull DetectionResultItemLayout sensorTypeLayout,
      @NonNull DetectionResultItemLayout tempLayout,
      @NonNull DetectionResultItemLayout torqueLayout,
      @NonNull DetectionResultItemLayout zeroLayout,
      @NonNull DetectionResultItemLayout zeroOffsetLayout) {
    this.rootView = rootView;
    this.batteryLayout = batteryLayout;
    this.dateLayout = dateLayout;
    this.firmwareLayout = firmwareLayout;
    this.idTv = idTv;
    this.ratioLayout = ratioLayout;
    this.resultTv = resultTv;
    this.sensorLayout = sensorLayout;
    this.sensorStateLayout = sensorStateLayout;
    this.sensorTypeLayout = sensorTypeLayout;
    this.tempLayout = tempLayout;
    this.torqueLayout = torqueLayout;
    this.zeroLayout = zeroLayout;
    this.zeroOffsetLayout = zeroOffsetLayout;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDetectionResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the caller must add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDetectionResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so the inflater returns the layout's
    // own root rather than parent. addView below does the attaching and throws if parent is null.
    View root = inflater.inflate(R.layout.layout_detection_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDetectionResultBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // id is set before each lookup, so after a break it still names the view that failed. If
    // temp_layout and zero_layout were both absent, the break at temp_layout ends the search and
    // the message names only temp_layout.
    missingId: {
      id = R.id.battery_layout;
      // The search starts from the root's children, so the root's own id never matches. A found
      // view of another class fails the implicit cast with ClassCastException rather than giving
      // null.
      DetectionResultItemLayout batteryLayout = ViewBindings.findChildViewById(rootView, id);
      if (batteryLayout == null) {
        break missingId;
      }

      id = R.id.date_layout;
      DetectionResultItemLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.firmware_layout;
      DetectionResultItemLayout firmwareLayout = ViewBindings.findChildViewById(rootView, id);
      if (firmwareLayout == null) {
        break missingId;
      }

      id = R.id.id_tv;
      TextView idTv = ViewBindings.findChildViewById(rootView, id);
      if (idTv == null) {
        break missingId;
      }

      id = R.id.ratio_layout;
      DetectionResultItemLayout ratioLayout = ViewBindings.findChildViewById(rootView, id);
      if (ratioLayout == null) {
        break missingId;
      }

      id = R.id.result_tv;
      TextView resultTv = ViewBindings.findChildViewById(rootView, id);
      if (resultTv == null) {
        break missingId;
      }

      id = R.id.sensor_layout;
      DetectionResultItemLayout sensorLayout = ViewBindings.findChildViewById(rootView, id);
      if (sensorLayout == null) {
        break missingId;
      }

      id = R.id.sensor_state_layout;
      DetectionResultItemLayout sensorStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (sensorStateLayout == null) {
        break missingId;
      }

      id = R.id.sensor_type_layout;
      DetectionResultItemLayout sensorTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (sensorTypeLayout == null) {
        break missingId;
      }

      id = R.id.temp_layout;
      DetectionResultItemLayout tempLayout = ViewBindings.findChildViewById(rootView, id);
      if (tempLayout == null) {
        break missingId;
      }

      id = R.id.torque_layout;
      DetectionResultItemLayout torqueLayout = ViewBindings.findChildViewById(rootView, id);
      if (torqueLayout == null) {
        break missingId;
      }

      id = R.id.zero_layout;
      DetectionResultItemLayout zeroLayout = ViewBindings.findChildViewById(rootView, id);
      if (zeroLayout == null) {
        break missingId;
      }

      id = R.id.zero_offset_layout;
      DetectionResultItemLayout zeroOffsetLayout = ViewBindings.findChildViewById(rootView, id);
      if (zeroOffsetLayout == null) {
        break missingId;
      }

      // rootView is unchecked until this cast. A root of another type throws ClassCastException
      // even after all thirteen children were found.
      return new LayoutDetectionResultBinding((LinearLayoutCompat) rootView, batteryLayout,
          dateLayout, firmwareLayout, idTv, ratioLayout, resultTv, sensorLayout, sensorStateLayout,
          sensorTypeLayout, tempLayout, torqueLayout, zeroLayout, zeroOffsetLayout);
    }
    // getResourceName expands the numeric id to its package:type/entry name so the message shows
    // which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
