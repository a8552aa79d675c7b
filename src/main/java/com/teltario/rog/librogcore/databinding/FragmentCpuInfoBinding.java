/*
 * Typed handle for the CPU information layout, R.layout.fragment_cpu_info: it exposes a
 * ScrollView, an inner LinearLayout and a CpuInfoViewModel variable. The static inflate and bind
 * overloads without a component fill in DataBindingUtil's default one. They then rely on
 * ViewDataBinding to inflate or attach the layout and to build the matching subclass.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.control.monitor.cpu.CpuInfoViewModel;

public abstract class FragmentCpuInfoBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout CPUPageLayout;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Set through setVm and returned by getVm. It stays null until a view model is supplied; the
   * subclass turns the view model's LiveData values into text and progress on the info rows.
   */
  @Bindable
  protected CpuInfoViewModel mVm;

  /**
   * Called by the subclass with views it has already located; _localFieldCount tells the base
   * class how many observable slots it must track.
   */
  protected FragmentCpuInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout CPUPageLayout, ScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.CPUPageLayout = CPUPageLayout;
    this.scrollView = scrollView;
  }

  /**
   * Implementations store the view model and decide how the change is propagated to the views.
   */
  public abstract void setVm(@Nullable CpuInfoViewModel vm);

  @Nullable
  public CpuInfoViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentCpuInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of 
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentCpuInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCpuInfoBinding>inflateInternal(inflater, R.layout.fragment_cpu_info, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCpuInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of 
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentCpuInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the layout is inflated unattached.
    return ViewDataBinding.<FragmentCpuInfoBinding>inflateInternal(inflater, R.layout.fragment_cpu_info, null, false, component);
  }

  /**
   * Binds to a view already inflated from fragment_cpu_info; the cast assumes the library returns
   * this binding type for that layout id.
   */
  public static FragmentCpuInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of 
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragmentCpuInfoBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentCpuInfoBinding)bind(component, view, R.layout.fragment_cpu_info);
  }
}
