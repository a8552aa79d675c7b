/*
 * Binds the item_feedback_row_input layout to five values: a title, a hint, an editable value, a
 * warning text and a Boolean that decides whether the warning shows. It keeps references to the
 * edit field, the title view and the warning view, and its getters return the stored values. The
 * setters are abstract. ItemFeedbackRowInputBindingImpl implements them with dirty bits and also
 * writes typed text back through setValueText. All factory methods use
 * R.layout.item_feedback_row_input and fill in DataBindingUtil's default component when none is
 * given.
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

public abstract class ItemFeedbackRowInputBinding extends ViewDataBinding {
  @NonNull
  public final EditText etContent;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textWarning;

  @Bindable
  protected String mTitleText;

  @Bindable
  protected String mHintText;

  /**
   * This value also changes as the user types, because the implementation's text listener calls
   * setValueText. After each edit, getValueText returns the field's current text.
   */
  @Bindable
  protected String mValueText;

  @Bindable
  protected String mWarningText;

  /**
   * This is a Boolean object, so it can be null. The implementation treats null the same as false
   * and hides the warning.
   */
  @Bindable
  protected Boolean mIsWarningVisible;

  protected ItemFeedbackRowInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etContent, TextView textTitle, TextView textWarning) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etContent = etContent;
    this.textTitle = textTitle;
    this.textWarning = textWarning;
  }

  public abstract void setTitleText(@Nullable String titleText);

  @Nullable
  public String getTitleText() {
    return mTitleText;
  }

  public abstract void setHintText(@Nullable String hintText);

  @Nullable
  public String getHintText() {
    return mHintText;
  }

  public abstract void setValueText(@Nullable String valueText);

  @Nullable
  public String getValueText() {
    return mValueText;
  }

  public abstract void setWarningText(@Nullable String warningText);

  @Nullable
  public String getWarningText() {
    return mWarningText;
  }

  public abstract void setIsWarningVisible(@Nullable Boolean isWarningVisible);

  @Nullable
  public Boolean getIsWarningVisible() {
    return mIsWarningVisible;
  }

  @NonNull
  public static ItemFeedbackRowInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component, then delegates to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFeedbackRowInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemFeedbackRowInputBinding>inflateInternal(inflater, R.layout.item_feedback_row_input, root, attachToRoot, component);
  }

  @NonNull
  public static ItemFeedbackRowInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFeedbackRowInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching, so the caller must place the returned root.
    return ViewDataBinding.<ItemFeedbackRowInputBinding>inflateInternal(inflater, R.layout.item_feedback_row_input, null, false, component);
  }

  public static ItemFeedbackRowInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemFeedbackRowInputBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind result is cast to this type, so the view must come from
    // item_feedback_row_input.
    return (ItemFeedbackRowInputBinding)bind(component, view, R.layout.item_feedback_row_input);
  }
}
