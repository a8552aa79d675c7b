/*
 * Holds direct references to the news layout's root, its swipe-to-refresh container and its web
 * view, with no data binding or view model involved. Both inflate overloads end in bind, which
 * looks up each child by id and throws if one is absent.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;

public final class FragmentRognewsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwipeRefreshLayout ActivityPageSwipeFresh;

  @NonNull
  public final WebView WebViewActivityPage;

  private FragmentRognewsBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwipeRefreshLayout ActivityPageSwipeFresh, @NonNull WebView WebViewActivityPage) {
    this.rootView = rootView;
    this.ActivityPageSwipeFresh = ActivityPageSwipeFresh;
    this.WebViewActivityPage = WebViewActivityPage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRognewsBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached view with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRognewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout parameters. The view is
    // added by hand when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_rognews, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRognewsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path, with id still
    // holding the id that was not found.
    missingId: {
      id = R.id.ActivityPageSwipeFresh;
      SwipeRefreshLayout ActivityPageSwipeFresh = ViewBindings.findChildViewById(rootView, id);
      if (ActivityPageSwipeFresh == null) {
        break missingId;
      }

      id = R.id.WebViewActivityPage;
      WebView WebViewActivityPage = ViewBindings.findChildViewById(rootView, id);
      if (WebViewActivityPage == null) {
        break missingId;
      }

      // Expects the root of fragment_rognews to be a ConstraintLayout.
      return new FragmentRognewsBinding((ConstraintLayout) rootView, ActivityPageSwipeFresh,
          WebViewActivityPage);
    }
    // Example: if the web view is absent, id is R.id.WebViewActivityPage and the message ends with
    // that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
