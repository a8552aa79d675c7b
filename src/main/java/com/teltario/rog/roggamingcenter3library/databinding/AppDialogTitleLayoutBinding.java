/*
 * Binds app_dialog_title_layout, a LinearLayout root with one TextView, DialogTitleText; bind
 * fails unless that id is present below the root.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.roggamingcenter3library.R;

public final class AppDialogTitleLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only view exposed besides the root.
   */
  @NonNull
  public final TextView DialogTitleText;

  private AppDialogTitleLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView DialogTitleText) {
    this.rootView = rootView;
    this.DialogTitleText = DialogTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppDialogTitleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppDialogTitleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params only; adding the root to parent happens below when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.app_dialog_title_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppDialogTitleLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.DialogTitleText;
      TextView DialogTitleText = ViewBindings.findChildViewById(rootView, id);
      if (DialogTitleText == null) {
        break missingId;
      }

      // The root cast happens only after the lookup, so a missing text view is reported before a
      // wrong root type would be.
      return new AppDialogTitleLayoutBinding((LinearLayout) rootView, DialogTitleText);
    }
    // Reached only when DialogTitleText is absent, so the message always carries that id's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
