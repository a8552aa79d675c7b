/*
 * Binds the fragment_elite_reward layout, exposing its swipe-refresh container, progress bar and
 * web view as final fields. Both inflate overloads funnel into bind, which looks up the three
 * children in a fixed order and throws on the first one not found. As a result, getRoot and the
 * fields can be used as soon as an instance exists.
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
    // Inflates with no parent, so layout_* attributes on the XML root have no container to be
    // resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEliteRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_elite_reward, parent, false);
    // Attaching is done by hand after inflating; attachToParent true with a null parent fails here
    // with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEliteRewardBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is refresh layout, then progress bar, then web view; a break leaves id on the
    // missing one for the message below.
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

      return new FragmentEliteRewardBinding((ConstraintLayout) rootView, layoutRefreshWebView,
          progressLoading, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
