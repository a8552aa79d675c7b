/*
 * Holds typed references to the nearby-device permission dialog: a title, two content text views
 * and an OK button. inflate builds the view tree and passes it to bind, which checks the four
 * children in order. It either returns an immutable holder or throws, naming the first absent
 * view.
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

public final class DialogNearbyDevicePermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final TextView tvTitleDialogContent1;

  @NonNull
  public final TextView tvTitleDialogContent2;

  @NonNull
  public final TextView tvTitleDialogTitle;

  private DialogNearbyDevicePermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnOk, @NonNull TextView tvTitleDialogContent1,
      @NonNull TextView tvTitleDialogContent2, @NonNull TextView tvTitleDialogTitle) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.tvTitleDialogContent1 = tvTitleDialogContent1;
    this.tvTitleDialogContent2 = tvTitleDialogContent2;
    this.tvTitleDialogTitle = tvTitleDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNearbyDevicePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNearbyDevicePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but with attach set to false gives the root the parent's layout
    // params while leaving the add to this method.
    View root = inflater.inflate(R.layout.dialog_nearby_device_permission, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNearbyDevicePermissionBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in a fixed order: btn_ok, content 1, content 2, then the title. If several
      // views are missing, only the first one to fail is reported.
      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.tv_title_dialog_content_1;
      TextView tvTitleDialogContent1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleDialogContent1 == null) {
        break missingId;
      }

      id = R.id.tv_title_dialog_content_2;
      TextView tvTitleDialogContent2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleDialogContent2 == null) {
        break missingId;
      }

      id = R.id.tv_title_dialog_title;
      TextView tvTitleDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleDialogTitle == null) {
        break missingId;
      }

      // All four views are non-null here. The root is cast to ConstraintLayout, and a root of
      // another type throws.
      return new DialogNearbyDevicePermissionBinding((ConstraintLayout) rootView, btnOk,
          tvTitleDialogContent1, tvTitleDialogContent2, tvTitleDialogTitle);
    }
    // id is whichever lookup failed, turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
