/*
 * Declares the monitor screen's binding, which holds the layout's linear layout, cleanup button,
 * tab layout and view pager, plus a Bindable MonitorViewModel that subclasses set through setVm.
 * Every static inflate and bind method ends in ViewDataBinding with the fragment_monitor layout.
 * The non-deprecated overloads supply DataBindingUtil's default component.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.control.monitor.MonitorViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public abstract class FragmentMonitorBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout SystemInfoMainLayout;

  @NonNull
  public final FloatingActionButton fabCleanup;

  @NonNull
  public final TabLayout tapLayout;

  @NonNull
  public final ViewPager2 viewpagerMonitor;

  /**
   * Bindable model slot; the concrete class decides in setVm whether setting it triggers a rebind.
   * getVm returns null until it is set.
   */
  @Bindable
  protected MonitorViewModel mVm;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass registers; the
   * four views arrive already cast from the mapped bindings array.
   */
  protected FragmentMonitorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout SystemInfoMainLayout, FloatingActionButton fabCleanup, TabLayout tapLayout,
      ViewPager2 viewpagerMonitor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.SystemInfoMainLayout = SystemInfoMainLayout;
    this.fabCleanup = fabCleanup;
    this.tapLayout = tapLayout;
    this.viewpagerMonitor = viewpagerMonitor;
  }

  public abstract void setVm(@Nullable MonitorViewModel vm);

  @Nullable
  public MonitorViewModel getVm() {
    return mVm;
  }

  /**
   * With attachToRoot true the inflated view is added to root; with a null root nothing is
   * attached.
   */
  @NonNull
  public static FragmentMonitorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMonitorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMonitorBinding>inflateInternal(inflater, R.layout.fragment_monitor, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must place the returned root view
   * itself.
   */
  @NonNull
  public static FragmentMonitorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMonitorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMonitorBinding>inflateInternal(inflater, R.layout.fragment_monitor, null, false, component);
  }

  /**
   * Wraps a view already inflated from fragment_monitor; the cast relies on the view coming from
   * that layout.
   */
  public static FragmentMonitorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMonitorBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentMonitorBinding)bind(component, view, R.layout.fragment_monitor);
  }
}
