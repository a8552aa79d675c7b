/*
 * Binds a six-item system-configuration screen to a SystemConfigViewModel, where each item is an
 * included item_systemconfig binding. Each item's visibility, icon, checked state and click action
 * come from the view model's PcKey LiveData. New input arrives three ways: setVm sets dirty bit
 * 0x2, the observed LiveData sets bit 0x1 through onFieldChange, and invalidateAll sets bit 0x4;
 * each requests a rebind. executeBindings then takes and clears those bits under the lock and
 * recomputes only the groups whose bits are set. It pushes the results into the child bindings and
 * runs their pending bindings in the same pass.
 */
package com.teltario.rog.librogcore.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.service.pojo.PcKey;
import com.teltario.rog.librogcore.ui.control.systemconfig.SystemConfigViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class FragmentSystemconfigBindingImpl extends FragmentSystemconfigBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eight binding slots: slot 0 is the root ConstraintLayout, slot 1 the LinearLayout, and
        // slots 2 to 7 are the six included item layouts, all declared as includes of slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(1, 
            new String[] {"item_systemconfig", "item_systemconfig", "item_systemconfig", "item_systemconfig", "item_systemconfig", "item_systemconfig"},
            new int[] {2, 3, 4, 5, 6, 7},
            new int[] {R.layout.item_systemconfig,
                R.layout.item_systemconfig,
                R.layout.item_systemconfig,
                R.layout.item_systemconfig,
                R.layout.item_systemconfig,
                R.layout.item_systemconfig});
        // No views beyond the bound and included ones are collected by id, so mapBindings gets no
        // id table.
        sViewsWithIds = null;
    }
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final ItemSystemconfigBinding mboundView11;
    @NonNull
    private final ItemSystemconfigBinding mboundView12;
    @NonNull
    private final ItemSystemconfigBinding mboundView13;
    @NonNull
    private final ItemSystemconfigBinding mboundView14;
    @NonNull
    private final ItemSystemconfigBinding mboundView15;
    @NonNull
    private final ItemSystemconfigBinding mboundView16;
    /**
     * Click adapter cached across binds: created on the first bind that has a view model, then
     * re-pointed at each new view model instead of being reallocated.
     */
    @Nullable
    private FragmentSystemconfigBindingImpl.Function1Impl mVmOnClickKotlinJvmFunctionsFunction1;

    public FragmentSystemconfigBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills an eight-element array indexed as in
        // sIncludes, which the private constructor then unpacks into fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentSystemconfigBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable slot, used as local field id 0 for the view model's PcKey
        // LiveData.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (ItemSystemconfigBinding) bindings[2];
        // Registers the included item binding as a child of this one.
        setContainedBinding(this.mboundView11);
        this.mboundView12 = (ItemSystemconfigBinding) bindings[3];
        setContainedBinding(this.mboundView12);
        this.mboundView13 = (ItemSystemconfigBinding) bindings[4];
        setContainedBinding(this.mboundView13);
        this.mboundView14 = (ItemSystemconfigBinding) bindings[5];
        setContainedBinding(this.mboundView14);
        this.mboundView15 = (ItemSystemconfigBinding) bindings[6];
        setContainedBinding(this.mboundView15);
        this.mboundView16 = (ItemSystemconfigBinding) bindings[7];
        setContainedBinding(this.mboundView16);
        // Ties this binding to its root view so it can be found again from that view.
        setRootTag(root);
        // Starts with bit 0x4 set, so the first executeBindings fills titles, types and enabled
        // defaults along with the data-driven values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing leaves only 0x4 pending; both the 0x7 and 0x6 masks
                // in executeBindings contain 0x4, so every group is still recomputed.
                mDirtyFlags = 0x4L;
        }
        // Children are invalidated as well, since their own flags decide what they redraw.
        mboundView11.invalidateAll();
        mboundView12.invalidateAll();
        mboundView13.invalidateAll();
        mboundView14.invalidateAll();
        mboundView15.invalidateAll();
        mboundView16.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own flags are read under the lock, then each child is asked in turn; any child with
            // pending work makes this binding pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        if (mboundView12.hasPendingBindings()) {
            return true;
        }
        if (mboundView13.hasPendingBindings()) {
            return true;
        }
        if (mboundView14.hasPendingBindings()) {
            return true;
        }
        if (mboundView15.hasPendingBindings()) {
            return true;
        }
        if (mboundView16.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the vm variable is accepted; any other id returns false so the caller learns the
        // variable does not belong to this layout. A value of another type fails the cast.
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((SystemConfigViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable SystemConfigViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // Bit 0x2 marks a replaced view model, which triggers both the PcKey group (mask 0x7)
            // and the click-action group (mask 0x6).
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Forwarded to every included item so the items follow the same lifecycle owner as this
        // screen.
        super.setLifecycleOwner(lifecycleOwner);
        mboundView11.setLifecycleOwner(lifecycleOwner);
        mboundView12.setLifecycleOwner(lifecycleOwner);
        mboundView13.setLifecycleOwner(lifecycleOwner);
        mboundView14.setLifecycleOwner(lifecycleOwner);
        mboundView15.setLifecycleOwner(lifecycleOwner);
        mboundView16.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Id 0 is the slot given to the PcKey LiveData in executeBindings; any other id reports no
        // change.
        switch (localFieldId) {
            case 0 :
                return onChangeVmPcKey((LiveData<PcKey>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmPcKey(LiveData<PcKey> VmPcKey, int fieldId) {
        // Only a whole-object change (BR._all) marks bit 0x1; returning true tells the caller a
        // rebind is needed.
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
        // Take and reset under the lock: a change arriving while views are being updated sets
        // fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SystemConfigViewModel Vm = mVm;
        Boolean vmPcKeyWin = null;
        Boolean vmPcKeyAcKey = null;
        Boolean vmPcKeyRog = null;
        Boolean vmPcKeyTouchPad = null;
        Boolean vmPcKeyOdControl = null;
        Boolean vmPcKeyAmplifier = null;
        boolean vmPcKeyODControlSupport = false;
        int vmPcKeyWinVisibility = 0;
        int vmPcKeyAcKeyVisibility = 0;
        int vmPcKeyRogVisibility = 0;
        int vmPcKeyTouchPadVisibility = 0;
        int vmPcKeyOdControlVisibility = 0;
        int vmPcKeyAmplifierVisibility = 0;
        Drawable winDrawable = null;
        Drawable acKeyDrawable = null;
        Drawable rogDrawable = null;
        Drawable touchPadDrawable = null;
        Drawable odControlDrawable = null;
        Drawable amplifierDrawable = null;
        FragmentSystemconfigBindingImpl.Function1Impl vmOnClickKotlinJvmFunctionsFunction1Value = null;

        // Mask 0x7: a LiveData change, a new view model or a full invalidate each recompute the
        // PcKey-derived values.
        if ((dirtyFlags & 0x7L) != 0) {
                LiveData<PcKey> vmPcKey = null;
                PcKey vmPcKeyValue = null;

                if (Vm != null) {
                    // read vm.PcKey
                    vmPcKey = Vm.getPcKey();
                }
                // Points observation slot 0 at the current LiveData, which is null when there is
                // no view model, so onFieldChange follows whichever view model is bound now.
                updateLiveDataRegistration(0, vmPcKey);

                if (vmPcKey != null) {
                    // read vm.PcKey.getValue()
                    vmPcKeyValue = vmPcKey.getValue();
                }

                // With no view model, no LiveData or no value yet, every key stays null, so every
                // item below ends up hidden.
                if (vmPcKeyValue != null) {
                    vmPcKeyWin = vmPcKeyValue.getWin();
                    vmPcKeyAcKey = vmPcKeyValue.getAcKey();
                    vmPcKeyRog = vmPcKeyValue.getRog();
                    vmPcKeyODControlSupport = vmPcKeyValue.isODControlSupport();
                    vmPcKeyTouchPad = vmPcKeyValue.getTouchPad();
                    vmPcKeyOdControl = vmPcKeyValue.getOdControl();
                    vmPcKeyAmplifier = vmPcKeyValue.getAmplifier();
                }

                // safeUnbox turns a null Boolean into false, so a missing key picks the off icon.
                boolean safeUnboxVmPcKeyWin = ViewDataBinding.safeUnbox(vmPcKeyWin);
                boolean safeUnboxVmPcKeyAcKey = ViewDataBinding.safeUnbox(vmPcKeyAcKey);
                boolean safeUnboxVmPcKeyRog = ViewDataBinding.safeUnbox(vmPcKeyRog);
                boolean safeUnboxVmPcKeyTouchPad = ViewDataBinding.safeUnbox(vmPcKeyTouchPad);
                boolean safeUnboxVmPcKeyOdControl = ViewDataBinding.safeUnbox(vmPcKeyOdControl);
                boolean safeUnboxVmPcKeyAmplifier = ViewDataBinding.safeUnbox(vmPcKeyAmplifier);

                dirtyFlags |= (vmPcKeyWin != null) ? 0x10L : 0x8L;
                dirtyFlags |= safeUnboxVmPcKeyWin ? 0x1000000L : 0x800000L;
                dirtyFlags |= safeUnboxVmPcKeyAcKey ? 0x40000L : 0x20000L;
                dirtyFlags |= (vmPcKeyAcKey != null) ? 0x100L : 0x80L;
                dirtyFlags |= (vmPcKeyRog != null) ? 0x400000L : 0x200000L;
                dirtyFlags |= safeUnboxVmPcKeyRog ? 0x1000L : 0x800L;
                dirtyFlags |= safeUnboxVmPcKeyTouchPad ? 0x40L : 0x20L;
                dirtyFlags |= (vmPcKeyTouchPad != null) ? 0x100000L : 0x80000L;
                dirtyFlags |= (vmPcKeyOdControl != null) ? 0x10000L : 0x8000L;
                dirtyFlags |= safeUnboxVmPcKeyOdControl ? 0x4000000L : 0x2000000L;
                dirtyFlags |= safeUnboxVmPcKeyAmplifier ? 0x4000L : 0x2000L;
                dirtyFlags |= (vmPcKeyAmplifier != null) ? 0x400L : 0x200L;

                // an item is shown only when its key is reported at all
                vmPcKeyWinVisibility = (vmPcKeyWin != null) ? View.VISIBLE : View.GONE;
                vmPcKeyAcKeyVisibility = (vmPcKeyAcKey != null) ? View.VISIBLE : View.GONE;
                vmPcKeyRogVisibility = (vmPcKeyRog != null) ? View.VISIBLE : View.GONE;
                vmPcKeyTouchPadVisibility = (vmPcKeyTouchPad != null) ? View.VISIBLE : View.GONE;
                vmPcKeyOdControlVisibility = (vmPcKeyOdControl != null) ? View.VISIBLE : View.GONE;
                vmPcKeyAmplifierVisibility = (vmPcKeyAmplifier != null) ? View.VISIBLE : View.GONE;

                // Example for Win: TRUE gives the on icon and a visible item, FALSE gives the off
                // icon and a visible item, and null gives the off icon and GONE.
                winDrawable = AppCompatResources.getDrawable(getRoot().getContext(), safeUnboxVmPcKeyWin ? R.drawable.ic_asus_gc_device_winkey_ic_on : R.drawable.ic_asus_gc_device_winkey_ic_off);
                acKeyDrawable = AppCompatResources.getDrawable(getRoot().getContext(), safeUnboxVmPcKeyAcKey ? R.drawable.ic_asus_gc_device_ackey_ic_on : R.drawable.ic_asus_gc_device_ackey_ic_off);
                rogDrawable = AppCompatResources.getDrawable(getRoot().getContext(), safeUnboxVmPcKeyRog ? R.drawable.ic_asus_gc_device_rog_ic_on : R.drawable.ic_asus_gc_device_rog_ic_off);
                touchPadDrawable = AppCompatResources.getDrawable(getRoot().getContext(), safeUnboxVmPcKeyTouchPad ? R.drawable.ic_asus_gc_device_touchpad_ic_on : R.drawable.ic_asus_gc_device_touchpad_ic_off);
                odControlDrawable = AppCompatResources.getDrawable(getRoot().getContext(), safeUnboxVmPcKeyOdControl ? R.drawable.ic_asus_gc_device_panel_fps_ic_on : R.drawable.ic_asus_gc_device_panel_fps_ic_off);
                amplifierDrawable = AppCompatResources.getDrawable(getRoot().getContext(), safeUnboxVmPcKeyAmplifier ? R.drawable.ic_asus_gc_device_headphone_ic_on : R.drawable.ic_asus_gc_device_headphone_ic_off);

            // The click action changes only with the view model itself or a full invalidate (mask
            // 0x6), not on LiveData updates; with no view model the action stays null.
            if ((dirtyFlags & 0x6L) != 0 && Vm != null) {
                // read vm::onClick
                FragmentSystemconfigBindingImpl.Function1Impl onClickImpl = this.mVmOnClickKotlinJvmFunctionsFunction1;
                if (onClickImpl == null) {
                    onClickImpl = new Function1Impl();
                    this.mVmOnClickKotlinJvmFunctionsFunction1 = onClickImpl;
                }
                vmOnClickKotlinJvmFunctionsFunction1Value = onClickImpl.setValue(Vm);
            }
        }

        if ((dirtyFlags & 0x7L) != 0) {
                // Each item gets its visibility, icon and raw Boolean checked value; mboundView11
                // is Amplifier, 12 Win, 13 TouchPad, 14 ACkey, 15 Rog and 16 OdControl, matching
                // the types set in the 0x4 block.
                this.mboundView11.getRoot().setVisibility(vmPcKeyAmplifierVisibility);
                this.mboundView11.setImg(amplifierDrawable);
                this.mboundView11.setIsChecked(vmPcKeyAmplifier);
                this.mboundView12.getRoot().setVisibility(vmPcKeyWinVisibility);
                this.mboundView12.setImg(winDrawable);
                this.mboundView12.setIsChecked(vmPcKeyWin);
                this.mboundView13.getRoot().setVisibility(vmPcKeyTouchPadVisibility);
                this.mboundView13.setImg(touchPadDrawable);
                this.mboundView13.setIsChecked(vmPcKeyTouchPad);
                this.mboundView14.getRoot().setVisibility(vmPcKeyAcKeyVisibility);
                this.mboundView14.setImg(acKeyDrawable);
                this.mboundView14.setIsChecked(vmPcKeyAcKey);
                this.mboundView15.getRoot().setVisibility(vmPcKeyRogVisibility);
                this.mboundView15.setImg(rogDrawable);
                this.mboundView15.setIsChecked(vmPcKeyRog);
                this.mboundView16.getRoot().setVisibility(vmPcKeyOdControlVisibility);
                this.mboundView16.setImg(odControlDrawable);
                this.mboundView16.setIsChecked(vmPcKeyOdControl);
                // Only the OdControl item's enabled state follows data (isODControlSupport, false
                // when there is no value); the other five are fixed to enabled in the 0x4 block.
                this.mboundView16.setIsEnabled(vmPcKeyODControlSupport);
        }
        if ((dirtyFlags & 0x6L) != 0) {
                // All six items share one adapter, whose invoke hands its PcKey.Type argument to
                // the view model's onClick.
                this.mboundView11.setAction(vmOnClickKotlinJvmFunctionsFunction1Value);
                this.mboundView12.setAction(vmOnClickKotlinJvmFunctionsFunction1Value);
                this.mboundView13.setAction(vmOnClickKotlinJvmFunctionsFunction1Value);
                this.mboundView14.setAction(vmOnClickKotlinJvmFunctionsFunction1Value);
                this.mboundView15.setAction(vmOnClickKotlinJvmFunctionsFunction1Value);
                this.mboundView16.setAction(vmOnClickKotlinJvmFunctionsFunction1Value);
        }
        // Bit 0x4 is set only by invalidateAll, so titles, types and fixed enabled states are
        // written on the first bind and after each full invalidate, never on data changes alone.
        if ((dirtyFlags & 0x4L) != 0) {

                this.mboundView11.setIsEnabled(true);
                // read getRoot().getResources().getString(R.string.utilities_label_amplifier)
                this.mboundView11.setTitleText(getRoot().getResources().getString(R.string.utilities_label_amplifier));
                // read PcKey.Type.Amplifier
                this.mboundView11.setType(PcKey.Type.Amplifier);
                this.mboundView12.setIsEnabled(true);
                // read getRoot().getResources().getString(R.string.utilities_label_win)
                this.mboundView12.setTitleText(getRoot().getResources().getString(R.string.utilities_label_win));
                // read PcKey.Type.Win
                this.mboundView12.setType(PcKey.Type.Win);
                this.mboundView13.setIsEnabled(true);
                // read getRoot().getResources().getString(R.string.utilities_label_touch)
                this.mboundView13.setTitleText(getRoot().getResources().getString(R.string.utilities_label_touch));
                // read PcKey.Type.TouchPad
                this.mboundView13.setType(PcKey.Type.TouchPad);
                this.mboundView14.setIsEnabled(true);
                // read getRoot().getResources().getString(R.string.utilities_label_ackey)
                this.mboundView14.setTitleText(getRoot().getResources().getString(R.string.utilities_label_ackey));
                // read PcKey.Type.ACkey
                this.mboundView14.setType(PcKey.Type.ACkey);
                this.mboundView15.setIsEnabled(true);
                // read getRoot().getResources().getString(R.string.utilities_label_rog)
                this.mboundView15.setTitleText(getRoot().getResources().getString(R.string.utilities_label_rog));
                // read PcKey.Type.Rog
                this.mboundView15.setType(PcKey.Type.Rog);
                // read getRoot().getResources().getString(R.string.utilities_label_od)
                this.mboundView16.setTitleText(getRoot().getResources().getString(R.string.utilities_label_od));
                // read PcKey.Type.OdControl
                this.mboundView16.setType(PcKey.Type.OdControl);
        }
        // Runs each child's pending bindings now, so the values just set appear in this same pass.
        executeBindingsOn(mboundView11);
        executeBindingsOn(mboundView12);
        executeBindingsOn(mboundView13);
        executeBindingsOn(mboundView14);
        executeBindingsOn(mboundView15);
        executeBindingsOn(mboundView16);
    }
    /**
     * Bit 0x1 means the PcKey LiveData changed, 0x2 a replaced view model, and 0x4 a full
     * invalidate; the all-ones start value is overwritten by invalidateAll in the constructor.
     */
    private  long mDirtyFlags = 0xffff_ffff_ffff_ffffL;
    /**
     * Kotlin function adapter that forwards a clicked PcKey.Type to the bound view model's onClick
     * and returns null in place of Unit.
     */
    public static class Function1Impl implements Function1<PcKey.Type, Unit>  {
                private SystemConfigViewModel value;
                        public Function1Impl setValue(SystemConfigViewModel value) {
                this.value = value;
                // A null view model yields a null action, so items get no adapter rather than one
                // with nothing to call.
                return value == null ? null : this;
            }
        
        @Override
        public Unit invoke(PcKey.Type p0) {

    this.value.onClick(p0);
    return null;
}
    }
}
