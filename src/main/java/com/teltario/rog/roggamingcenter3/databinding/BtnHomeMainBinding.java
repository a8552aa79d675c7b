/*
 * Abstract binding for the btn_home_main layout that holds the ImageButton handle and three
 * bindable inputs: a no-argument click action, an icon drawable and an accessibility description.
 * A subclass implements the setters; the getters only return the stored fields. The static inflate
 * and bind overloads resolve to ViewDataBinding's inflateInternal or bind with the btn_home_main
 * layout id. They supply DataBindingUtil's default component when none is passed.
 */
package com.teltario.rog.roggamingcenter3.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.roggamingcenter3.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class BtnHomeMainBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton imgbtnMain;

  /**
   * Null makes a click do nothing, because BtnHomeMainBindingImpl checks for null before invoking
   * it.
   */
  @Bindable
  protected Function0<Unit> mAction;

  /**
   * BtnHomeMainBindingImpl shows this drawable on a separate ImageView in the layout, not on
   * imgbtnMain.
   */
  @Bindable
  protected Drawable mBtnImg;

  /**
   * Applied as imgbtnMain's content description, which is the text accessibility services announce
   * for the button.
   */
  @Bindable
  protected String mContentDescription;

  protected BtnHomeMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton imgbtnMain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgbtnMain = imgbtnMain;
  }

  public abstract void setAction(@Nullable Function0<Unit> action);

  @Nullable
  public Function0<Unit> getAction() {
    return mAction;
  }

  public abstract void setBtnImg(@Nullable Drawable btnImg);

  @Nullable
  public Drawable getBtnImg() {
    return mBtnImg;
  }

  public abstract void setContentDescription(@Nullable String contentDescription);

  @Nullable
  public String getContentDescription() {
    return mContentDescription;
  }

  @NonNull
  public static BtnHomeMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload so that every inflate path shares one call into
    // inflateInternal.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BtnHomeMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BtnHomeMainBinding>inflateInternal(inflater, R.layout.btn_home_main, root, attachToRoot, component);
  }

  @NonNull
  public static BtnHomeMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BtnHomeMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place getRoot() into a
    // view hierarchy itself.
    return ViewDataBinding.<BtnHomeMainBinding>inflateInternal(inflater, R.layout.btn_home_main, null, false, component);
  }

  public static BtnHomeMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BtnHomeMainBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the btn_home_main id so the binding for that layout is looked up or created, and
    // casts the result to this type.
    return (BtnHomeMainBinding)bind(component, view, R.layout.btn_home_main);
  }
}
