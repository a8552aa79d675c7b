/*
 * Binds the feedback screen layout to a FeedbackHubViewModel held in mVm. It pushes LiveData
 * values into five included row bindings, a checkbox, a clickable label, an image and a loading
 * overlay, and writes user edits back into the view model. Changes are tracked as bits in
 * mDirtyFlags: setVm, invalidateAll and the onChange handlers set bits and request a rebind, and
 * executeBindings later takes and clears those bits under the instance lock and refreshes only the
 * views whose mask matches. Text edits in three rows and checkbox toggles flow back through
 * inverse listeners into the view model's MutableLiveData. The three clickable views route through
 * _internalCallbackOnClick to the view model's click methods.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;

/**
 * Implements OnClickListener.Listener so that one method, _internalCallbackOnClick, can serve all
 * three click listeners, which it tells apart by the integer id given when each listener is built.
 */
public class FragmentFeedbackHubBindingImpl extends FragmentFeedbackHubBinding implements com.teltario.rog.librogcore.generated.callback.OnClickListener.Listener {

    /**
     * Describes the 16 binding slots that mapBindings fills, including which slots hold included
     * layouts and which layout resource each of them inflates.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 16 is the total number of slots, 0 to 15, and must match the count passed to mapBindings
        // in the public constructor, or slots 11 to 15 would not fit.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(16);
        // The included layouts live inside the view at slot 3 (mboundView3); slots 6 and 7 get
        // row_input layouts, 8 and 9 spinner layouts and 10 the comment row, pairing names, slots
        // and resource ids by position in the three arrays.
        sIncludes.setIncludes(3, 
            new String[] {"item_feedback_row_input", "item_feedback_row_input", "item_feedback_spinner", "item_feedback_spinner", "item_feedback_row_input_comment"},
            new int[] {6, 7, 8, 9, 10},
            new int[] {com.teltario.rog.librogcore.R.layout.item_feedback_row_input, com.teltario.rog.librogcore.R.layout.item_feedback_row_input, com.teltario.rog.librogcore.R.layout.item_feedback_spinner, com.teltario.rog.librogcore.R.layout.item_feedback_spinner, com.teltario.rog.librogcore.R.layout.item_feedback_row_input_comment});
        // Views that have an id but no bound expression; mapBindings finds them by id and stores
        // them in slots 11 to 15, from where they are passed to the superclass constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.teltario.rog.librogcore.R.id.layout_feedback_header, 11);
        sViewsWithIds.put(com.teltario.rog.librogcore.R.id.layout_feedback_content, 12);
        sViewsWithIds.put(com.teltario.rog.librogcore.R.id.tv_describe, 13);
        sViewsWithIds.put(com.teltario.rog.librogcore.R.id.layout_footer, 14);
        sViewsWithIds.put(com.teltario.rog.librogcore.R.id.progress_rogidlogin, 15);
    }
    // views
    @NonNull
    private final android.widget.ImageView mboundView1;
    /**
     * Slot 2 view: clicking it calls onSendClick, and isSendValid drives both its enabled state
     * and its text color.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    /**
     * Slot 3, the container that holds the five included layouts listed in sIncludes.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView3;
    /**
     * Slot 5, set visible while vm.isLoading is true and hidden otherwise.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView5;
    // listeners
    private final android.view.View.OnClickListener mCallback19;
    /**
     * Built with id 3 and set on the checkbox, so a click on it reaches onDataClaimClicked.
     */
    private final android.view.View.OnClickListener mCallback21;
    /**
     * Built with id 2 and set on mboundView2 for onSendClick; mCallback19 carries id 1 and goes on
     * mboundView1 for onCloseClick.
     */
    private final android.view.View.OnClickListener mCallback20;

