/*
 * Declares the typed holder for the feedback screen's privacy-policy dialog: its buttons, the
 * age-claim checkbox and its row, the text views, and the bound FeedbackHubViewModel. The class is
 * abstract, and setVm is left to the implementing subclass, which pushes vm values into these
 * views. Every inflate overload ends in ViewDataBinding.inflateInternal with the same layout, and
 * the bind overloads go through ViewDataBinding.bind. The single-argument forms supply
 * DataBindingUtil's default component.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel;

public abstract class DialogFeedbackHubPpBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAgree;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final CheckBox cbDataCollection;

  @NonNull
  public final ConstraintLayout layoutCheckBoxAge;

  @NonNull
  public final ConstraintLayout layoutFooter;

  @NonNull
  public final ConstraintLayout layoutPpWrapper;

  @NonNull
  public final TextView tvPpContent;

  @NonNull
  public final TextView tvTitlePp;

  @NonNull
  public final ScrollView tvTitlePpContent;

  /**
   * Bindable so that setVm can announce changes through notifyPropertyChanged. The subclass's
   * click and checkbox callbacks read it, and getVm reads it too.
   */
  @Bindable
  protected FeedbackHubViewModel mVm;

  protected DialogFeedbackHubPpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAgree, Button btnCancel, CheckBox cbDataCollection, ConstraintLayout layoutCheckBoxAge,
      ConstraintLayout layoutFooter, ConstraintLayout layoutPpWrapper, TextView tvPpContent,
      TextView tvTitlePp, ScrollView tvTitlePpContent) {
    // _localFieldCount is the number of observable fields the subclass tracks;
    // DialogFeedbackHubPpBindingImpl passes 2.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAgree = btnAgree;
    this.btnCancel = btnCancel;
    this.cbDataCollection = cbDataCollection;
    this.layoutCheckBoxAge = layoutCheckBoxAge;
    this.layoutFooter = layoutFooter;
    this.layoutPpWrapper = layoutPpWrapper;
    this.tvPpContent = tvPpContent;
    this.tvTitlePp = tvTitlePp;
    this.tvTitlePpContent = tvTitlePpContent;
  }

  public abstract void setVm(@Nullable FeedbackHubViewModel vm);

  @Nullable
  public FeedbackHubViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static DialogFeedbackHubPpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFeedbackHubPpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogFeedbackHubPpBinding>inflateInternal(inflater, R.layout.dialog_feedback_hub_pp, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFeedbackHubPpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFeedbackHubPpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned root is detached and has no parent layout
    // params.
    return ViewDataBinding.<DialogFeedbackHubPpBinding>inflateInternal(inflater, R.layout.dialog_feedback_hub_pp, null, false, component);
  }

  public static DialogFeedbackHubPpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFeedbackHubPpBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of the dialog_feedback_hub_pp layout.
    return (DialogFeedbackHubPpBinding)bind(component, view, R.layout.dialog_feedback_hub_pp);
  }
}
