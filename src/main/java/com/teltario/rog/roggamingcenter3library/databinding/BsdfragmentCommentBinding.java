/*
 * Declares the data-binding class for bsdfragment_comment. It exposes three Chips, the comment
 * EditText, a length TextView, a LinearLayout and a ProgressBar, plus a FeedbackViewModel
 * variable. The class is abstract: the data-binding runtime creates the concrete subclass through
 * inflateInternal or bind, and that subclass supplies setVm. Each entry point without a component
 * argument fills in DataBindingUtil.getDefaultComponent() and forwards to an overload that takes
 * one.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.roggamingcenter3library.R;
import com.teltario.rog.roggamingcenter3library.ui.feedback.FeedbackViewModel;
import com.google.android.material.chip.Chip;

public abstract class BsdfragmentCommentBinding extends ViewDataBinding {
  @NonNull
  public final Chip CommentAppCrash;

  @NonNull
  public final Chip CommentBadConnection;

  @NonNull
  public final Chip CommentDeviceNotRecognized;

  @NonNull
  public final EditText CommentEditText;

  @NonNull
  public final TextView CommentTextLength;

  @NonNull
  public final LinearLayout layoutComment;

  @NonNull
  public final ProgressBar progressLoading;

  @Bindable
  protected FeedbackViewModel mVm;

  /**
   * _bindingComponent, _root and _localFieldCount go straight to ViewDataBinding; the view
   * arguments are stored in the final fields unchanged.
   */
  protected BsdfragmentCommentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Chip CommentAppCrash, Chip CommentBadConnection, Chip CommentDeviceNotRecognized,
      EditText CommentEditText, TextView CommentTextLength, LinearLayout layoutComment,
      ProgressBar progressLoading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.CommentAppCrash = CommentAppCrash;
    this.CommentBadConnection = CommentBadConnection;
    this.CommentDeviceNotRecognized = CommentDeviceNotRecognized;
    this.CommentEditText = CommentEditText;
    this.CommentTextLength = CommentTextLength;
    this.layoutComment = layoutComment;
    this.progressLoading = progressLoading;
  }

  public abstract void setVm(@Nullable FeedbackViewModel vm);

  @Nullable
  public FeedbackViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static BsdfragmentCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component, the same default the other shortcut overloads use.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BsdfragmentCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates bsdfragment_comment and returns the binding the data-binding
    // runtime builds for it, typed here as this class.
    return ViewDataBinding.<BsdfragmentCommentBinding>inflateInternal(inflater, R.layout.bsdfragment_comment, root, attachToRoot, component);
  }

  @NonNull
  public static BsdfragmentCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BsdfragmentCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no parent and no attaching, so the root is left for the
    // caller to place.
    return ViewDataBinding.<BsdfragmentCommentBinding>inflateInternal(inflater, R.layout.bsdfragment_comment, null, false, component);
  }

  @NonNull
  public static BsdfragmentCommentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BsdfragmentCommentBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to ViewDataBinding's static bind with this layout's id; the cast assumes the
    // runtime returns a binding built for bsdfragment_comment.
    return (BsdfragmentCommentBinding)bind(component, view, R.layout.bsdfragment_comment);
  }
}
