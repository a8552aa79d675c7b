/*
 * Binds the views of the app_config_item layout, which is inflated straight into a caller-supplied
 * parent rather than into a root of its own. inflate requires that parent, adds the layout's
 * content to it, and then binds the parent itself, so getRoot returns the container. bind looks up
 * the five ids in order and builds the holder only when all are found; otherwise it throws, naming
 * the first absent id.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;

public final class AppConfigItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout ConfigButton;

  @NonNull
  public final ImageView ConfigIcon;

  @NonNull
  public final TextView ConfigLabel;

  @NonNull
  public final TextView ConfigStatus;

  @NonNull
  public final ImageView Mask;

  private AppConfigItemBinding(@NonNull View rootView, @NonNull LinearLayout ConfigButton,
      @NonNull ImageView ConfigIcon, @NonNull TextView ConfigLabel, @NonNull TextView ConfigStatus,
      @NonNull ImageView Mask) {
    this.rootView = rootView;
    this.ConfigButton = ConfigButton;
    this.ConfigIcon = ConfigIcon;
    this.ConfigLabel = ConfigLabel;
    this.ConfigStatus = ConfigStatus;
    this.Mask = Mask;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AppConfigItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation alone does not stop a null; this check fails fast with the argument's name
    // before any inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent and no attach flag, LayoutInflater attaches the content to parent and
    // returns parent, which is why parent, not that return value, is bound.
    inflater.inflate(R.layout.app_config_item, parent);
    return bind(parent);
  }

  @NonNull
  public static AppConfigItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // The search covers everything under the given root, so if parent already held views with
      // these ids, the first match in child order is bound, which may belong to earlier content.
      id = R.id.ConfigButton;
      LinearLayout ConfigButton = ViewBindings.findChildViewById(rootView, id);
      if (ConfigButton == null) {
        break missingId;
      }

      id = R.id.ConfigIcon;
      ImageView ConfigIcon = ViewBindings.findChildViewById(rootView, id);
      if (ConfigIcon == null) {
        break missingId;
      }

      id = R.id.ConfigLabel;
      TextView ConfigLabel = ViewBindings.findChildViewById(rootView, id);
      if (ConfigLabel == null) {
        break missingId;
      }

      id = R.id.ConfigStatus;
      TextView ConfigStatus = ViewBindings.findChildViewById(rootView, id);
      if (ConfigStatus == null) {
        break missingId;
      }

      id = R.id.Mask;
      ImageView Mask = ViewBindings.findChildViewById(rootView, id);
      if (Mask == null) {
        break missingId;
      }

      return new AppConfigItemBinding(rootView, ConfigButton, ConfigIcon, ConfigLabel, ConfigStatus,
          Mask);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
