/*
 * Wraps the fragment_elite_activities layout so callers reach its refresh container, loading bar
 * and web view as typed fields instead of repeated ID lookups. Both inflate overloads end in bind,
 * which resolves the three child views once and throws if any is absent. The constructor is
 * private and only bind calls it, after its null checks, so every instance holds non-null
 * references.
 */
package com.teltario.rog.librogcore.databinding;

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

import com.teltario.rog.librogcore.R;

public final class FragmentEliteActivitiesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwipeRefreshLayout layoutRefreshWebView;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final WebView webView;

  private FragmentEliteActivitiesBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentEliteActivitiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEliteActivitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent can still supply layout params; attaching
    // happens below only on request, and then parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_elite_activities, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEliteActivitiesBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it names the first view that was
    // missing; a layout lacking only web_view reports that ID.
    int id;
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

      // The cast throws ClassCastException if the root view is not a ConstraintLayout.
      return new FragmentEliteActivitiesBinding((ConstraintLayout) rootView,
          layoutRefreshWebView, progressLoading, webView);
    }
    // Turns the numeric ID into its resource name so the message can be read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
