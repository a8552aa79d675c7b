/*
 * Wraps the activity_rog_usercenter layout in a holder whose final fields point at its required
 * views, the toolbar among them as its own nested holder. Either inflate overload builds the view
 * tree and passes its root to bind. bind checks each id in a fixed order and constructs the holder
 * only when every view is found; otherwise it throws, naming the first absent id. The root must be
 * a DrawerLayout, and drawerLayout and getRoot return that same root object.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.librogbase.databinding.AppToolbarBinding;
import com.teltario.rog.librogcore.R;
import com.google.android.material.navigation.NavigationView;

public final class ActivityRogUsercenterBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppToolbarBinding appToolbar;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final ConstraintLayout layoutFeedback;

  @NonNull
  public final NavigationView navView;

  private ActivityRogUsercenterBinding(@NonNull DrawerLayout rootView,
      @NonNull AppToolbarBinding appToolbar, @NonNull DrawerLayout drawerLayout,
      @NonNull ImageView imgIcon, @NonNull ConstraintLayout layoutFeedback,
      @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.appToolbar = appToolbar;
    this.drawerLayout = drawerLayout;
    this.imgIcon = imgIcon;
    this.layoutFeedback = layoutFeedback;
    this.navView = navView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRogUsercenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRogUsercenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back instead of parent; a given parent
    // still provides layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_rog_usercenter, parent, false);
    // A true attachToParent needs a non-null parent, or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRogUsercenterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.app_toolbar;
      View appToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appToolbar == null) {
        break missingId;
      }
      AppToolbarBinding binding_appToolbar = AppToolbarBinding.bind(appToolbar);

      // The root is reused as the drawer; a non-DrawerLayout root throws ClassCastException, not
      // the missing-view exception.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.img_icon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.layout_feedback;
      ConstraintLayout layoutFeedback = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeedback == null) {
        break missingId;
      }

      // Lookups stop at the first gap: if both layout_feedback and nav_view are absent, only
      // layout_feedback is named.
      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      return new ActivityRogUsercenterBinding((DrawerLayout) rootView, binding_appToolbar,
          drawerLayout, imgIcon, layoutFeedback, navView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
