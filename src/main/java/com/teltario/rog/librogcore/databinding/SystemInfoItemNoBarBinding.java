/*
 * Binds the system_info_item_no_bar layout's label and value TextViews and a LinearLayout to typed
 * fields, with no progress bar view. inflate adds the layout into the given parent and binds the
 * parent itself, so getRoot returns that parent rather than a view of this layout.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;

public final class SystemInfoItemNoBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView InfoLabel;

  @NonNull
  public final TextView InfoValue;

  @NonNull
  public final LinearLayout linearLayout;

  private SystemInfoItemNoBarBinding(@NonNull View rootView, @NonNull TextView InfoLabel,
      @NonNull TextView InfoValue, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.InfoLabel = InfoLabel;
    this.InfoValue = InfoValue;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemInfoItemNoBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches into parent because it is non-null; the returned view is not used.
    inflater.inflate(R.layout.system_info_item_no_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static SystemInfoItemNoBarBinding bind(@NonNull View rootView) {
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

      id = R.id.linearLayout;
      // The LinearLayout is found by id among the descendants, so it is a child of the root, not
      // the root itself.
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      return new SystemInfoItemNoBarBinding(rootView, InfoLabel, InfoValue, linearLayout);
    }
    // Reports the first id, in the order InfoLabel, InfoValue, linearLayout, whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
