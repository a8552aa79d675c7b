/*
 * Binds the guide_page2 layout: a LinearLayout root and one required text view. inflate builds the
 * tree and bind looks the view up, throwing a NullPointerException with its resource name if it is
 * absent.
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

public final class GuidePage2Binding implements ViewBinding {
    @NonNull
    public final TextView GuideContent3;
    @NonNull
    private final LinearLayout rootView;

    private GuidePage2Binding(@NonNull LinearLayout rootView, @NonNull TextView guideContent3) {
        this.rootView = rootView;
        this.GuideContent3 = guideContent3;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static GuidePage2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so the parent supplies layout params, then adds the root itself
     * only when asked; that case needs a non-null parent.
     */
    @NonNull
    public static GuidePage2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.guide_page2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GuidePage2Binding bind(@NonNull View rootView) {
        int id = R.id.GuideContent3;
        TextView guideContent3 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (guideContent3 != null) {
            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new GuidePage2Binding((LinearLayout) rootView, guideContent3);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
