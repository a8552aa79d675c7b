/*
 * Declares the binding for the QR code screen: a text container, a loading progress bar, a CameraX
 * PreviewView that shows the camera preview, and a toolbar title. It also holds a bindable
 * QRCodeViewModel reference whose setter a concrete subclass must implement. Static factories
 * inflate the fragment_qrcode layout or wrap an existing view, and each passes a binding component
 * that defaults to the one registered with DataBindingUtil.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.conn.qrcode.QRCodeViewModel;

public abstract class FragmentQrcodeBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout layoutText;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final PreviewView surfaceCamera;

  @NonNull
  public final TextView toolbarTitle;

  @Bindable
  protected QRCodeViewModel mVm;

  protected FragmentQrcodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout layoutText, ProgressBar progressLoading, PreviewView surfaceCamera,
      TextView toolbarTitle) {
    // _localFieldCount is the number of observable fields the subclass watches, and the base class
    // sizes its listener slots from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutText = layoutText;
    this.progressLoading = progressLoading;
    this.surfaceCamera = surfaceCamera;
    this.toolbarTitle = toolbarTitle;
  }

  public abstract void setVm(@Nullable QRCodeViewModel vm);

  @Nullable
  public QRCodeViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component so callers need not pass one. The four-argument form does the
    // inflation and forwards attachToRoot unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentQrcodeBinding>inflateInternal(inflater, R.layout.fragment_qrcode, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, leaving placement to the caller.
    return ViewDataBinding.<FragmentQrcodeBinding>inflateInternal(inflater, R.layout.fragment_qrcode, null, false, component);
  }

  public static FragmentQrcodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentQrcodeBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base class which binding class to create for this view, and the
    // result is cast back to this type.
    return (FragmentQrcodeBinding)bind(component, view, R.layout.fragment_qrcode);
  }
}