    /**
     * mapBindings walks the root view once and returns the 16-slot array that the private
     * constructor casts into typed fields.
     */
    public FragmentFeedbackHubBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    /**
     * The 17 passed to the superclass is the number of observable slots, 0 to 16, that
     * onFieldChange and updateLiveDataRegistration refer to.
     */
    private FragmentFeedbackHubBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 17
            , (android.widget.CheckBox) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.teltario.rog.librogcore.databinding.ItemFeedbackSpinnerBinding) bindings[8]
            , (com.teltario.rog.librogcore.databinding.ItemFeedbackSpinnerBinding) bindings[9]
            , (com.teltario.rog.librogcore.databinding.ItemFeedbackRowInputCommentBinding) bindings[10]
            , (com.teltario.rog.librogcore.databinding.ItemFeedbackRowInputBinding) bindings[6]
            , (com.teltario.rog.librogcore.databinding.ItemFeedbackRowInputBinding) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.widget.ProgressBar) bindings[15]
            , (android.widget.TextView) bindings[13]
            );
        // mapBindings has already used the tags on these views to locate them, so the tags are
        // cleared now that the views are held in fields.
        this.cbDataCollection.setTag(null);
        this.fragmentContainer.setTag(null);
        // Marks each included binding as contained in this one, so a rebind request from a child
        // is routed up through this binding instead of being scheduled on its own.
        setContainedBinding(this.itemCategoryMain);
        setContainedBinding(this.itemCategorySub);
        setContainedBinding(this.itemDetail);
        setContainedBinding(this.itemEmail);
        setContainedBinding(this.itemModelName);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[5];
        this.mboundView5.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback19 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 1);
        mCallback21 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 3);
        mCallback20 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 2);
        // Instance field initializers, including the inverse listeners declared further down, run
        // right after the superclass constructor, so they already exist when this first rebind is
        // scheduled; this call also overwrites the all-ones starting value of mDirtyFlags.
        invalidateAll();
    }

    /**
     * Replaces the flags rather than adding to them: 0x40000 alone is enough because every mask in
     * executeBindings includes it, so each read and write block runs on the next pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40000L;
        }
        // Children are invalidated as well so their own views are rebuilt; requestRebind then
        // schedules the pass instead of running it immediately.
        itemEmail.invalidateAll();
        itemModelName.invalidateAll();
        itemCategoryMain.invalidateAll();
        itemCategorySub.invalidateAll();
        itemDetail.invalidateAll();
        requestRebind();
    }

    /**
     * True if this binding has any dirty bit or if any included binding still has pending work;
     * the lock guards only the read of mDirtyFlags, and the child checks run outside it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (itemEmail.hasPendingBindings()) {
            return true;
        }
        if (itemModelName.hasPendingBindings()) {
            return true;
        }
        if (itemCategoryMain.hasPendingBindings()) {
            return true;
        }
        if (itemCategorySub.hasPendingBindings()) {
            return true;
        }
        if (itemDetail.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Only BR.vm is known here; any other id returns false so the caller can tell the variable
     * does not belong to this layout, while a wrong-typed value for BR.vm fails at the cast with
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x20000 is part of every view-model mask, so the next pass rereads each LiveData from
     * the new view model and moves observers to it; there is no equality check, so setting the
     * same instance again still rebinds.
     */
    @Override
    public void setVm(@Nullable com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel Vm) {
        this.mVm = Vm;
        // With a null view model every read below yields null, so warnings show, the send label is
        // disabled and the overlay is hidden, as traced in executeBindings.
        synchronized(this) {
            mDirtyFlags |= 0x20000L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    /**
     * LiveData slots are only observed while a lifecycle owner is set, so the owner is passed on
     * to each included binding to keep their observers on the same lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        itemEmail.setLifecycleOwner(lifecycleOwner);
        itemModelName.setLifecycleOwner(lifecycleOwner);
        itemCategoryMain.setLifecycleOwner(lifecycleOwner);
        itemCategorySub.setLifecycleOwner(lifecycleOwner);
        itemDetail.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * localFieldId is the slot an observable was registered under; the numbers match the
     * updateLiveDataRegistration calls in executeBindings, for example 4 for isSendValid and 16
     * for email. Unknown ids return false, meaning no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVmDetailCharCount((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeItemCategoryMain((com.teltario.rog.librogcore.databinding.ItemFeedbackSpinnerBinding) object, fieldId);
            case 2 :
                return onChangeVmIsSubCategorySelectedValid((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeVmIsDataClaimChecked((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeVmIsSendValid((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeVmSubMenuList((androidx.lifecycle.MutableLiveData<java.lang.String[]>) object, fieldId);
            case 6 :
                return onChangeItemEmail((com.teltario.rog.librogcore.databinding.ItemFeedbackRowInputBinding) object, fieldId);
            case 7 :
                return onChangeVmIsMainCategorySelectedValid((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeVmModelName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeItemCategorySub((com.teltario.rog.librogcore.databinding.ItemFeedbackSpinnerBinding) object, fieldId);
            case 10 :
                return onChangeVmIsLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 11 :
                return onChangeVmMaxDetailCharCount((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 12 :
                return onChangeVmIsEmailValid((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 13 :
                return onChangeVmDetailContent((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 14 :
                return onChangeItemDetail((com.teltario.rog.librogcore.databinding.ItemFeedbackRowInputCommentBinding) object, fieldId);
            case 15 :
                return onChangeItemModelName((com.teltario.rog.librogcore.databinding.ItemFeedbackRowInputBinding) object, fieldId);
            case 16 :
                return onChangeVmEmail((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler below reacts only to BR._all, the id for a whole-value change, sets its own bit
     * and returns true so a rebind follows; any other field id is ignored. Here bit 0x1 later
     * triggers the block guarded by 0x60001.
     */
    private boolean onChangeVmDetailCharCount(androidx.lifecycle.LiveData<java.lang.Integer> VmDetailCharCount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 marks a change reported by the main category row binding.
     */
    private boolean onChangeItemCategoryMain(com.teltario.rog.librogcore.databinding.ItemFeedbackSpinnerBinding ItemCategoryMain, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmIsSubCategorySelectedValid(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsSubCategorySelectedValid, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmIsDataClaimChecked(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsDataClaimChecked, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 triggers the 0x60010 blocks, which recompute the enabled state and text color of
     * mboundView2.
     */
    private boolean onChangeVmIsSendValid(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsSendValid, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 triggers the 0x60020 blocks, which reread the sub menu array and hand it to the sub
     * category row.
     */
    private boolean onChangeVmSubMenuList(androidx.lifecycle.MutableLiveData<java.lang.String[]> VmSubMenuList, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemEmail(com.teltario.rog.librogcore.databinding.ItemFeedbackRowInputBinding ItemEmail, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmIsMainCategorySelectedValid(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsMainCategorySelectedValid, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmModelName(androidx.lifecycle.MutableLiveData<java.lang.String> VmModelName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemCategorySub(com.teltario.rog.librogcore.databinding.ItemFeedbackSpinnerBinding ItemCategorySub, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x400 triggers the 0x60400 blocks, which toggle the visibility of mboundView5.
     */
    private boolean onChangeVmIsLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsLoading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmMaxDetailCharCount(androidx.lifecycle.LiveData<java.lang.Integer> VmMaxDetailCharCount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmIsEmailValid(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsEmailValid, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2000 is also set when the detail row's own inverse listener writes into
     * vm.detailContent, so typing causes a pass that pushes the same text back into the row.
     */
    private boolean onChangeVmDetailContent(androidx.lifecycle.MutableLiveData<java.lang.String> VmDetailContent, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemDetail(com.teltario.rog.librogcore.databinding.ItemFeedbackRowInputCommentBinding ItemDetail, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemModelName(com.teltario.rog.librogcore.databinding.ItemFeedbackRowInputBinding ItemModelName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10000 pairs with mask 0x70000, which rereads vm.email and pushes it into the email
     * row.
     */
    private boolean onChangeVmEmail(androidx.lifecycle.MutableLiveData<java.lang.String> VmEmail, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and clears the flags under the lock so changes that arrive during this pass set fresh
     * bits for a later pass instead of being lost. mVm is read once into a local so the whole pass
     * uses one view model even if setVm runs meanwhile. All reads come first, then view writes
     * after the batch marker, then the included bindings.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel vm = mVm;
        java.lang.Boolean vmIsSubCategorySelectedValidgetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsSubCategorySelectedValidGetValue = false;
        androidx.lifecycle.LiveData<java.lang.Integer> vmDetailCharCount = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsDataClaimChecked = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsDataClaimCheckedGetValue = false;
        java.lang.Boolean vmIsSendValidgetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsSendValidGetValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.String[]> vmSubMenuList = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsMainCategorySelectedValidGetValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.String> vmModelName = null;
        int vmIsLoadingInt8VISIBLEInt0GONE = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> vmMaxDetailCharCount = null;
        java.lang.Boolean vmIsEmailValidgetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsEmailValidGetValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.String> vmDetailContent = null;
        java.lang.Boolean vmIsDataClaimCheckedgetValue = null;
        java.lang.Boolean vmIsMainCategorySelectedValidgetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsSubCategorySelectedValid = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsEmailValid = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsMainCategorySelectedValid = null;
        java.lang.Boolean vmIsLoadinggetValue = null;
        java.lang.String vmDetailContentgetValue = null;
        java.lang.String vmEmailgetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsSendValid = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsLoadingGetValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsLoading = null;
        java.lang.String vmModelNamegetValue = null;
        java.lang.String[] vmSubMenuListgetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> vmEmail = null;
        int mboundView2ColorWhiteMboundView2ColorEliteItemLabel = 0;
        java.lang.Integer vmDetailCharCountgetValue = null;
        java.lang.Integer vmMaxDetailCharCountgetValue = null;

        // 0x60001 is 0x40000 (initial binding) plus 0x20000 (vm) plus 0x1 (detailCharCount), so
        // the count is reread on first bind, on a new view model, or when that LiveData fires.
        if ((dirtyFlags & 0x60001L) != 0) {

                // read vm.detailCharCount
                vmDetailCharCount = (vm != null) ? vm.getDetailCharCount() : null;
                // Moves slot 0's observer to this LiveData instance and drops any observer on the
                // previous one; with a null view model the slot is just emptied.
                updateLiveDataRegistration(0, vmDetailCharCount);


                if (vmDetailCharCount != null) {
                    // read vm.detailCharCount.getValue()
                    vmDetailCharCountgetValue = vmDetailCharCount.getValue();
                }
        }
        // safeUnbox turns a null LiveData or null value into false; for example with no view
        // model, false is negated later and the sub category warning becomes visible.
        if ((dirtyFlags & 0x60004L) != 0) {

                // read vm.isSubCategorySelectedValid
                vmIsSubCategorySelectedValid = (vm != null) ? vm.isSubCategorySelectedValid() : null;
                updateLiveDataRegistration(2, vmIsSubCategorySelectedValid);


                if (vmIsSubCategorySelectedValid != null) {
                    // read vm.isSubCategorySelectedValid.getValue()
                    vmIsSubCategorySelectedValidgetValue = vmIsSubCategorySelectedValid.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isSubCategorySelectedValid.getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmIsSubCategorySelectedValidGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vmIsSubCategorySelectedValidgetValue);
        }
        // Mask 0x60008 covers the checked state of the checkbox; the value written back by the
        // checkbox's inverse listener arrives through this same slot 3.
        if ((dirtyFlags & 0x60008L) != 0) {

                // read vm.isDataClaimChecked
                vmIsDataClaimChecked = (vm != null) ? vm.isDataClaimChecked() : null;
                updateLiveDataRegistration(3, vmIsDataClaimChecked);


                if (vmIsDataClaimChecked != null) {
                    // read vm.isDataClaimChecked.getValue()
                    vmIsDataClaimCheckedgetValue = vmIsDataClaimChecked.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isDataClaimChecked.getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmIsDataClaimCheckedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vmIsDataClaimCheckedgetValue);
        }
        // isSendValid feeds two outputs: the enabled state of mboundView2 and the color chosen
        // just below.
        if ((dirtyFlags & 0x60010L) != 0) {

                // read vm.isSendValid
                vmIsSendValid = (vm != null) ? vm.isSendValid() : null;
                updateLiveDataRegistration(4, vmIsSendValid);


                if (vmIsSendValid != null) {
                    // read vm.isSendValid.getValue()
                    vmIsSendValidgetValue = vmIsSendValid.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isSendValid.getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmIsSendValidGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vmIsSendValidgetValue);
            // These bits only record in the local copy which branch of the color choice was taken,
            // matching flags 21 and 22 in the mapping table; true picks white from the librogbase
            // resources, false picks EliteItemLabel from this module.
            if((dirtyFlags & 0x60010L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxVmIsSendValidGetValue) {
                        dirtyFlags |= 0x400000L;
                }
                else {
                        dirtyFlags |= 0x200000L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isSendValid.getValue()) ? white : EliteItemLabel
                mboundView2ColorWhiteMboundView2ColorEliteItemLabel = (androidxDatabindingViewDataBindingSafeUnboxVmIsSendValidGetValue) ? (getColorFromResource(mboundView2, com.teltario.librogbase.R.color.white)) : (getColorFromResource(mboundView2, R.color.EliteItemLabel));
        }
        // The array may stay null when the view model or its LiveData is null, and is passed to
        // setList as it is.
        if ((dirtyFlags & 0x60020L) != 0) {

                // read vm.subMenuList
                vmSubMenuList = (vm != null) ? vm.getSubMenuList() : null;
                updateLiveDataRegistration(5, vmSubMenuList);


                if (vmSubMenuList != null) {
                    // read vm.subMenuList.getValue()
                    vmSubMenuListgetValue = vmSubMenuList.getValue();
                }
        }
        // Feeds the main category warning; a false or missing value shows that warning.
        if ((dirtyFlags & 0x60080L) != 0) {

                // read vm.isMainCategorySelectedValid
                vmIsMainCategorySelectedValid = (vm != null) ? vm.isMainCategorySelectedValid() : null;
                updateLiveDataRegistration(7, vmIsMainCategorySelectedValid);


                if (vmIsMainCategorySelectedValid != null) {
                    // read vm.isMainCategorySelectedValid.getValue()
                    vmIsMainCategorySelectedValidgetValue = vmIsMainCategorySelectedValid.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isMainCategorySelectedValid.getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmIsMainCategorySelectedValidGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vmIsMainCategorySelectedValidgetValue);
        }
        // Read here for the model name row; edits to that row come back through
        // itemModelNamevalueText into the same LiveData.
        if ((dirtyFlags & 0x60100L) != 0) {

                // read vm.modelName
                vmModelName = (vm != null) ? vm.getModelName() : null;
                updateLiveDataRegistration(8, vmModelName);


                if (vmModelName != null) {
                    // read vm.modelName.getValue()
                    vmModelNamegetValue = vmModelName.getValue();
                }
        }
        // true gives View.VISIBLE and false or null gives 8, the value of View.GONE, so the
        // overlay stays hidden whenever the loading state is unknown.
        if ((dirtyFlags & 0x60400L) != 0) {

                // read vm.isLoading
                vmIsLoading = (vm != null) ? vm.isLoading() : null;
                updateLiveDataRegistration(10, vmIsLoading);


                if (vmIsLoading != null) {
                    // read vm.isLoading.getValue()
                    vmIsLoadinggetValue = vmIsLoading.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isLoading.getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmIsLoadingGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vmIsLoadinggetValue);
            // Records the chosen branch in the local copy, matching flags 19 and 20 in the mapping
            // table.
            if((dirtyFlags & 0x60400L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxVmIsLoadingGetValue) {
                        dirtyFlags |= 0x100000L;
                }
                else {
                        dirtyFlags |= 0x80000L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isLoading.getValue()) ? View.VISIBLE : 8
                vmIsLoadingInt8VISIBLEInt0GONE = ((androidxDatabindingViewDataBindingSafeUnboxVmIsLoadingGetValue) ? (android.view.View.VISIBLE) : (8));
        }
        // The maximum is passed to the detail row as an Integer and may be null with no view
        // model.
        if ((dirtyFlags & 0x60800L) != 0) {

                // read vm.maxDetailCharCount
                vmMaxDetailCharCount = (vm != null) ? vm.getMaxDetailCharCount() : null;
                updateLiveDataRegistration(11, vmMaxDetailCharCount);


                if (vmMaxDetailCharCount != null) {
                    // read vm.maxDetailCharCount.getValue()
                    vmMaxDetailCharCountgetValue = vmMaxDetailCharCount.getValue();
                }
        }
        // Feeds the email warning, shown when this value is false or missing.
        if ((dirtyFlags & 0x61000L) != 0) {

                // read vm.isEmailValid
                vmIsEmailValid = (vm != null) ? vm.isEmailValid() : null;
                updateLiveDataRegistration(12, vmIsEmailValid);


                if (vmIsEmailValid != null) {
                    // read vm.isEmailValid.getValue()
                    vmIsEmailValidgetValue = vmIsEmailValid.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isEmailValid.getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmIsEmailValidGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vmIsEmailValidgetValue);
        }
        // 0x62000 is initial plus vm plus bit 0x2000, so the detail text is refreshed on every
        // change of vm.detailContent, including changes made by the row itself.
        if ((dirtyFlags & 0x62000L) != 0) {

                // read vm.detailContent
                vmDetailContent = (vm != null) ? vm.getDetailContent() : null;
                updateLiveDataRegistration(13, vmDetailContent);


                if (vmDetailContent != null) {
                    // read vm.detailContent.getValue()
                    vmDetailContentgetValue = vmDetailContent.getValue();
                }
        }
        // 0x70000 is 0x40000 plus 0x20000 plus 0x10000, the email bit.
        if ((dirtyFlags & 0x70000L) != 0) {

                // read vm.email
                vmEmail = (vm != null) ? vm.getEmail() : null;
                updateLiveDataRegistration(16, vmEmail);


                if (vmEmail != null) {
                    // read vm.email.getValue()
                    vmEmailgetValue = vmEmail.getValue();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x60008L) != 0) {

            // The adapter only changes the box when its state differs, so the write back through
            // cbDataCollectionandroidCheckedAttrChanged followed by this rebind does not toggle it
            // again.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbDataCollection, androidxDatabindingViewDataBindingSafeUnboxVmIsDataClaimCheckedGetValue);
        }
        // Runs only on the initial binding, after construction or invalidateAll: listeners and
        // fixed texts do not depend on the view model, so they are set once rather than on each
        // change.
        if ((dirtyFlags & 0x40000L) != 0) {

            // The checkbox gets both a click listener (id 3, onDataClaimClicked) and, on the next
            // line, a checked-state listener that writes vm.isDataClaimChecked.
            this.cbDataCollection.setOnClickListener(mCallback21);
            // No external OnCheckedChangeListener is passed, only the inverse listener that
            // reports state changes back to the view model.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.cbDataCollection, null, cbDataCollectionandroidCheckedAttrChanged);
            // The main category choices come from a fixed resource array, while the sub category
            // list comes from the view model in the 0x60020 block.
            this.itemCategoryMain.setList(getRoot().getResources().getStringArray(R.array.list_category_main));
            this.itemCategoryMain.setTitleText(getRoot().getResources().getString(R.string.title_category_main) + ("*"));
            this.itemCategorySub.setTitleText(getRoot().getResources().getString(R.string.title_category_second) + ("*"));
            this.itemDetail.setTitleText(getRoot().getResources().getString(R.string.title_detail));
            // Removes mOldItemDetailValueText from the row's valueText property and adds
            // itemDetailvalueText; on the first pass the old listener is still null, so only the
            // add happens.
            setBindingInverseListener(this.itemDetail, mOldItemDetailValueText, itemDetailvalueText);
            this.itemEmail.setHintText(getRoot().getResources().getString(R.string.user_profile_mail) + ("*"));
            this.itemEmail.setTitleText(getRoot().getResources().getString(R.string.user_profile_mail) + ("*"));
            setBindingInverseListener(this.itemEmail, mOldItemEmailValueText, itemEmailvalueText);
            // Fixed warning text; whether it shows is decided by vm.isEmailValid in the 0x61000
            // block.
            this.itemEmail.setWarningText(getRoot().getResources().getString(R.string.warning_email));
            this.itemModelName.setHintText(getRoot().getResources().getString(R.string.title_phone_model) + ("*"));
            this.itemModelName.setTitleText(getRoot().getResources().getString(R.string.title_phone_model) + ("*"));
            setBindingInverseListener(this.itemModelName, mOldItemModelNameValueText, itemModelNamevalueText);
            this.mboundView1.setOnClickListener(mCallback19);
            this.mboundView2.setOnClickListener(mCallback20);
        }
        if ((dirtyFlags & 0x60080L) != 0) {

            // The warning shows when the check is not valid; with a null view model safeUnbox
            // gives false, so the warning is visible.
            this.itemCategoryMain.setIsWarningVisible(!androidxDatabindingViewDataBindingSafeUnboxVmIsMainCategorySelectedValidGetValue);
        }
        if ((dirtyFlags & 0x60004L) != 0) {

            this.itemCategorySub.setIsWarningVisible(!androidxDatabindingViewDataBindingSafeUnboxVmIsSubCategorySelectedValidGetValue);
        }
        if ((dirtyFlags & 0x60020L) != 0) {

            // A null array from the view model is passed on unchanged.
            this.itemCategorySub.setList(vmSubMenuListgetValue);
        }
        if ((dirtyFlags & 0x60001L) != 0) {

            // Count and maximum are set in separate blocks, so each updates when only its own
            // LiveData changes.
            this.itemDetail.setCharCount(vmDetailCharCountgetValue);
        }
        if ((dirtyFlags & 0x60800L) != 0) {

            this.itemDetail.setMaxCharCount(vmMaxDetailCharCountgetValue);
        }
        if ((dirtyFlags & 0x62000L) != 0) {

            // Pushes the view model text into the detail row; the row's inverse listener writes
            // edits the other way.
            this.itemDetail.setValueText(vmDetailContentgetValue);
        }
        if ((dirtyFlags & 0x61000L) != 0) {

            // Negated like the category warnings: valid hides the warning, false or null shows it.
            this.itemEmail.setIsWarningVisible(!androidxDatabindingViewDataBindingSafeUnboxVmIsEmailValidGetValue);
        }
        if ((dirtyFlags & 0x70000L) != 0) {

            this.itemEmail.setValueText(vmEmailgetValue);
        }
        if ((dirtyFlags & 0x60100L) != 0) {

            this.itemModelName.setValueText(vmModelNamegetValue);
        }
        if ((dirtyFlags & 0x60010L) != 0) {

            // Enabled state and color come from the same unboxed value: true gives an enabled
            // label in white, false a disabled label in EliteItemLabel.
            this.mboundView2.setEnabled(androidxDatabindingViewDataBindingSafeUnboxVmIsSendValidGetValue);
            this.mboundView2.setTextColor(mboundView2ColorWhiteMboundView2ColorEliteItemLabel);
        }
        if ((dirtyFlags & 0x60400L) != 0) {

            // Uses the VISIBLE or 8 value computed in the 0x60400 read block.
            this.mboundView5.setVisibility(vmIsLoadingInt8VISIBLEInt0GONE);
        }
        if ((dirtyFlags & 0x40000L) != 0) {
            // remember the registered inverse listeners for the next rebind
            mOldItemDetailValueText = itemDetailvalueText;
            mOldItemEmailValueText = itemEmailvalueText;
            mOldItemModelNameValueText = itemModelNamevalueText;
        }
        // Included bindings run last so they apply the values pushed into them in this same pass
        // instead of waiting for their own scheduled rebind.
        executeBindingsOn(itemEmail);
        executeBindingsOn(itemModelName);
        executeBindingsOn(itemCategoryMain);
        executeBindingsOn(itemCategorySub);
        executeBindingsOn(itemDetail);
    }
    /**
     * Listeners last attached to each row, kept so that setBindingInverseListener can remove them
     * on a later initial pass.
     */
    private InverseBindingListener mOldItemDetailValueText;
    private InverseBindingListener mOldItemEmailValueText;
    private InverseBindingListener mOldItemModelNameValueText;
    /**
     * Fires when the checkbox's checked state changes; it stores the new state in
     * vm.isDataClaimChecked, and with no view model or no LiveData the change is dropped while the
     * box keeps its state.
     */
    private androidx.databinding.InverseBindingListener cbDataCollectionandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of cbDataCollection.isChecked()
            //         is androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(cbDataCollection, callbackArg_0)
            boolean callbackArg_0 = cbDataCollection.isChecked();
            // localize variables for thread safety
            // (vm != null) ? vm.isDataClaimChecked() : null
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsDataClaimChecked = null;
            // vm
            com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel vm = mVm;
            // vm != null
            boolean vmJavaLangObjectNull = false;



            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {


                vmIsDataClaimChecked = vm.isDataClaimChecked();

                if (vmIsDataClaimChecked != null) {
                    // LiveData.setValue must run on the main thread; this write notifies slot 3,
                    // which rebinds and calls setChecked with the state the box already has.
                    vmIsDataClaimChecked.setValue(((java.lang.Boolean) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Registered for BR.valueText on the detail row; it copies the row's current text into
     * vm.detailContent when the row reports a change.
     */
    private androidx.databinding.ViewDataBinding.PropertyChangedInverseListener itemDetailvalueText = new androidx.databinding.ViewDataBinding.PropertyChangedInverseListener(BR.valueText) {
        @Override
        public void onChange() {
            // Inverse of itemDetail.getValueText()
            //         is itemDetail.setValueText((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = itemDetail.getValueText();
            // localize variables for thread safety
            // vm
            com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel vm = mVm;
            // (vm != null) ? vm.getDetailContent() : null
            androidx.lifecycle.MutableLiveData<java.lang.String> vmDetailContent = null;
            // vm != null
            boolean vmJavaLangObjectNull = false;



            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {



                // read vm.getDetailContent()
                vmDetailContent = vm.getDetailContent();

                if (vmDetailContent != null) {
                    // Notifies slot 13, so the next pass pushes the same text back through
                    // setValueText on the row.
                    vmDetailContent.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern for the email row: its text goes into vm.email, whose change sets bit 0x10000.
     */
    private androidx.databinding.ViewDataBinding.PropertyChangedInverseListener itemEmailvalueText = new androidx.databinding.ViewDataBinding.PropertyChangedInverseListener(BR.valueText) {
        @Override
        public void onChange() {
            // Inverse of itemEmail.getValueText()
            //         is itemEmail.setValueText((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = itemEmail.getValueText();
            // localize variables for thread safety
            // vm
            com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel vm = mVm;
            // (vm != null) ? vm.getEmail() : null
            androidx.lifecycle.MutableLiveData<java.lang.String> vmEmail = null;
            // vm != null
            boolean vmJavaLangObjectNull = false;



            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {



                // read vm.getEmail()
                vmEmail = vm.getEmail();

                if (vmEmail != null) {
                    // Skipped when the view model or its email LiveData is null, so text typed
                    // before a view model is set is not stored anywhere.
                    vmEmail.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern for the model name row, writing into vm.modelName, which is slot 8.
     */
    private androidx.databinding.ViewDataBinding.PropertyChangedInverseListener itemModelNamevalueText = new androidx.databinding.ViewDataBinding.PropertyChangedInverseListener(BR.valueText) {
        @Override
        public void onChange() {
            // Inverse of itemModelName.getValueText()
            //         is itemModelName.setValueText((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = itemModelName.getValueText();
            // localize variables for thread safety
            // (vm != null) ? vm.getModelName() : null
            androidx.lifecycle.MutableLiveData<java.lang.String> vmModelName = null;
            // vm != null
            boolean vmJavaLangObjectNull = false;
            // vm
            com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel vm = mVm;



            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {



                // read vm.getModelName()
                vmModelName = vm.getModelName();

                if (vmModelName != null) {
                    // Like the other writes this notifies the slot's observer, causing a pass that
                    // pushes the same value back into the row.
                    vmModelName.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * sourceId is the id given to each callback OnClickListener in the constructor: 1 leads to
     * onCloseClick, 2 to onSendClick, 3 to onDataClaimClicked; every case reads mVm once and does
     * nothing while it is null.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull = false;
                // vm
                com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel vm = mVm;



                vmJavaLangObjectNull = (vm) != (null);
                // A click on mboundView1 before a view model is set is ignored.
                if (vmJavaLangObjectNull) {


                    vm.onCloseClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull = false;
                // vm
                com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel vm = mVm;



                vmJavaLangObjectNull = (vm) != (null);
                // A click on mboundView2 is also blocked by the view itself while isSendValid is
                // false, since setEnabled follows that value.
                if (vmJavaLangObjectNull) {


                    vm.onSendClick();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull = false;
                // vm
                com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel vm = mVm;



                vmJavaLangObjectNull = (vm) != (null);
                // This runs alongside the checked-state listener, which has its own path into
                // vm.isDataClaimChecked.
                if (vmJavaLangObjectNull) {


                    vm.onDataClaimClicked();
                }
                break;
            }
            // Any other id does nothing.
            default: {
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.detailCharCount
        flag 1 (0x2L): itemCategoryMain
        flag 2 (0x4L): vm.isSubCategorySelectedValid
        flag 3 (0x8L): vm.isDataClaimChecked
        flag 4 (0x10L): vm.isSendValid
        flag 5 (0x20L): vm.subMenuList
        flag 6 (0x40L): itemEmail
        flag 7 (0x80L): vm.isMainCategorySelectedValid
        flag 8 (0x100L): vm.modelName
        flag 9 (0x200L): itemCategorySub
        flag 10 (0x400L): vm.isLoading
        flag 11 (0x800L): vm.maxDetailCharCount
        flag 12 (0x1000L): vm.isEmailValid
        flag 13 (0x2000L): vm.detailContent
        flag 14 (0x4000L): itemDetail
        flag 15 (0x8000L): itemModelName
        flag 16 (0x10000L): vm.email
        flag 17 (0x20000L): vm
        flag 18 (0x40000L): initial binding
        flag 19 (0x80000L): isLoading false ? View.VISIBLE : 8
        flag 20 (0x100000L): isLoading true ? View.VISIBLE : 8
        flag 21 (0x200000L): isSendValid false ? white : EliteItemLabel
        flag 22 (0x400000L): isSendValid true ? white : EliteItemLabel
      flag mapping end*/
}
