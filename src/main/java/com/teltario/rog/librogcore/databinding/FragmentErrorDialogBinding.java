/*
 * Binds the fragment_error_dialog layout, giving typed access to a retry button, a
 * connection-error image, a nested loading container, a progress bar and a troubleshooting text
 * view. The inflate overloads build the view tree and hand it to bind. bind resolves the five
 * children by ID and either returns a fully populated instance or throws an exception naming the
 * first missing ID.
 */
package com.teltario.rog.librogcore.databinding;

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

import com.teltario.rog.librogcore.R;

public final class FragmentErrorDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final ImageView imgConnectionError;

  /**
   * Typed as ConstraintLayout, so the view carrying layout_loading must be one; the lookup's
   * generic result is cast to this type on assignment.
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
    // Returns a detached tree; the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentErrorDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_error_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentErrorDialogBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up so the exception after the labeled block can name it; a layout
    // missing only tv_trouble_shooting passes the first four checks and reports that fifth ID.
    int id;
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

      // Reached only when all five lookups succeeded; the root is cast to ConstraintLayout to
      // match the return type of getRoot.
      return new FragmentErrorDialogBinding((ConstraintLayout) rootView, btnRetry,
          imgConnectionError, layoutLoading, progressRogidlogin, tvTroubleShooting);
    }
    // getResourceName throws Resources.NotFoundException if the ID cannot be resolved to a name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
