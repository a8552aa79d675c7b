/*
 * Wraps the activity_rog_news layout in a holder whose final fields reference its required views,
 * including a SwipeRefreshLayout and a WebView. Either inflate overload builds the view tree and
 * passes its root to bind. bind resolves each id in a fixed order, wraps the toolbar in its own
 * holder, and constructs this holder only when all views exist; otherwise it throws, naming the
 * first missing id. The root must be a DrawerLayout, and drawerLayout and getRoot return that same
 * root object.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.librogbase.databinding.AppToolbarBinding;
import com.teltario.rog.librogcore.R;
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
  public final ImageView imgIcon;

  @NonNull
  public final ConstraintLayout layoutFeedback;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final WebView webView;

  private ActivityRogNewsBinding(@NonNull DrawerLayout rootView,
      @NonNull SwipeRefreshLayout ActivityPageSwipeFresh, @NonNull AppToolbarBinding appToolbar,
      @NonNull DrawerLayout drawerLayout, @NonNull ImageView imgIcon,
      @NonNull ConstraintLayout layoutFeedback, @NonNull NavigationView navView,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.ActivityPageSwipeFresh = ActivityPageSwipeFresh;
    this.appToolbar = appToolbar;
    this.drawerLayout = drawerLayout;
    this.imgIcon = imgIcon;
    this.layoutFeedback = layoutFeedback;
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
    // attachToRoot is false so inflate returns the layout's root instead of parent; a given parent
    // still supplies layout params, and attaching happens by hand below.
    View root = inflater.inflate(R.layout.activity_rog_news, parent, false);
    // attachToParent set to true with a null parent fails on addView, so a container is required
    // then.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRogNewsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // This lookup comes before the toolbar, so when ActivityPageSwipeFresh and webView are both
      // absent the exception names ActivityPageSwipeFresh.
      id = R.id.ActivityPageSwipeFresh;
      SwipeRefreshLayout ActivityPageSwipeFresh = ViewBindings.findChildViewById(rootView, id);
      if (ActivityPageSwipeFresh == null) {
        break missingId;
      }

      id = R.id.app_toolbar;
      View appToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appToolbar == null) {
        break missingId;
      }
      // The toolbar view is handed to AppToolbarBinding.bind here, and the result, not the raw
      // view, is stored in appToolbar.
      AppToolbarBinding binding_appToolbar = AppToolbarBinding.bind(appToolbar);

      // The root itself is the drawer; a root of another type throws ClassCastException, not the
      // missing-view exception.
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

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityRogNewsBinding((DrawerLayout) rootView, ActivityPageSwipeFresh,
          binding_appToolbar, drawerLayout, imgIcon, layoutFeedback, navView, webView);
    }
    // The full package:type/entry resource name of the id that stopped the lookups is appended to
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
