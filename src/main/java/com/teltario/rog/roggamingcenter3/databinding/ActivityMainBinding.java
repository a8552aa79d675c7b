/*
 * Exposes typed handles to the views of the activity_main layout (four included btn_home_main
 * bindings, a guideline and a logo image) plus a bindable MainViewModel slot. Subclasses such as
 * ActivityMainBindingImpl pass the resolved views to the constructor and implement setVm. All of
 * the static inflate and bind overloads resolve to ViewDataBinding's inflateInternal or bind with
 * the activity_main layout id. When no component is given, they supply DataBindingUtil's default
 * component.
 */
package com.teltario.rog.roggamingcenter3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.roggamingcenter3.MainViewModel;
import com.teltario.rog.roggamingcenter3.R;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final BtnHomeMainBinding btnControl;

  @NonNull
  public final BtnHomeMainBinding btnDevicelist;

  @NonNull
  public final BtnHomeMainBinding btnProfile;

  @NonNull
  public final BtnHomeMainBinding btnRognews;

  @NonNull
  public final Guideline guidelineBtnTop;

  @NonNull
  public final ImageView homeAcLogo;

  /**
   * Only read in this class; it stays null until a subclass's setVm stores a view model, so getVm
   * can return null.
   */
  @Bindable
  protected MainViewModel mVm;

  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BtnHomeMainBinding btnControl, BtnHomeMainBinding btnDevicelist,
      BtnHomeMainBinding btnProfile, BtnHomeMainBinding btnRognews, Guideline guidelineBtnTop,
      ImageView homeAcLogo) {
    // _localFieldCount is the number of observed local fields the subclass tracks;
    // ActivityMainBindingImpl passes 4, one per included button binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnControl = btnControl;
    this.btnDevicelist = btnDevicelist;
    this.btnProfile = btnProfile;
    this.btnRognews = btnRognews;
    this.guidelineBtnTop = guidelineBtnTop;
    this.homeAcLogo = homeAcLogo;
  }

  public abstract void setVm(@Nullable MainViewModel vm);

  @Nullable
  public MainViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload so that every inflate path shares one call into
    // inflateInternal.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place getRoot() into a
    // view hierarchy itself.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the activity_main id so the binding for that layout is looked up or created, and
    // casts the result to this type.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
