/*
 * Binds the app_config_item layout, whose views are inflated straight into a caller-given parent
 * instead of under a root of their own. inflate adds the views to parent and then calls bind on
 * parent. rootView is therefore that parent, and the five ids ConfigButton, ConfigIcon,
 * ConfigLabel, ConfigStatus and Mask are searched among its descendants. No overload works without
 * a parent.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.roggamingcenter3library.R;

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
      @NonNull ImageView ConfigIcon, @NonNull TextView ConfigLabel,
      @NonNull TextView ConfigStatus, @NonNull ImageView Mask) {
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
    // The @NonNull annotation is not enforced at run time, so this explicit check turns a null
    // parent into an immediate NullPointerException with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent, so nothing further needs
    // adding here.
    inflater.inflate(R.layout.app_config_item, parent);
    return bind(parent);
  }

  @NonNull
  public static AppConfigItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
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

      // rootView is kept as given, not cast, so any View whose descendants carry all five ids can
      // be bound.
      return new AppConfigItemBinding(rootView, ConfigButton, ConfigIcon, ConfigLabel, ConfigStatus,
          Mask);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
