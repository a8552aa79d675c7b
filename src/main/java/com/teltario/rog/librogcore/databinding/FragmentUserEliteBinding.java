/*
 * Declares the abstract binding for the fragment_user_elite layout, holding final references to
 * its twelve views and a bindable EliteUserViewModel. Its static inflate and bind methods obtain
 * instances through the data binding library, keyed by that layout's id. A concrete subclass
 * passes the views into the constructor and implements setVm, which is how the view model reaches
 * the layout; getVm only reads the stored field.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.user.elite.EliteUserViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class FragmentUserEliteBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar EliteProfilePageProgressBar;

  @NonNull
  public final ImageView layoutBorderHead;

  @NonNull
  public final LinearLayout layoutEliteUserMain;

  @NonNull
  public final FrameLayout layoutHeadMain;

  @NonNull
  public final CircleImageView layoutIconHead;

  @NonNull
  public final ImageView layoutRankIcon;

  @NonNull
  public final ImageView layoutRankIconBackground;

  @NonNull
  public final LinearLayout layoutUserProfile;

  @NonNull
  public final FrameLayout progressScore;

  @NonNull
  public final TextView textEliteScore;

  @NonNull
  public final TextView textNickname;

  @NonNull
  public final TextView textUserStatus;

  @Bindable
  protected EliteUserViewModel mVm;

  /**
   * _localFieldCount is the number of observable slots the subclass reserves for data it watches;
   * the views arrive already located in the inflated tree.
   */
  protected FragmentUserEliteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar EliteProfilePageProgressBar, ImageView layoutBorderHead,
      LinearLayout layoutEliteUserMain, FrameLayout layoutHeadMain, CircleImageView layoutIconHead,
      ImageView layoutRankIcon, ImageView layoutRankIconBackground, LinearLayout layoutUserProfile,
      FrameLayout progressScore, TextView textEliteScore, TextView textNickname,
      TextView textUserStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.EliteProfilePageProgressBar = EliteProfilePageProgressBar;
    this.layoutBorderHead = layoutBorderHead;
    this.layoutEliteUserMain = layoutEliteUserMain;
    this.layoutHeadMain = layoutHeadMain;
    this.layoutIconHead = layoutIconHead;
    this.layoutRankIcon = layoutRankIcon;
    this.layoutRankIconBackground = layoutRankIconBackground;
    this.layoutUserProfile = layoutUserProfile;
    this.progressScore = progressScore;
    this.textEliteScore = textEliteScore;
    this.textNickname = textNickname;
    this.textUserStatus = textUserStatus;
  }

  public abstract void setVm(@Nullable EliteUserViewModel vm);

  @Nullable
  public EliteUserViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentUserEliteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentUserEliteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal inflates the layout by id and returns the binding registered for it;
    // attachToRoot decides whether the new root is added to the given parent.
    return ViewDataBinding.<FragmentUserEliteBinding>inflateInternal(inflater, R.layout.fragment_user_elite, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentUserEliteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentUserEliteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With no parent, no parent layout params are applied and the view is not attached anywhere.
    return ViewDataBinding.<FragmentUserEliteBinding>inflateInternal(inflater, R.layout.fragment_user_elite, null, false, bindingComponent);
  }

  @NonNull
  public static FragmentUserEliteBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentUserEliteBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The view must be the root of a fragment_user_elite layout; bind looks up the binding for
    // that layout id, and the result is cast to this type.
    return (FragmentUserEliteBinding)bind(bindingComponent, view, R.layout.fragment_user_elite);
  }
}
