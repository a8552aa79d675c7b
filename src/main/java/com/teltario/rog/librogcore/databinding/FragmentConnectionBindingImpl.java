/*
 * Binds a ConnectionViewModel to fragment_connection by wiring its two buttons: btnQrcode calls
 * onQRCodeClicked and btnRogid calls onROGIDClicked. The calls go through OnClickListener
 * instances keyed 1 and 2 that route into _internalCallbackOnClick. Nothing is observed, so the
 * dirty mask carries just a view-model bit and a full-invalidation bit. executeBindings only
 * attaches the listeners on a full invalidation.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;

public class FragmentConnectionBindingImpl extends FragmentConnectionBinding implements com.teltario.rog.librogcore.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The logo and hint are found by id into slots 3 and 4; slots 0 to 2 are the tagged root
        // and the two buttons.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.img_connection_logo, 3);
        sViewsWithIds.put(R.id.text_connection_hint, 4);
    }
    @Nullable
    private final android.view.View.OnClickListener mCallback23;
    @Nullable
    private final android.view.View.OnClickListener mCallback22;

    public FragmentConnectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 5-slot array, one slot per view passed to the superclass
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentConnectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // These views were found through their tags; clearing the tags once they are held in
        // fields frees the tags for other use.
        this.ConnectionLayout.setTag(null);
        this.btnQrcode.setTag(null);
        this.btnRogid.setTag(null);
        setRootTag(root);
        // listeners
        mCallback23 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 2);
        // Source id 1 is btnQrcode's listener and 2 is btnRogid's, the ids
        // _internalCallbackOnClick switches on.
        mCallback22 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only bit executeBindings tests, so a full invalidation always
                // reattaches both click listeners.
                mDirtyFlags = 0x2L;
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
        if (BR.vm == variableId) {
            setVm((com.teltario.rog.librogcore.ui.conn.ConnectionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.teltario.rog.librogcore.ui.conn.ConnectionViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // The listeners read mVm when a click happens, so a new model takes effect on the next
            // click without rebinding the buttons.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.teltario.rog.librogcore.ui.conn.ConnectionViewModel vm = mVm;
        // Runs only after invalidateAll (bit 0x2), including the one in the constructor, so the
        // listeners are set on the first pass.
        if ((dirtyFlags & 0x2L) != 0) {

            this.btnQrcode.setOnClickListener(mCallback22);
            this.btnRogid.setOnClickListener(mCallback23);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        boolean vmNotNull2 = false;
        // vm
        com.teltario.rog.librogcore.ui.conn.ConnectionViewModel vm = mVm;
        boolean vmNotNull = false;



        // Case 1 comes from btnQrcode and case 2 from btnRogid. Each case reads mVm afresh and
        // ignores the click when it is null; other ids do nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // vm
                vm = mVm;
                // vm != null
                vmNotNull2 = (vm) != (null);
                // vm != null
                if (vmNotNull2) {




                    vm.onQRCodeClicked();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // vm
                vm = mVm;
                // vm != null
                vmNotNull = (vm) != (null);
                // vm != null
                if (vmNotNull) {




                    vm.onROGIDClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): null
    flag mapping end*/
}
