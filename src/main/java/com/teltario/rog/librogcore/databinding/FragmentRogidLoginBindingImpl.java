/*
 * Connects the login layout to ROGIDLoginViewModel. Five LiveData values drive the refresh
 * spinner, a status text, the web view's visibility, the images of two region buttons, and a
 * progress layout together with the clickability of the cancel layout. Four listeners send clicks
 * and pull-to-refresh back to the view model. Each LiveData has its own bit in mDirtyFlags (0x1 to
 * 0x10), 0x20 means a new view model and 0x40 means full invalidation. setVm, invalidateAll and
 * the onChange methods set bits and request a rebind, and executeBindings recomputes only the
 * groups whose bits are set.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;

public class FragmentRogidLoginBindingImpl extends FragmentRogidLoginBinding implements com.teltario.rog.librogcore.generated.callback.OnRefreshListener.Listener, com.teltario.rog.librogcore.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids without binding expressions go to slots 7 to 12 of the bindings array; slots 0 to 6
        // are the views tagged for binding.
        sViewsWithIds.put(R.id.layout_rogid_login_content, 7);
        sViewsWithIds.put(R.id.imgCancel, 8);
        sViewsWithIds.put(R.id.layout_login_region, 9);
        sViewsWithIds.put(R.id.img_mid_divider, 10);
        sViewsWithIds.put(R.id.webView_login, 11);
        sViewsWithIds.put(R.id.progress_rogid_login, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Layout whose visibility follows isProgressVisible.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView5;
    /**
     * Text view that shows the value of progressStatus.
     */
    @NonNull
    private final android.widget.TextView mboundView6;
    // listeners
    private final androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener mCallback27;
    /**
     * Built once in the constructor and reused. Each one forwards to this object's
     * _internalCallback methods together with its source id.
     */
    private final android.view.View.OnClickListener mCallback25;
    private final android.view.View.OnClickListener mCallback26;
    private final android.view.View.OnClickListener mCallback24;

    public FragmentRogidLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the size of the bindings array, with one slot for each tracked view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentRogidLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observed LiveData fields, matching local ids 0 to 4 in onFieldChange.
        // The casts hand slots to the superclass in its parameter order, so btnChina is slot 3,
        // btnGlobal slot 2, layoutCancel slot 1 and layoutRefreshWebView slot 4.
        super(bindingComponent, root, 5
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.ProgressBar) bindings[12]
            , (android.webkit.WebView) bindings[11]
            );
        // Clears the layout tags that mapBindings used to find the bound views.
        this.btnChina.setTag(null);
        this.btnGlobal.setTag(null);
        this.layoutCancel.setTag(null);
        this.layoutRefreshWebView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        setRootTag(root);
        // listeners
        mCallback27 = new com.teltario.rog.librogcore.generated.callback.OnRefreshListener(this, 4);
        mCallback25 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 2);
        mCallback26 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 3);
        mCallback24 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty (0x40) so the first binding pass attaches the listeners and fills
        // every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is inside every mask tested in executeBindings (0x61, 0x62, 0x64, 0x68,
                // 0x70 and 0x40), so it triggers every update.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit is a change that has not yet been applied.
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
            setVm((com.teltario.rog.librogcore.ui.conn.rogid.ROGIDLoginViewModel) variable);
        }
        else {
            // Returning false tells the caller that this layout has no variable with that id.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.teltario.rog.librogcore.ui.conn.rogid.ROGIDLoginViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // 0x20 is part of every LiveData mask, so a new view model makes executeBindings fetch
            // all five LiveData from it and move the observers. It does not re-attach the
            // listeners set under 0x40, which read mVm only when they fire.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local ids follow the updateLiveDataRegistration calls in executeBindings: 0
                // isLoading, 1 progressStatus, 2 isWebViewVisible, 3 isGlobalState, 4
                // isProgressVisible.
                return onChangeVmIsLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeVmProgressStatus((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeVmIsWebViewVisible((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeVmIsGlobalState((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeVmIsProgressVisible((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmIsLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsLoading, int fieldId) {
        // LiveData changes are reported as BR._all. Each handler sets its own bit and returns true
        // so that a rebind is requested.
        if (fieldId == BR._all) {
            synchronized(this) {
                    // 0x1 limits the next pass to the refresh spinner group (mask 0x61).
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmProgressStatus(androidx.lifecycle.LiveData<java.lang.String> VmProgressStatus, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // 0x2 selects the status text group (mask 0x62).
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmIsWebViewVisible(androidx.lifecycle.LiveData<java.lang.Boolean> VmIsWebViewVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // 0x4 selects the web view visibility group (mask 0x64).
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmIsGlobalState(androidx.lifecycle.LiveData<java.lang.Boolean> VmIsGlobalState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // 0x8 selects the region button images (mask 0x68).
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmIsProgressVisible(androidx.lifecycle.LiveData<java.lang.Boolean> VmIsProgressVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // 0x10 selects the progress layout visibility and cancel clickability (mask
                    // 0x70).
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change that arrives while the views are
            // being updated sets new bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean vmIsLoading_getValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsLoading = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsLoading = false;
        androidx.lifecycle.LiveData<java.lang.String> vmProgressStatus = null;
        java.lang.String vmProgressStatus_getValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> vmIsWebViewVisible = null;
        java.lang.Boolean vmIsWebViewVisible_getValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsWebViewVisible = false;
        int androidxDatabindingViewDataBindingSafeUnboxVmIsWebViewVisibleViewVISIBLEViewINVISIBLE = 0;
        androidx.lifecycle.LiveData<java.lang.Boolean> vmIsGlobalState = null;
        java.lang.Boolean vmIsGlobalState_getValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsGlobalState1 = false;
        boolean notVmIsGlobalState = false;
        android.graphics.drawable.Drawable androidxAppcompatContentResResourcesGetDrawableVmIsGlobalStateAndroidGetTrueVmBooleanFalseAndroidGetTrueRcommonAsusAcSwitchLBtnSelectRcommonAsusAcSwitchLBtnNormal = null;
        android.graphics.drawable.Drawable androidxAppcompatContentResResourcesGetDrawableVmIsGlobalStateAndroidGetTrueVmBooleanFalseAndroidGetTrueRcommonAsusAcSwitchRBtnSelectRcommonAsusAcSwitchRBtnNormal = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> vmIsProgressVisible = null;
        java.lang.Boolean vmIsProgressVisible_getValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsProgressVisible11 = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsProgressVisibleBooleanFalse1 = false;
        int androidxDatabindingViewDataBindingSafeUnboxVmIsProgressVisibleViewVISIBLEViewGONE = 0;
        // Read once so that every group in this pass uses the same view model.
        com.teltario.rog.librogcore.ui.conn.rogid.ROGIDLoginViewModel vm = mVm;

        // Each block below runs when its own LiveData bit, 0x20 or 0x40 is set. The matching apply
        // block at the end tests the same mask, so a local left at its default here is never
        // written to a view. Example: if only isGlobalState changed, dirtyFlags is 0x8 and only
        // the two 0x68 blocks run.
        if ((dirtyFlags & 0x61L) != 0) {


                if (vm != null) {
                    // read vm.isLoading()
                    vmIsLoading = vm.isLoading();
                }
                // Registers an observer on the current LiveData under local id 0. A null argument
                // removes any earlier registration, such as one on a previous view model.
                updateLiveDataRegistration(0, vmIsLoading);


                // A missing view model, LiveData or value leaves this null, and safeUnbox then
                // turns it into false.
                if (vmIsLoading != null) {
                    // read vm.isLoading().getValue()
                    vmIsLoading_getValue = vmIsLoading.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isLoading().getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmIsLoading = androidx.databinding.ViewDataBinding.safeUnbox(vmIsLoading_getValue);
        }
        if ((dirtyFlags & 0x62L) != 0) {

                if (vm != null) {
                    // read vm.progressStatus
                    vmProgressStatus = vm.getProgressStatus();
                }
                // Same registration pattern under local id 1. Here the value, null included, is
                // handed straight to setText.
                updateLiveDataRegistration(1, vmProgressStatus);


                if (vmProgressStatus != null) {
                    // read vm.progressStatus.getValue()
                    vmProgressStatus_getValue = vmProgressStatus.getValue();
                }
        }
        if ((dirtyFlags & 0x64L) != 0) {

                if (vm != null) {
                    // read vm.isWebViewVisible()
                    vmIsWebViewVisible = vm.isWebViewVisible();
                }
                // Observed under local id 2.
                updateLiveDataRegistration(2, vmIsWebViewVisible);


                if (vmIsWebViewVisible != null) {
                    // read vm.isWebViewVisible().getValue()
                    vmIsWebViewVisible_getValue = vmIsWebViewVisible.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isWebViewVisible().getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmIsWebViewVisible = androidx.databinding.ViewDataBinding.safeUnbox(vmIsWebViewVisible_getValue);
            if((dirtyFlags & 0x64L) != 0) {
                // Example: true makes the refresh layout VISIBLE; false or null makes it
                // INVISIBLE, which hides it but keeps its space in the layout.
                if(androidxDatabindingViewDataBindingSafeUnboxVmIsWebViewVisible) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isWebViewVisible().getValue()) ? View.VISIBLE : View.INVISIBLE
                androidxDatabindingViewDataBindingSafeUnboxVmIsWebViewVisibleViewVISIBLEViewINVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxVmIsWebViewVisible) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        if ((dirtyFlags & 0x68L) != 0) {

                if (vm != null) {
                    // read vm.isGlobalState()
                    vmIsGlobalState = vm.isGlobalState();
                }
                // Observed under local id 3. Its value chooses the drawables of both region
                // buttons.
                updateLiveDataRegistration(3, vmIsGlobalState);


                if (vmIsGlobalState != null) {
                    // read vm.isGlobalState().getValue()
                    vmIsGlobalState_getValue = vmIsGlobalState.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isGlobalState().getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmIsGlobalState1 = androidx.databinding.ViewDataBinding.safeUnbox(vmIsGlobalState_getValue);
            if((dirtyFlags & 0x68L) != 0) {
                // true gives btnGlobal the selected left-switch drawable and btnChina the normal
                // right-switch drawable, and false gives the reverse, so exactly one button looks
                // selected.
                if(androidxDatabindingViewDataBindingSafeUnboxVmIsGlobalState1) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }


                // read androidx.appcompat.content.res.AppCompatResources.getDrawable(btnGlobal.getContext(), androidx.databinding.ViewDataBinding.safeUnbox(vm.isGlobalState().getValue()) ? R.drawable.asus_ac_switch_l_btn_select : R.drawable.asus_ac_switch_l_btn_normal)
                androidxAppcompatContentResResourcesGetDrawableVmIsGlobalStateAndroidGetTrueVmBooleanFalseAndroidGetTrueRcommonAsusAcSwitchLBtnSelectRcommonAsusAcSwitchLBtnNormal = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.btnGlobal.getContext(), ((androidxDatabindingViewDataBindingSafeUnboxVmIsGlobalState1) ? (com.teltario.rog.librogcore.R.drawable.asus_ac_switch_l_btn_select) : (com.teltario.rog.librogcore.R.drawable.asus_ac_switch_l_btn_normal)));
            // This negation chooses btnChina's drawable below.
            notVmIsGlobalState = !androidxDatabindingViewDataBindingSafeUnboxVmIsGlobalState1;
            if((dirtyFlags & 0x68L) != 0) {
                if(notVmIsGlobalState) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }


                // read androidx.appcompat.content.res.AppCompatResources.getDrawable(btnChina.getContext(), !androidx.databinding.ViewDataBinding.safeUnbox(vm.isGlobalState().getValue()) ? R.drawable.asus_ac_switch_r_btn_select : R.drawable.asus_ac_switch_r_btn_normal)
                androidxAppcompatContentResResourcesGetDrawableVmIsGlobalStateAndroidGetTrueVmBooleanFalseAndroidGetTrueRcommonAsusAcSwitchRBtnSelectRcommonAsusAcSwitchRBtnNormal = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.btnChina.getContext(), ((notVmIsGlobalState) ? (com.teltario.rog.librogcore.R.drawable.asus_ac_switch_r_btn_select) : (com.teltario.rog.librogcore.R.drawable.asus_ac_switch_r_btn_normal)));
        }
        if ((dirtyFlags & 0x70L) != 0) {

                if (vm != null) {
                    // read vm.isProgressVisible()
                    vmIsProgressVisible = vm.isProgressVisible();
                }
                // Observed under local id 4. This one value drives both the progress layout's
                // visibility and the clickability of the cancel layout.
                updateLiveDataRegistration(4, vmIsProgressVisible);


                if (vmIsProgressVisible != null) {
                    // read vm.isProgressVisible().getValue()
                    vmIsProgressVisible_getValue = vmIsProgressVisible.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isProgressVisible().getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmIsProgressVisible11 = androidx.databinding.ViewDataBinding.safeUnbox(vmIsProgressVisible_getValue);
            if((dirtyFlags & 0x70L) != 0) {
                // Example: true makes mboundView5 VISIBLE and layoutCancel not clickable; false or
                // null makes mboundView5 GONE and layoutCancel clickable.
                if(androidxDatabindingViewDataBindingSafeUnboxVmIsProgressVisible11) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x800L;
                }
            }


                // read !androidx.databinding.ViewDataBinding.safeUnbox(vm.isProgressVisible().getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmIsProgressVisibleBooleanFalse1 = !androidxDatabindingViewDataBindingSafeUnboxVmIsProgressVisible11;
                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isProgressVisible().getValue()) ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxVmIsProgressVisibleViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxVmIsProgressVisible11) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Runs only when 0x40 is set, as after invalidateAll. These listeners read mVm when they
        // fire, so a new view model does not require re-attaching them.
        if ((dirtyFlags & 0x40L) != 0) {

            this.btnChina.setOnClickListener(mCallback26);
            this.btnGlobal.setOnClickListener(mCallback25);
            this.layoutRefreshWebView.setOnRefreshListener(mCallback27);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.btnChina, androidxAppcompatContentResResourcesGetDrawableVmIsGlobalStateAndroidGetTrueVmBooleanFalseAndroidGetTrueRcommonAsusAcSwitchRBtnSelectRcommonAsusAcSwitchRBtnNormal);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.btnGlobal, androidxAppcompatContentResResourcesGetDrawableVmIsGlobalStateAndroidGetTrueVmBooleanFalseAndroidGetTrueRcommonAsusAcSwitchLBtnSelectRcommonAsusAcSwitchLBtnNormal);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            // setOnClick attaches mCallback24 and sets clickability to the negated progress flag,
            // so the cancel layout does not respond to taps while the progress layout is shown.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.layoutCancel, mCallback24, androidxDatabindingViewDataBindingSafeUnboxVmIsProgressVisibleBooleanFalse1);
            this.mboundView5.setVisibility(androidxDatabindingViewDataBindingSafeUnboxVmIsProgressVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            this.layoutRefreshWebView.setVisibility(androidxDatabindingViewDataBindingSafeUnboxVmIsWebViewVisibleViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // Sets the refresh spinner from isLoading, with null counted as false.
            this.layoutRefreshWebView.setRefreshing(androidxDatabindingViewDataBindingSafeUnboxVmIsLoading);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            this.mboundView6.setText(vmProgressStatus_getValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnRefresh(int sourceId) {
        // vm
        com.teltario.rog.librogcore.ui.conn.rogid.ROGIDLoginViewModel vm = mVm;
        // vm != null
        boolean vmJavaLangObjectNull = false;



        // mVm is read when the refresh happens, so a refresh with no view model set does nothing.
        vmJavaLangObjectNull = (vm != null);
        if (vmJavaLangObjectNull) {

            vm.onRefresh();
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // vm != null
        boolean vmJavaLangObjectNull = false;
        // vm
        com.teltario.rog.librogcore.ui.conn.rogid.ROGIDLoginViewModel vm = mVm;



        // Source ids come from the constructor: 2 is btnGlobal and calls onRegionSwitch(true), 3
        // is btnChina and calls onRegionSwitch(false), and 1 is the cancel layout. Each case does
        // nothing when no view model is set, and any other id has no effect.
        switch(sourceId) {
            case 2: {
                // vm != null
                vmJavaLangObjectNull = (vm != null);
                if (vmJavaLangObjectNull) {

                    vm.onRegionSwitch(true);
                }
                break;
            }
            case 3: {
                // vm != null
                vmJavaLangObjectNull = (vm != null);
                if (vmJavaLangObjectNull) {

                    vm.onRegionSwitch(false);
                }
                break;
            }
            case 1: {
                // vm != null
                vmJavaLangObjectNull = (vm != null);
                if (vmJavaLangObjectNull) {


                    vm.onCancelClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
