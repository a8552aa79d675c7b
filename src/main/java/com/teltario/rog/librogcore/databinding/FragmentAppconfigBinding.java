/*
 * Gives the fragment_appconfig layout an abstract binding that holds one bindable
 * AppConfigViewModel, which a subclass pushes into the views through setVm. Every inflate overload
 * ends in ViewDataBinding.inflateInternal with R.layout.fragment_appconfig, and every bind
 * overload ends in ViewDataBinding.bind with the same layout id. The overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent(), so the data binding component decides which
 * concrete binding comes back.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.control.appconfig.AppConfigViewModel;

public abstract class FragmentAppconfigBinding extends ViewDataBinding {
  /**
   * Holds the view model given to setVm; getVm returns this reference, which is null until setVm
   * has been called.
   */
  @Bindable
  protected AppConfigViewModel mVm;

  /**
   * _localFieldCount sizes the base class's table of observed fields; the Impl passes 4, one slot
   * for each LiveData it watches.
   */
  protected FragmentAppconfigBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setVm(@Nullable AppConfigViewModel vm);

  @Nullable
  public AppConfigViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentAppconfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAppconfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing root lets the inflated layout take layout params from the parent even when
    // attachToRoot is false.
    return ViewDataBinding.<FragmentAppconfigBinding>inflateInternal(inflater, R.layout.fragment_appconfig, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAppconfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAppconfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the root is inflated unattached and without
    // parent layout params.
    return ViewDataBinding.<FragmentAppconfigBinding>inflateInternal(inflater, R.layout.fragment_appconfig, null, false, component);
  }

  public static FragmentAppconfigBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAppconfigBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentAppconfigBinding)bind(component, view, R.layout.fragment_appconfig);
  }
}
