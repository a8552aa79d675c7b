/*
 * Wraps the app_dialog_title_layout layout, whose root is a LinearLayout, in a holder exposing its
 * single title TextView. Either inflate overload builds the view tree and passes its root to bind,
 * which throws, naming the id, if the title view is absent.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;

public final class AppDialogTitleLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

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
    // attachToRoot is false so the layout's own root is returned; attaching, when asked for, is
    // done by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.app_dialog_title_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppDialogTitleLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.DialogTitleText;
      TextView DialogTitleText = ViewBindings.findChildViewById(rootView, id);
      if (DialogTitleText == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout and runs only after DialogTitleText is found,
      // so a wrong root type throws ClassCastException.
      return new AppDialogTitleLayoutBinding((LinearLayout) rootView, DialogTitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
