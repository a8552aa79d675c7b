/*
 * View binding for the date_picker_item layout. It holds three text fields for day, month and
 * year, their FrameLayout containers, and two further text views. inflate adds the layout's
 * contents into the given parent and then binds against that parent, so the parent itself becomes
 * rootView. bind looks up each child by id in a fixed order and builds the holder only when all
 * eight are found. Otherwise it throws, naming the first missing id.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;

public final class DatePickerItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView AgeLimitTextView;

  @NonNull
  public final TextView DayTextView;

  @NonNull
  public final TextView MonthTextView;

  @NonNull
  public final TextView RequiredTextView;

  @NonNull
  public final TextView YearTextView;

  @NonNull
  public final FrameLayout layoutDay;

  @NonNull
  public final FrameLayout layoutMonth;

  @NonNull
  public final FrameLayout layoutYear;

  private DatePickerItemBinding(@NonNull View rootView, @NonNull TextView AgeLimitTextView,
      @NonNull TextView DayTextView, @NonNull TextView MonthTextView,
      @NonNull TextView RequiredTextView, @NonNull TextView YearTextView,
      @NonNull FrameLayout layoutDay, @NonNull FrameLayout layoutMonth,
      @NonNull FrameLayout layoutYear) {
    this.rootView = rootView;
    this.AgeLimitTextView = AgeLimitTextView;
    this.DayTextView = DayTextView;
    this.MonthTextView = MonthTextView;
    this.RequiredTextView = RequiredTextView;
    this.YearTextView = YearTextView;
    this.layoutDay = layoutDay;
    this.layoutMonth = layoutMonth;
    this.layoutYear = layoutYear;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DatePickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because the parent is also the binding root. The annotation alone does
    // not stop a null at run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's views to parent, which is why bind runs on
    // parent afterwards.
    inflater.inflate(R.layout.date_picker_item, parent);
    return bind(parent);
  }

  @NonNull
  public static DatePickerItemBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    // Each lookup stores its id before searching, so on a break, id holds the first view that was
    // not found.
    missingId: {
      id = R.id.AgeLimitTextView;
      // findChildViewById searches the root's descendants, so the views may be nested in the
      // layout.
      TextView AgeLimitTextView = ViewBindings.findChildViewById(rootView, id);
      if (AgeLimitTextView == null) {
        break missingId;
      }

      id = R.id.DayTextView;
      TextView DayTextView = ViewBindings.findChildViewById(rootView, id);
      if (DayTextView == null) {
        break missingId;
      }

      id = R.id.MonthTextView;
      TextView MonthTextView = ViewBindings.findChildViewById(rootView, id);
      if (MonthTextView == null) {
        break missingId;
      }

      id = R.id.RequiredTextView;
      TextView RequiredTextView = ViewBindings.findChildViewById(rootView, id);
      if (RequiredTextView == null) {
        break missingId;
      }

      id = R.id.YearTextView;
      TextView YearTextView = ViewBindings.findChildViewById(rootView, id);
      if (YearTextView == null) {
        break missingId;
      }

      // The layout ids are snake case here, while the fields use camel case.
      id = R.id.layout_day;
      FrameLayout layoutDay = ViewBindings.findChildViewById(rootView, id);
      if (layoutDay == null) {
        break missingId;
      }

      id = R.id.layout_month;
      FrameLayout layoutMonth = ViewBindings.findChildViewById(rootView, id);
      if (layoutMonth == null) {
        break missingId;
      }

      id = R.id.layout_year;
      FrameLayout layoutYear = ViewBindings.findChildViewById(rootView, id);
      if (layoutYear == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded, so every field of the holder is non-null.
      return new DatePickerItemBinding(rootView, AgeLimitTextView, DayTextView, MonthTextView,
          RequiredTextView, YearTextView, layoutDay, layoutMonth, layoutYear);
    }
    // getResourceName gives the package:type/entry form. For example, a missing layout_day yields
    // a name ending in id/layout_day.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException carrying the resource name rather than returning a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
