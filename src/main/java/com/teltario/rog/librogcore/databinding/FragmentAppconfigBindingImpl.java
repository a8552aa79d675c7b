/*
 * Binds an AppConfigViewModel to a ConstraintLayout whose LinearLayout holds four included
 * item_appconfig rows, one each for the view model's game-first, game-visual, sonic-studio and
 * sonic-radar LiveData<AppConfig>. A long dirty mask records what changed: setVm, the four
 * LiveData observers and invalidateAll set bits under the object lock. executeBindings takes and
 * clears that mask, rereads only the affected LiveData and pushes visibility, icon, mode name and
 * name into the matching row. A click on a row's root reaches _internalCallbackOnClick through one
 * of four OnClickListener instances keyed 1 to 4, which passes the matching AppConfig.Type to the
 * view model's onClick.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.rog.librogcore.BR;

public class FragmentAppconfigBindingImpl extends FragmentAppconfigBinding implements com.teltario.rog.librogcore.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are six binding slots: 0 is the root, 1 is the LinearLayout and 2 to 5 are the
        // included rows. setIncludes under index 1 records that the four item_appconfig includes
        // sit inside that LinearLayout and fill slots 2 to 5 in order.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1, 
            new String[] {"item_appconfig", "item_appconfig", "item_appconfig", "item_appconfig"},
            new int[] {2, 3, 4, 5},
            new int[] {com.teltario.rog.librogcore.R.layout.item_appconfig,
                com.teltario.rog.librogcore.R.layout.item_appconfig,
                com.teltario.rog.librogcore.R.layout.item_appconfig,
                com.teltario.rog.librogcore.R.layout.item_appconfig});
        // No view is looked up by id alone, so only tagged views and the includes fill the
        // bindings array.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    /**
     * Row fed from vm.getAppGameFirst(); mboundView12, 13 and 14 carry game-visual, sonic-studio
     * and sonic-radar in that order, matching the write blocks in executeBindings.
     */
    @NonNull
    private final com.teltario.rog.librogcore.databinding.ItemAppconfigBinding mboundView11;
    @NonNull
    private final com.teltario.rog.librogcore.databinding.ItemAppconfigBinding mboundView12;
    @NonNull
    private final com.teltario.rog.librogcore.databinding.ItemAppconfigBinding mboundView13;
    @NonNull
    private final com.teltario.rog.librogcore.databinding.ItemAppconfigBinding mboundView14;
    /**
     * The four listeners are built with source ids 4, 1, 3 and 2. That id alone picks the
     * AppConfig.Type in _internalCallbackOnClick, so mCallback8 to mCallback11 belong to rows 11
     * to 14 in that order.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;

    /**
     * mapBindings walks root and fills a 6-slot array from view tags and the include table; the
     * private constructor unpacks that array.
     */
    public FragmentAppconfigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentAppconfigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 4 local fields: slots 0 to 3 hold the LiveData registrations for appSonicStudio,
        // appGameVisual, appGameFirst and appSonicRadar, the same ids used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 4
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // mapBindings found these views through their tags; once each view is held in a field its
        // tag is cleared.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (com.teltario.rog.librogcore.databinding.ItemAppconfigBinding) bindings[2];
        // Registers each row as a contained binding of this one, so its bindings can be flushed
        // from this binding's executeBindings.
        setContainedBinding(this.mboundView11);
        this.mboundView12 = (com.teltario.rog.librogcore.databinding.ItemAppconfigBinding) bindings[3];
        setContainedBinding(this.mboundView12);
        this.mboundView13 = (com.teltario.rog.librogcore.databinding.ItemAppconfigBinding) bindings[4];
        setContainedBinding(this.mboundView13);
        this.mboundView14 = (com.teltario.rog.librogcore.databinding.ItemAppconfigBinding) bindings[5];
        setContainedBinding(this.mboundView14);
        // Stores this binding on the root view so that later lookups of the binding from that root
        // find this instance.
        setRootTag(root);
        // listeners
        mCallback11 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 4);
        mCallback8 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 1);
        mCallback10 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 3);
        mCallback9 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 2);
        // Marks everything dirty, so the first executeBindings attaches the listeners and fills
        // all four rows.
        invalidateAll();
    }

    /**
     * Sets only bit 0x20, which still passes the outer 0x3f test, and every row mask (0x31, 0x32,
     * 0x34, 0x38) contains 0x20. A full invalidation therefore recomputes all four rows and
     * reattaches the click listeners. Each row binding is invalidated as well before one rebind is
     * requested for this binding.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        mboundView11.invalidateAll();
        mboundView12.invalidateAll();
        mboundView13.invalidateAll();
        mboundView14.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work if this binding's mask is nonzero or any of the four rows still has
     * bindings to run. Each row keeps its own state, so the rows are checked after the lock is
     * released.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
        return false;
    }

    /**
     * Only BR.vm is accepted; any other id returns false, so callers can tell the variable does
     * not belong to this layout. A value of the wrong type fails at the cast with
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((com.teltario.rog.librogcore.ui.control.appconfig.AppConfigViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x10, which is in every row mask, so the next pass rereads all four LiveData from
     * the new model. A null model leaves every support flag false, so all four rows become GONE
     * with null icons and text. notifyPropertyChanged lets anyone observing BR.vm on this binding
     * react.
     */
    @Override
    public void setVm(@Nullable com.teltario.rog.librogcore.ui.control.appconfig.AppConfigViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    /**
     * LiveData in binding expressions is observed only while a lifecycle owner is set. The owner
     * is handed to each row too, so the rows follow the same lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView11.setLifecycleOwner(lifecycleOwner);
        mboundView12.setLifecycleOwner(lifecycleOwner);
        mboundView13.setLifecycleOwner(lifecycleOwner);
        mboundView14.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * localFieldId is the slot passed to updateLiveDataRegistration: 0 studio, 1 visual, 2 first,
     * 3 radar. Returning true asks the base class for a rebind, and false means the change is
     * ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVmAppSonicStudio((androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.AppConfig>) object, fieldId);
            case 1 :
                return onChangeVmAppGameVisual((androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.AppConfig>) object, fieldId);
            case 2 :
                return onChangeVmAppGameFirst((androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.AppConfig>) object, fieldId);
            case 3 :
                return onChangeVmAppSonicRadar((androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.AppConfig>) object, fieldId);
        }
        return false;
    }
    /**
     * Reacts only to BR._all, which is what a LiveData change reports. Bit 0x1 rebuilds only the
     * sonic-studio row: 0x1 & 0x31 is nonzero, but 0x1 masked with 0x32, 0x34 or 0x38 is zero.
     */
    private boolean onChangeVmAppSonicStudio(androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.AppConfig> Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 matches only the 0x32 mask, so only the game-visual row is recomputed and rewritten.
     */
    private boolean onChangeVmAppGameVisual(androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.AppConfig> Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 matches only the 0x34 mask, which drives the game-first row in mboundView11.
     */
    private boolean onChangeVmAppGameFirst(androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.AppConfig> Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 matches only the 0x38 mask, which drives the sonic-radar row in mboundView14.
     */
    private boolean onChangeVmAppSonicRadar(androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.AppConfig> Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * The mask is copied and cleared under the lock before any view work. A change that lands
     * mid-pass sets fresh bits and schedules another pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every local starts as null, false or 0, so a null vm, a null LiveData or a null value
        // leaves a row GONE with no icon or text.
        java.lang.String vmAppSonicStudioName = null;
        boolean vmAppGameVisualSupport = false;
        int vmAppGameVisualRootViewVisibility = 0;
        android.graphics.Bitmap vmAppGameFirstIcon = null;
        boolean vmAppGameFirstSupport = false;
        java.lang.String vmAppGameVisualName = null;
        int vmAppGameFirstRootViewVisibility = 0;
        android.graphics.Bitmap vmAppGameVisualIcon = null;
        com.teltario.rog.librogcore.ui.control.appconfig.AppConfigViewModel vm = mVm;
        android.graphics.Bitmap vmAppSonicStudioIcon = null;
        java.lang.String vmAppGameFirstName = null;
        boolean vmAppSonicRadarSupport = false;
        android.graphics.Bitmap vmAppSonicRadarIcon = null;
        com.teltario.rog.librogcore.service.pojo.AppConfig vmAppSonicRadarImageLiveData = null;
        com.teltario.rog.librogcore.service.pojo.AppConfig vmAppGameFirstImageLiveData = null;
        int vmAppSonicRadarRootViewVisibility = 0;
        androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.AppConfig> vmAppSonicStudio = null;
        java.lang.String vmAppGameVisualModeName = null;
        java.lang.String vmAppSonicStudioModeName = null;
        java.lang.String vmAppSonicRadarModeName = null;
        boolean vmAppSonicStudioSupport = false;
        androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.AppConfig> vmAppGameVisual = null;
        java.lang.String vmAppGameFirstModeName = null;
        com.teltario.rog.librogcore.service.pojo.AppConfig vmAppSonicStudioImageLiveData = null;
        int vmAppSonicStudioRootViewVisibility = 0;
        com.teltario.rog.librogcore.service.pojo.AppConfig vmAppGameVisualImageLiveData = null;
        androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.AppConfig> vmAppGameFirst = null;
        androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.AppConfig> vmAppSonicRadar = null;
        java.lang.String vmAppSonicRadarName = null;

        // 0x3f covers the four LiveData bits plus the vm bit 0x10 and the invalidate bit 0x20; if
        // none is set, no row is recomputed.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x31 is the studio LiveData bit 0x1 plus vm 0x10 plus invalidate 0x20. After setVm
            // the mask is 0x10, and 0x10 & 0x31 is nonzero, so this block runs.
            if ((dirtyFlags & 0x31L) != 0) {

                    // read vm.appSonicStudio
                    vmAppSonicStudio = null;
                if (vm != null) {
                    // read vm.appSonicStudio
                    vmAppSonicStudio = vm.getAppSonicStudio();
                }
                // Runs even when the LiveData is null, so slot 0 drops its observer on a previous
                // model's LiveData and watches the current one instead.
                updateLiveDataRegistration(0, vmAppSonicStudio);


                // getValue() is null before the LiveData holds a value; support then stays false
                // and the row is hidden.
                if (vmAppSonicStudio != null) {
                    // read vm.appSonicStudio.getValue()
                    vmAppSonicStudioImageLiveData = vmAppSonicStudio.getValue();
                }


                if (vmAppSonicStudioImageLiveData != null) {
                    // read vm.appSonicStudio.getValue().getSupport()
                    vmAppSonicStudioSupport = vmAppSonicStudioImageLiveData.getSupport();
                    // read vm.appSonicStudio.getValue().getName()
                    vmAppSonicStudioName = vmAppSonicStudioImageLiveData.getName();
                    // read vm.appSonicStudio.getValue().getIcon()
                    vmAppSonicStudioIcon = vmAppSonicStudioImageLiveData.getIcon();
                    // read vm.appSonicStudio.getValue().getModeName()
                    vmAppSonicStudioModeName = vmAppSonicStudioImageLiveData.getModeName();
                }
                if((dirtyFlags & 0x31L) != 0) {
                    if(vmAppSonicStudioSupport) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read vm.appSonicStudio.getValue().getSupport() ? View.VISIBLE : View.GONE
                    vmAppSonicStudioRootViewVisibility = ((vmAppSonicStudioSupport) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

            // 0x32 pairs the game-visual bit 0x2 with the vm and invalidate bits, as 0x31 does for
            // studio.
            if ((dirtyFlags & 0x32L) != 0) {

                    // read vm.appGameVisual
                    vmAppGameVisual = null;
                if (vm != null) {
                    // read vm.appGameVisual
                    vmAppGameVisual = vm.getAppGameVisual();
                }
                // Slot 1 tracks the game-visual LiveData and is re-registered on every pass
                // through this block, including with null.
                updateLiveDataRegistration(1, vmAppGameVisual);


                if (vmAppGameVisual != null) {
                    // read vm.appGameVisual.getValue()
                    vmAppGameVisualImageLiveData = vmAppGameVisual.getValue();
                }


                if (vmAppGameVisualImageLiveData != null) {
                    // read vm.appGameVisual.getValue().getSupport()
                    vmAppGameVisualSupport = vmAppGameVisualImageLiveData.getSupport();
                    // read vm.appGameVisual.getValue().getName()
                    vmAppGameVisualName = vmAppGameVisualImageLiveData.getName();
                    // read vm.appGameVisual.getValue().getModeName()
                    vmAppGameVisualModeName = vmAppGameVisualImageLiveData.getModeName();
                    // read vm.appGameVisual.getValue().getIcon()
                    vmAppGameVisualIcon = vmAppGameVisualImageLiveData.getIcon();
                }
                if((dirtyFlags & 0x32L) != 0) {
                    if(vmAppGameVisualSupport) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read vm.appGameVisual.getValue().getSupport() ? View.VISIBLE : View.GONE
                    vmAppGameVisualRootViewVisibility = ((vmAppGameVisualSupport) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

            // 0x34 pairs the game-first bit 0x4 with the vm and invalidate bits.
            if ((dirtyFlags & 0x34L) != 0) {

                    // read vm.appGameFirst
                    vmAppGameFirst = null;
                if (vm != null) {
                    // read vm.appGameFirst
                    vmAppGameFirst = vm.getAppGameFirst();
                }
                // Slot 2 tracks the game-first LiveData; onFieldChange maps changes on it back to
                // bit 0x4.
                updateLiveDataRegistration(2, vmAppGameFirst);


                if (vmAppGameFirst != null) {
                    // read vm.appGameFirst.getValue()
                    vmAppGameFirstImageLiveData = vmAppGameFirst.getValue();
                }


                if (vmAppGameFirstImageLiveData != null) {
                    // read vm.appGameFirst.getValue().getSupport()
                    vmAppGameFirstSupport = vmAppGameFirstImageLiveData.getSupport();
                    // read vm.appGameFirst.getValue().getIcon()
                    vmAppGameFirstIcon = vmAppGameFirstImageLiveData.getIcon();
                    // read vm.appGameFirst.getValue().getModeName()
                    vmAppGameFirstModeName = vmAppGameFirstImageLiveData.getModeName();
                    // read vm.appGameFirst.getValue().getName()
                    vmAppGameFirstName = vmAppGameFirstImageLiveData.getName();
                }
                if((dirtyFlags & 0x34L) != 0) {
                    if(vmAppGameFirstSupport) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read vm.appGameFirst.getValue().getSupport() ? View.VISIBLE : View.GONE
                    vmAppGameFirstRootViewVisibility = ((vmAppGameFirstSupport) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

            // 0x38 pairs the sonic-radar bit 0x8 with the vm and invalidate bits.
            if ((dirtyFlags & 0x38L) != 0) {

                    // read vm.appSonicRadar
                    vmAppSonicRadar = null;
                if (vm != null) {
                    // read vm.appSonicRadar
                    vmAppSonicRadar = vm.getAppSonicRadar();
                }
                // Slot 3 tracks the sonic-radar LiveData; changes on it set bit 0x8 through
                // onFieldChange.
                updateLiveDataRegistration(3, vmAppSonicRadar);


                if (vmAppSonicRadar != null) {
                    // read vm.appSonicRadar.getValue()
                    vmAppSonicRadarImageLiveData = vmAppSonicRadar.getValue();
                }


                if (vmAppSonicRadarImageLiveData != null) {
                    // read vm.appSonicRadar.getValue().getModeName()
                    vmAppSonicRadarModeName = vmAppSonicRadarImageLiveData.getModeName();
                    // read vm.appSonicRadar.getValue().getName()
                    vmAppSonicRadarName = vmAppSonicRadarImageLiveData.getName();
                    // read vm.appSonicRadar.getValue().getSupport()
                    vmAppSonicRadarSupport = vmAppSonicRadarImageLiveData.getSupport();
                    // read vm.appSonicRadar.getValue().getIcon()
                    vmAppSonicRadarIcon = vmAppSonicRadarImageLiveData.getIcon();
                }
                if((dirtyFlags & 0x38L) != 0) {
                    if(vmAppSonicRadarSupport) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read vm.appSonicRadar.getValue().getSupport() ? View.VISIBLE : View.GONE
                    vmAppSonicRadarRootViewVisibility = ((vmAppSonicRadarSupport) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // Listeners are attached only on a full invalidation (bit 0x20). They are final and read
        // mVm at click time, so setVm does not need to reattach them.
        if ((dirtyFlags & 0x20L) != 0) {

            this.mboundView11.getRoot().setOnClickListener(mCallback8);
            this.mboundView12.getRoot().setOnClickListener(mCallback9);
            this.mboundView13.getRoot().setOnClickListener(mCallback10);
            this.mboundView14.getRoot().setOnClickListener(mCallback11);
        }
        // A row is written only when its mask matched and its values were computed above; rows
        // that did not match keep what they already show.
        if ((dirtyFlags & 0x34L) != 0) {

            this.mboundView11.getRoot().setVisibility(vmAppGameFirstRootViewVisibility);
            this.mboundView11.setBitmap(vmAppGameFirstIcon);
            this.mboundView11.setTextStatus(vmAppGameFirstModeName);
            this.mboundView11.setTextTitle(vmAppGameFirstName);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            this.mboundView12.getRoot().setVisibility(vmAppGameVisualRootViewVisibility);
            this.mboundView12.setBitmap(vmAppGameVisualIcon);
            this.mboundView12.setTextStatus(vmAppGameVisualModeName);
            this.mboundView12.setTextTitle(vmAppGameVisualName);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.mboundView13.getRoot().setVisibility(vmAppSonicStudioRootViewVisibility);
            this.mboundView13.setBitmap(vmAppSonicStudioIcon);
            this.mboundView13.setTextStatus(vmAppSonicStudioModeName);
            this.mboundView13.setTextTitle(vmAppSonicStudioName);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            this.mboundView14.getRoot().setVisibility(vmAppSonicRadarRootViewVisibility);
            this.mboundView14.setBitmap(vmAppSonicRadarIcon);
            this.mboundView14.setTextStatus(vmAppSonicRadarModeName);
            this.mboundView14.setTextTitle(vmAppSonicRadarName);
        }
        // The rows are flushed last, so the bitmap, status and title values just set are applied
        // in this same pass rather than on a later rebind of the rows.
        executeBindingsOn(mboundView11);
        executeBindingsOn(mboundView12);
        executeBindingsOn(mboundView13);
        executeBindingsOn(mboundView14);
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // sourceId is the id the listener was built with: 1 is GameFirst, 2 GameVisual, 3
        // SonicStudio and 4 SonicRadar. Each case reads mVm afresh and does nothing when it is
        // null; an unknown id falls through with no effect.
        com.teltario.rog.librogcore.service.pojo.AppConfig.Type type_Gamevisual = com.teltario.rog.librogcore.service.pojo.AppConfig.Type.GameVisual;
        // localize variables for thread safety
        com.teltario.rog.librogcore.service.pojo.AppConfig.Type type_Gamefirst = com.teltario.rog.librogcore.service.pojo.AppConfig.Type.GameFirst;
        com.teltario.rog.librogcore.service.pojo.AppConfig.Type type_Sonicstudio = com.teltario.rog.librogcore.service.pojo.AppConfig.Type.SonicStudio;
        boolean vmNotNull = false;
        com.teltario.rog.librogcore.ui.control.appconfig.AppConfigViewModel vm = mVm;
        com.teltario.rog.librogcore.service.pojo.AppConfig.Type type_Sonicradar = com.teltario.rog.librogcore.service.pojo.AppConfig.Type.SonicRadar;
        boolean vmNotNull1 = false;
        boolean vmNotNull2 = false;
        boolean vmNotNull3 = false;



        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // vm
                vm = mVm;
                // vm != null
                vmNotNull = (vm) != (null);
                // vm != null
                if (vmNotNull) {




                    vm.onClick(type_Gamefirst);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // vm
                vm = mVm;
                // vm != null
                vmNotNull2 = (vm) != (null);
                // vm != null
                if (vmNotNull2) {




                    vm.onClick(type_Gamevisual);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // vm
                vm = mVm;
                // vm != null
                vmNotNull1 = (vm) != (null);
                // vm != null
                if (vmNotNull1) {




                    vm.onClick(type_Sonicstudio);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // vm
                vm = mVm;
                // vm != null
                vmNotNull3 = (vm) != (null);
                // vm != null
                if (vmNotNull3) {




                    vm.onClick(type_Sonicradar);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.appSonicStudio
        flag 1 (0x2L): vm.appGameVisual
        flag 2 (0x4L): vm.appGameFirst
        flag 3 (0x8L): vm.appSonicRadar
        flag 4 (0x10L): vm
        flag 5 (0x20L): null
        flag 6 (0x40L): vm.appGameVisual.getValue().getSupport() ? View.VISIBLE : View.GONE
        flag 7 (0x80L): vm.appGameVisual.getValue().getSupport() ? View.VISIBLE : View.GONE
        flag 8 (0x100L): vm.appSonicStudio.getValue().getSupport() ? View.VISIBLE : View.GONE
        flag 9 (0x200L): vm.appSonicStudio.getValue().getSupport() ? View.VISIBLE : View.GONE
        flag 10 (0x400L): vm.appSonicRadar.getValue().getSupport() ? View.VISIBLE : View.GONE
        flag 11 (0x800L): vm.appSonicRadar.getValue().getSupport() ? View.VISIBLE : View.GONE
        flag 12 (0x1000L): vm.appGameFirst.getValue().getSupport() ? View.VISIBLE : View.GONE
        flag 13 (0x2000L): vm.appGameFirst.getValue().getSupport() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
