/*
 * Data-binding base for the fragment_feedback_hub layout: it holds the form's views, including
 * nested bindings for the included spinner and input rows, plus a bindable FeedbackHubViewModel.
 * Instances come from the static inflate and bind methods, which route through ViewDataBinding and
 * DataBindingUtil using either the default binding component or one passed in. The class is
 * abstract, so the object returned is a subclass that implements setVm; getVm reads back the mVm
 * field.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel;

public abstract class FragmentFeedbackHubBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbDataCollection;

  @NonNull
  public final ConstraintLayout fragmentContainer;

  /**
   * itemCategoryMain and itemCategorySub share the ItemFeedbackSpinnerBinding type, one per
   * included spinner row; itemEmail and itemModelName likewise share ItemFeedbackRowInputBinding.
   */
  @NonNull
  public final ItemFeedbackSpinnerBinding itemCategoryMain;

  @NonNull
  public final ItemFeedbackSpinnerBinding itemCategorySub;

  @NonNull
  public final ItemFeedbackRowInputCommentBinding itemDetail;

  @NonNull
  public final ItemFeedbackRowInputBinding itemEmail;

  @NonNull
  public final ItemFeedbackRowInputBinding itemModelName;

  @NonNull
  public final ConstraintLayout layoutFeedbackContent;

  @NonNull
  public final ConstraintLayout layoutFeedbackHeader;

  @NonNull
  public final ConstraintLayout layoutFooter;

  @NonNull
  public final ProgressBar progressRogidlogin;

  @NonNull
  public final TextView tvDescribe;

  @Bindable
  protected FeedbackHubViewModel mVm;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields this binding tracks; the
   * view fields are assigned only after super returns.
   */
  protected FragmentFeedbackHubBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbDataCollection, ConstraintLayout fragmentContainer,
      ItemFeedbackSpinnerBinding itemCategoryMain, ItemFeedbackSpinnerBinding itemCategorySub,
      ItemFeedbackRowInputCommentBinding itemDetail, ItemFeedbackRowInputBinding itemEmail,
      ItemFeedbackRowInputBinding itemModelName, ConstraintLayout layoutFeedbackContent,
      ConstraintLayout layoutFeedbackHeader, ConstraintLayout layoutFooter,
      ProgressBar progressRogidlogin, TextView tvDescribe) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbDataCollection = cbDataCollection;
    this.fragmentContainer = fragmentContainer;
    this.itemCategoryMain = itemCategoryMain;
    this.itemCategorySub = itemCategorySub;
    this.itemDetail = itemDetail;
    this.itemEmail = itemEmail;
    this.itemModelName = itemModelName;
    this.layoutFeedbackContent = layoutFeedbackContent;
    this.layoutFeedbackHeader = layoutFeedbackHeader;
    this.layoutFooter = layoutFooter;
    this.progressRogidlogin = progressRogidlogin;
    this.tvDescribe = tvDescribe;
  }

  public abstract void setVm(@Nullable FeedbackHubViewModel vm);

  @Nullable
  public FeedbackHubViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentFeedbackHubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil.getDefaultComponent, which is null unless the app registered a default
    // component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFeedbackHubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and binds it in one step; with attachToRoot true the
    // result is added to root.
    return ViewDataBinding.<FragmentFeedbackHubBinding>inflateInternal(inflater, R.layout.fragment_feedback_hub, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFeedbackHubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFeedbackHubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned root is detached.
    return ViewDataBinding.<FragmentFeedbackHubBinding>inflateInternal(inflater, R.layout.fragment_feedback_hub, null, false, component);
  }

  @NonNull
  public static FragmentFeedbackHubBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFeedbackHubBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout ID tells the data-binding runtime which binding to build for view; the cast
    // narrows the general ViewDataBinding result to this class.
    return (FragmentFeedbackHubBinding)bind(component, view, R.layout.fragment_feedback_hub);
  }
}
