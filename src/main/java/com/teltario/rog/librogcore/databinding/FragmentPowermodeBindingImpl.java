/*
 * Connects the power mode view model to its screen: five mode radio buttons, a mode image, title
 * and content texts, and an initializing overlay. Three LiveData values from the model are
 * observed in slots 0 to 2: the image id, the initializing flag and the throttle gear mode. A
 * change to one of them, a new model, or invalidateAll sets a bit in mDirtyFlags and requests a
 * rebind. executeBindings later snapshots those bits, recomputes only the values whose inputs
 * changed and writes them to the views. Radio clicks come back through _internalCallbackOnClick,
 * which forwards the matching mode to the current model.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.service.pojo.ThrottleGearMode;

public class FragmentPowermodeBindingImpl extends FragmentPowermodeBinding implements com.teltario.rog.librogcore.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views found only by id go in slots 10 and 11. Slots 1 to 9 hold the tagged views bound
        // by expressions and slot 0 holds the root, which gives the 12 slots requested from
        // mapBindings.
        sViewsWithIds.put(R.id.frameLayout, 10);
        sViewsWithIds.put(R.id.progress_rogidlogin, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.widget.RadioButton windowsRadio;
    @NonNull
    private final android.widget.RadioButton silentRadio;
    @NonNull
    private final android.widget.RadioButton performanceRadio;
    @NonNull
    private final android.widget.RadioButton turboRadio;
    @NonNull
    private final android.widget.RadioButton manualRadio;
    @NonNull
    private final android.widget.TextView titleText;
    @NonNull
    private final android.widget.TextView contentText;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout initializingLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    @Nullable
    private final android.view.View.OnClickListener mCallback13;
    @Nullable
    private final android.view.View.OnClickListener mCallback14;
    @Nullable
    private final android.view.View.OnClickListener mCallback12;

    /**
     * Bits: 0x1 is the image id LiveData, 0x2 the initializing LiveData, 0x4 the gear mode
     * LiveData, 0x8 a replaced model and 0x10 full invalidation. Starts at -1 so every bit is set
     * until the constructor's invalidateAll narrows it to 0x10.
     */
    private long mDirtyFlags = -1L;

    public FragmentPowermodeBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root
    ) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12,
                sIncludes, sViewsWithIds));
    }
    private FragmentPowermodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 local fields are the three LiveData slots registered in executeBindings. The
        // frame, image and progress views come from slots 10, 1 and 11.
        super(bindingComponent, root, 3
                , (android.widget.FrameLayout) bindings[10]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ProgressBar) bindings[11]
        );
        // Clears the tag each bound view carried in the layout, now that it has been mapped to its
        // slot.
        this.imgModePresenter.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.windowsRadio = (android.widget.RadioButton) bindings[2];
        this.windowsRadio.setTag(null);
        this.silentRadio = (android.widget.RadioButton) bindings[3];
        this.silentRadio.setTag(null);
        this.performanceRadio = (android.widget.RadioButton) bindings[4];
        this.performanceRadio.setTag(null);
        this.turboRadio = (android.widget.RadioButton) bindings[5];
        this.turboRadio.setTag(null);
        this.manualRadio = (android.widget.RadioButton) bindings[6];
        this.manualRadio.setTag(null);
        this.titleText = (android.widget.TextView) bindings[7];
        this.titleText.setTag(null);
        this.contentText = (android.widget.TextView) bindings[8];
        this.contentText.setTag(null);
        this.initializingLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[9];
        this.initializingLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback11 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 1);
        // Source ids 1 to 5 stand for Windows, Silent, Performance, Turbo and Manual in
        // _internalCallbackOnClick. mCallback11 above carries 1, and each later field carries its
        // last digit as its id.
        mCallback15 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 5);
        mCallback13 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 3);
        mCallback14 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 4);
        mCallback12 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 2);
        // Called last, so every field, including the listeners attached under bit 0x10, is
        // assigned before a binding pass can run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the flags rather than ORing them in. Every mask tested in executeBindings
            // includes 0x10, so this bit alone selects every group.
            mDirtyFlags = 16;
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
            setVm((com.teltario.rog.librogcore.ui.control.power.PowerModeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.teltario.rog.librogcore.ui.control.power.PowerModeViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // Bit 0x8 is in every value group's mask, so a new model, or null, re-reads all three
            // LiveData and re-registers their observers. The click listeners are not reattached
            // because 0x10 stays clear.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.vm);
        // Announces the vm property change to binding observers and then schedules
        // executeBindings.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: 0 for the image id, 1 for
        // initializing, 2 for the gear mode. Any other slot is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeVmModePresenterImageId((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeVmIsInitializing((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeVmTgMode((androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.ThrottleGearMode>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmModePresenterImageId(androidx.lifecycle.LiveData<java.lang.Integer> VmModePresenterImageId, int fieldId) {
        // Only the whole-object change id BR._all marks 0x1. Returning true tells the base class
        // that a rebind is needed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule for slot 1, marking 0x2 so that only the initializing overlay is recomputed.
     */
    private boolean onChangeVmIsInitializing(androidx.lifecycle.LiveData<java.lang.Boolean> VmIsInitializing, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule for slot 2, marking 0x4 so that the radios, texts and visibilities driven by the
     * gear mode are recomputed.
     */
    private boolean onChangeVmTgMode(androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.ThrottleGearMode> VmTgMode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears the flags under the lock. A change that arrives while views are
            // being written then sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.Integer> VmModePresenterImageId1 = null;
        java.lang.Integer VmModePresenterImageId1Value = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> VmIsInitializing1 = null;
        java.lang.Boolean VmIsInitializing1Value = null;
        androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.ThrottleGearMode> VmTgMode1 = null;
        java.lang.String contentTextResourcesGetStringVmTgModeIsPadMod = null;
        boolean vmTgModeModeEnumValueManual = false;
        boolean vmTgModeModeEnumValueTurbo = false;
        int androidxDatabindingViewDataBindingSafeUnboxVmIsInitializingGetViewVISIBLEViewGONE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsInitializing = false;
        boolean vmTgModeModeEnumValueWindows = false;
        boolean vmTgModeIsPadMode = false;
        // Reads the model once, so every value below comes from this local even if setVm runs
        // during the pass.
        com.teltario.rog.librogcore.ui.control.power.PowerModeViewModel vm = mVm;
        int vmTgModeModeEnumValueManualViewVISIBLEViewINVISIBLE = 0;
        boolean vmTgModeIsSilentSupport = false;
        boolean vmTgModeIsPerformanceSupport = false;
        boolean vmTgModeIsTurboSupport = false;
        boolean vmTgModeIsManualModeSupport = false;
        boolean vmTgModeIsWindowSupport = false;
        boolean vmTgModeIsVertical = false;
        boolean vmTgModeIsPadModeIsVertical = false;
        int vmTgModeIsPadModeIsVerticalViewVISIBLEViewINVISIBLE = 0;
        com.teltario.rog.librogcore.service.pojo.ThrottleGearMode vmTgMode = null;
        int androidxDatabindingViewDataBindingSafeUnboxVmModePresenterImageId = 0;
        boolean vmTgModeModeEnumValueSilent = false;
        boolean vmTgModeModeEnumValuePerformance = false;
        com.teltario.rog.librogcore.service.pojo.ThrottleGearMode.Type vmTgModeMode = null;

        // 0x1f covers every input bit. When none is set, all locals keep their null, false or 0
        // defaults, and none of the view writes below run.
        if ((dirtyFlags & 0x1fL) != 0) {


            // The mask 0x19 means an image change, a new model or invalidation. For example, a
            // tgMode update sets only 0x4, 0x4 & 0x19 is 0, and so the image is neither re-read
            // nor re-set.
            if ((dirtyFlags & 0x19L) != 0) {
                    if (vm != null) {
                        // read vm.modePresenterImageId
                        VmModePresenterImageId1 = vm.getModePresenterImageId();
                    }
                // Re-registers slot 0 against the current LiveData, dropping the observer on a
                // previous model's LiveData. With no model this passes null and leaves slot 0
                // unobserved.
                updateLiveDataRegistration(0, VmModePresenterImageId1);


                if (VmModePresenterImageId1 != null) {
                    // read vm.modePresenterImageId.getValue()
                    VmModePresenterImageId1Value = VmModePresenterImageId1.getValue();
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.modePresenterImageId.getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmModePresenterImageId = androidx.databinding.ViewDataBinding.safeUnbox(VmModePresenterImageId1Value);
            }
            if ((dirtyFlags & 0x1aL) != 0) {


                    if (vm != null) {
                        // read vm.isInitializing
                        VmIsInitializing1 = vm.isInitializing();
                    }
                updateLiveDataRegistration(1, VmIsInitializing1);


                if (VmIsInitializing1 != null) {
                    // read vm.isInitializing.getValue()
                    VmIsInitializing1Value = VmIsInitializing1.getValue();
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isInitializing.getValue())
                androidxDatabindingViewDataBindingSafeUnboxVmIsInitializing = androidx.databinding.ViewDataBinding.safeUnbox(VmIsInitializing1Value);
                // A null initializing value unboxes to false and gives GONE. The overlay becomes
                // VISIBLE only on an explicit true.
                if((dirtyFlags & 0x1aL) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxVmIsInitializing) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isInitializing.getValue()) ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxVmIsInitializingGetViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxVmIsInitializing) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The mask 0x1c means a gear mode change, a new model or invalidation. All radio,
            // title and content state is derived from this one ThrottleGearMode value.
            if ((dirtyFlags & 0x1cL) != 0) {


                    if (vm != null) {
                        // read vm.tgMode
                        VmTgMode1 = vm.getTgMode();
                    }
                updateLiveDataRegistration(2, VmTgMode1);


                if (VmTgMode1 != null) {
                    // read vm.tgMode.getValue()
                    vmTgMode = VmTgMode1.getValue();
                }

                // With no gear mode value, every support flag stays false and the mode stays null.
                // All radios then end up disabled and unchecked, and the content text falls back
                // to the vertical_mode_content string.
                if (vmTgMode != null) {
                    // read vm.tgMode.getValue().isSilentSupport()
                    vmTgModeIsSilentSupport = vmTgMode.isSilentSupport();
                    // read vm.tgMode.getValue().isPerformanceSupport()
                    vmTgModeIsPerformanceSupport = vmTgMode.isPerformanceSupport();
                    // read vm.tgMode.getValue().getMode()
                    vmTgModeMode = vmTgMode.getMode();
                    // read vm.tgMode.getValue().isTurboSupport()
                    vmTgModeIsTurboSupport = vmTgMode.isTurboSupport();
                    // read vm.tgMode.getValue().isManualModeSupport()
                    vmTgModeIsManualModeSupport = vmTgMode.isManualModeSupport();
                    // read vm.tgMode.getValue().isPadMode()
                    vmTgModeIsPadMode = vmTgMode.isPadMode();
                    // read vm.tgMode.getValue().isWindowSupport()
                    vmTgModeIsWindowSupport = vmTgMode.isWindowSupport();
                }
                if((dirtyFlags & 0x1cL) != 0) {
                    // Records which side of the pad-mode test was taken. The non-pad bit 0x8000 is
                    // what later decides whether isVertical gets read.
                    if(vmTgModeIsPadMode) {
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x8000L;
                    }
                }
                // read vm.tgMode.getValue().getMode() == ENUM_GET(Windows)
                vmTgModeModeEnumValueWindows = (vmTgModeMode) == (com.teltario.rog.librogcore.service.pojo.ThrottleGearMode.Type.Windows);
                // read vm.tgMode.getValue().getMode() == ENUM_GET(Turbo)
                vmTgModeModeEnumValueTurbo = (vmTgModeMode) == (com.teltario.rog.librogcore.service.pojo.ThrottleGearMode.Type.Turbo);
                // read vm.tgMode.getValue().getMode() == ENUM_GET(Silent)
                vmTgModeModeEnumValueSilent = (vmTgModeMode) == (com.teltario.rog.librogcore.service.pojo.ThrottleGearMode.Type.Silent);
                // read vm.tgMode.getValue().getMode() == ENUM_GET(Manual)
                vmTgModeModeEnumValueManual = (vmTgModeMode) == (com.teltario.rog.librogcore.service.pojo.ThrottleGearMode.Type.Manual);
                // read vm.tgMode.getValue().getMode() == ENUM_GET(Performance)
                vmTgModeModeEnumValuePerformance = (vmTgModeMode) == (com.teltario.rog.librogcore.service.pojo.ThrottleGearMode.Type.Performance);
                // read vm.tgMode.getValue().isPadMode() ? @string/tablet_mode_content : @string/vertical_mode_content
                contentTextResourcesGetStringVmTgModeIsPadMod = this.contentText.getResources().getString((vmTgModeIsPadMode) ? (R.string.tablet_mode_content) : (R.string.vertical_mode_content));
                // The five equality results above become the radios' checked states. Since each is
                // an enum identity check against one value, at most one is true, and a null mode
                // leaves all five false.
                if((dirtyFlags & 0x1cL) != 0) {
                    if(vmTgModeModeEnumValueWindows) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                if((dirtyFlags & 0x1cL) != 0) {
                    if(vmTgModeModeEnumValueTurbo) {
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                    }
                }
                if((dirtyFlags & 0x1cL) != 0) {
                    if(vmTgModeModeEnumValueSilent) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                if((dirtyFlags & 0x1cL) != 0) {
                    if(vmTgModeModeEnumValueManual) {
                            // Manual mode also decides manualRadio's visibility: VISIBLE when it
                            // is the current mode, otherwise INVISIBLE, which keeps its space in
                            // the layout.
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                }
                if((dirtyFlags & 0x1cL) != 0) {
                    if(vmTgModeModeEnumValuePerformance) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }
                // read vm.tgMode.getValue().getMode() == ENUM_GET(Manual) ? View.VISIBLE : View.INVISIBLE
                vmTgModeModeEnumValueManualViewVISIBLEViewINVISIBLE = ((vmTgModeModeEnumValueManual) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
        }
        // When pad mode is on, isVertical is never called and stays false, because the ternary
        // below returns true before it uses that value.
        if ((dirtyFlags & 0x8000L) != 0) {

                if (vmTgMode != null) {
                    // read vm.tgMode.isVertical()
                    vmTgModeIsVertical = vmTgMode.isVertical();
                }
        }
        // Title and content are visible in pad mode or when vertical. For example, pad=false with
        // vertical=false gives INVISIBLE, while pad=true gives VISIBLE whatever vertical is.
        if ((dirtyFlags & 0x1cL) != 0) {

                // read vm.tgMode.isPadMode() ? true : vm.tgMode.isVertical()
                vmTgModeIsPadModeIsVertical = ((vmTgModeIsPadMode) ? (true) : (vmTgModeIsVertical));
                if((dirtyFlags & 0x1cL) != 0) {
                    if(vmTgModeIsPadModeIsVertical) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                    }
                }


                // read vm.tgMode.isPadMode() ? true : vm.tgMode.isVertical() ? View.VISIBLE : View.INVISIBLE
                vmTgModeIsPadModeIsVerticalViewVISIBLEViewINVISIBLE = ((vmTgModeIsPadModeIsVertical) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        // Each view write below is guarded by the same mask as the values it uses, so a view
        // changes only when its inputs were re-read in this pass.
        if ((dirtyFlags & 0x19L) != 0) {

            this.imgModePresenter.setImageResource(androidxDatabindingViewDataBindingSafeUnboxVmModePresenterImageId);
        }
        // Listeners are attached only on full invalidation (0x10). They are fixed objects that
        // read mVm at click time, so swapping the model does not require reattaching them.
        if ((dirtyFlags & 0x10L) != 0) {

            this.windowsRadio.setOnClickListener(mCallback11);
            this.silentRadio.setOnClickListener(mCallback12);
            this.performanceRadio.setOnClickListener(mCallback13);
            this.turboRadio.setOnClickListener(mCallback14);
            this.manualRadio.setOnClickListener(mCallback15);
        }
        // Enabled reflects what the gear mode supports, while checked reflects the current mode.
        // The text and checked writes go through the standard binding adapters, which skip the
        // update when the value is unchanged.
        if ((dirtyFlags & 0x1cL) != 0) {

            this.windowsRadio.setEnabled(vmTgModeIsWindowSupport);
            this.silentRadio.setEnabled(vmTgModeIsSilentSupport);
            this.performanceRadio.setEnabled(vmTgModeIsPerformanceSupport);
            this.turboRadio.setEnabled(vmTgModeIsTurboSupport);
            this.manualRadio.setEnabled(vmTgModeIsManualModeSupport);
            this.manualRadio.setVisibility(vmTgModeModeEnumValueManualViewVISIBLEViewINVISIBLE);
            this.titleText.setVisibility(vmTgModeIsPadModeIsVerticalViewVISIBLEViewINVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contentText, contentTextResourcesGetStringVmTgModeIsPadMod);
            this.contentText.setVisibility(vmTgModeIsPadModeIsVerticalViewVISIBLEViewINVISIBLE);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.manualRadio, vmTgModeModeEnumValueManual);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.performanceRadio, vmTgModeModeEnumValuePerformance);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.silentRadio, vmTgModeModeEnumValueSilent);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.turboRadio, vmTgModeModeEnumValueTurbo);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.windowsRadio, vmTgModeModeEnumValueWindows);
        }
        // The overlay visibility changes only with the initializing value, a new model or full
        // invalidation.
        if ((dirtyFlags & 0x1aL) != 0) {

            this.initializingLayout.setVisibility(androidxDatabindingViewDataBindingSafeUnboxVmIsInitializingGetViewVISIBLEViewGONE);
        }
    }

    /**
     * Entry point for the five radio listeners, where sourceId is the id each listener was
     * constructed with. The model is read at click time, so a click before setVm or after
     * setVm(null) does nothing, and an id outside 1 to 5 falls through the switch.
     */
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        boolean vmJavaLangObjectNull = false;
        com.teltario.rog.librogcore.ui.control.power.PowerModeViewModel vm = mVm;



        switch(sourceId) {
            case 1: {
                vm = mVm;



                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.onClick(ThrottleGearMode.Type.Windows);
                }
                break;
            }
            case 2: {
                vm = mVm;



                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.onClick(ThrottleGearMode.Type.Silent);
                }
                break;
            }
            case 3: {
                vm = mVm;



                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.onClick(ThrottleGearMode.Type.Performance);
                }
                break;
            }
            case 4: {
                vm = mVm;



                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.onClick(ThrottleGearMode.Type.Turbo);
                }
                break;
            }
            case 5: {
                vm = mVm;



                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.onClick(ThrottleGearMode.Type.Manual);
                }
                break;
            }
        }
    }
}
