/*
 * Concrete binding for btn_home_main that keeps the root layout, the ImageButton and an ImageView,
 * and applies the stored action, icon and description when it rebinds. Each setter stores its
 * value, sets a bit in mDirtyFlags and requests a rebind. executeBindings snapshots and clears the
 * bits and updates only the views whose inputs changed. A single click listener, attached once,
 * calls back into _internalCallbackOnClick, which reads mAction at click time, so replacing the
 * action needs no new listener.
 */
package com.teltario.rog.roggamingcenter3.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BtnHomeMainBindingImpl extends BtnHomeMainBinding implements com.teltario.rog.librogcore.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView2;
    // listeners
    private final android.view.View.OnClickListener mCallback1;

    public BtnHomeMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root at 0, the ImageButton at 1 and the ImageView at 2. With no
        // includes and no id-only views, both tables are null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BtnHomeMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, which is why onFieldChange has no cases.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[1]
            );
        this.imgbtnMain.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 1);
        // Sets the flags to 0x8, the only bit that attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-refresh bit; it also matches the description mask 0x9 and the
                // image mask 0xc, so every view is refreshed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 5 is the description, 1 the action and 3 the image; any other id returns false with
        // nothing changed.
        if (5 == variableId) {
            setContentDescription((java.lang.String) variable);
        }
        else if (1 == variableId) {
            setAction((kotlin.jvm.functions.Function0<kotlin.Unit>) variable);
        }
        else if (3 == variableId) {
            setBtnImg((android.graphics.drawable.Drawable) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setContentDescription(@Nullable java.lang.String ContentDescription) {
        this.mContentDescription = ContentDescription;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setAction(@Nullable kotlin.jvm.functions.Function0<kotlin.Unit> Action) {
        this.mAction = Action;
        synchronized(this) {
            // No view update tests bit 0x2, because the click path reads mAction directly; the
            // rebind still runs.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setBtnImg(@Nullable android.graphics.drawable.Drawable BtnImg) {
        this.mBtnImg = BtnImg;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a setter that runs during this pass leaves its bit
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String contentDescription = mContentDescription;
        kotlin.jvm.functions.Function0<kotlin.Unit> action = mAction;
        android.graphics.drawable.Drawable btnImg = mBtnImg;

        // Example: after setContentDescription the dirty value is 0x1, so 0x1 & 0x9 is nonzero and
        // the description is applied, while 0x1 & 0xc is zero and the image is left alone.
        if ((dirtyFlags & 0x9L) != 0) {

                // The description is applied only when the build SDK level is at least 4.
                if (getBuildSdkInt() >= 4) {
                    this.imgbtnMain.setContentDescription(contentDescription);
                }
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Attached only on a full refresh; later action changes don't need it reattached.
            this.imgbtnMain.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // 0xc means an image change or a full refresh.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView2, btnImg);
        }
    }
    // callback impl
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // mAction
        kotlin.jvm.functions.Function0<kotlin.Unit> action = mAction;
        // mAction != null
        boolean actionJavaLangObjectNull = false;



        // A null action makes the click a no-op; sourceId is not checked because mCallback1 is the
        // only callback.
        actionJavaLangObjectNull = (action) != (null);
        if (actionJavaLangObjectNull) {


            action.invoke();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): contentDescription
        flag 1 (0x2L): action
        flag 2 (0x4L): btnImg
        flag 3 (0x8L): null
    flag mapping end*/
}
