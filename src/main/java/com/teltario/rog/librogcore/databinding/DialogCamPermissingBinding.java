/*
 * Wraps the camera-permission dialog layout so callers reach its confirm button and message text
 * as typed fields instead of repeated view lookups. Both inflate overloads inflate the layout and
 * hand the root to bind, which looks up each child once and builds an immutable holder; getRoot
 * returns the top view for use as the dialog content.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;

public final class DialogCamPermissingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final TextView tvTitleDialogContent;

  private DialogCamPermissingBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnOk,
      @NonNull TextView tvTitleDialogContent) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.tvTitleDialogContent = tvTitleDialogContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCamPermissingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCamPermissingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent while passing false lets the root pick up the parent's layout
    // params without being attached yet. Attaching happens just below, so a null parent with
    // attachToParent true throws there.
    View root = inflater.inflate(R.layout.dialog_cam_permissing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCamPermissingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.tv_title_dialog_content;
      TextView tvTitleDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleDialogContent == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a ConstraintLayout; any other root type fails
      // here with a ClassCastException.
      return new DialogCamPermissingBinding((ConstraintLayout) rootView, btnOk,
          tvTitleDialogContent);
    }
    // Reached only when a lookup returned null; id still holds that lookup's id, so the message
    // names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
