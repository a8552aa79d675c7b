/*
 * Declares the data-binding holder for the bsdfragment_thank layout. It carries only the
 * FeedbackViewModel variable and exposes no view fields. The inflate overloads pass this layout id
 * to ViewDataBinding.inflateInternal and the bind overloads to ViewDataBinding.bind. The library
 * builds the concrete subclass, whose setVm stores the model.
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
import com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel;

public abstract class BsdfragmentThankBinding extends ViewDataBinding {
  /**
   * Null until setVm is called. The implementation reads it when the close click arrives.
   */
  @Bindable
  protected FeedbackViewModel mVm;

  protected BsdfragmentThankBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    // Takes no view arguments, so the implementation keeps both of its mapped views private.
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setVm(@Nullable FeedbackViewModel vm);

  @Nullable
  public FeedbackViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static BsdfragmentThankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BsdfragmentThankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BsdfragmentThankBinding>inflateInternal(inflater, R.layout.bsdfragment_thank, root, attachToRoot, component);
  }

  @NonNull
  public static BsdfragmentThankBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BsdfragmentThankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with a null parent and no attach, so the caller adds the returned root
    // view.
    return ViewDataBinding.<BsdfragmentThankBinding>inflateInternal(inflater, R.layout.bsdfragment_thank, null, false, component);
  }

  public static BsdfragmentThankBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BsdfragmentThankBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding through the library's mapper for this layout id and casts it.
    return (BsdfragmentThankBinding)bind(component, view, R.layout.bsdfragment_thank);
  }
}
