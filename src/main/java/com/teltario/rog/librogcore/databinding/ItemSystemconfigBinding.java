/*
 * Declares the binding for a system-config row layout. Three views (icon, status label, title) are
 * public fields, and six bindable values sit behind getters, with their setters left to a
 * subclass. Two of the values go together: mAction is a Kotlin function of one PcKey.Type, and
 * mType holds a PcKey.Type. The static inflate and bind methods resolve the default component and
 * hand the item_systemconfig layout id to ViewDataBinding.
 */
package com.teltario.rog.librogcore.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.service.pojo.PcKey;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class ItemSystemconfigBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textTitle;

  /**
   * Boxed Booleans, so each can be null until its setter runs.
   */
  @Bindable
  protected Boolean mIsChecked;

  @Bindable
  protected Boolean mIsEnabled;

  @Bindable
  protected String mTitleText;

  @Bindable
  protected Drawable mImg;

  /**
   * Typed as Kotlin Function1, so a Kotlin lambda can be bound directly; its Unit result carries
   * nothing back.
   */
  @Bindable
  protected Function1<PcKey.Type, Unit> mAction;

  @Bindable
  protected PcKey.Type mType;

  /**
   * Only three views reach this constructor; the root and any other views of the layout are held
   * by the subclass.
   */
  protected ItemSystemconfigBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgIcon, TextView textStatus, TextView textTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgIcon = imgIcon;
    this.textStatus = textStatus;
    this.textTitle = textTitle;
  }

  public abstract void setIsChecked(@Nullable Boolean isChecked);

  @Nullable
  public Boolean getIsChecked() {
    return mIsChecked;
  }

  public abstract void setIsEnabled(@Nullable Boolean isEnabled);

  @Nullable
  public Boolean getIsEnabled() {
    return mIsEnabled;
  }

  public abstract void setTitleText(@Nullable String titleText);

  @Nullable
  public String getTitleText() {
    return mTitleText;
  }

  public abstract void setImg(@Nullable Drawable img);

  @Nullable
  public Drawable getImg() {
    return mImg;
  }

  public abstract void setAction(@Nullable Function1<PcKey.Type, Unit> action);

  @Nullable
  public Function1<PcKey.Type, Unit> getAction() {
    return mAction;
  }

  public abstract void setType(@Nullable PcKey.Type type);

  @Nullable
  public PcKey.Type getType() {
    return mType;
  }

  /**
   * Inflates with the default component and no parent.
   */
  @NonNull
  public static ItemSystemconfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * root supplies layout params; attachToRoot also adds the row to it.
   */
  @NonNull
  public static ItemSystemconfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSystemconfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemSystemconfigBinding>inflateInternal(inflater, R.layout.item_systemconfig, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemSystemconfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSystemconfigBinding>inflateInternal(inflater, R.layout.item_systemconfig, null, false, component);
  }

  /**
   * Wraps an existing view of this layout using the default component.
   */
  public static ItemSystemconfigBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSystemconfigBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemSystemconfigBinding)bind(component, view, R.layout.item_systemconfig);
  }
}
