/*
 * Binds a QR code fragment's layout to its view model and switches three views between a loading
 * and a non-loading state. The constructor finds the views once through mapBindings, then
 * invalidateAll marks everything dirty and requests a rebind. Later, setVm or a change in the view
 * model's isLoading LiveData sets a bit in mDirtyFlags and requests another rebind.
 * executeBindings reads those bits, moves the LiveData observer to whatever view model is current,
 * and applies the new visibilities. The methods here read and write mDirtyFlags only while holding
 * this object's lock.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;

public class FragmentQrcodeBindingImpl extends FragmentQrcodeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Views that have ids but no binding expressions go to fixed slots 4 to 6 of the array
        // built by mapBindings; slots 0 to 3 hold the tagged views handled in the constructor.
        sViewsWithIds.put(R.id.surface_camera, 4);
        sViewsWithIds.put(R.id.layout_text, 5);
        sViewsWithIds.put(R.id.toolbar_title, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Container that is hidden while isLoading is true.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    /**
     * Text that is shown only while loading, together with progressLoading.
     */
    @NonNull
    private final android.widget.TextView mboundView3;

    public FragmentQrcodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the size of the bindings array, with one slot for each view this binding keeps.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentQrcodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields, which matches the single local id 0 used in
        // onFieldChange and executeBindings.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.ProgressBar) bindings[2]
            , (androidx.camera.view.PreviewView) bindings[4]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the layout tag that mapBindings used to locate this view, leaving the tag free.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.progressLoading.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Marks every binding dirty (0x4) so that the first executeBindings pass fills all three
        // visibilities.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning replaces the field's initial all-ones value instead of adding to it,
                // and 0x4 alone already passes the 0x7 test in executeBindings.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit is a change that has not yet been applied to the views.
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
            setVm((com.teltario.rog.librogcore.ui.conn.qrcode.QRCodeViewModel) variable);
        }
        else {
            // Returning false tells the caller that this layout has no variable with that id.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.teltario.rog.librogcore.ui.conn.qrcode.QRCodeViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // 0x2 marks the view model as replaced, which makes executeBindings fetch isLoading
            // from the new one and move the observer to it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local id 0 is the isLoading LiveData registered in executeBindings, and it is
                // the only object registered under that id, so the cast holds.
                return onChangeVmIsLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmIsLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsLoading, int fieldId) {
        // LiveData changes are reported as BR._all. Bit 0x1 then schedules a re-read of isLoading,
        // and returning true asks for a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives while the views are
            // being updated sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean vmIsLoading_getValue = null;
        int androidxDatabindingViewDataBindingSafeUnboxVmIsLoadingViewGONEViewVISIBLE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxVmIsLoadingViewVISIBLEViewGONE = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsLoading = null;
        com.teltario.rog.librogcore.ui.conn.qrcode.QRCodeViewModel vm = mVm;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsLoading = false;

        // 0x7 covers all three causes: isLoading changed (0x1), view model replaced (0x2) and full
        // invalidation (0x4).
        if ((dirtyFlags & 0x7L) != 0) {


                if (vm != null) {
                    // read vm.isLoading
                    vmIsLoading = vm.isLoading();
                }
                // Runs even when vmIsLoading is null, so an observer left on a previous view
                // model's LiveData is removed.
                updateLiveDataRegistration(0, vmIsLoading);


                if (vmIsLoading != null) {
                    // read vm.isLoading.getValue()
                    vmIsLoading_getValue = vmIsLoading.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isLoading.getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmIsLoading = androidx.databinding.ViewDataBinding.safeUnbox(vmIsLoading_getValue);
            if((dirtyFlags & 0x7L) != 0) {
                // safeUnbox turns a null value (no view model, no LiveData, or no value yet) into
                // false, so the non-loading state is the default.
                if(androidxDatabindingViewDataBindingSafeUnboxVmIsLoading) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isLoading.getValue()) ? View.GONE : View.VISIBLE
                androidxDatabindingViewDataBindingSafeUnboxVmIsLoadingViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxVmIsLoading) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isLoading.getValue()) ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxVmIsLoadingViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxVmIsLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: when isLoading holds true, mboundView1 becomes GONE while mboundView3 and
            // progressLoading become VISIBLE; false or null gives the reverse.
            this.mboundView1.setVisibility(androidxDatabindingViewDataBindingSafeUnboxVmIsLoadingViewGONEViewVISIBLE);
            this.mboundView3.setVisibility(androidxDatabindingViewDataBindingSafeUnboxVmIsLoadingViewVISIBLEViewGONE);
            this.progressLoading.setVisibility(androidxDatabindingViewDataBindingSafeUnboxVmIsLoadingViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
