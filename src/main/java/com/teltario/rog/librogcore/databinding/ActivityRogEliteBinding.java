/*
 * Wraps the activity_rog_elite layout in a holder whose final fields reference its required views,
 * among them a TabLayout and a ViewPager2. Either inflate overload builds the view tree and passes
 * its root to bind. bind resolves each id in a fixed order, wraps the toolbar in its own holder,
 * and constructs this holder only when every view exists; otherwise it throws, naming the first
 * missing id. The root must be a DrawerLayout, and drawerLayout and getRoot return that same root
 * object.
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
import androidx.viewpager2.widget.ViewPager2;

import com.teltario.librogbase.databinding.AppToolbarBinding;
import com.teltario.rog.librogcore.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

public final class ActivityRogEliteBinding implements ViewBinding {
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

  @NonNull
  public final TabLayout tapLayout;

  @NonNull
  public final ViewPager2 viewpagerEliteUser;

  private ActivityRogEliteBinding(@NonNull DrawerLayout rootView,
      @NonNull AppToolbarBinding appToolbar, @NonNull DrawerLayout drawerLayout,
      @NonNull ImageView imgIcon, @NonNull ConstraintLayout layoutFeedback,
      @NonNull NavigationView navView, @NonNull TabLayout tapLayout,
      @NonNull ViewPager2 viewpagerEliteUser) {
    this.rootView = rootView;
    this.appToolbar = appToolbar;
    this.drawerLayout = drawerLayout;
    this.imgIcon = imgIcon;
    this.layoutFeedback = layoutFeedback;
    this.navView = navView;
    this.tapLayout = tapLayout;
    this.viewpagerEliteUser = viewpagerEliteUser;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRogEliteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRogEliteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root rather than parent; a given
    // parent still provides layout params, and attaching happens by hand below.
    View root = inflater.inflate(R.layout.activity_rog_elite, parent, false);
    // If attachToParent is true, parent must not be null, or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRogEliteBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.app_toolbar;
      View appToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appToolbar == null) {
        break missingId;
      }
      AppToolbarBinding binding_appToolbar = AppToolbarBinding.bind(appToolbar);

      // The root is reused as the drawer; a root that is not a DrawerLayout throws
      // ClassCastException, not the missing-view exception.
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

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      // Only the first absent id is reported: with both tap_layout and viewpager_elite_user
      // missing, the exception names tap_layout alone.
      id = R.id.tap_layout;
      TabLayout tapLayout = ViewBindings.findChildViewById(rootView, id);
      if (tapLayout == null) {
        break missingId;
      }

      id = R.id.viewpager_elite_user;
      ViewPager2 viewpagerEliteUser = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerEliteUser == null) {
        break missingId;
      }

      return new ActivityRogEliteBinding((DrawerLayout) rootView, binding_appToolbar, drawerLayout,
          imgIcon, layoutFeedback, navView, tapLayout, viewpagerEliteUser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the id's full package:type/entry resource name, taken from the id last
    // assigned before the break.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
