/*
 * Gives typed access to the network-error dialog's OK button and message text. Callers inflate the
 * layout, optionally into a parent, or bind an existing view. bind resolves both children once and
 * fails fast if either is absent, and getRoot supplies the view to show.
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

public final class DialogFeedbackNetworkErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final TextView tvTitleDialogContent;

  private DialogFeedbackNetworkErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnOk, @NonNull TextView tvTitleDialogContent) {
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
  public static DialogFeedbackNetworkErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFeedbackNetworkErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for its layout params and attaching is done explicitly next, so
    // attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_feedback_network_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFeedbackNetworkErrorBinding bind(@NonNull View rootView) {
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

      // Reached only when both lookups found their views; a root that is not a ConstraintLayout
      // throws a ClassCastException here.
      return new DialogFeedbackNetworkErrorBinding((ConstraintLayout) rootView, btnOk,
          tvTitleDialogContent);
    }
    // getResourceName yields the full package:type/name form of the first id that failed, and that
    // name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
