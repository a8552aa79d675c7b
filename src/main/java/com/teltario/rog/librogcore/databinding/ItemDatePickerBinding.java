/*
 * Wraps the ConstraintLayout root of item_date_picker and holds no child view fields. Both inflate
 * overloads and bind end in the private constructor.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.teltario.rog.librogcore.R;

public final class ItemDatePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ItemDatePickerBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the returned root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here. Attaching happens separately below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDatePickerBinding bind(@NonNull View rootView) {
    // A null root fails early, with a NullPointerException naming rootView, before the
    // ConstraintLayout cast is tried.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemDatePickerBinding((ConstraintLayout) rootView);
  }
}
