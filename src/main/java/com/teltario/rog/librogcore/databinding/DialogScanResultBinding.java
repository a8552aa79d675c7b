/*
 * Exposes the scan-result dialog's OK button, title and content text as fields. Inflating and
 * binding follow one path: inflate builds the views and calls bind, which finds the three children
 * and stores them with the root. getRoot then returns that root for the dialog to display.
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

public final class DialogScanResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final TextView tvTitleDialogContent;

  @NonNull
  public final TextView tvTitleDialogScan;

  private DialogScanResultBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnOk,
      @NonNull TextView tvTitleDialogContent, @NonNull TextView tvTitleDialogScan) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.tvTitleDialogContent = tvTitleDialogContent;
    this.tvTitleDialogScan = tvTitleDialogScan;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogScanResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogScanResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the method can add the root itself after inflation; that add
    // dereferences parent, which must then be non-null.
    View root = inflater.inflate(R.layout.dialog_scan_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogScanResultBinding bind(@NonNull View rootView) {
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

      // This lookup runs last, so a layout missing both the content and the scan title reports
      // only the content view.
      id = R.id.tv_title_dialog_scan;
      TextView tvTitleDialogScan = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleDialogScan == null) {
        break missingId;
      }

      // The holder is built only after every lookup succeeded, so none of its fields is null.
      return new DialogScanResultBinding((ConstraintLayout) rootView, btnOk, tvTitleDialogContent,
          tvTitleDialogScan);
    }
    // id still holds the id of the lookup that broke out of the block, and it is turned into a
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
