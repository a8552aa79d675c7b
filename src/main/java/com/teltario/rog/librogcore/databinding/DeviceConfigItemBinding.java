/*
 * View binding for the device_config_item layout, holding two image views, two text views and a
 * ToggleButton. inflate adds the layout's contents into the given parent and binds against that
 * parent, which then serves as rootView. bind looks up each child by id in a fixed order and
 * constructs the holder only if all five are present. Otherwise it throws with the resource name
 * of the first missing one.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;

public final class DeviceConfigItemBinding implements ViewBinding {
  /**
   * The view the children were found in. After inflate this is the caller's parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ConfigIcon;

  @NonNull
  public final TextView ConfigLabel;

  @NonNull
  public final ImageView ConfigMask;

  @NonNull
  public final TextView ConfigStatus;

  @NonNull
  public final ToggleButton ConfigSwitch;

  private DeviceConfigItemBinding(@NonNull View rootView, @NonNull ImageView ConfigIcon,
      @NonNull TextView ConfigLabel, @NonNull ImageView ConfigMask, @NonNull TextView ConfigStatus,
      @NonNull ToggleButton ConfigSwitch) {
    this.rootView = rootView;
    this.ConfigIcon = ConfigIcon;
    this.ConfigLabel = ConfigLabel;
    this.ConfigMask = ConfigMask;
    this.ConfigStatus = ConfigStatus;
    this.ConfigSwitch = ConfigSwitch;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceConfigItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent doubles as the binding root, so a null one is rejected up front.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the layout's views directly to parent, so bind can search parent for them.
    inflater.inflate(R.layout.device_config_item, parent);
    return bind(parent);
  }

  @NonNull
  public static DeviceConfigItemBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    // The labeled block lets any failed lookup jump past the constructor with id still naming the
    // view that was not found.
    missingId: {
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

      id = R.id.ConfigMask;
      ImageView ConfigMask = ViewBindings.findChildViewById(rootView, id);
      if (ConfigMask == null) {
        break missingId;
      }

      id = R.id.ConfigStatus;
      TextView ConfigStatus = ViewBindings.findChildViewById(rootView, id);
      if (ConfigStatus == null) {
        break missingId;
      }

      id = R.id.ConfigSwitch;
      // A view found under this id that is not a ToggleButton fails when assigned to this
      // variable, rather than being reported as missing.
      ToggleButton ConfigSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ConfigSwitch == null) {
        break missingId;
      }

      // Only reached when all five lookups succeeded.
      return new DeviceConfigItemBinding(rootView, ConfigIcon, ConfigLabel, ConfigMask, ConfigStatus,
          ConfigSwitch);
    }
    // The resource name, in package:id/entry form, is what appears in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
