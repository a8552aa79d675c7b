/*
 * Binds the elite reward layout by taking or inflating a view tree, finding its swipe-refresh
 * container, progress bar and web view by ID, and keeping them with the root ConstraintLayout in
 * final fields. Both inflate overloads end in bind, which is the only caller of the private
 * constructor, so every instance holds all three views.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.roggamingcenter3library.R;

public final class FragmentEliteRewardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwipeRefreshLayout layoutRefreshWebView;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final WebView webView;

  private FragmentEliteRewardBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwipeRefreshLayout layoutRefreshWebView, @NonNull ProgressBar progressLoading,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.layoutRefreshWebView = layoutRefreshWebView;
    this.progressLoading = progressLoading;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEliteRewardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEliteRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params from it, while false keeps the returned
    // view as the layout root itself; when attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.fragment_elite_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEliteRewardBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before checking the result, so breaking out of this block
    // leaves id naming the first view that was not found, and the later lookups are skipped.
    missingId: {
      id = R.id.layout_refresh_webView;
      SwipeRefreshLayout layoutRefreshWebView = ViewBindings.findChildViewById(rootView, id);
      if (layoutRefreshWebView == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new FragmentEliteRewardBinding((ConstraintLayout) rootView, layoutRefreshWebView,
          progressLoading, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
