/*
 * Looks up the six controls of the GDPR dialog layout once and keeps them as final fields next to
 * the LinearLayout root. inflate builds the view tree and delegates to bind. bind resolves every
 * id in turn and fails at once with the resource name of the first view it cannot find, so any
 * returned instance has all six views.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ui.conn.rogid.gdpr.DatePicker;

public final class FragmentDialogGdprBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final CheckBox cbCloud;

  @NonNull
  public final CheckBox cbResult;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final TextView tvAgeRestrict;

  /**
   * Private: instances come only from bind, after every view has been found.
   */
  private FragmentDialogGdprBinding(@NonNull LinearLayout rootView, @NonNull Button btnAccept,
      @NonNull Button btnCancel, @NonNull CheckBox cbCloud, @NonNull CheckBox cbResult,
      @NonNull DatePicker datePicker, @NonNull TextView tvAgeRestrict) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnCancel = btnCancel;
    this.cbCloud = cbCloud;
    this.cbResult = cbResult;
    this.datePicker = datePicker;
    this.tvAgeRestrict = tvAgeRestrict;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogGdprBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogGdprBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards when asked; parent must then be
    // non-null, or addView throws.
    View root = inflater.inflate(R.layout.fragment_dialog_gdpr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogGdprBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Each lookup breaks out of this labelled block on null, which skips the constructor call and
    // falls through to the error path.
    missingId: {
      id = R.id.btn_accept;
      Button btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.cb_cloud;
      CheckBox cbCloud = ViewBindings.findChildViewById(rootView, id);
      if (cbCloud == null) {
        break missingId;
      }

      id = R.id.cb_result;
      CheckBox cbResult = ViewBindings.findChildViewById(rootView, id);
      if (cbResult == null) {
        break missingId;
      }

      id = R.id.date_picker;
      DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.tv_age_restrict;
      TextView tvAgeRestrict = ViewBindings.findChildViewById(rootView, id);
      if (tvAgeRestrict == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentDialogGdprBinding((LinearLayout) rootView, btnAccept, btnCancel, cbCloud,
          cbResult, datePicker, tvAgeRestrict);
    }
    // Turns the numeric id into its resource name so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
