/*
 * Declares the data-binding holder for the bsdfragment_rate layout, exposing its rate button and
 * the FeedbackViewModel variable that the implementation's setVm stores. The inflate overloads
 * delegate to ViewDataBinding.inflateInternal with this layout id, and the bind overloads to
 * ViewDataBinding.bind. They use DataBindingUtil's default component unless the caller passes one.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel;

public abstract class BsdfragmentRateBinding extends ViewDataBinding {
  @NonNull
  public final Button RateStoreButton;

  /**
   * Null until setVm runs, and getVm returns it unchanged. The implementation reads it on each
   * click.
   */
  @Bindable
  protected FeedbackViewModel mVm;

  protected BsdfragmentRateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button RateStoreButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.RateStoreButton = RateStoreButton;
  }

  public abstract void setVm(@Nullable FeedbackViewModel vm);

  @Nullable
  public FeedbackViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static BsdfragmentRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The two-argument form of the default-component overloads. The component may be null when
    // none was installed.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BsdfragmentRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the layout is added to root as it is inflated. With false, root only
    // supplies layout params.
    return ViewDataBinding.<BsdfragmentRateBinding>inflateInternal(inflater, R.layout.bsdfragment_rate, root, attachToRoot, component);
  }

  @NonNull
  public static BsdfragmentRateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BsdfragmentRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the root's layout params are not resolved against any container until
    // the caller adds the view.
    return ViewDataBinding.<BsdfragmentRateBinding>inflateInternal(inflater, R.layout.bsdfragment_rate, null, false, component);
  }

  public static BsdfragmentRateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BsdfragmentRateBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for this layout id through the library's mapper and casts it to this
    // type.
    return (BsdfragmentRateBinding)bind(component, view, R.layout.bsdfragment_rate);
  }
}
