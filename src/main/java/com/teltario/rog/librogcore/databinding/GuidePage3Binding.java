/*
 * Binds the guide_page3 layout, whose LinearLayout root exposes no child views; bind only checks
 * the root and wraps it.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.rog.librogcore.R;

public final class GuidePage3Binding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private GuidePage3Binding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static GuidePage3Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GuidePage3Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent true the parent must be non-null, since addView is called on it.
        View root = inflater.inflate(R.layout.guide_page3, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GuidePage3Binding bind(@NonNull View rootView) {
        // No child lookups are needed, so a null root is the only failure case here; a
        // non-LinearLayout root still fails the cast.
        if (rootView != null) {
            return new GuidePage3Binding((LinearLayout) rootView);
        }
        throw new NullPointerException("rootView");
    }
}
