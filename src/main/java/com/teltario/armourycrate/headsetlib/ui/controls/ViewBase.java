/*
 * Subclasses supply only a layout id. The constructor inflates that layout into this LinearLayout,
 * and getActivity walks the context chain to find the activity that hosts the view.
 */
package com.teltario.armourycrate.headsetlib.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the settings views: a LinearLayout that inflates the layout its subclass names in
 * {@link #getResourceId()} while it is constructed, so a subclass's field initialisers can already
 * find their views.
 */
public abstract class ViewBase extends LinearLayout {

    private final View view;

    public ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getResourceId is called from this constructor, before any subclass field is initialised.
        // It must therefore return a constant and must not read subclass fields.
        view = LayoutInflater.from(context).inflate(getResourceId(), this, true);
    }

    /** The layout inflated into this view. */
    public abstract int getResourceId();

    /** The root of the inflated layout (this view itself, as it is inflated with attachToRoot). */
    public View getView() {
        return view;
    }

    /** The activity hosting this view; throws when the view's context wraps none. */
    public Activity getActivity() {
        Context context = getContext();
        // Unwraps one ContextWrapper layer at a time, because a view's context may wrap the
        // activity, as a ContextThemeWrapper does. A context that is neither an Activity nor a
        // wrapper ends the walk.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("The view is not hosted by an activity");
    }
}
