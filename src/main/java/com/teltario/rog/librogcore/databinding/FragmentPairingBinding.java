/*
 * Holds direct references to the pairing layout's root and its progress bar, with no view model
 * and no rebinding. inflate builds the view tree and passes it to bind, which looks up the
 * progress bar by id and throws at once if it is absent.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;

public final class FragmentPairingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressRogidlogin;

  private FragmentPairingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressRogidlogin) {
    this.rootView = rootView;
    this.progressRogidlogin = progressRogidlogin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the layout's own root, and attaches it
    // by hand afterwards. A null parent with attachToParent true throws on addView.
    View root = inflater.inflate(R.layout.fragment_pairing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPairingBinding bind(@NonNull View rootView) {
    int id;
    // In this labelled block a found view returns from inside it, while a missing one breaks out
    // so the error message can be built from the id's resource name.
    missingId: {
      id = R.id.progress_rogidlogin;
      ProgressBar progressRogidlogin = ViewBindings.findChildViewById(rootView, id);
      if (progressRogidlogin == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new FragmentPairingBinding((ConstraintLayout) rootView, progressRogidlogin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
