/*
 * Declares the binding contract for the power mode screen: the frame, mode image and progress bar
 * views, plus a bindable PowerModeViewModel reference whose setter a concrete subclass must
 * implement. The static factories either inflate the fragment_powermode layout or wrap a view that
 * is already inflated. All of them go through the ViewDataBinding helpers with a binding
 * component, which defaults to the one registered with DataBindingUtil.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.control.power.PowerModeViewModel;

public abstract class FragmentPowermodeBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imgModePresenter;

  @NonNull
  public final ProgressBar progressRogidlogin;

  @Bindable
  protected PowerModeViewModel mVm;

  protected FragmentPowermodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameLayout, ImageView imgModePresenter, ProgressBar progressRogidlogin) {
    // _localFieldCount is the number of observable fields the subclass will watch. The base class
    // sizes its listener slots from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
    this.imgModePresenter = imgModePresenter;
    this.progressRogidlogin = progressRogidlogin;
  }

  public abstract void setVm(@Nullable PowerModeViewModel vm);

  @Nullable
  public PowerModeViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentPowermodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPowermodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id selects which binding to create. attachToRoot is forwarded unchanged, so a
    // false value leaves placement to the caller.
    return ViewDataBinding.<FragmentPowermodeBinding>inflateInternal(inflater, R.layout.fragment_powermode, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPowermodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPowermodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPowermodeBinding>inflateInternal(inflater, R.layout.fragment_powermode, null, false, component);
  }

  public static FragmentPowermodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPowermodeBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base class which binding class to create for this view, and the
    // result is cast back to this type.
    return (FragmentPowermodeBinding)bind(component, view, R.layout.fragment_powermode);
  }
}
