/*
 * Gives typed access to the first guide page, a LinearLayout holding two text views. inflate
 * creates the page and passes it to bind, which must find both text views by id or throw, so a
 * returned instance has neither field missing.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.roggamingcenter3library.R;

/**
 * View binding for the guide_page1 layout.
 */

public final class GuidePage1Binding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView GuideContent1;

    @NonNull
    public final TextView GuideContent2;

    /**
     * Private so that only bind, after both lookups succeed, creates instances.
     */
    private GuidePage1Binding(@NonNull LinearLayout rootView, @NonNull TextView GuideContent1,
            @NonNull TextView GuideContent2) {
        this.rootView = rootView;
        this.GuideContent1 = GuideContent1;
        this.GuideContent2 = GuideContent2;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GuidePage1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GuidePage1Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view by hand when asked, so parent is needed
        // only in that case.
        View root = inflater.inflate(R.layout.guide_page1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GuidePage1Binding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        missingId: {
            id = R.id.GuideContent1;
            TextView GuideContent1 = ViewBindings.findChildViewById(rootView, id);
            if (GuideContent1 == null) {
                break missingId;
            }

            id = R.id.GuideContent2;
            TextView GuideContent2 = ViewBindings.findChildViewById(rootView, id);
            if (GuideContent2 == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new GuidePage1Binding((LinearLayout) rootView, GuideContent1, GuideContent2);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
