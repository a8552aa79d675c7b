/*
 * Declares the binding for the feedback spinner row layout. It holds the row's five views as
 * public fields and five bindable values behind getters, while the setters that push values into
 * views are left to a subclass. The static inflate and bind methods resolve the default binding
 * component and hand the layout id to ViewDataBinding, which builds the concrete binding for that
 * layout.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;

public abstract class ItemFeedbackSpinnerBinding extends ViewDataBinding {
  /**
   * Views are assigned once in the constructor from the slots the subclass maps, and they stay
   * fixed for the life of the binding.
   */
  @NonNull
  public final FrameLayout layoutSpinnerCategory;

  @NonNull
  public final Spinner spinnerCategory;

  @NonNull
  public final ConstraintLayout spinnerFeedback;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textWarning;

  /**
   * Bindable values: each getter returns whatever the subclass setter last stored, and null until
   * that setter runs.
   */
  @Bindable
  protected String mTitleText;

  @Bindable
  protected String mWarningText;

  @Bindable
  protected String[] mList;

  @Bindable
  protected Integer mSelected;

  @Bindable
  protected Boolean mIsWarningVisible;

  /**
   * _localFieldCount is passed to ViewDataBinding as the number of observable fields the binding
   * may track.
   */
  protected ItemFeedbackSpinnerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout layoutSpinnerCategory, Spinner spinnerCategory,
      ConstraintLayout spinnerFeedback, TextView textTitle, TextView textWarning) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutSpinnerCategory = layoutSpinnerCategory;
    this.spinnerCategory = spinnerCategory;
    this.spinnerFeedback = spinnerFeedback;
    this.textTitle = textTitle;
    this.textWarning = textWarning;
  }

  public abstract void setTitleText(@Nullable String titleText);

  @Nullable
  public String getTitleText() {
    return mTitleText;
  }

  public abstract void setWarningText(@Nullable String warningText);

  @Nullable
  public String getWarningText() {
    return mWarningText;
  }

  public abstract void setList(@Nullable String[] list);

  @Nullable
  public String[] getList() {
    return mList;
  }

  public abstract void setSelected(@Nullable Integer selected);

  @Nullable
  public Integer getSelected() {
    return mSelected;
  }

  public abstract void setIsWarningVisible(@Nullable Boolean isWarningVisible);

  @Nullable
  public Boolean getIsWarningVisible() {
    return mIsWarningVisible;
  }

  /**
   * Shortest form: fills in the default component and falls through to the deprecated overload,
   * inflating without a parent.
   */
  @NonNull
  public static ItemFeedbackSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * root supplies layout params for the inflated row; with attachToRoot true the row is also added
   * to it.
   */
  @NonNull
  public static ItemFeedbackSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFeedbackSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the item_feedback_spinner layout and returns the binding object
    // built for it, cast to this type.
    return ViewDataBinding.<ItemFeedbackSpinnerBinding>inflateInternal(inflater, R.layout.item_feedback_spinner, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemFeedbackSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemFeedbackSpinnerBinding>inflateInternal(inflater, R.layout.item_feedback_spinner, null, false, component);
  }

  /**
   * Binds an already inflated view of this layout instead of inflating a new one, using the
   * default component.
   */
  public static ItemFeedbackSpinnerBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemFeedbackSpinnerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemFeedbackSpinnerBinding)bind(component, view, R.layout.item_feedback_spinner);
  }
}
