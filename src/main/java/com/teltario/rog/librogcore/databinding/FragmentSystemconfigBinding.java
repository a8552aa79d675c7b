/*
 * Abstract data-binding base for the system-configuration fragment layout, holding the bound
 * SystemConfigViewModel in mVm for a subclass to fill through setVm. The layout exposes no view
 * fields here, so the constructor only forwards to ViewDataBinding. The static inflate and bind
 * factories all reach inflateInternal or bind with R.layout.fragment_systemconfig, using
 * DataBindingUtil.getDefaultComponent() when no component is given.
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
import com.teltario.rog.librogcore.ui.control.systemconfig.SystemConfigViewModel;

public abstract class FragmentSystemconfigBinding extends ViewDataBinding {

  @Bindable
  protected SystemConfigViewModel mVm;

  /**
   * _localFieldCount is the number of observable fields the concrete subclass tracks.
   */
  protected FragmentSystemconfigBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * A subclass stores the model here and is responsible for scheduling the rebind that pushes its
   * values into the views.
   */
  public abstract void setVm(@Nullable SystemConfigViewModel vm);

  @Nullable
  public SystemConfigViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentSystemconfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(LayoutInflater, int, ViewGroup,
   *     boolean, DataBindingComponent) Use DataBindingUtil.inflate(LayoutInflater, int,
   *     ViewGroup, boolean, Object)
   */
  @Deprecated
  @NonNull
  public static FragmentSystemconfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the new view is not added to root, which only supplies layout
    // parameters.
    return ViewDataBinding.<FragmentSystemconfigBinding>inflateInternal(inflater, R.layout.fragment_systemconfig, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSystemconfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(LayoutInflater, int,
   *     DataBindingComponent) Use DataBindingUtil.inflate(LayoutInflater, int,
   *     Object)
   */
  @Deprecated
  @NonNull
  public static FragmentSystemconfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller must attach the returned root view itself.
    return ViewDataBinding.<FragmentSystemconfigBinding>inflateInternal(inflater, R.layout.fragment_systemconfig, null, false, component);
  }

  public static FragmentSystemconfigBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.bind(View, DataBindingComponent) Use
   *     DataBindingUtil.bind(View, Object)
   */
  @Deprecated
  public static FragmentSystemconfigBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from fragment_systemconfig instead of inflating a new one,
    // casting the result to this type.
    return (FragmentSystemconfigBinding)bind(component, view, R.layout.fragment_systemconfig);
  }
}
