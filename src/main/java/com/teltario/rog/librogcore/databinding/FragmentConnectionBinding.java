/*
 * Holds the views of the fragment_connection layout (the ConnectionLayout ConstraintLayout, the
 * btnQrcode and btnRogid buttons, a logo image and a hint text) plus a bindable
 * ConnectionViewModel that subclasses push into the views through setVm. The views arrive through
 * the constructor, where a subclass fills them from its mapped binding array. Every inflate and
 * bind overload ends in ViewDataBinding's inflateInternal or bind with
 * R.layout.fragment_connection. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.conn.ConnectionViewModel;

public abstract class FragmentConnectionBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout ConnectionLayout;

  @NonNull
  public final Button btnQrcode;

  @NonNull
  public final Button btnRogid;

  @NonNull
  public final ImageView imgConnectionLogo;

  @NonNull
  public final TextView textConnectionHint;

  /**
   * Holds the model last given to setVm; getVm returns it and may return null before any setVm
   * call.
   */
  @Bindable
  protected ConnectionViewModel mVm;

  /**
   * _localFieldCount sizes the observed-field table; the Impl passes 0 because it registers no
   * LiveData or observable fields.
   */
  protected FragmentConnectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout ConnectionLayout, Button btnQrcode, Button btnRogid,
      ImageView imgConnectionLogo, TextView textConnectionHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ConnectionLayout = ConnectionLayout;
    this.btnQrcode = btnQrcode;
    this.btnRogid = btnRogid;
    this.imgConnectionLogo = imgConnectionLogo;
    this.textConnectionHint = textConnectionHint;
  }

  public abstract void setVm(@Nullable ConnectionViewModel vm);

  @Nullable
  public ConnectionViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing root lets the layout take the parent's layout params even when attachToRoot is
    // false.
    return ViewDataBinding.<FragmentConnectionBinding>inflateInternal(inflater, R.layout.fragment_connection, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root is inflated unattached and without parent layout params.
    return ViewDataBinding.<FragmentConnectionBinding>inflateInternal(inflater, R.layout.fragment_connection, null, false, component);
  }

  public static FragmentConnectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentConnectionBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentConnectionBinding)bind(component, view, R.layout.fragment_connection);
  }
}
