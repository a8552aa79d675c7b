/*
 * Gives typed access to the normal-user layout: a join button, a head image with its frame, a
 * progress bar, email and login-time texts, and a web view. inflate creates the layout and passes
 * it to bind, which looks up every child by id. If any child is missing, bind throws before a
 * binding object is created, so each public field of a returned instance refers to a view that was
 * found.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.roggamingcenter3library.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * View binding for the fragment_user_normal layout.
 */

public final class FragmentUserNormalBinding implements ViewBinding {

    /**
     * Kept private and exposed through getRoot, which returns it as the ConstraintLayout type that
     * ViewBinding callers expect.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnJoinElite;

    @NonNull
    public final FrameLayout layoutBorderHead;

    @NonNull
    public final CircleImageView layoutIconHead;

    @NonNull
    public final LinearLayout layoutNormalUserMain;

    @NonNull
    public final ProgressBar progressRogidlogin;

    @NonNull
    public final TextView textEmail;

    @NonNull
    public final TextView textEmailTitle;

    @NonNull
    public final TextView textLoginTime;

    @NonNull
    public final TextView textTitleLoginTime;

    @NonNull
    public final WebView webView;

    /**
     * Private so that instances come only from bind, after each view has been found.
     */
    private FragmentUserNormalBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnJoinElite,
            @NonNull FrameLayout layoutBorderHead, @NonNull CircleImageView layoutIconHead,
            @NonNull LinearLayout layoutNormalUserMain, @NonNull ProgressBar progressRogidlogin,
            @NonNull TextView textEmail, @NonNull TextView textEmailTitle, @NonNull TextView textLoginTime,
            @NonNull TextView textTitleLoginTime, @NonNull WebView webView) {
        this.rootView = rootView;
        this.btnJoinElite = btnJoinElite;
        this.layoutBorderHead = layoutBorderHead;
        this.layoutIconHead = layoutIconHead;
        this.layoutNormalUserMain = layoutNormalUserMain;
        this.progressRogidlogin = progressRogidlogin;
        this.textEmail = textEmail;
        this.textEmailTitle = textEmailTitle;
        this.textLoginTime = textLoginTime;
        this.textTitleLoginTime = textTitleLoginTime;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentUserNormalBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates a view with no parent, so the root gets no layout parameters from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentUserNormalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is always inflated with attach set to false, and added by hand below; parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_user_normal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentUserNormalBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        missingId: {
            id = R.id.btn_join_elite;
            Button btnJoinElite = ViewBindings.findChildViewById(rootView, id);
            if (btnJoinElite == null) {
                break missingId;
            }

            id = R.id.layout_border_head;
            FrameLayout layoutBorderHead = ViewBindings.findChildViewById(rootView, id);
            if (layoutBorderHead == null) {
                break missingId;
            }

            id = R.id.layout_icon_head;
            CircleImageView layoutIconHead = ViewBindings.findChildViewById(rootView, id);
            if (layoutIconHead == null) {
                break missingId;
            }

            id = R.id.layout_normal_user_main;
            LinearLayout layoutNormalUserMain = ViewBindings.findChildViewById(rootView, id);
            if (layoutNormalUserMain == null) {
                break missingId;
            }

            id = R.id.progress_rogidlogin;
            ProgressBar progressRogidlogin = ViewBindings.findChildViewById(rootView, id);
            if (progressRogidlogin == null) {
                break missingId;
            }

            id = R.id.text_email;
            TextView textEmail = ViewBindings.findChildViewById(rootView, id);
            if (textEmail == null) {
                break missingId;
            }

            id = R.id.text_email_title;
            TextView textEmailTitle = ViewBindings.findChildViewById(rootView, id);
            if (textEmailTitle == null) {
                break missingId;
            }

            id = R.id.text__login_time;
            TextView textLoginTime = ViewBindings.findChildViewById(rootView, id);
            if (textLoginTime == null) {
                break missingId;
            }

            id = R.id.text_title_login_time;
            TextView textTitleLoginTime = ViewBindings.findChildViewById(rootView, id);
            if (textTitleLoginTime == null) {
                break missingId;
            }

            id = R.id.web_view;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
            return new FragmentUserNormalBinding((ConstraintLayout) rootView, btnJoinElite,
                    layoutBorderHead, layoutIconHead, layoutNormalUserMain, progressRogidlogin,
                    textEmail, textEmailTitle, textLoginTime, textTitleLoginTime, webView);
        }
        // Turns the numeric id into its resource name, so the message names the view that is
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
