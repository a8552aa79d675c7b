/*
 * Declares the typed handle for the comment sheet layout. It holds references to three chips, the
 * comment field, its length label, the comment container and the progress bar, plus the
 * FeedbackViewModel to bind. Every static inflate and bind method routes into the data binding
 * library with R.layout.bsdfragment_comment. The library yields a subclass such as
 * BsdfragmentCommentBindingImpl, which implements setVm and pushes view-model values into these
 * views.
 */
package com.teltario.rog.librogcore.databinding;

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

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel;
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

  /**
   * Stays null until setVm is called; getVm returns it as stored.
   */
  @Bindable
  protected FeedbackViewModel mVm;

  /**
   * Takes views already located by the subclass; _localFieldCount is the number of observable
   * slots the subclass will register, nine in the implementation shown.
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

  /**
   * Implementations store vm and schedule a rebind; with null, the next pass feeds the views null
   * text and false flags.
   */
  public abstract void setVm(@Nullable FeedbackViewModel vm);

  @Nullable
  public FeedbackViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static BsdfragmentCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default DataBindingComponent from
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BsdfragmentCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching it when attachToRoot is true, and
    // returns the binding created for the inflated view.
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
    // Inflates with no parent and no attachment, so the caller must add the returned root to a
    // view tree itself.
    return ViewDataBinding.<BsdfragmentCommentBinding>inflateInternal(inflater, R.layout.bsdfragment_comment, null, false, component);
  }

  public static BsdfragmentCommentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BsdfragmentCommentBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from bsdfragment_comment; the cast assumes the library hands
    // back this layout's binding type.
    return (BsdfragmentCommentBinding)bind(component, view, R.layout.bsdfragment_comment);
  }
}
