/*
 * Binds app_dialog_content_layout, a LinearLayout root that contains a RadioGroup. bind uses the
 * root itself as DialogLayout and looks up ProfileGroup by id, so only one id can ever be reported
 * as missing.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.roggamingcenter3library.R;

public final class AppDialogContentLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; both come from the single cast of the root in bind.
   */
  @NonNull
  public final LinearLayout DialogLayout;

  @NonNull
  public final RadioGroup ProfileGroup;

  private AppDialogContentLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout DialogLayout, @NonNull RadioGroup ProfileGroup) {
    this.rootView = rootView;
    this.DialogLayout = DialogLayout;
    this.ProfileGroup = ProfileGroup;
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
    View root = inflater.inflate(R.layout.app_dialog_content_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppDialogContentLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // Done before any id is set, so a root that is not a LinearLayout throws ClassCastException
      // rather than the missing-view NullPointerException.
      LinearLayout DialogLayout = (LinearLayout) rootView;

      id = R.id.ProfileGroup;
      // Searched only below the root, so a root that itself carried this id would still count as
      // missing.
      RadioGroup ProfileGroup = ViewBindings.findChildViewById(rootView, id);
      if (ProfileGroup == null) {
        break missingId;
      }

      return new AppDialogContentLayoutBinding((LinearLayout) rootView, DialogLayout, ProfileGroup);
    }
    // The only break follows the ProfileGroup lookup, so the message always names
    // R.id.ProfileGroup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
