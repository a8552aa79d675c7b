/*
 * Holds the btn_connect button and cb_confirmLAN checkbox of the fragment_confirm layout, together
 * with its LinearLayout root. inflate always inflates unattached and adds the root to the parent
 * itself, then hands it to bind. bind fails fast with a NullPointerException that names the first
 * required view it cannot find.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;

public final class FragmentConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConnect;

  @NonNull
  public final CheckBox cbConfirmLAN;

  private FragmentConfirmBinding(@NonNull LinearLayout rootView, @NonNull Button btnConnect,
      @NonNull CheckBox cbConfirmLAN) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.cbConfirmLAN = cbConfirmLAN;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView keeps inflate from returning the parent in
    // place of the new root. attachToParent true with a null parent throws a NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.fragment_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfirmBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it still holds the id that was not found, and
    // the message names that view.
    missingId: {
      id = R.id.btn_connect;
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.cb_confirmLAN;
      CheckBox cbConfirmLAN = ViewBindings.findChildViewById(rootView, id);
      if (cbConfirmLAN == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new FragmentConfirmBinding((LinearLayout) rootView, btnConnect, cbConfirmLAN);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
