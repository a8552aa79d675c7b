/*
 * Gives typed access to the second guide page, a LinearLayout with one text view. inflate creates
 * the page and passes it to bind; bind throws a NullPointerException naming the id if the text
 * view is missing, so a returned instance always has GuideContent3 set.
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
 * View binding for the guide_page2 layout.
 */

public final class GuidePage2Binding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView GuideContent3;

    private GuidePage2Binding(@NonNull LinearLayout rootView, @NonNull TextView GuideContent3) {
        this.rootView = rootView;
        this.GuideContent3 = GuideContent3;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GuidePage2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GuidePage2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attach is false here; when attachToParent is true the view is added to parent
        // afterwards, so parent must not be null then.
        View root = inflater.inflate(R.layout.guide_page2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GuidePage2Binding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        missingId: {
            id = R.id.GuideContent3;
            TextView GuideContent3 = ViewBindings.findChildViewById(rootView, id);
            if (GuideContent3 == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new GuidePage2Binding((LinearLayout) rootView, GuideContent3);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
