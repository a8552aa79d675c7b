/*
 * Wraps the activity_rog_control layout in a holder whose final fields reference its required
 * views, including two nested holders for the toolbar and the progress layout. Either inflate
 * overload builds the view tree and passes its root to bind. bind checks each id in a fixed order
 * and constructs the holder only when all are present; otherwise it throws, naming the first
 * absent id. The root must be a DrawerLayout, and drawerLayout and getRoot return that same root
 * object.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.librogbase.databinding.AppToolbarBinding;
import com.teltario.rog.librogcore.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

public final class ActivityRogControlBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppToolbarBinding appToolbar;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final ConstraintLayout layoutFeedback;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final BottomNavigationView navViewBot;

  @NonNull
  public final ProgressLayoutBinding progressBooster;

  private ActivityRogControlBinding(@NonNull DrawerLayout rootView,
      @NonNull AppToolbarBinding appToolbar, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout fragmentContainer, @NonNull ImageView imgIcon,
      @NonNull ConstraintLayout layoutFeedback, @NonNull NavigationView navView,
      @NonNull BottomNavigationView navViewBot, @NonNull ProgressLayoutBinding progressBooster) {
    this.rootView = rootView;
    this.appToolbar = appToolbar;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.imgIcon = imgIcon;
    this.layoutFeedback = layoutFeedback;
    this.navView = navView;
    this.navViewBot = navViewBot;
    this.progressBooster = progressBooster;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRogControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRogControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's root, not parent; a given parent still
    // supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_rog_control, parent, false);
    // attachToParent set to true with a null parent fails on addView, so it needs a real
    // container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRogControlBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.app_toolbar;
      View appToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appToolbar == null) {
        break missingId;
      }
      // The toolbar view goes to AppToolbarBinding.bind before the remaining lookups, so any
      // exception from that call surfaces before later ids are checked.
      AppToolbarBinding binding_appToolbar = AppToolbarBinding.bind(appToolbar);

      // The root doubles as the drawer; a root of another type throws ClassCastException instead
      // of the missing-view exception.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // Lookups stop at the first absent view: if fragment_container and nav_view_bot are both
      // missing, only fragment_container is named in the exception.
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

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

      id = R.id.nav_view_bot;
      BottomNavigationView navViewBot = ViewBindings.findChildViewById(rootView, id);
      if (navViewBot == null) {
        break missingId;
      }

      id = R.id.progress_booster;
      // Found as a plain View and then passed to ProgressLayoutBinding.bind, so progressBooster
      // holds that nested holder, not the view.
      View progressBooster = ViewBindings.findChildViewById(rootView, id);
      if (progressBooster == null) {
        break missingId;
      }
      ProgressLayoutBinding binding_progressBooster = ProgressLayoutBinding.bind(progressBooster);

      return new ActivityRogControlBinding((DrawerLayout) rootView, binding_appToolbar,
          drawerLayout, fragmentContainer, imgIcon, layoutFeedback, navView, navViewBot,
          binding_progressBooster);
    }
    // getResourceName gives the full package:type/entry name of the id that stopped the lookups,
    // which becomes the message suffix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
