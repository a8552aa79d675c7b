/*
 * Concrete binding for the rate layout. It maps three tagged views and forwards clicks on the
 * close image and the rate button to the current FeedbackViewModel. setVm sets dirty bit 0x1 and
 * requests a rebind, and invalidateAll sets 0x2. executeBindings attaches the two listeners only
 * under 0x2, so they are wired on the first pass and left alone afterwards. Each listener's source
 * id selects a case in _internalCallbackOnClick, which reads mVm when the click happens.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.BR;

public class BsdfragmentRateBindingImpl extends BsdfragmentRateBinding implements com.teltario.rog.librogcore.generated.callback.OnClickListener.Listener {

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
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback6;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public BsdfragmentRateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the LinearLayout root at 0, the ImageView at 1 and the Button at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BsdfragmentRateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes RateStoreButton. Zero local fields is why onFieldChange returns false.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            );
        // Clears the tags that mapBindings matched on.
        this.RateStoreButton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 2);
        mCallback6 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending 0x1, since a full rebind subsumes it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag counts as pending, including the starting all-ones value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown variable ids return false without changing anything.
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
            // Only marks 0x1. Listeners do not change when the model does, because clicks read mVm
            // directly.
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
            // The snapshot-and-clear under the lock lets a concurrent setVm leave a fresh bit for
            // the next pass.
            mDirtyFlags = 0;
        }
        com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;

        // Only the full-invalidation bit wires listeners. A vm-only change skips this block.
        if ((dirtyFlags & 0x2L) != 0) {
            this.RateStoreButton.setOnClickListener(mCallback7);
            this.mboundView1.setOnClickListener(mCallback6);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // vm
        com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;
        // vm != null
        boolean vmJavaLangObjectNull = false;



        // vm is read once at the top of this method. Each case skips the call when it is null, so
        // clicks before setVm are ignored.
        switch(sourceId) {
            case 1: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                // vm.onCloseClick()
                if (vmJavaLangObjectNull) {


                    vm.onCloseClick();
                }
                break;
            }
            case 2: {
                // vm.onRateClick()
                vmJavaLangObjectNull = (vm) != (null);
                // A null model makes the rate click do nothing.
                if (vmJavaLangObjectNull) {


                    vm.onRateClick();
                }
                break;
            }
        }
    }
}
