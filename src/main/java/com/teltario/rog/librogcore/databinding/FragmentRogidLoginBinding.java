/*
 * Declares the abstract binding for the fragment_rogid_login layout: public references to its
 * views plus the bindable view model field that the concrete subclass reads and writes. Every
 * static inflate and bind method ends in ViewDataBinding.inflateInternal or bind with
 * R.layout.fragment_rogid_login. The returned object is therefore whatever subclass the data
 * binding library maps to that layout. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.conn.rogid.ROGIDLoginViewModel;

public abstract class FragmentRogidLoginBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnChina;

  @NonNull
  public final ImageView btnGlobal;

  @NonNull
  public final ImageView imgCancel;

  @NonNull
  public final ImageView imgMidDivider;

  @NonNull
  public final ConstraintLayout layoutCancel;

  @NonNull
  public final ConstraintLayout layoutLoginRegion;

  @NonNull
  public final SwipeRefreshLayout layoutRefreshWebView;

  @NonNull
  public final ConstraintLayout layoutRogidLoginContent;

  @NonNull
  public final ProgressBar progressRogidLogin;

  @NonNull
  public final WebView webViewLogin;

  /**
   * Set through the subclass's setVm and returned as-is by getVm, so it is null until a view model
   * is assigned.
   */
  @Bindable
  protected ROGIDLoginViewModel mVm;

  protected FragmentRogidLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnChina, ImageView btnGlobal, ImageView imgCancel, ImageView imgMidDivider,
      ConstraintLayout layoutCancel, ConstraintLayout layoutLoginRegion,
      SwipeRefreshLayout layoutRefreshWebView, ConstraintLayout layoutRogidLoginContent,
      ProgressBar progressRogidLogin, WebView webViewLogin) {
    // _localFieldCount tells the superclass how many observable fields the subclass will register.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnChina = btnChina;
    this.btnGlobal = btnGlobal;
    this.imgCancel = imgCancel;
    this.imgMidDivider = imgMidDivider;
    this.layoutCancel = layoutCancel;
    this.layoutLoginRegion = layoutLoginRegion;
    this.layoutRefreshWebView = layoutRefreshWebView;
    this.layoutRogidLoginContent = layoutRogidLoginContent;
    this.progressRogidLogin = progressRogidLogin;
    this.webViewLogin = webViewLogin;
  }

  /**
   * Implementations store the model, mark it dirty and request a rebind.
   */
  public abstract void setVm(@Nullable ROGIDLoginViewModel vm);

  @Nullable
  public ROGIDLoginViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentRogidLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component, so the new view has no parent.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRogidLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null parent with attachToRoot false inflates the layout without attaching it to anything.
    return ViewDataBinding.<FragmentRogidLoginBinding>inflateInternal(inflater, R.layout.fragment_rogid_login, null, false, bindingComponent);
  }

  @NonNull
  public static FragmentRogidLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRogidLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // root supplies layout parameters, and attachToRoot decides whether the new view is also added
    // to it.
    return ViewDataBinding.<FragmentRogidLoginBinding>inflateInternal(inflater, R.layout.fragment_rogid_login, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentRogidLoginBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRogidLoginBinding bind(@NonNull View view, @Nullable Object _bindingComponent) {
    // The layout id tells the library which binding class to build for an already inflated view.
    return (FragmentRogidLoginBinding)bind(_bindingComponent, view, R.layout.fragment_rogid_login);
  }
}
