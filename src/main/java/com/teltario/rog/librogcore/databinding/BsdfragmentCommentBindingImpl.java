/*
 * Connects the comment sheet views to a FeedbackViewModel in both directions. Each LiveData the
 * layout reads is observed in its own slot; a change sets one bit in mDirtyFlags and requests a
 * rebind. executeBindings later takes and clears the flags and updates only the views whose bits
 * are set. Going the other way, inverse listeners copy chip checked states and edit-text contents
 * back into the view model's MutableLiveData, and two click callbacks forward to onCloseClick and
 * onSendClick. Every view-model access tolerates a null vm or a null LiveData.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;

/**
 * Implements the callback Listener so that the two OnClickListener instances built in the
 * constructor route clicks back into _internalCallbackOnClick with their source id.
 */
public class BsdfragmentCommentBindingImpl extends BsdfragmentCommentBinding implements com.teltario.rog.librogcore.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views at array indexes 11 and 12 are located by resource ID; indexes 0 to 10 are the
        // views the layout binds to expressions.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout_comment, 11);
        sViewsWithIds.put(R.id.CommentTextLength, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final androidx.appcompat.widget.AppCompatEditText mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.Button mboundView8;
    @NonNull
    private final android.view.View mboundView9;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback17;
    @Nullable
    private final android.view.View.OnClickListener mCallback18;
    // listeners
    private InverseBindingListener CommentAppCrashandroidCheckedAttrChanged = new InverseBindingListener() {
        // Runs when the app-crash chip's checked state changes on the view side. It writes that
        // state into vm.isAppCrashed(), which fires the slot 7 observer, and the following rebind
        // pushes the same value back to the chip.
        @Override
        public void onChange() {
            // Inverse of vm.isAppCrashed.get()
            //         is vm.isAppCrashed.set((boolean) callbackArg_0)
            boolean callbackArg_0 = CommentAppCrash.isChecked();
            // localize variables for thread safety
            // vm
            com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;

            // With no vm or no LiveData the change is dropped and the view model keeps its old
            // value.
            if ((vm) != (null)) {
                // vm.isAppCrashed
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsAppCrashed = vm.isAppCrashed();
                if ((vmIsAppCrashed) != (null)) {
                    // setValue must run on the main thread, which is where view listeners fire.
                    vmIsAppCrashed.setValue(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener CommentBadConnectionandroidCheckedAttrChanged = new InverseBindingListener() {
        // Same pattern for the bad-connection chip, feeding vm.isUnstableConnection(), which is
        // observed in slot 3.
        @Override
        public void onChange() {
            // Inverse of vm.isUnstableConnection.get()
            //         is vm.isUnstableConnection.set((boolean) callbackArg_0)
            boolean callbackArg_0 = CommentBadConnection.isChecked();
            // localize variables for thread safety
            // vm
            com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;

            if ((vm) != (null)) {
                // vm.isUnstableConnection
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsUnstableConnection = vm.isUnstableConnection();
                if ((vmIsUnstableConnection) != (null)) {
                    vmIsUnstableConnection.setValue(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener CommentDeviceNotRecognizedandroidCheckedAttrChanged = new InverseBindingListener() {
        // Same pattern for the device-not-recognized chip, feeding vm.isDeviceNotRecognized(),
        // which is observed in slot 1.
        @Override
        public void onChange() {
            // Inverse of vm.isDeviceNotRecognized.get()
            //         is vm.isDeviceNotRecognized.set((boolean) callbackArg_0)
            boolean callbackArg_0 = CommentDeviceNotRecognized.isChecked();
            // localize variables for thread safety
            // vm
            com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;

            if ((vm) != (null)) {
                // vm.isDeviceNotRecognized
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsDeviceNotRecognized = vm.isDeviceNotRecognized();
                if ((vmIsDeviceNotRecognized) != (null)) {
                    vmIsDeviceNotRecognized.setValue(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener CommentEditTextandroidTextAttrChanged = new InverseBindingListener() {
        // Called by the text watcher that executeBindings installs; copies CommentEditText's text
        // as a String into vm.getCommentContent(), which is observed in slot 0.
        @Override
        public void onChange() {
            // Inverse of vm.commentContent
            //         is vm.commentContent.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(CommentEditText);
            // localize variables for thread safety
            // vm
            com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;

            if ((vm) != (null)) {
                // vm.commentContent
                androidx.lifecycle.MutableLiveData<java.lang.String> vmCommentContent = vm.getCommentContent();
                if ((vmCommentContent) != (null)) {
                    vmCommentContent.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener mboundView2androidTextAttrChanged = new InverseBindingListener() {
        // Called by the text watcher on mboundView2; copies its text into vm.getEmail(), which is
        // observed in slot 8.
        @Override
        public void onChange() {
            // Inverse of vm.email
            //         is vm.email.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView2);
            // localize variables for thread safety
            // vm
            com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;

            if ((vm) != (null)) {
                // vm.email
                androidx.lifecycle.MutableLiveData<java.lang.String> vmEmail = vm.getEmail();
                if ((vmEmail) != (null)) {
                    vmEmail.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // Represents the variable in the current object that needs some methods
    // to get atomic access, but not necessarily set or swap
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated tree and fills a 13-element array, indexes 0 to 12, which the
     * private constructor casts into typed fields.
     */
    public BsdfragmentCommentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private BsdfragmentCommentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 9 is the number of observable slots, ids 0 to 8, used by updateLiveDataRegistration and
        // matched by the cases in onFieldChange.
        super(bindingComponent, root, 9
            , (com.google.android.material.chip.Chip) bindings[5]
            , (com.google.android.material.chip.Chip) bindings[4]
            , (com.google.android.material.chip.Chip) bindings[6]
            , (android.widget.EditText) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.ProgressBar) bindings[10]
            );
        // Tags are cleared on the views bound to expressions; the two views found by ID, at
        // indexes 11 and 12, are left untouched.
        this.CommentAppCrash.setTag(null);
        this.CommentBadConnection.setTag(null);
        this.CommentDeviceNotRecognized.setTag(null);
        this.CommentEditText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView8 = (android.widget.Button) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.view.View) bindings[9];
        this.mboundView9.setTag(null);
        this.progressLoading.setTag(null);
        setRootTag(root);
        // listeners
        mCallback17 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 1);
        mCallback18 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 2);
        // Starts with everything marked stale, so the first executeBindings fills every bound view
        // and attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs 0x400. That bit alone is enough, because every update
                // mask in executeBindings (0x601, 0x602 through 0x700) includes 0x400, and the
                // listener block tests 0x400 directly.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, that is, between a change or invalidateAll and the next
            // executeBindings, which zeroes the field.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.vm is accepted; any other id returns false and the variable is ignored.
        if (BR.vm == variableId) {
            // The cast throws ClassCastException when variable is not a FeedbackViewModel; null
            // passes through and unbinds the view model.
            setVm((com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // 0x200 marks the view model itself as replaced. Every value mask of the form 0x6xx or
            // 0x7xx includes it, so all nine reads rerun and re-register against the new vm's
            // LiveData, while the 0x400 listener block stays skipped.
            mDirtyFlags |= 0x200L;
        }
        // Notifies observers of the @Bindable vm property, then requestRebind schedules
        // executeBindings.
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps an observer slot to its handler: 0 commentContent, 1 isDeviceNotRecognized, 2
        // isSendValid, 3 isUnstableConnection, 4 and 6 isLoading, 5 isEmailValid, 7 isAppCrashed,
        // 8 email. Each handler sets bit 1 << slot and returns true so the base class schedules a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeVmCommentContent((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeVmIsDeviceNotRecognized((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeVmIsSendValid((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeVmIsUnstableConnection((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeVmIsLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeVmIsEmailValid((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeVmIsLoading1((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeVmIsAppCrashed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeVmEmail((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        // Unknown slots report no change, so nothing is rebound.
        return false;
    }
    private boolean onChangeVmCommentContent(androidx.lifecycle.MutableLiveData<java.lang.String> VmCommentContent, int fieldId) {
        // Only whole-value changes (BR._all) mark the value stale; any other field id is reported
        // as not handled.
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    private boolean onChangeVmIsDeviceNotRecognized(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsDeviceNotRecognized, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }
    /**
     * isSendValid is read-only LiveData, so it is only observed and has no inverse listener.
     */
    private boolean onChangeVmIsSendValid(androidx.lifecycle.LiveData<java.lang.Boolean> VmIsSendValid, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        return true;
    }
    private boolean onChangeVmIsUnstableConnection(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsUnstableConnection, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        return true;
    }
    /**
     * Slot 4 sets 0x10, which drives loading visibility. The same LiveData is also held in slot 6
     * (0x40), which drives clickability, so one isLoading change marks both bits.
     */
    private boolean onChangeVmIsLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsLoading, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        return true;
    }
    private boolean onChangeVmIsEmailValid(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsEmailValid, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        return true;
    }
    private boolean onChangeVmIsLoading1(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsLoading1, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        return true;
    }
    private boolean onChangeVmIsAppCrashed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsAppCrashed, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        return true;
    }
    private boolean onChangeVmEmail(androidx.lifecycle.MutableLiveData<java.lang.String> VmEmail, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        return true;
    }

    /**
     * Run by the base class on the UI thread after requestRebind. It first reads each stale value
     * from vm, then writes the results to views.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock, so a change that arrives while views are
        // being updated sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // vm
        com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;
        // vm.commentContent.get()
        java.lang.String vmCommentContentGet = null;
        // vm.isDeviceNotRecognized.get()
        boolean vmIsDeviceNotRecognizedGet = false;
        // vm.isSendValid.get()
        boolean vmIsSendValidGet = false;
        // vm.isUnstableConnection.get()
        boolean vmIsUnstableConnectionGet = false;
        // vm.isLoading.get() ? View.VISIBLE : View.GONE
        int vmIsLoadingVmIsLoadingViewVISIBLEViewGONE = 0;
        // vm.isEmailValid.get() ? View.INVISIBLE : View.VISIBLE
        int vmIsEmailValidVmIsEmailValidViewINVISIBLEViewVISIBLE = 0;
        // !vm.isLoading.get()
        boolean vmIsLoadingGetVmIsLoading = false;
        // vm.isAppCrashed.get()
        boolean vmIsAppCrashedGet = false;
        // vm.email.get()
        java.lang.String vmEmailGet = null;

        // 0x7ff covers bits 0x1 through 0x400; when none of them is set no value is read, and
        // every view update below also finds its mask clear.
        if ((dirtyFlags & 0x7ffL) != 0) {

            // Example: 0x601 = 0x400 | 0x200 | 0x1, so the comment text is re-read after
            // invalidateAll, after a new vm, or after a commentContent change. Each later mask
            // pairs 0x600 with its own slot bit in the same way.
            if ((dirtyFlags & 0x601L) != 0) {
                    // vm.commentContent
                    androidx.lifecycle.MutableLiveData<java.lang.String> vmCommentContent = null;
                    if (vm != null) {
                        // read vm.commentContent
                        vmCommentContent = vm.getCommentContent();
                    }
                    // Re-registers slot 0 against the current LiveData, replacing the observer on
                    // any earlier instance; with null the slot is left unobserved.
                    updateLiveDataRegistration(0, vmCommentContent);

                    // The String stays null when vm, its LiveData or the held value is missing.
                    if (vmCommentContent != null) {
                        // read vm.commentContent.get()
                        vmCommentContentGet = vmCommentContent.getValue();
                    }
            }
            if ((dirtyFlags & 0x602L) != 0) {
                    // vm.isDeviceNotRecognized
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsDeviceNotRecognized = null;
                    if (vm != null) {
                        // read vm.isDeviceNotRecognized
                        vmIsDeviceNotRecognized = vm.isDeviceNotRecognized();
                    }
                    // safeUnbox turns a missing LiveData or a null Boolean into false, so an unset
                    // flag leaves the chip unchecked.
                    updateLiveDataRegistration(1, vmIsDeviceNotRecognized);

                    // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isDeviceNotRecognized.get())
                    vmIsDeviceNotRecognizedGet = androidx.databinding.ViewDataBinding.safeUnbox(vmIsDeviceNotRecognized != null ? vmIsDeviceNotRecognized.getValue() : null);
            }
            if ((dirtyFlags & 0x604L) != 0) {
                    // vm.isSendValid
                    androidx.lifecycle.LiveData<java.lang.Boolean> vmIsSendValid = null;
                    if (vm != null) {
                        // read vm.isSendValid
                        vmIsSendValid = vm.isSendValid();
                    }
                    // A null isSendValid value unboxes to false, which keeps the button
                    // mboundView8 disabled.
                    updateLiveDataRegistration(2, vmIsSendValid);

                    // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isSendValid.get())
                    vmIsSendValidGet = androidx.databinding.ViewDataBinding.safeUnbox(vmIsSendValid != null ? vmIsSendValid.getValue() : null);
            }
            if ((dirtyFlags & 0x608L) != 0) {
                    // vm.isUnstableConnection
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsUnstableConnection = null;
                    if (vm != null) {
                        // read vm.isUnstableConnection
                        vmIsUnstableConnection = vm.isUnstableConnection();
                    }
                    updateLiveDataRegistration(3, vmIsUnstableConnection);

                    // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isUnstableConnection.get())
                    vmIsUnstableConnectionGet = androidx.databinding.ViewDataBinding.safeUnbox(vmIsUnstableConnection != null ? vmIsUnstableConnection.getValue() : null);
            }
            if ((dirtyFlags & 0x610L) != 0) {
                    // vm.isLoading
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsLoading = null;
                    if (vm != null) {
                        // read vm.isLoading
                        vmIsLoading = vm.isLoading();
                    }
                    // Example: isLoading true gives View.VISIBLE for mboundView9 and
                    // progressLoading; false or null gives View.GONE.
                    updateLiveDataRegistration(4, vmIsLoading);

                    // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isLoading.get())
                    boolean vmIsLoadingGet = androidx.databinding.ViewDataBinding.safeUnbox(vmIsLoading != null ? vmIsLoading.getValue() : null);
                if((dirtyFlags & 0x610L) != 0) {
                    if(vmIsLoadingGet) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }

                    // read vm.isLoading.get() ? View.VISIBLE : View.GONE
                    vmIsLoadingVmIsLoadingViewVISIBLEViewGONE = ((vmIsLoadingGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x620L) != 0) {
                    // vm.isEmailValid
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsEmailValid = null;
                    if (vm != null) {
                        // read vm.isEmailValid
                        vmIsEmailValid = vm.isEmailValid();
                    }
                    // isEmailValid true hides mboundView3 with INVISIBLE, keeping its space in the
                    // layout; false or null shows it.
                    updateLiveDataRegistration(5, vmIsEmailValid);

                    // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isEmailValid.get())
                    boolean vmIsEmailValidGet = androidx.databinding.ViewDataBinding.safeUnbox(vmIsEmailValid != null ? vmIsEmailValid.getValue() : null);
                if((dirtyFlags & 0x620L) != 0) {
                    if(vmIsEmailValidGet) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }

                    // read vm.isEmailValid.get() ? View.INVISIBLE : View.VISIBLE
                    vmIsEmailValidVmIsEmailValidViewINVISIBLEViewVISIBLE = ((vmIsEmailValidGet) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
            }
            if ((dirtyFlags & 0x640L) != 0) {
                    // vm.isLoading
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsLoading1 = null;
                    if (vm != null) {
                        // read vm.isLoading
                        vmIsLoading1 = vm.isLoading();
                    }
                    // Reads the same isLoading LiveData as slot 4 but keeps its negation, so true
                    // while loading makes the chips unclickable and the two text fields disabled.
                    updateLiveDataRegistration(6, vmIsLoading1);

                    // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isLoading.get())
                    boolean vmIsLoadingGet1 = androidx.databinding.ViewDataBinding.safeUnbox(vmIsLoading1 != null ? vmIsLoading1.getValue() : null);

                    // read androidx.databinding.ViewDataBinding.safeUnbox(!vm.isLoading.get())
                    vmIsLoadingGetVmIsLoading = androidx.databinding.ViewDataBinding.safeUnbox(java.lang.Boolean.valueOf(!vmIsLoadingGet1));
            }
            if ((dirtyFlags & 0x680L) != 0) {
                    // vm.isAppCrashed
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsAppCrashed = null;
                    if (vm != null) {
                        // read vm.isAppCrashed
                        vmIsAppCrashed = vm.isAppCrashed();
                    }
                    updateLiveDataRegistration(7, vmIsAppCrashed);

                    // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isAppCrashed.get())
                    vmIsAppCrashedGet = androidx.databinding.ViewDataBinding.safeUnbox(vmIsAppCrashed != null ? vmIsAppCrashed.getValue() : null);
            }
            // 0x700 = 0x400 | 0x200 | 0x100, the email slot; the String stays null when vm, its
            // LiveData or the value is missing.
            if ((dirtyFlags & 0x700L) != 0) {
                    // vm.email
                    androidx.lifecycle.MutableLiveData<java.lang.String> vmEmail = null;
                    if (vm != null) {
                        // read vm.email
                        vmEmail = vm.getEmail();
                    }
                    updateLiveDataRegistration(8, vmEmail);

                    if (vmEmail != null) {
                        // read vm.email.get()
                        vmEmailGet = vmEmail.getValue();
                    }
            }
        }
        // View writes run after all reads, each guarded by the same mask as its read, so a view is
        // touched only when its input or the vm changed, or after a full invalidation.
        if ((dirtyFlags & 0x680L) != 0) {
            // Checked states (slots 7, 3 and 1) are pushed even when they originated from the chip
            // itself; CompoundButtonBindingAdapter.setChecked changes the view only when the state
            // differs.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.CommentAppCrash, vmIsAppCrashedGet);
        }
        if ((dirtyFlags & 0x640L) != 0) {
            // Chips are made unclickable rather than disabled, while both text fields are disabled
            // outright during loading.
            this.CommentAppCrash.setClickable(vmIsLoadingGetVmIsLoading);
            this.CommentBadConnection.setClickable(vmIsLoadingGetVmIsLoading);
            this.CommentDeviceNotRecognized.setClickable(vmIsLoadingGetVmIsLoading);
            this.CommentEditText.setEnabled(vmIsLoadingGetVmIsLoading);
            this.mboundView2.setEnabled(vmIsLoadingGetVmIsLoading);
        }
        // Runs only when 0x400 is set, that is, on invalidateAll, including the call in the
        // constructor. A replaced vm reuses these listeners, which read mVm at event time.
        if ((dirtyFlags & 0x400L) != 0) {
            // The null OnCheckedChangeListener argument means only the inverse listener is
            // installed on each chip.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.CommentAppCrash, (null), CommentAppCrashandroidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.CommentBadConnection, (null), CommentBadConnectionandroidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.CommentDeviceNotRecognized, (null), CommentDeviceNotRecognizedandroidCheckedAttrChanged);
            // The three nulls are the before, on and after text-change callbacks; only the inverse
            // listener that writes back into vm is attached.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.CommentEditText, (null), (null), (null), CommentEditTextandroidTextAttrChanged);
            this.mboundView1.setOnClickListener(mCallback17);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (null), (null), (null), mboundView2androidTextAttrChanged);
            this.mboundView8.setOnClickListener(mCallback18);
        }
        if ((dirtyFlags & 0x608L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.CommentBadConnection, vmIsUnstableConnectionGet);
        }
        if ((dirtyFlags & 0x602L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.CommentDeviceNotRecognized, vmIsDeviceNotRecognizedGet);
        }
        if ((dirtyFlags & 0x601L) != 0) {
            // Setting text from vm fires the text watcher, which writes the same string back;
            // TextViewBindingAdapter.setText skips the write when the contents are unchanged,
            // which ends the loop.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.CommentEditText, vmCommentContentGet);
        }
        if ((dirtyFlags & 0x700L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, vmEmailGet);
        }
        if ((dirtyFlags & 0x620L) != 0) {
            this.mboundView3.setVisibility(vmIsEmailValidVmIsEmailValidViewINVISIBLEViewVISIBLE);
        }
        if ((dirtyFlags & 0x604L) != 0) {
            // The button is enabled only while isSendValid holds true.
            this.mboundView8.setEnabled(vmIsSendValidGet);
        }
        if ((dirtyFlags & 0x610L) != 0) {
            // mboundView9 and progressLoading share one visibility value, so they appear and
            // disappear together.
            this.mboundView9.setVisibility(vmIsLoadingVmIsLoadingViewVISIBLEViewGONE);
            this.progressLoading.setVisibility(vmIsLoadingVmIsLoadingViewVISIBLEViewGONE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId comes from the OnClickListener built in the constructor, 1 for the image view
        // and 2 for the button; a click with no vm does nothing.
        switch(sourceId) {
            case 1: {
                // vm
                com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;
                if ((vm) != (null)) {
                    vm.onCloseClick();
                }
                break;
            }
            case 2: {
                // vm
                com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;
                if ((vm) != (null)) {
                    vm.onSendClick();
                }
                break;
            }
        }
    }
}
