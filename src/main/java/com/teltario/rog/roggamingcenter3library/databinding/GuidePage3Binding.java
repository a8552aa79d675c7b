/*
 * Gives typed access to the third guide page, whose binding exposes only its root LinearLayout.
 * inflate creates the page and hands it to bind, which checks the root for null and wraps it.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.rog.roggamingcenter3library.R;

/**
 * View binding for the guide_page3 layout.
 */

public final class GuidePage3Binding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    private GuidePage3Binding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GuidePage3Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GuidePage3Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is added to parent by hand only when attachToParent is true, and parent must
        // not be null then.
        View root = inflater.inflate(R.layout.guide_page3, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GuidePage3Binding bind(@NonNull View rootView) {
        // With no child lookups, nothing else would touch rootView, and casting null does not
        // throw, so this explicit check is what rejects a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root must be a LinearLayout, or this cast throws ClassCastException.
        return new GuidePage3Binding((LinearLayout) rootView);
    }
}
