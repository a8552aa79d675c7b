/*
 * Connects a FeedbackHubViewModel to the privacy-policy dialog. Setting vm, or a change in either
 * of its two LiveData values, raises bits in mDirtyFlags and requests a rebind; executeBindings
 * then takes and clears those bits and updates only the views that depend on them. The vm's
 * age-claim flag drives the checkbox and, together with the age restriction, whether the agree
 * button is enabled and what colour its text is. The restriction also fills the checkbox label and
 * decides whether the checkbox row shows. Agree and cancel clicks report true and false to
 * vm.onPPDialogBtnClicked, and ticking the checkbox writes back into the vm.
 */
package com.teltario.rog.librogcore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;

public class DialogFeedbackHubPpBindingImpl extends DialogFeedbackHubPpBinding implements com.teltario.rog.librogcore.generated.callback.OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.layout_pp_wrapper, 6);
    sViewsWithIds.put(R.id.tv_title_pp, 7);
    sViewsWithIds.put(R.id.tv_title_pp_content, 8);
    sViewsWithIds.put(R.id.layout_footer, 9);
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  @Nullable
  private final android.view.View.OnClickListener mCallback29;
  @Nullable
  private final android.view.View.OnClickListener mCallback28;

  public DialogFeedbackHubPpBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings fills a 10-slot array, one slot per view the layout registers; the private
    // constructor casts each slot to the type of its field.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private DialogFeedbackHubPpBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 is the number of observed LiveData fields. Slot 0 holds the age-claim flag and slot 1 the
    // age restriction, matching the ids given to updateLiveDataRegistration and switched on in
    // onFieldChange.
    super(bindingComponent, root, 2
        , (android.widget.Button) bindings[4]
        , (android.widget.Button) bindings[5]
        , (android.widget.CheckBox) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[7]
        , (android.widget.ScrollView) bindings[8]
        );
    this.btnAgree.setTag(null);
    this.btnCancel.setTag(null);
    this.cbDataCollection.setTag(null);
    this.layoutCheckBoxAge.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvPpContent.setTag(null);
    setRootTag(root);
    // The second argument is the source id; 1 (agree) and 2 (cancel) select the matching case in
    // _internalCallbackOnClick.
    mCallback29 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 2);
    mCallback28 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 1);
    // Forces a first full pass, so listeners and static text are set even before any vm is
    // assigned.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, marking only the full-rebind bit. executeBindings still
        // recomputes every vm-dependent value, because its 0xf masks include this bit.
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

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

  @Override
  public void setVm(@Nullable com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel Vm) {
    this.mVm = Vm;
    synchronized(this) {
      // Raising the vm bit alone is enough. Masks 0xf, 0xe and 0xd all include 0x4, so a new vm
      // refreshes every dependent view and moves the LiveData registrations to the new vm's
      // fields.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.vm);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeVmIsAgeClaimChecked((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
      case 1 :
        return onChangeVmAgeRestrict((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeVmIsAgeClaimChecked(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsAgeClaimChecked, int fieldId) {
    // Only a whole-value change (BR._all) marks the flag dirty; returning true tells the base
    // class a rebind is needed.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeVmAgeRestrict(androidx.lifecycle.MutableLiveData<java.lang.Integer> VmAgeRestrict, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reading and clearing the flags in one synchronized block means a change that arrives while
      // bindings run sets fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel vm = mVm;
    java.lang.String vmAgeRestrictGetResourcesBindingTextViewTextStringArrayFormatInt01 = null;
    androidx.lifecycle.MutableLiveData<java.lang.Integer> vmAgeRestrict = null;
    androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsAgeClaimChecked = null;
    java.lang.Boolean vmIsAgeClaimCheckedValue = null;
    java.lang.Integer vmAgeRestrictValue = null;
    boolean vmAgeRestrictIntInt0 = false;
    boolean btnAgreeIsEnabled = false;
    boolean vmIsAgeClaimCheckedUnboxVmIsAgeClaimCheckedValue = false;
    int btnAgreeColorIntDynamicColorBtnAgreeEliteItemLabel = 0;
    int layoutCheckBoxAgeVisibilityIsAgeClaimActive = 0;

    // Bits 0x10 to 0x200 are set only on this local copy, to record which branch a value took;
    // they never reach mDirtyFlags.
    if ((dirtyFlags & 0xfL) != 0) {

        if (vm != null) {
            vmIsAgeClaimChecked = vm.isAgeClaimChecked();
        }
        // Registering again on each pass moves the observer to the current vm's LiveData, or drops
        // it when vm or the field is null.
        updateLiveDataRegistration(0, vmIsAgeClaimChecked);

        if (vmIsAgeClaimChecked != null) {
            vmIsAgeClaimCheckedValue = vmIsAgeClaimChecked.getValue();
        }

        // safeUnbox turns a null Boolean into false, so with no vm or no value the checkbox is
        // unticked.
        vmIsAgeClaimCheckedUnboxVmIsAgeClaimCheckedValue = androidx.databinding.ViewDataBinding.safeUnbox(vmIsAgeClaimCheckedValue);
        if(vmIsAgeClaimCheckedUnboxVmIsAgeClaimCheckedValue) {
                dirtyFlags |= 0x80L;
        }
        else {
                dirtyFlags |= 0x40L;
        }

        if ((dirtyFlags & 0xeL) != 0) {

                if (vm != null) {
                    vmAgeRestrict = vm.getAgeRestrict();
                }
                updateLiveDataRegistration(1, vmAgeRestrict);

                if (vmAgeRestrict != null) {
                    vmAgeRestrictValue = vmAgeRestrict.getValue();
                }

                vmAgeRestrictGetResourcesBindingTextViewTextStringArrayFormatInt01 = cbDataCollection.getResources().getString(R.string.title_pp_age_claim, vmAgeRestrictValue);
                // A null restriction unboxes to 0, which counts as non-negative. A negative value
                // hides the age row: for -1 the row becomes INVISIBLE and keeps its space, while
                // for 18 it stays VISIBLE.
                vmAgeRestrictIntInt0 = androidx.databinding.ViewDataBinding.safeUnbox(vmAgeRestrictValue) < 0;
                if(vmAgeRestrictIntInt0) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }

            layoutCheckBoxAgeVisibilityIsAgeClaimActive = vmAgeRestrictIntInt0 ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
        }
    }

    // With the claim unchecked, the button state depends on the age restriction.
    if ((dirtyFlags & 0x40L) != 0) {
        if (vm != null) {
            vmAgeRestrict = vm.getAgeRestrict();
        }
        // When only the age-claim flag changed, the 0xe block above is skipped. This read keeps
        // vmAgeRestrictIntInt0 current before the enable rule below uses it.
        updateLiveDataRegistration(1, vmAgeRestrict);

        if (vmAgeRestrict != null) {
            vmAgeRestrictValue = vmAgeRestrict.getValue();
        }

        vmAgeRestrictIntInt0 = androidx.databinding.ViewDataBinding.safeUnbox(vmAgeRestrictValue) < 0;
        if((dirtyFlags & 0xeL) != 0) {
            if(vmAgeRestrictIntInt0) {
                    dirtyFlags |= 0x200L;
            }
            else {
                    dirtyFlags |= 0x100L;
            }
        }
    }

    if ((dirtyFlags & 0xfL) != 0) {
        // The button is enabled when the claim is ticked, or, with the claim unticked, when the
        // restriction is negative. With the claim unticked and a restriction of 18, the result is
        // false, so the button is disabled and gets the EliteItemLabel colour; with the claim
        // ticked, it is enabled with white text.
        btnAgreeIsEnabled = vmIsAgeClaimCheckedUnboxVmIsAgeClaimCheckedValue ? true : vmAgeRestrictIntInt0;
        if(btnAgreeIsEnabled) {
                dirtyFlags |= 0x20L;
        }
        else {
                dirtyFlags |= 0x10L;
        }
        btnAgreeColorIntDynamicColorBtnAgreeEliteItemLabel = getColorFromResource(this.btnAgree, btnAgreeIsEnabled ? com.teltario.librogbase.R.color.white : R.color.EliteItemLabel);
    }

    if ((dirtyFlags & 0xfL) != 0) {
        this.btnAgree.setEnabled(btnAgreeIsEnabled);
        this.btnAgree.setTextColor(btnAgreeColorIntDynamicColorBtnAgreeEliteItemLabel);
    }
    if ((dirtyFlags & 0x8L) != 0) {
        // Listeners and the policy text depend on no vm value, so they are set only on a full
        // pass.
        this.btnAgree.setOnClickListener(mCallback28);
        this.btnCancel.setOnClickListener(mCallback29);
        // Passes cbDataCollectionandroidCheckedAttrChanged as the inverse listener so user toggles
        // reach the vm; no plain OnCheckedChangeListener is attached.
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.cbDataCollection, (android.widget.CompoundButton.OnCheckedChangeListener)null, cbDataCollectionandroidCheckedAttrChanged);
        // The policy text comes from the format extension, fed with three string resources.
        com.teltario.rog.librogcore.ext.BindingAdapterKt.format(this.tvPpContent, this.tvPpContent.getResources().getString(R.string.privacy_policy_feedback_hub), this.tvPpContent.getResources().getString(R.string.main_asus_pp_url), this.tvPpContent.getResources().getString(R.string.main_asus_pp));
    }
    if ((dirtyFlags & 0xdL) != 0) {
        // 0xd leaves out the restriction bit, so a change to the restriction alone never re-sets
        // the checked state.
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbDataCollection, vmIsAgeClaimCheckedUnboxVmIsAgeClaimCheckedValue);
    }
    if ((dirtyFlags & 0xeL) != 0) {
        // The label is the title_pp_age_claim string formatted with the restriction value.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cbDataCollection, vmAgeRestrictGetResourcesBindingTextViewTextStringArrayFormatInt01);
        this.layoutCheckBoxAge.setVisibility(layoutCheckBoxAgeVisibilityIsAgeClaimActive);
    }
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    switch(sourceId) {
      case 1: {
        com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel vm = mVm;
        boolean vmJavaLangObjectNull = false;
        // With no vm assigned, the click is ignored; the same holds for cancel below.
        vmJavaLangObjectNull = (vm) != (null);
        if (vmJavaLangObjectNull) {
            vm.onPPDialogBtnClicked(true);
        }
        break;
      }
      case 2: {
        com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel vm = mVm;
        boolean vmJavaLangObjectNull = false;
        vmJavaLangObjectNull = (vm) != (null);
        if (vmJavaLangObjectNull) {
            vm.onPPDialogBtnClicked(false);
        }
        break;
      }
    }
  }

  // Writes the checkbox state back into vm.isAgeClaimChecked().
  private androidx.databinding.InverseBindingListener cbDataCollectionandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
      @Override
      public void onChange() {
          // Reads the new checked state first. It is written only when both vm and its
          // isAgeClaimChecked LiveData are non-null; otherwise the toggle is dropped.
          boolean callbackArg_0 = cbDataCollection.isChecked();
          com.teltario.rog.librogcore.ui.feedback.FeedbackHubViewModel vm = mVm;
          androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsAgeClaimChecked = null;
          boolean vmJavaLangObjectNull = false;
          vmJavaLangObjectNull = (vm) != (null);
          if (vmJavaLangObjectNull) {
              vmIsAgeClaimChecked = vm.isAgeClaimChecked();

              boolean vmIsAgeClaimCheckedJavaLangObjectNull = false;
              vmIsAgeClaimCheckedJavaLangObjectNull = (vmIsAgeClaimChecked) != (null);
              if (vmIsAgeClaimCheckedJavaLangObjectNull) {
                  vmIsAgeClaimChecked.setValue(((boolean) (callbackArg_0)));
              }
          }
      }
  };
  // 0x1: vm.isAgeClaimChecked(), 0x2: vm.getAgeRestrict(), 0x4: vm, 0x8: full rebind
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
