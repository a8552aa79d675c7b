/*
 * Data-binding base for fragment_gpu_info, exposing a LinearLayout named GPUPageLayout, a
 * ScrollView and a bindable GpuInfoViewModel. The static inflate and bind overloads delegate to
 * ViewDataBinding and DataBindingUtil, using the default binding component when none is given. The
 * class is abstract, so the object they return is a subclass that supplies setVm.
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
import com.teltario.rog.librogcore.ui.control.monitor.gpu.GpuInfoViewModel;

public abstract class FragmentGpuInfoBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout GPUPageLayout;

  @NonNull
  public final ScrollView scrollView;

  @Bindable
  protected GpuInfoViewModel mVm;

  protected FragmentGpuInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout GPUPageLayout, ScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.GPUPageLayout = GPUPageLayout;
    this.scrollView = scrollView;
  }

  public abstract void setVm(@Nullable GpuInfoViewModel vm);

  @Nullable
  public GpuInfoViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentGpuInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Non-deprecated entry point; it forwards to the four-argument overload with the default
    // component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGpuInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentGpuInfoBinding>inflateInternal(inflater, R.layout.fragment_gpu_info, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGpuInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached to any container and gets no layout
    // params from one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGpuInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentGpuInfoBinding>inflateInternal(inflater, R.layout.fragment_gpu_info, null, false, component);
  }

  @NonNull
  public static FragmentGpuInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGpuInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The fragment_gpu_info layout ID selects the binding type, and the result is cast to this
    // class.
    return (FragmentGpuInfoBinding)bind(component, view, R.layout.fragment_gpu_info);
  }
}
