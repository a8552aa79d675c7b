/*
 * Binds the activity_rog_news layout, a DrawerLayout root holding a SwipeRefreshLayout, a toolbar
 * include, a navigation view and a WebView. bind checks ActivityPageSwipeFresh first, then
 * app_toolbar, nav_view and webView, stopping at the first absent id. A layout missing both the
 * swipe layout and the toolbar is therefore reported as missing the swipe layout. Every field is
 * final and non-null once construction succeeds. This class adds no listeners and loads nothing
 * into the WebView.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.librogbase.databinding.AppToolbarBinding;
import com.teltario.rog.roggamingcenter3library.R;
import com.google.android.material.navigation.NavigationView;

public final class ActivityRogNewsBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final SwipeRefreshLayout ActivityPageSwipeFresh;

  @NonNull
  public final AppToolbarBinding appToolbar;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final WebView webView;

  /**
   * rootView and drawerLayout share a type, so swapping them would still compile; bind passes the
   * same object for both, so their order does not matter there.
   */
  private ActivityRogNewsBinding(@NonNull DrawerLayout rootView,
      @NonNull SwipeRefreshLayout ActivityPageSwipeFresh, @NonNull AppToolbarBinding appToolbar,
      @NonNull DrawerLayout drawerLayout, @NonNull NavigationView navView,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.ActivityPageSwipeFresh = ActivityPageSwipeFresh;
    this.appToolbar = appToolbar;
    this.drawerLayout = drawerLayout;
    this.navView = navView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRogNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRogNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for its layout params; whether the root joins parent is decided
    // by attachToParent below.
    View root = inflater.inflate(R.layout.activity_rog_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRogNewsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.ActivityPageSwipeFresh;
      // The lookup searches the root's descendants, not the root, so the swipe layout must sit
      // inside the drawer rather than be the root.
      SwipeRefreshLayout ActivityPageSwipeFresh = ViewBindings.findChildViewById(rootView, id);
      if (ActivityPageSwipeFresh == null) {
        break missingId;
      }

      id = R.id.app_toolbar;
      View appToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appToolbar == null) {
        break missingId;
      }
      AppToolbarBinding binding_appToolbar = AppToolbarBinding.bind(appToolbar);

      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.webView;
      // The WebView is only located here; its settings and content are not touched.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityRogNewsBinding((DrawerLayout) rootView, ActivityPageSwipeFresh,
          binding_appToolbar, drawerLayout, navView, webView);
    }
    // If only webView is missing, id is R.id.webView at the break and the message names that id.
    // The views found before it are dropped, and no binding is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
