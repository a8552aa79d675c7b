/*
 * Binds the progress_layout view tree to typed fields: two TextView labels, two TickerView
 * counters, two ImageView bars and two FrameLayouts. Inflation always goes through bind, which
 * looks up seven descendants by id in a fixed order and stops at the first one absent, so the
 * exception names exactly one id even when several are missing. The resulting object only holds
 * references and sets no text or state on the views.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ticker.TickerView;

public final class ProgressLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView BoostingLabel;

  @NonNull
  public final TextView PercentLabel;

  @NonNull
  public final TickerView Progress1;

  @NonNull
  public final TickerView Progress2;

  @NonNull
  public final ImageView ProgressBar1;

  @NonNull
  public final ImageView ProgressBar2;

  @NonNull
  public final FrameLayout ProgressLayout1;

  /**
   * Same object as the private root, exposed publicly under its own name.
   */
  @NonNull
  public final FrameLayout frameBoosterWrapper;

  private ProgressLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView BoostingLabel,
      @NonNull TextView PercentLabel, @NonNull TickerView Progress1, @NonNull TickerView Progress2,
      @NonNull ImageView ProgressBar1, @NonNull ImageView ProgressBar2,
      @NonNull FrameLayout ProgressLayout1, @NonNull FrameLayout frameBoosterWrapper) {
    this.rootView = rootView;
    this.BoostingLabel = BoostingLabel;
    this.PercentLabel = PercentLabel;
    this.Progress1 = Progress1;
    this.Progress2 = Progress2;
    this.ProgressBar1 = ProgressBar1;
    this.ProgressBar2 = ProgressBar2;
    this.ProgressLayout1 = ProgressLayout1;
    this.frameBoosterWrapper = frameBoosterWrapper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true; the addView below does the
    // attaching, which needs a non-null parent in that case.
    View root = inflater.inflate(R.layout.progress_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.BoostingLabel;
      TextView BoostingLabel = ViewBindings.findChildViewById(rootView, id);
      if (BoostingLabel == null) {
        break missingId;
      }

      id = R.id.PercentLabel;
      TextView PercentLabel = ViewBindings.findChildViewById(rootView, id);
      if (PercentLabel == null) {
        break missingId;
      }

      id = R.id.Progress1;
      TickerView Progress1 = ViewBindings.findChildViewById(rootView, id);
      if (Progress1 == null) {
        break missingId;
      }

      id = R.id.Progress2;
      TickerView Progress2 = ViewBindings.findChildViewById(rootView, id);
      if (Progress2 == null) {
        break missingId;
      }

      id = R.id.ProgressBar1;
      ImageView ProgressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (ProgressBar1 == null) {
        break missingId;
      }

      id = R.id.ProgressBar2;
      ImageView ProgressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (ProgressBar2 == null) {
        break missingId;
      }

      id = R.id.ProgressLayout1;
      FrameLayout ProgressLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (ProgressLayout1 == null) {
        break missingId;
      }

      // The root is used directly rather than looked up, since findChildViewById searches only
      // below rootView and would not return rootView itself; a root that is not a FrameLayout
      // throws ClassCastException.
      FrameLayout frameBoosterWrapper = (FrameLayout) rootView;

      return new ProgressLayoutBinding((FrameLayout) rootView, BoostingLabel, PercentLabel,
          Progress1, Progress2, ProgressBar1, ProgressBar2, ProgressLayout1, frameBoosterWrapper);
    }
    // id still holds the last value assigned before the break, e.g. R.id.Progress2 when the three
    // views before it were found but Progress2 was not; getResourceName turns it into a readable
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
