/*
 * Holds direct references to the seven child views of the app_toolbar layout and its
 * CoordinatorLayout root, so callers can use the toolbar, the title texts, the edit text, the text
 * container and the overflow icon without searching the view tree again. Both inflate overloads
 * build the layout and pass its root to bind. bind finds each child by ID and returns a new holder
 * only if all seven are found. Otherwise it throws, naming the first ID it could not find.
 */
package com.teltario.librogbase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.librogbase.R;

public final class AppToolbarBinding implements ViewBinding {
  /**
   * The root type depends on the cast in bind, so the layout's top element must be a
   * CoordinatorLayout or bind fails with a ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView btnOverflowicon;

  @NonNull
  public final ConstraintLayout layoutText;

  @NonNull
  public final TextView textEdit;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarMulSubtitle;

  @NonNull
  public final TextView toolbarMulTitle;

  @NonNull
  public final TextView toolbarTitle;

  private AppToolbarBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView btnOverflowicon,
      @NonNull ConstraintLayout layoutText, @NonNull TextView textEdit, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarMulSubtitle, @NonNull TextView toolbarMulTitle,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.btnOverflowicon = btnOverflowicon;
    this.layoutText = layoutText;
    this.textEdit = textEdit;
    this.toolbar = toolbar;
    this.toolbarMulSubtitle = toolbarMulSubtitle;
    this.toolbarMulTitle = toolbarMulTitle;
    this.toolbarTitle = toolbarTitle;
  }

  @NonNull
  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater has no container to build LayoutParams for, so the root's
    // layout_ attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here and attaching is done by hand below, but parent is still
    // passed so the root gets LayoutParams for that parent's type; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.app_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id holding the ID that
    // failed and the code after the block reports it. Success returns from inside the block.
    // Example: if text_edit is absent, the first two lookups succeed, id is R.id.text_edit, and
    // the exception names that resource.
    missingId: {
      id = R.id.btn_overflowicon;
      ImageView btnOverflowicon = ViewBindings.findChildViewById(rootView, id);
      if (btnOverflowicon == null) {
        break missingId;
      }

      id = R.id.layout_text;
      ConstraintLayout layoutText = ViewBindings.findChildViewById(rootView, id);
      if (layoutText == null) {
        break missingId;
      }

      id = R.id.text_edit;
      TextView textEdit = ViewBindings.findChildViewById(rootView, id);
      if (textEdit == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_mul_subtitle;
      TextView toolbarMulSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMulSubtitle == null) {
        break missingId;
      }

      id = R.id.toolbar_mul_title;
      TextView toolbarMulTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMulTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // All seven views were found at this point; the only remaining requirement is that rootView
      // itself is a CoordinatorLayout.
      return new AppToolbarBinding((CoordinatorLayout) rootView, btnOverflowicon, layoutText,
          textEdit, toolbar, toolbarMulSubtitle, toolbarMulTitle, toolbarTitle);
    }
    // getResourceName turns the numeric ID into its full package:type/name form, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
