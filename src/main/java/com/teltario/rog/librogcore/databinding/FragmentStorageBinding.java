/*
 * Abstract data-binding base for the storage fragment layout. It exposes the layout's LinearLayout
 * and ScrollView as final fields and holds the bound StorageViewModel in mVm, which a subclass
 * fills through setVm. All static inflate and bind factories end in ViewDataBinding's
 * inflateInternal or bind with R.layout.fragment_storage, and the shorter overloads supply
 * DataBindingUtil.getDefaultComponent() as the component.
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
import com.teltario.rog.librogcore.ui.control.monitor.storage.StorageViewModel;

public abstract class FragmentStorageBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout StoragePageLayout;

  @NonNull
  public final ScrollView scrollView;

  @Bindable
  protected StorageViewModel mVm;

  /**
   * The views arrive already resolved by the subclass from its mapped bindings array;
   * _localFieldCount is how many observable fields the subclass tracks (4 in the storage
   * implementation).
   */
  protected FragmentStorageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout StoragePageLayout, ScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.StoragePageLayout = StoragePageLayout;
    this.scrollView = scrollView;
  }

  /**
   * Implementations store the model, mark the binding dirty and schedule a rebind, so the views
   * refresh on the next bindings pass rather than immediately.
   */
  public abstract void setVm(@Nullable StorageViewModel vm);

  @Nullable
  public StorageViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(LayoutInflater, int, ViewGroup,
   *     boolean, DataBindingComponent) Use DataBindingUtil.inflate(LayoutInflater, int,
   *     ViewGroup, boolean, Object)
   */
  @NonNull
  @Deprecated
  public static FragmentStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the inflated view is not added to root, which then only supplies
    // layout parameters; the result is cast to this binding type.
    return ViewDataBinding.<FragmentStorageBinding>inflateInternal(inflater, R.layout.fragment_storage, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentStorageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(LayoutInflater, int,
   *     DataBindingComponent) Use DataBindingUtil.inflate(LayoutInflater, int,
   *     Object)
   */
  @NonNull
  @Deprecated
  public static FragmentStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller must add the returned root view to a
    // hierarchy itself.
    return ViewDataBinding.<FragmentStorageBinding>inflateInternal(inflater, R.layout.fragment_storage, null, false, component);
  }

  public static FragmentStorageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.bind(View, DataBindingComponent) Use
   *     DataBindingUtil.bind(View, Object)
   */
  @Deprecated
  public static FragmentStorageBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already-inflated view instead of inflating a new one; the view is expected to come
    // from fragment_storage, since the layout id is passed for the lookup.
    return (FragmentStorageBinding)bind(component, view, R.layout.fragment_storage);
  }
}
