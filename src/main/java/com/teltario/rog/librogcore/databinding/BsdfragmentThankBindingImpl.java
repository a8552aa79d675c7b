/*
 * Concrete binding for the thank layout. It maps the root LinearLayout and one ImageView, and
 * forwards a click on that image to FeedbackViewModel.onCloseClick. setVm marks bit 0x1 and
 * invalidateAll marks 0x2, and only 0x2 makes executeBindings attach the listener. The single
 * listener has source id 1, so the click handler has no switch and just null-checks mVm at click
 * time.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.BR;

public class BsdfragmentThankBindingImpl extends BsdfragmentThankBinding implements com.teltario.rog.librogcore.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    // listeners
    private final android.view.View.OnClickListener mCallback16;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public BsdfragmentThankBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the LinearLayout root at 0 and the ImageView at 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private BsdfragmentThankBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback16 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 1);
        // Called last so that mCallback16 exists before the first bind uses it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment drops any pending 0x1, since a full rebind covers it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The initial all-ones value also counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the vm id is accepted. Other ids return false.
        if (BR.vm == variableId) {
            setVm((com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // 0x1 is not tested by executeBindings, so the listener stays as set and the click
            // picks up the new model through mVm.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock means a setVm during binding sets a new bit for another
            // pass.
            mDirtyFlags = 0;
        }
        com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;

        // Wires the close listener only on a full invalidation.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback16);
        }
    }
    // callback impls
    // com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel.onCloseClick()
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // vm != null
        boolean vmJavaLangObjectNull = false;
        // vm
        com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;



        // vm != null
        vmJavaLangObjectNull = (vm) != (null);
        // A null model, before setVm or after setVm(null), turns the click into a no-op.
        if (vmJavaLangObjectNull) {


            vm.onCloseClick();
        }
    }
}
