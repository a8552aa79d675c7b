/*
 * Concrete binding for activity_main that connects four included btn_home_main bindings to click
 * handlers on a MainViewModel and gives each its icon and accessibility text. The constructor
 * unpacks the mapped views from fixed array slots, registers the included bindings as children and
 * calls invalidateAll. setVm, invalidateAll and change reports from the included bindings record
 * pending work as bits in mDirtyFlags and request a rebind. executeBindings snapshots and clears
 * those bits, then pushes actions and resources into the included bindings and runs their pending
 * bindings. The four Function0Impl holders adapt a view-model method each to a no-argument Kotlin
 * function.
 */
package com.teltario.rog.roggamingcenter3.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.rog.roggamingcenter3.R;

public class ActivityMainBindingImpl extends ActivityMainBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Seven slots in the bindings array: the root at 0, the four included button bindings at 1
        // to 4, and the two id-only views at 5 and 6. mapBindings fills the array from these
        // tables.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        // All four includes sit under the root at slot 0 and use the same btn_home_main layout, so
        // only their slot numbers tell them apart.
        sIncludes.setIncludes(0, 
            new String[] {"btn_home_main", "btn_home_main", "btn_home_main", "btn_home_main"},
            new int[] {1, 2, 3, 4},
            new int[] {com.teltario.rog.roggamingcenter3.R.layout.btn_home_main,
                com.teltario.rog.roggamingcenter3.R.layout.btn_home_main,
                com.teltario.rog.roggamingcenter3.R.layout.btn_home_main,
                com.teltario.rog.roggamingcenter3.R.layout.btn_home_main});
        // Views that have an id but no binding expression are mapped by id to their slot here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.teltario.rog.roggamingcenter3.R.id.guideline_btn_top, 5);
        sViewsWithIds.put(com.teltario.rog.roggamingcenter3.R.id.home_ac_logo, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private com.teltario.rog.roggamingcenter3.databinding.ActivityMainBindingImpl.Function0Impl1 mVmOnControlClickKotlinJvmFunctionsFunction0;
    /**
     * Each of the four listener holders is created lazily on the first rebind that has a non-null
     * view model, then reused with its target replaced through setValue.
     */
    private com.teltario.rog.roggamingcenter3.databinding.ActivityMainBindingImpl.Function0Impl2 mVmOnDeviceListClickKotlinJvmFunctionsFunction0;
    private com.teltario.rog.roggamingcenter3.databinding.ActivityMainBindingImpl.Function0Impl mVmOnProfileClickKotlinJvmFunctionsFunction0;
    private com.teltario.rog.roggamingcenter3.databinding.ActivityMainBindingImpl.Function0Impl3 mVmOnROGNewsClickKotlinJvmFunctionsFunction0;

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and returns the seven-slot array that the private constructor
        // unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order is not the field order: slot 2 is btnControl, slot 1 btnDevicelist, slot
        // 4 btnProfile and slot 3 btnRognews, so any change to the slots must change these casts.
        super(bindingComponent, root, 4
            , (com.teltario.rog.roggamingcenter3.databinding.BtnHomeMainBinding) bindings[2]
            , (com.teltario.rog.roggamingcenter3.databinding.BtnHomeMainBinding) bindings[1]
            , (com.teltario.rog.roggamingcenter3.databinding.BtnHomeMainBinding) bindings[4]
            , (com.teltario.rog.roggamingcenter3.databinding.BtnHomeMainBinding) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (android.widget.ImageView) bindings[6]
            );
        // Registers each included binding as a child of this one.
        setContainedBinding(this.btnControl);
        setContainedBinding(this.btnDevicelist);
        setContainedBinding(this.btnProfile);
        setContainedBinding(this.btnRognews);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after all fields are assigned and replaces the all-ones initial flags with 0x20, so
        // the first executeBindings sets actions and also loads icons and descriptions.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the full-refresh bit and is set only here. executeBindings tests it both
                // in the action mask 0x30 and alone for the resource block.
                mDirtyFlags = 0x20L;
        }
        // Children are invalidated too, so a full refresh also reapplies their own views.
        btnDevicelist.invalidateAll();
        btnControl.invalidateAll();
        btnRognews.invalidateAll();
        btnProfile.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work in this binding or in any of the four included bindings counts; the
            // checks stop at the first true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (btnDevicelist.hasPendingBindings()) {
            return true;
        }
        if (btnControl.hasPendingBindings()) {
            return true;
        }
        if (btnRognews.hasPendingBindings()) {
            return true;
        }
        if (btnProfile.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 19 is the only variable id this binding accepts and routes to setVm; any other id
        // returns false with nothing changed.
        if (19 == variableId) {
            setVm((com.teltario.rog.roggamingcenter3.MainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.teltario.rog.roggamingcenter3.MainViewModel Vm) {
        // The field is written before the flag, so the rebind that the flag requests reads the new
        // view model.
        this.mVm = Vm;
        synchronized(this) {
            // 0x10 marks the view model as changed; executeBindings then rebuilds the four actions
            // but leaves icons and descriptions alone.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so that every included binding uses the same owner as the outer one.
        btnDevicelist.setLifecycleOwner(lifecycleOwner);
        btnControl.setLifecycleOwner(lifecycleOwner);
        btnRognews.setLifecycleOwner(lifecycleOwner);
        btnProfile.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids 0 to 3 map to btnControl, btnProfile, btnDevicelist and btnRognews and
        // set bits 0x1, 0x2, 0x4 and 0x8; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeBtnControl((com.teltario.rog.roggamingcenter3.databinding.BtnHomeMainBinding) object, fieldId);
            case 1 :
                return onChangeBtnProfile((com.teltario.rog.roggamingcenter3.databinding.BtnHomeMainBinding) object, fieldId);
            case 2 :
                return onChangeBtnDevicelist((com.teltario.rog.roggamingcenter3.databinding.BtnHomeMainBinding) object, fieldId);
            case 3 :
                return onChangeBtnRognews((com.teltario.rog.roggamingcenter3.databinding.BtnHomeMainBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBtnControl(com.teltario.rog.roggamingcenter3.databinding.BtnHomeMainBinding BtnControl, int fieldId) {
        // Only fieldId 0 sets the bit; any other field id is ignored and returns false, and the
        // three handlers below follow the same rule.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBtnProfile(com.teltario.rog.roggamingcenter3.databinding.BtnHomeMainBinding BtnProfile, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBtnDevicelist(com.teltario.rog.roggamingcenter3.databinding.BtnHomeMainBinding BtnDevicelist, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBtnRognews(com.teltario.rog.roggamingcenter3.databinding.BtnHomeMainBinding BtnRognews, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a setter that runs while this method executes sets
        // bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mVm is read once into a local so every action built in this pass targets the same view
        // model.
        com.teltario.rog.roggamingcenter3.MainViewModel vm = mVm;
        kotlin.jvm.functions.Function0<kotlin.Unit> vmOnControlClickKotlinJvmFunctionsFunction0 = null;
        com.teltario.rog.roggamingcenter3.databinding.ActivityMainBindingImpl.Function0Impl1 vmOnControlClickKotlinJvmFunctionsFunction0Vm = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> vmOnROGNewsClickKotlinJvmFunctionsFunction0 = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> vmOnProfileClickKotlinJvmFunctionsFunction0 = null;
        com.teltario.rog.roggamingcenter3.databinding.ActivityMainBindingImpl.Function0Impl3 vmOnROGNewsClickKotlinJvmFunctionsFunction0Vm = null;
        com.teltario.rog.roggamingcenter3.databinding.ActivityMainBindingImpl.Function0Impl2 vmOnDeviceListClickKotlinJvmFunctionsFunction0Vm = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> vmOnDeviceListClickKotlinJvmFunctionsFunction0 = null;
        com.teltario.rog.roggamingcenter3.databinding.ActivityMainBindingImpl.Function0Impl vmOnProfileClickKotlinJvmFunctionsFunction0Vm = null;

        // 0x30 is the vm bit 0x10 plus the full-refresh bit 0x20. Example: after setVm the dirty
        // value is 0x10, and 0x10 & 0x30 is nonzero, so the actions are rebuilt. After only a
        // child's change it is one of 0x1 to 0x8, so this block is skipped.
        if ((dirtyFlags & 0x30L) != 0) {



                // With a null view model the holders are left untouched and all four locals stay
                // null.
                if (vm != null) {
                    // read vm::onProfileClick
                    vmOnProfileClickKotlinJvmFunctionsFunction0Vm = ((mVmOnProfileClickKotlinJvmFunctionsFunction0 == null) ? (mVmOnProfileClickKotlinJvmFunctionsFunction0 = new com.teltario.rog.roggamingcenter3.databinding.ActivityMainBindingImpl.Function0Impl()) : mVmOnProfileClickKotlinJvmFunctionsFunction0).setValue(vm);
                    // read vm::onControlClick
                    vmOnControlClickKotlinJvmFunctionsFunction0Vm = ((mVmOnControlClickKotlinJvmFunctionsFunction0 == null) ? (mVmOnControlClickKotlinJvmFunctionsFunction0 = new com.teltario.rog.roggamingcenter3.databinding.ActivityMainBindingImpl.Function0Impl1()) : mVmOnControlClickKotlinJvmFunctionsFunction0).setValue(vm);
                    // read vm::onDeviceListClick
                    vmOnDeviceListClickKotlinJvmFunctionsFunction0Vm = ((mVmOnDeviceListClickKotlinJvmFunctionsFunction0 == null) ? (mVmOnDeviceListClickKotlinJvmFunctionsFunction0 = new com.teltario.rog.roggamingcenter3.databinding.ActivityMainBindingImpl.Function0Impl2()) : mVmOnDeviceListClickKotlinJvmFunctionsFunction0).setValue(vm);
                    // read vm::onROGNewsClick
                    vmOnROGNewsClickKotlinJvmFunctionsFunction0Vm = ((mVmOnROGNewsClickKotlinJvmFunctionsFunction0 == null) ? (mVmOnROGNewsClickKotlinJvmFunctionsFunction0 = new com.teltario.rog.roggamingcenter3.databinding.ActivityMainBindingImpl.Function0Impl3()) : mVmOnROGNewsClickKotlinJvmFunctionsFunction0).setValue(vm);
                }


                // read vm::onControlClick
                vmOnControlClickKotlinJvmFunctionsFunction0 = vmOnControlClickKotlinJvmFunctionsFunction0Vm;
                // read vm::onDeviceListClick
                vmOnDeviceListClickKotlinJvmFunctionsFunction0 = vmOnDeviceListClickKotlinJvmFunctionsFunction0Vm;
                // read vm::onProfileClick
                vmOnProfileClickKotlinJvmFunctionsFunction0 = vmOnProfileClickKotlinJvmFunctionsFunction0Vm;
                // read vm::onROGNewsClick
                vmOnROGNewsClickKotlinJvmFunctionsFunction0 = vmOnROGNewsClickKotlinJvmFunctionsFunction0Vm;
        }
        // Every button gets setAction whenever this mask matches; a null view model passes null,
        // which clears the earlier actions.
        if ((dirtyFlags & 0x30L) != 0) {

            this.btnControl.setAction(vmOnControlClickKotlinJvmFunctionsFunction0);
            this.btnDevicelist.setAction(vmOnDeviceListClickKotlinJvmFunctionsFunction0);
            this.btnProfile.setAction(vmOnProfileClickKotlinJvmFunctionsFunction0);
            this.btnRognews.setAction(vmOnROGNewsClickKotlinJvmFunctionsFunction0);
        }
        // Icons and descriptions come from fixed resources, so they load only on a full refresh
        // (after construction or invalidateAll) and not on setVm.
        if ((dirtyFlags & 0x20L) != 0) {

            this.btnControl.setBtnImg(getRoot().getContext().getDrawable(R.mipmap.asus_ac_drawer_ic_remotecontrol));
            this.btnControl.setContentDescription(getRoot().getResources().getString(R.string.home_laptop_remote_control));
            this.btnDevicelist.setBtnImg(getRoot().getContext().getDrawable(R.mipmap.asus_ac_drawer_ic_devicemanger));
            this.btnDevicelist.setContentDescription(getRoot().getResources().getString(R.string.home_device_setting));
            this.btnProfile.setBtnImg(getRoot().getContext().getDrawable(R.mipmap.asus_ac_drawer_ic_usercenter));
            this.btnProfile.setContentDescription(getRoot().getResources().getString(R.string.home_user_center));
            this.btnRognews.setBtnImg(getRoot().getContext().getDrawable(R.mipmap.asus_ac_drawer_ic_rognews));
            this.btnRognews.setContentDescription(getRoot().getResources().getString(R.string.home_rog_news));
        }
        // Runs each included binding's pending work now, so the actions and resources set above
        // reach its views in this same pass.
        executeBindingsOn(btnDevicelist);
        executeBindingsOn(btnControl);
        executeBindingsOn(btnRognews);
        executeBindingsOn(btnProfile);
    }
    // Listener Stub Implementations
    public static class Function0Impl3 implements kotlin.jvm.functions.Function0<kotlin.Unit> {
        /**
         * Replaced on each rebind with a non-null view model, so a click after setVm reaches the
         * newest one.
         */
        private com.teltario.rog.roggamingcenter3.MainViewModel value;
        public Function0Impl3 setValue(com.teltario.rog.roggamingcenter3.MainViewModel value) {
            this.value = value;
            // Returning null for a null view model means a button is handed null rather than a
            // holder with nothing to call. As a result, each holder a button receives has a
            // non-null value, and the other three holders behave alike.
            return value == null ? null : this;
        }
        @Override
        public kotlin.Unit invoke() {
            this.value.onROGNewsClick();
            return null; }
    }
    public static class Function0Impl2 implements kotlin.jvm.functions.Function0<kotlin.Unit> {
        private com.teltario.rog.roggamingcenter3.MainViewModel value;
        public Function0Impl2 setValue(com.teltario.rog.roggamingcenter3.MainViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public kotlin.Unit invoke() {
            this.value.onDeviceListClick();
            return null; }
    }
    public static class Function0Impl1 implements kotlin.jvm.functions.Function0<kotlin.Unit> {
        private com.teltario.rog.roggamingcenter3.MainViewModel value;
        public Function0Impl1 setValue(com.teltario.rog.roggamingcenter3.MainViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public kotlin.Unit invoke() {
            this.value.onControlClick();
            return null; }
    }
    public static class Function0Impl implements kotlin.jvm.functions.Function0<kotlin.Unit> {
        private com.teltario.rog.roggamingcenter3.MainViewModel value;
        public Function0Impl setValue(com.teltario.rog.roggamingcenter3.MainViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public kotlin.Unit invoke() {
            this.value.onProfileClick();
            return null; }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): btnControl
        flag 1 (0x2L): btnProfile
        flag 2 (0x4L): btnDevicelist
        flag 3 (0x8L): btnRognews
        flag 4 (0x10L): vm
        flag 5 (0x20L): null
    flag mapping end*/
}
