/*
 * Binds the user_profile_elite_item layout's two TextViews, a label and a value, to typed fields.
 * inflate adds the layout's views into the given parent and binds the parent, which becomes the
 * root. bind needs both ids present under that root.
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

public final class UserProfileEliteItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView ProfileLabel;

  @NonNull
  public final TextView ProfileValue;

  private UserProfileEliteItemBinding(@NonNull View rootView, @NonNull TextView ProfileLabel,
      @NonNull TextView ProfileValue) {
    this.rootView = rootView;
    this.ProfileLabel = ProfileLabel;
    this.ProfileValue = ProfileValue;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UserProfileEliteItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects null explicitly, since @NonNull does not stop a null argument at runtime.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.user_profile_elite_item, parent);
    // Lookups run over all of parent's children, so views already in parent with the ProfileLabel
    // or ProfileValue ids are found first.
    return bind(parent);
  }

  @NonNull
  public static UserProfileEliteItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ProfileLabel;
      TextView ProfileLabel = ViewBindings.findChildViewById(rootView, id);
      if (ProfileLabel == null) {
        break missingId;
      }

      id = R.id.ProfileValue;
      TextView ProfileValue = ViewBindings.findChildViewById(rootView, id);
      if (ProfileValue == null) {
        break missingId;
      }

      return new UserProfileEliteItemBinding(rootView, ProfileLabel, ProfileValue);
    }
    // Reached when either lookup failed; id is ProfileLabel if that one failed, otherwise
    // ProfileValue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
