/*
 * Gives typed access to the activity_rog_elite layout: a DrawerLayout root with a toolbar include,
 * a navigation view, a TabLayout and a ViewPager2. bind resolves app_toolbar, nav_view, tap_layout
 * and viewpager_elite_user in that order. It aborts at the first missing id with a
 * NullPointerException naming it. The tab strip and the pager are only handed out as fields; this
 * class neither links them nor gives the pager an adapter.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.teltario.librogbase.databinding.AppToolbarBinding;
import com.teltario.rog.roggamingcenter3library.R;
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
  public final NavigationView navView;

  @NonNull
  public final TabLayout tapLayout;

  @NonNull
  public final ViewPager2 viewpagerEliteUser;

  private ActivityRogEliteBinding(@NonNull DrawerLayout rootView,
      @NonNull AppToolbarBinding appToolbar, @NonNull DrawerLayout drawerLayout,
      @NonNull NavigationView navView, @NonNull TabLayout tapLayout,
      @NonNull ViewPager2 viewpagerEliteUser) {
    this.rootView = rootView;
    this.appToolbar = appToolbar;
    this.drawerLayout = drawerLayout;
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
    // Inflates with no parent, so the root gets no layout params from a container and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRogEliteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_rog_elite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRogEliteBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.app_toolbar;
      View appToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appToolbar == null) {
        break missingId;
      }
      AppToolbarBinding binding_appToolbar = AppToolbarBinding.bind(appToolbar);

      // The drawer is the root itself, so drawerLayout and getRoot() return the same object. A
      // root that is not a DrawerLayout fails this cast with ClassCastException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.tap_layout;
      TabLayout tapLayout = ViewBindings.findChildViewById(rootView, id);
      if (tapLayout == null) {
        break missingId;
      }

      id = R.id.viewpager_elite_user;
      // findChildViewById is generic and takes its type from the assignment. A view with this id
      // but of another type therefore surfaces as ClassCastException, not as the missing-view
      // error.
      ViewPager2 viewpagerEliteUser = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerEliteUser == null) {
        break missingId;
      }

      return new ActivityRogEliteBinding((DrawerLayout) rootView, binding_appToolbar, drawerLayout,
          navView, tapLayout, viewpagerEliteUser);
    }
    // Runs only when a lookup breaks out, and id then holds the last id tried. For example, it is
    // R.id.tap_layout when the tab strip is absent but the toolbar and nav view were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
