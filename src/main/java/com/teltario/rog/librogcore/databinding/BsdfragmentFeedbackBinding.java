/*
 * Declares the data-binding holder for the bsdfragment_feedback layout. It exposes the like and
 * dislike text views, keeps the FeedbackViewModel variable, and offers static inflate and bind
 * entry points. The inflate overloads all end in ViewDataBinding.inflateInternal with this layout
 * id, and the bind overloads in ViewDataBinding.bind. The library therefore creates the concrete
 * subclass, and callers then hand it the model through setVm.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel;

public abstract class BsdfragmentFeedbackBinding extends ViewDataBinding {
  @NonNull
  public final TextView DislikeTextView;

  @NonNull
  public final TextView LikeTextView;

  /**
   * The bound model. It is protected so the implementation can store it in setVm and read it when
   * a click arrives, and it stays null until setVm is called.
   */
  @Bindable
  protected FeedbackViewModel mVm;

  protected BsdfragmentFeedbackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView DislikeTextView, TextView LikeTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.DislikeTextView = DislikeTextView;
    this.LikeTextView = LikeTextView;
  }

  public abstract void setVm(@Nullable FeedbackViewModel vm);

  @Nullable
  public FeedbackViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static BsdfragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses whatever default component DataBindingUtil holds, which may be null when none was
    // installed.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BsdfragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root as it is created.
    return ViewDataBinding.<BsdfragmentFeedbackBinding>inflateInternal(inflater, R.layout.bsdfragment_feedback, root, attachToRoot, component);
  }

  @NonNull
  public static BsdfragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BsdfragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the layout comes back detached and the
    // caller must add the returned root view itself.
    return ViewDataBinding.<BsdfragmentFeedbackBinding>inflateInternal(inflater, R.layout.bsdfragment_feedback, null, false, component);
  }

  public static BsdfragmentFeedbackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BsdfragmentFeedbackBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for this layout id through the library's mapper and casts it to this
    // type.
    return (BsdfragmentFeedbackBinding)bind(component, view, R.layout.bsdfragment_feedback);
  }
}
