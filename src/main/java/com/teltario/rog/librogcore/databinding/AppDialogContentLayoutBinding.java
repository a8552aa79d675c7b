/*
 * Wraps the app_dialog_content_layout layout, whose root is a LinearLayout, in a holder exposing
 * that root, a RadioGroup and an OK button. Either inflate overload builds the view tree and
 * passes its root to bind. bind looks up the two ids in order and builds the holder only when both
 * are found; otherwise it throws, naming the first absent id.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;

public final class AppDialogContentLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout DialogLayout;

  @NonNull
  public final RadioGroup ProfileGroup;

  @NonNull
  public final Button btnOk;

  private AppDialogContentLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout DialogLayout, @NonNull RadioGroup ProfileGroup, @NonNull Button btnOk) {
    this.rootView = rootView;
    this.DialogLayout = DialogLayout;
    this.ProfileGroup = ProfileGroup;
    this.btnOk = btnOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppDialogContentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppDialogContentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's root is returned instead of parent; attaching, when
    // asked for, happens by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.app_dialog_content_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppDialogContentLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // The root itself is the dialog layout, so DialogLayout and getRoot refer to the same
      // object; a root that is not a LinearLayout throws ClassCastException, not the missing-view
      // exception.
      LinearLayout DialogLayout = (LinearLayout) rootView;

      id = R.id.ProfileGroup;
      RadioGroup ProfileGroup = ViewBindings.findChildViewById(rootView, id);
      if (ProfileGroup == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      return new AppDialogContentLayoutBinding((LinearLayout) rootView, DialogLayout, ProfileGroup,
          btnOk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
