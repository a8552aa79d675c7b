/*
 * Binds the guide_page1 layout, a LinearLayout root with two required text views. inflate builds
 * the tree and bind looks the views up in order, throwing a NullPointerException that names the
 * first id not found.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;

public final class GuidePage1Binding implements ViewBinding {
    @NonNull
    public final TextView GuideContent1;
    @NonNull
    public final TextView GuideContent2;
    @NonNull
    private final LinearLayout rootView;

    private GuidePage1Binding(@NonNull LinearLayout rootView, @NonNull TextView guideContent1, @NonNull TextView guideContent2) {
        this.rootView = rootView;
        this.GuideContent1 = guideContent1;
        this.GuideContent2 = guideContent2;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static GuidePage1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true the parent must be non-null, since the root is added to it after
     * inflation.
     */
    @NonNull
    public static GuidePage1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.guide_page1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GuidePage1Binding bind(@NonNull View rootView) {
        // id always holds the id currently being looked up, so the exception below reports
        // whichever one failed.
        int id = R.id.GuideContent1;
        TextView guideContent1 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (guideContent1 != null) {
            id = R.id.GuideContent2;
            TextView guideContent2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (guideContent2 != null) {
                // The root must be a LinearLayout, or this cast throws ClassCastException.
                return new GuidePage1Binding((LinearLayout) rootView, guideContent1, guideContent2);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
