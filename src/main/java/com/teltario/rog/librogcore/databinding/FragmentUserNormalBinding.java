/*
 * Gives typed access to the views of the fragment_user_normal layout, whose root is a
 * ConstraintLayout. inflate builds the view tree and passes it to bind, which looks up each
 * required child by id in a fixed order. The first lookup that returns null stops the chain, and
 * bind throws a NullPointerException naming that id's resource. Callers then use the public final
 * fields for the children and getRoot for the root.
 */
package com.teltario.rog.librogcore.databinding;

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

import com.teltario.rog.librogcore.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Instances exist only through bind, so every field here is non-null once construction succeeds.
 */
public final class FragmentUserNormalBinding implements ViewBinding {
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
    public final TextView textAccount;
    @NonNull
    public final TextView textAccountTitle;
    @NonNull
    public final TextView textFirstName;
    @NonNull
    public final TextView textFirstNameTitle;
    @NonNull
    public final TextView textLastName;
    @NonNull
    public final TextView textLastNameTitle;
    @NonNull
    public final WebView webView;
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Private so that only bind, after all lookups have succeeded, can create a binding.
     */
    private FragmentUserNormalBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnJoinElite, @NonNull FrameLayout layoutBorderHead, @NonNull CircleImageView layoutIconHead, @NonNull LinearLayout layoutNormalUserMain, @NonNull ProgressBar progressRogidlogin, @NonNull TextView textAccount, @NonNull TextView textAccountTitle, @NonNull TextView textFirstName, @NonNull TextView textFirstNameTitle, @NonNull TextView textLastName, @NonNull TextView textLastNameTitle, @NonNull WebView webView) {
        this.rootView = rootView;
        this.btnJoinElite = btnJoinElite;
        this.layoutBorderHead = layoutBorderHead;
        this.layoutIconHead = layoutIconHead;
        this.layoutNormalUserMain = layoutNormalUserMain;
        this.progressRogidlogin = progressRogidlogin;
        this.textAccount = textAccount;
        this.textAccountTitle = textAccountTitle;
        this.textFirstName = textFirstName;
        this.textFirstNameTitle = textFirstNameTitle;
        this.textLastName = textLastName;
        this.textLastNameTitle = textLastNameTitle;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentUserNormalBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a parent and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentUserNormalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach false so the parent still supplies layout params, then adds the
        // root only when asked. attachToParent true needs a non-null parent, or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.fragment_user_normal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind does the child lookups, so the inflate overloads and a direct bind on an existing
        // view give the same checks.
        return bind(root);
    }

    @NonNull
    public static FragmentUserNormalBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so when the chain stops it holds the id that failed
        // and the exception names that view, even if later ones are missing too.
        int id = R.id.btn_join_elite;
        // findChildViewById searches the root's descendants for the id and returns null when none
        // matches.
        Button btnJoinElite = (Button) ViewBindings.findChildViewById(rootView, id);
        if (btnJoinElite != null) {
            id = R.id.layout_border_head;
            FrameLayout layoutBorderHead = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutBorderHead != null) {
                id = R.id.layout_icon_head;
                CircleImageView layoutIconHead = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
                if (layoutIconHead != null) {
                    id = R.id.layout_normal_user_main;
                    LinearLayout layoutNormalUserMain = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                    if (layoutNormalUserMain != null) {
                        id = R.id.progress_rogidlogin;
                        ProgressBar progressRogidlogin = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                        if (progressRogidlogin != null) {
                            id = R.id.text_account;
                            TextView textAccount = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (textAccount != null) {
                                id = R.id.text_account_title;
                                TextView textAccountTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (textAccountTitle != null) {
                                    id = R.id.text_first_name;
                                    TextView textFirstName = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (textFirstName != null) {
                                        id = R.id.text_first_name_title;
                                        TextView textFirstNameTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (textFirstNameTitle != null) {
                                            id = R.id.text_last_name;
                                            TextView textLastName = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (textLastName != null) {
                                                id = R.id.text_last_name_title;
                                                TextView textLastNameTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (textLastNameTitle != null) {
                                                    id = R.id.web_view;
                                                    WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
                                                    if (webView != null) {
                                                        // The cast assumes the root is a ConstraintLayout;
                                                        // any other root type throws ClassCastException.
                                                        return new FragmentUserNormalBinding((ConstraintLayout) rootView, btnJoinElite, layoutBorderHead, layoutIconHead, layoutNormalUserMain, progressRogidlogin, textAccount, textAccountTitle, textFirstName, textFirstNameTitle, textLastName, textLastNameTitle, webView);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the failing id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
