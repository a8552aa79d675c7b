/*
 * Declares the news screen's binding: a swipe-to-refresh layout, a WebView and a Bindable
 * NewsViewModel, whose setter subclasses provide. Every inflate and bind overload ends in
 * ViewDataBinding with the fragment_news layout. The non-deprecated overloads pass
 * DataBindingUtil's default component.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.news.NewsViewModel;

public abstract class FragmentNewsBinding extends ViewDataBinding {
  @NonNull
  public final SwipeRefreshLayout ActivityPageSwipeFresh;

  @NonNull
  public final WebView webViewNews;

  /**
   * Bindable model; getVm returns null until a subclass's setVm stores one.
   */
  @Bindable
  protected NewsViewModel mVm;

  /**
   * The two views arrive already cast from the subclass's mapped bindings array.
   */
  protected FragmentNewsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwipeRefreshLayout ActivityPageSwipeFresh, WebView webViewNews) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ActivityPageSwipeFresh = ActivityPageSwipeFresh;
    this.webViewNews = webViewNews;
  }

  public abstract void setVm(@Nullable NewsViewModel vm);

  @Nullable
  public NewsViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_news through the base class; with a null root or attachToRoot false, the
    // returned view is left detached.
    return ViewDataBinding.<FragmentNewsBinding>inflateInternal(inflater, R.layout.fragment_news, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false attach mean the caller must add the root view to a hierarchy itself.
    return ViewDataBinding.<FragmentNewsBinding>inflateInternal(inflater, R.layout.fragment_news, null, false, component);
  }

  /**
   * Binds a view already inflated from fragment_news; the result is cast to this type.
   */
  public static FragmentNewsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNewsBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentNewsBinding)bind(component, view, R.layout.fragment_news);
  }
}
