/*
 * Binds the item_appconfig layout to a title string, a status string and a bitmap, and exposes the
 * image view and two text views it holds. The getters return the last stored values. The setters
 * are abstract, and ItemAppconfigBindingImpl fills them in by marking dirty bits and scheduling a
 * rebind. Every inflate and bind entry point resolves to R.layout.item_appconfig, and the
 * overloads that take no component pass DataBindingUtil's default component on.
 */
package com.teltario.rog.librogcore.databinding;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;

public abstract class ItemAppconfigBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textTitle;

  /**
   * getTextTitle reads this stored value. Assigning the field alone sets no dirty bit, so the
   * views do not change until a later pass covers this value.
   */
  @Bindable
  protected String mTextTitle;

  @Bindable
  protected String mTextStatus;

  @Bindable
  protected Bitmap mBitmap;

  protected ItemAppconfigBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgIcon, TextView textStatus, TextView textTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgIcon = imgIcon;
    this.textStatus = textStatus;
    this.textTitle = textTitle;
  }

  public abstract void setTextTitle(@Nullable String textTitle);

  @Nullable
  public String getTextTitle() {
    return mTextTitle;
  }

  public abstract void setTextStatus(@Nullable String textStatus);

  @Nullable
  public String getTextStatus() {
    return mTextStatus;
  }

  public abstract void setBitmap(@Nullable Bitmap bitmap);

  @Nullable
  public Bitmap getBitmap() {
    return mBitmap;
  }

  @NonNull
  public static ItemAppconfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component and lets the four-argument overload do the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAppconfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes root and attachToRoot through with the item_appconfig layout id, and the result is
    // typed as this class.
    return ViewDataBinding.<ItemAppconfigBinding>inflateInternal(inflater, R.layout.item_appconfig, root, attachToRoot, component);
  }

  @NonNull
  public static ItemAppconfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAppconfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and nothing is attached, so the caller must place the returned root view
    // in a hierarchy itself.
    return ViewDataBinding.<ItemAppconfigBinding>inflateInternal(inflater, R.layout.item_appconfig, null, false, component);
  }

  public static ItemAppconfigBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAppconfigBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must have been inflated from item_appconfig, because the base bind result is cast
    // to this type.
    return (ItemAppconfigBinding)bind(component, view, R.layout.item_appconfig);
  }
}
