/*
 * Typed handle for the control screen layout: it holds the FrameLayout fragment container, the
 * bottom navigation view and a ControlViewModel variable, and its static inflate and bind methods
 * produce an instance for R.layout.fragment_control. The overloads without a component argument
 * fetch DataBindingUtil's default component and pass it to the overloads that take one. Those hand
 * the work to ViewDataBinding, so the library picks the concrete subclass that is built from the
 * layout id.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.control.ControlViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class FragmentControlBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final BottomNavigationView navViewBot;

  @Bindable
  protected ControlViewModel mVm;

  /**
   * Only subclasses call this, passing views they have already found in the inflated tree;
   * _localFieldCount is the number of observable slots the subclass tracks.
   */
  protected FragmentControlBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout fragmentContainer, BottomNavigationView navViewBot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentContainer = fragmentContainer;
    this.navViewBot = navViewBot;
  }

  /**
   * Each subclass decides whether storing a new view model also schedules a rebind.
   */
  public abstract void setVm(@Nullable ControlViewModel vm);

  @Nullable
  public ControlViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of 
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentControlBinding>inflateInternal(inflater, R.layout.fragment_control, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of 
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent given, the layout is inflated unattached.
    return ViewDataBinding.<FragmentControlBinding>inflateInternal(inflater, R.layout.fragment_control, null, false, component);
  }

  /**
   * Binds to a view already inflated from fragment_control; the cast assumes the library returns
   * this binding type for that layout id.
   */
  public static FragmentControlBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of 
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragmentControlBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentControlBinding)bind(component, view, R.layout.fragment_control);
  }
}
