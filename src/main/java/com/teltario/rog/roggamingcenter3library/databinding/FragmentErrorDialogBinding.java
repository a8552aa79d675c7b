/*
 * Binds the error dialog layout, holding its retry button, connection-error image, loading
 * container, progress bar and troubleshooting text alongside the root ConstraintLayout. The
 * inflate overloads inflate the layout and pass the result to bind, which is the only caller of
 * the private constructor. bind throws an exception naming the first required view it cannot find,
 * so a returned binding never has a null view field.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.roggamingcenter3library.R;

public final class FragmentErrorDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final ImageView imgConnectionError;

  /**
   * A nested ConstraintLayout found by ID under the root, separate from rootView.
   */
  @NonNull
  public final ConstraintLayout layoutLoading;

  @NonNull
  public final ProgressBar progressRogidlogin;

  @NonNull
  public final TextView tvTroubleShooting;

  private FragmentErrorDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnRetry,
      @NonNull ImageView imgConnectionError, @NonNull ConstraintLayout layoutLoading,
      @NonNull ProgressBar progressRogidlogin, @NonNull TextView tvTroubleShooting) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.imgConnectionError = imgConnectionError;
    this.layoutLoading = layoutLoading;
    this.progressRogidlogin = progressRogidlogin;
    this.tvTroubleShooting = tvTroubleShooting;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentErrorDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentErrorDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching; addView then attaches only when asked,
    // and needs a non-null parent in that case.
    View root = inflater.inflate(R.layout.fragment_error_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentErrorDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first miss, and id keeps that miss's resource
    // ID for the message below. Example: if tv_trouble_shooting is absent but the other four views
    // are found, the exception names that ID.
    missingId: {
      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.img_connection_error;
      ImageView imgConnectionError = ViewBindings.findChildViewById(rootView, id);
      if (imgConnectionError == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      ConstraintLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.progress_rogidlogin;
      ProgressBar progressRogidlogin = ViewBindings.findChildViewById(rootView, id);
      if (progressRogidlogin == null) {
        break missingId;
      }

      id = R.id.tv_trouble_shooting;
      TextView tvTroubleShooting = ViewBindings.findChildViewById(rootView, id);
      if (tvTroubleShooting == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top view is a ConstraintLayout.
      return new FragmentErrorDialogBinding((ConstraintLayout) rootView, btnRetry,
          imgConnectionError, layoutLoading, progressRogidlogin, tvTroubleShooting);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
