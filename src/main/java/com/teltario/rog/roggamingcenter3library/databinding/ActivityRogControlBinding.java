/*
 * Binds the activity_rog_control layout: a DrawerLayout root holding a toolbar include, a
 * FrameLayout container, side and bottom navigation views and a progress include. bind checks the
 * five ids in a fixed order (app_toolbar, fragment_container, nav_view, nav_view_bot,
 * progress_booster) and stops at the first one absent. An error therefore names only that first
 * missing view, even if later ones are missing too. Both includes are wrapped in their own binding
 * objects, and the resulting instance exposes only final, non-null references.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.librogbase.databinding.AppToolbarBinding;
import com.teltario.rog.roggamingcenter3library.R;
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
  public final NavigationView navView;

  @NonNull
  public final BottomNavigationView navViewBot;

  /**
   * Not the progress view itself but a ProgressLayoutBinding over the include's root, so its inner
   * views are reached through this field.
   */
  @NonNull
  public final ProgressLayoutBinding progressBooster;

  private ActivityRogControlBinding(@NonNull DrawerLayout rootView,
      @NonNull AppToolbarBinding appToolbar, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout fragmentContainer, @NonNull NavigationView navView,
      @NonNull BottomNavigationView navViewBot, @NonNull ProgressLayoutBinding progressBooster) {
    this.rootView = rootView;
    this.appToolbar = appToolbar;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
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
    // The parent is used only for layout params here; whether the root is added to it is decided
    // by attachToParent just below.
    View root = inflater.inflate(R.layout.activity_rog_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRogControlBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.app_toolbar;
      View appToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appToolbar == null) {
        break missingId;
      }
      AppToolbarBinding binding_appToolbar = AppToolbarBinding.bind(appToolbar);

      // No lookup: the root itself is cast. A root of any other type throws ClassCastException
      // here, before the remaining ids are checked.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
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
      // Looked up as a plain View because only the include's root is needed;
      // ProgressLayoutBinding.bind then resolves the views inside it.
      View progressBooster = ViewBindings.findChildViewById(rootView, id);
      if (progressBooster == null) {
        break missingId;
      }
      ProgressLayoutBinding binding_progressBooster = ProgressLayoutBinding.bind(progressBooster);

      return new ActivityRogControlBinding((DrawerLayout) rootView, binding_appToolbar, drawerLayout,
          fragmentContainer, navView, navViewBot, binding_progressBooster);
    }
    // Example: if nav_view_bot is missing, the first three lookups succeed and id was last set to
    // R.id.nav_view_bot. getResourceName turns that id into the readable name used in the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
