/*
 * Binds the system_info_item layout's label, value and blue progress bar to typed fields. inflate
 * attaches the layout's views into the given parent and then binds that parent, so the parent is
 * the root. bind looks the three ids up in order and throws naming the first one missing.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.old.SystemInfoProgressBar;

public final class SystemInfoItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView InfoLabel;

  @NonNull
  public final TextView InfoValue;

  @NonNull
  public final SystemInfoProgressBar SystemInfoProgressBarBlue;

  private SystemInfoItemBinding(@NonNull View rootView, @NonNull TextView InfoLabel,
      @NonNull TextView InfoValue, @NonNull SystemInfoProgressBar SystemInfoProgressBarBlue) {
    this.rootView = rootView;
    this.InfoLabel = InfoLabel;
    this.InfoValue = InfoValue;
    this.SystemInfoProgressBarBlue = SystemInfoProgressBarBlue;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so a null parent is rejected here before inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.system_info_item, parent);
    // The parent is bound, so a parent already holding views with these ids may yield those
    // instead of the ones just added.
    return bind(parent);
  }

  @NonNull
  public static SystemInfoItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.InfoLabel;
      TextView InfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (InfoLabel == null) {
        break missingId;
      }

      id = R.id.InfoValue;
      TextView InfoValue = ViewBindings.findChildViewById(rootView, id);
      if (InfoValue == null) {
        break missingId;
      }

      id = R.id.SystemInfoProgressBarBlue;
      SystemInfoProgressBar SystemInfoProgressBarBlue = ViewBindings.findChildViewById(rootView, id);
      if (SystemInfoProgressBarBlue == null) {
        break missingId;
      }

      return new SystemInfoItemBinding(rootView, InfoLabel, InfoValue, SystemInfoProgressBarBlue);
    }
    // For example, if InfoLabel and InfoValue resolve but the progress bar does not, id is
    // R.id.SystemInfoProgressBarBlue here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
