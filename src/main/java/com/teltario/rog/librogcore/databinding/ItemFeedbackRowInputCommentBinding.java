/*
 * Binds the item_feedback_row_input_comment layout to a title, an editable value and two nullable
 * Integer values, charCount and maxCharCount. It exposes the edit field and the title view, and
 * its getters return the stored values. The setters are abstract, for an implementing subclass to
 * fill in. Every inflate and bind path uses R.layout.item_feedback_row_input_comment and fills in
 * DataBindingUtil's default component when the caller gives none.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;

public abstract class ItemFeedbackRowInputCommentBinding extends ViewDataBinding {
  @NonNull
  public final EditText etContent;

  @NonNull
  public final TextView textTitle;

  @Bindable
  protected String mTitleText;

  @Bindable
  protected String mValueText;

  /**
   * This is an Integer rather than an int, so it may be null, and callers of getCharCount must
   * handle that.
   */
  @Bindable
  protected Integer mCharCount;

  /**
   * This is also a nullable Integer, so getMaxCharCount can return null, for example before any
   * value is set.
   */
  @Bindable
  protected Integer mMaxCharCount;

  protected ItemFeedbackRowInputCommentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText etContent, TextView textTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etContent = etContent;
    this.textTitle = textTitle;
  }

  public abstract void setTitleText(@Nullable String titleText);

  @Nullable
  public String getTitleText() {
    return mTitleText;
  }

  public abstract void setValueText(@Nullable String valueText);

  @Nullable
  public String getValueText() {
    return mValueText;
  }

  public abstract void setCharCount(@Nullable Integer charCount);

  @Nullable
  public Integer getCharCount() {
    return mCharCount;
  }

  public abstract void setMaxCharCount(@Nullable Integer maxCharCount);

  @Nullable
  public Integer getMaxCharCount() {
    return mMaxCharCount;
  }

  @NonNull
  public static ItemFeedbackRowInputCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component, then calls the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFeedbackRowInputCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemFeedbackRowInputCommentBinding>inflateInternal(inflater, R.layout.item_feedback_row_input_comment, root, attachToRoot, component);
  }

  @NonNull
  public static ItemFeedbackRowInputCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFeedbackRowInputCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller places the returned root.
    return ViewDataBinding.<ItemFeedbackRowInputCommentBinding>inflateInternal(inflater, R.layout.item_feedback_row_input_comment, null, false, component);
  }

  public static ItemFeedbackRowInputCommentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemFeedbackRowInputCommentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must have been inflated from item_feedback_row_input_comment, because the base bind
    // result is cast to this type.
    return (ItemFeedbackRowInputCommentBinding)bind(component, view, R.layout.item_feedback_row_input_comment);
  }
}
