/*
 * Declares the data-binding base for the GPU info layout, exposing the page's LinearLayout and
 * ScrollView and a bindable GpuInfoViewModel slot, while the concrete subclass implements setVm
 * and the binding logic. The static inflate and bind helpers all resolve to the library's
 * ViewDataBinding entry points with the fragment_gpu_info layout. They use the default binding
 * component unless one is given.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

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

import com.teltario.rog.roggamingcenter3library.R;
import com.teltario.rog.roggamingcenter3library.ui.control.monitor.gpu.GpuInfoViewModel;

public abstract class FragmentGpuInfoBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout GPUPageLayout;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Read by getVm and assigned by the subclass's setVm; null until a view model is set.
   */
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
  public static FragmentGpuInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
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
    // Inflates without a parent and without attaching, so the caller must add the returned root to
    // a view tree itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGpuInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentGpuInfoBinding>inflateInternal(inflater, R.layout.fragment_gpu_info, null, false, component);
  }

  public static FragmentGpuInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentGpuInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The library's bind looks up the binding for this layout ID on the given view; the cast
    // relies on that binding being of this type.
    return (FragmentGpuInfoBinding)bind(component, view, R.layout.fragment_gpu_info);
  }
}
