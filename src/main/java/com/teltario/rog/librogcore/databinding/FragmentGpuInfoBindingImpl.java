/*
 * Keeps a scroll view of seven GPU readout items in step with a GpuInfoViewModel. A LiveData of
 * GpuInfo drives all text values and the frequency item's settings, and six Integer LiveData each
 * drive one progress bar. Each observed source owns one bit of mDirtyFlags: 0x1 to 0x40, matching
 * local field ids 0 to 6. setVm owns 0x80 and invalidateAll owns 0x100. onFieldChange and setVm
 * only set bits; executeBindings later takes and clears them under the lock, re-registers
 * observers, formats strings and writes just the views whose bits are set.
 */
package com.teltario.rog.librogcore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;

public class FragmentGpuInfoBindingImpl extends FragmentGpuInfoBinding {

    /**
     * There are no included layouts, so mapBindings has none to resolve here.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    /**
     * Holds views that have an id but no binding expression; the page layout id maps to slot 8 of
     * the bindings array, after root slot 0 and the item slots 1 to 7.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.GPUPageLayout, 8);
    }
    // views
    @NonNull
    private final com.teltario.rog.librogcore.old.controls.SystemInfoGPUFreqItem mboundView1;
    /**
     * Slots 2 to 6 hold items that take a text value and a progress bar value; slot 1 is the
     * frequency item with its own setters, and slot 7 takes only a text value.
     */
    @NonNull
    private final com.teltario.rog.librogcore.old.controls.SystemInfoItem mboundView2;
    @NonNull
    private final com.teltario.rog.librogcore.old.controls.SystemInfoItem mboundView3;
    @NonNull
    private final com.teltario.rog.librogcore.old.controls.SystemInfoItem mboundView4;
    @NonNull
    private final com.teltario.rog.librogcore.old.controls.SystemInfoItem mboundView5;
    @NonNull
    private final com.teltario.rog.librogcore.old.controls.SystemInfoItem mboundView6;
    @NonNull
    private final com.teltario.rog.librogcore.old.controls.SystemInfoItemNoBar mboundView7;

    /**
     * Every bit is set until the constructor's invalidateAll replaces the value with 0x100, so
     * hasPendingBindings reports true from the start.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks root and fills a 9-slot array: root at 0, tagged items at 1 to 7 and the
     * id-only layout at 8. The private constructor casts those slots into fields.
     */
    public FragmentGpuInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentGpuInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of observed local fields, matching ids 0 to 6 in onFieldChange and in
        // the updateLiveDataRegistration calls.
        super(bindingComponent, root, 7
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ScrollView) bindings[0]
        );
        this.mboundView1 = (com.teltario.rog.librogcore.old.controls.SystemInfoGPUFreqItem) bindings[1];
        // The tag served only to locate the view during mapping, so each captured view has it
        // cleared.
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.teltario.rog.librogcore.old.controls.SystemInfoItem) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.teltario.rog.librogcore.old.controls.SystemInfoItem) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.teltario.rog.librogcore.old.controls.SystemInfoItem) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (com.teltario.rog.librogcore.old.controls.SystemInfoItem) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (com.teltario.rog.librogcore.old.controls.SystemInfoItem) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (com.teltario.rog.librogcore.old.controls.SystemInfoItemNoBar) bindings[7];
        this.mboundView7.setTag(null);
        this.scrollView.setTag(null);
        // Tags the root with this binding so that a later lookup on the same view finds it.
        setRootTag(root);
        // Schedules the first full bind with bit 0x100, which is inside every mask tested in
        // executeBindings' source block.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so bits from earlier field changes are
                // dropped; 0x100 alone already makes every source be reread.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the vm variable is known here; any other id leaves the binding unchanged and
        // returns false, so the caller can tell.
        if (BR.vm == variableId) {
            setVm((com.teltario.rog.librogcore.ui.control.monitor.gpu.GpuInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.teltario.rog.librogcore.ui.control.monitor.gpu.GpuInfoViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // Bit 0x80 is inside every source mask, so a new model makes executeBindings reread
            // and re-register all seven LiveData.
            mDirtyFlags |= 0x80L;
        }
        // notifyPropertyChanged informs listeners of the Bindable vm property, and requestRebind
        // then schedules executeBindings.
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index that was passed to updateLiveDataRegistration; ids outside 0
        // to 6 are ignored and return false.
        switch (localFieldId) {
            case 0 :
                return onChangeVmGpuInfo((androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.GpuInfo>) object, fieldId);
            case 1 :
                return onChangeVmMemoryFreqPercentage((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeVmVoltPercentage((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeVmFanPercentage((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeVmTemperaturePercentage((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeVmUsagePercentage((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 6 :
                return onChangeVmFreqPercentage((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    /**
     * Only a change reported as BR._all marks bit 0x1 (gpuInfo); returning true asks the caller to
     * schedule a rebind.
     */
    private boolean onChangeVmGpuInfo(androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.GpuInfo> VmGpuInfo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Follows the same pattern for memoryFreqPercentage with bit 0x2; the next five handlers use
     * 0x4, 0x8, 0x10, 0x20 and 0x40 for volt, fan, temperature, usage and freq.
     */
    private boolean onChangeVmMemoryFreqPercentage(androidx.lifecycle.LiveData<java.lang.Integer> VmMemoryFreqPercentage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmVoltPercentage(androidx.lifecycle.LiveData<java.lang.Integer> VmVoltPercentage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmFanPercentage(androidx.lifecycle.LiveData<java.lang.Integer> VmFanPercentage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmTemperaturePercentage(androidx.lifecycle.LiveData<java.lang.Integer> VmTemperaturePercentage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmUsagePercentage(androidx.lifecycle.LiveData<java.lang.Integer> VmUsagePercentage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmFreqPercentage(androidx.lifecycle.LiveData<java.lang.Integer> VmFreqPercentage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and clears the flags under the lock, so changes that arrive during the pass set fresh
     * bits for the next pass. It then reads only the sources whose mask meets the copy.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.teltario.rog.librogcore.ui.control.monitor.gpu.GpuInfoViewModel vm = mVm;
        // These defaults are what reach the views when vm, a LiveData or its value is null: 0 for
        // numbers, false for booleans and null for strings.
        androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.GpuInfo> vmGpuInfo = null;
        com.teltario.rog.librogcore.service.pojo.GpuInfo vmGpuInfoValue = null;
        float vmGpuInfoVoltage = 0.0f;
        int vmGpuInfoMaxProcessFrequency = 0;
        int vmGpuInfoStatus = 0;
        int vmGpuInfoOcFrequency = 0;
        int vmGpuInfoProcessFrequency = 0;
        int vmGpuInfoTgp = 0;
        int vmGpuInfoFanSpeed = 0;
        float vmGpuInfoUsage = 0.0f;
        int vmGpuInfoBaseFrequency = 0;
        int vmGpuInfoBoostFrequency = 0;
        boolean vmBoolGpuInfoPowerSaving = false;
        boolean vmGpuInfoIsGpuBoost = false;
        java.lang.String voltGetString = null;
        java.lang.String vmTgpGetString = null;
        java.lang.String vmFanGetString = null;
        java.lang.String vmUsageGetString = null;
        java.lang.String vmFreqGetString = null;
        java.lang.String vmMemoryFreqGetString = null;
        java.lang.String vmTemperatureGetString = null;
        java.lang.String vmFreqItemValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> vmMemoryFreqPercentage = null;
        androidx.lifecycle.LiveData<java.lang.Integer> vmVoltPercentage = null;
        androidx.lifecycle.LiveData<java.lang.Integer> vmFanPercentage = null;
        androidx.lifecycle.LiveData<java.lang.Integer> vmTemperaturePercentage = null;
        androidx.lifecycle.LiveData<java.lang.Integer> vmUsagePercentage = null;
        androidx.lifecycle.LiveData<java.lang.Integer> vmFreqPercentage = null;
        int vmMemoryFreqPercentageValue = 0;
        int vmVoltPercentageValue = 0;
        int vmFanPercentageValue = 0;
        int vmTemperaturePercentageValue = 0;
        int vmUsagePercentageValue = 0;
        int vmFreqPercentageValue = 0;

        // 0x1ff covers the seven source bits plus 0x80 and 0x100; each inner block reads its
        // source only when that source's bit, 0x80 or 0x100 is set.
        if ((dirtyFlags & 0x1ffL) != 0) {


                // Example: a GpuInfo update sets 0x1, so this block and the text writes below run.
                // A usage update (0x20) skips this block and reaches only the 0x1a0 block and its
                // progress bar.
                if ((dirtyFlags & 0x181L) != 0) {

                    // read vm.gpuInfo
                    vmGpuInfo = vm != null ? vm.getGpuInfo() : null;
                    // Registration is redone on each pass, so when vm or its LiveData instance
                    // changes, slot 0's observer moves to the new instance or is dropped for null.
                    updateLiveDataRegistration(0, vmGpuInfo);

                    if (vmGpuInfo != null) {
                        // read vm.gpuInfo.getValue()
                        vmGpuInfoValue = vmGpuInfo.getValue();
                    }


                    // With no value, every reading keeps its default, so status stays 0 and the
                    // power saving label is shown.
                    if (vmGpuInfoValue != null) {
                        // read vm.gpuInfo.getValue().voltage
                        vmGpuInfoVoltage = vmGpuInfoValue.getVoltage();
                        // read vm.gpuInfo.getValue().maxProcessFrequency
                        vmGpuInfoMaxProcessFrequency = vmGpuInfoValue.getMaxProcessFrequency();
                        // read vm.gpuInfo.getValue().status
                        vmGpuInfoStatus = vmGpuInfoValue.getStatus();
                        // read vm.gpuInfo.getValue().ocFrequency
                        vmGpuInfoOcFrequency = vmGpuInfoValue.getOcFrequency();
                        // read vm.gpuInfo.getValue().processFrequency
                        vmGpuInfoProcessFrequency = vmGpuInfoValue.getProcessFrequency();
                        // read vm.gpuInfo.getValue().tgp
                        vmGpuInfoTgp = vmGpuInfoValue.getTgp();
                        // read vm.gpuInfo.getValue().fanSpeed
                        vmGpuInfoFanSpeed = vmGpuInfoValue.getFanSpeed();
                        // read vm.gpuInfo.getValue().usage
                        vmGpuInfoUsage = vmGpuInfoValue.getUsage();
                        // read vm.gpuInfo.getValue().baseFrequency
                        vmGpuInfoBaseFrequency = vmGpuInfoValue.getBaseFrequency();
                        // read vm.gpuInfo.getValue().boostFrequency
                        vmGpuInfoBoostFrequency = vmGpuInfoValue.getBoostFrequency();
                    }


                    // read vm.gpuInfo.getValue().voltage
                    voltGetString = mboundView6.getResources().getString(R.string.value_float_format, vmGpuInfoVoltage, " mV");


                    // status 0 shows the power saving label instead of the readings
                    vmBoolGpuInfoPowerSaving = (vmGpuInfoStatus) == (0);


                    // read vm.gpuInfo.getValue().tgp
                    vmTgpGetString = mboundView7.getResources().getString(R.string.value_format, vmGpuInfoTgp, " W");


                    // read vm.gpuInfo.getValue().fanSpeed
                    vmFanGetString = mboundView5.getResources().getString(R.string.value_format, vmGpuInfoFanSpeed, " RPM");


                    // read vm.gpuInfo.getValue().usage
                    vmUsageGetString = mboundView2.getResources().getString(R.string.value_float_format, vmGpuInfoUsage, "%");


                    // read vm.gpuInfo.getValue().boostFrequency != 0
                    vmGpuInfoIsGpuBoost = (vmGpuInfoBoostFrequency) != (0);
                    // These bits go only to the local copy and decide which strings the later
                    // blocks build. A non-zero status sets 0x200, 0x800 and 0x2000, so
                    // temperature, memory frequency and frequency get formatted. Status 0 sets
                    // 0x400, 0x1000 and 0x4000 instead, so those three are not formatted.
                    if((dirtyFlags & 0x181L) != 0) {
                        if(vmBoolGpuInfoPowerSaving) {
                                dirtyFlags |= 0x400L;
                                dirtyFlags |= 0x1000L;
                                dirtyFlags |= 0x4000L;
                        } else {
                                dirtyFlags |= 0x200L;
                                dirtyFlags |= 0x800L;
                                dirtyFlags |= 0x2000L;
                        }
                    }
                }

                // safeUnbox turns a null Integer into 0, so a missing model or value sets the bar
                // to 0.
                if ((dirtyFlags & 0x182L) != 0) {

                    // read vm.memoryFreqPercentage
                    vmMemoryFreqPercentage = vm != null ? vm.getMemoryFreqPercentage() : null;
                    updateLiveDataRegistration(1, vmMemoryFreqPercentage);

                    // read vm.memoryFreqPercentage.getValue()
                    vmMemoryFreqPercentageValue = androidx.databinding.ViewDataBinding.safeUnbox(vmMemoryFreqPercentage != null ? vmMemoryFreqPercentage.getValue() : null);
                }

                if ((dirtyFlags & 0x184L) != 0) {

                    // read vm.voltPercentage
                    vmVoltPercentage = vm != null ? vm.getVoltPercentage() : null;
                    updateLiveDataRegistration(2, vmVoltPercentage);

                    // read vm.voltPercentage.getValue()
                    vmVoltPercentageValue = androidx.databinding.ViewDataBinding.safeUnbox(vmVoltPercentage != null ? vmVoltPercentage.getValue() : null);
                }

                if ((dirtyFlags & 0x188L) != 0) {

                    // read vm.fanPercentage
                    vmFanPercentage = vm != null ? vm.getFanPercentage() : null;
                    updateLiveDataRegistration(3, vmFanPercentage);

                    // read vm.fanPercentage.getValue()
                    vmFanPercentageValue = androidx.databinding.ViewDataBinding.safeUnbox(vmFanPercentage != null ? vmFanPercentage.getValue() : null);
                }

                if ((dirtyFlags & 0x190L) != 0) {

                    // read vm.temperaturePercentage
                    vmTemperaturePercentage = vm != null ? vm.getTemperaturePercentage() : null;
                    updateLiveDataRegistration(4, vmTemperaturePercentage);

                    // read vm.temperaturePercentage.getValue()
                    vmTemperaturePercentageValue = androidx.databinding.ViewDataBinding.safeUnbox(vmTemperaturePercentage != null ? vmTemperaturePercentage.getValue() : null);
                }

                if ((dirtyFlags & 0x1a0L) != 0) {

                    // read vm.usagePercentage
                    vmUsagePercentage = vm != null ? vm.getUsagePercentage() : null;
                    updateLiveDataRegistration(5, vmUsagePercentage);

                    // read vm.usagePercentage.getValue()
                    vmUsagePercentageValue = androidx.databinding.ViewDataBinding.safeUnbox(vmUsagePercentage != null ? vmUsagePercentage.getValue() : null);
                }

                if ((dirtyFlags & 0x1c0L) != 0) {

                    // read vm.freqPercentage
                    vmFreqPercentage = vm != null ? vm.getFreqPercentage() : null;
                    updateLiveDataRegistration(6, vmFreqPercentage);

                    // read vm.freqPercentage.getValue()
                    vmFreqPercentageValue = androidx.databinding.ViewDataBinding.safeUnbox(vmFreqPercentage != null ? vmFreqPercentage.getValue() : null);
                }
        }

        // Example: status 2 and processFrequency 1500 set 0x2000, so 1500 and the MHz suffix are
        // passed to value_format; with status 0 this string stays null.
        if ((dirtyFlags & 0x2000L) != 0) {

                // read vm.gpuInfo.getValue().processFrequency
                vmFreqGetString = mboundView1.getResources().getString(R.string.value_format, vmGpuInfoProcessFrequency, " MHz");
        }
        // Memory frequency and temperature are read only when their strings are built, which means
        // only when status is non-zero.
        if ((dirtyFlags & 0x800L) != 0) {

                // read vm.gpuInfo.getValue().memoryFrequency
                int vmGpuInfoMemoryFrequency = vmGpuInfoValue != null ? vmGpuInfoValue.getMemoryFrequency() : 0;
                vmMemoryFreqGetString = mboundView4.getResources().getString(R.string.value_format, vmGpuInfoMemoryFrequency, " MHz");
        }
        if ((dirtyFlags & 0x200L) != 0) {

                // read vm.gpuInfo.getValue().temperature
                int vmGpuInfoTemperature = vmGpuInfoValue != null ? vmGpuInfoValue.getTemperature() : 0;
                vmTemperatureGetString = mboundView3.getResources().getString(R.string.value_format, vmGpuInfoTemperature, " °C");
        }
        // With status 0, the temperature and memory frequency strings are overwritten with the
        // power saving label, and the frequency item gets that label too; otherwise the strings
        // built above pass through.
        if ((dirtyFlags & 0x181L) != 0) {
            if(vmBoolGpuInfoPowerSaving) {
                vmTemperatureGetString = mboundView3.getResources().getString(R.string.system_value_power_saving);
            }
            if(vmBoolGpuInfoPowerSaving) {
                vmMemoryFreqGetString = mboundView4.getResources().getString(R.string.system_value_power_saving);
            }
            vmFreqItemValue = vmBoolGpuInfoPowerSaving ? mboundView1.getResources().getString(R.string.system_value_power_saving) : vmFreqGetString;
        } else {
            // Without a gpuInfo-related bit these nulls are never written, because the text writes
            // below are skipped under the same mask.
            vmMemoryFreqGetString = null;
            vmTemperatureGetString = null;
            vmFreqItemValue = null;
        }

        // Text values and all frequency item settings are rewritten together whenever gpuInfo, vm
        // or invalidateAll is dirty; a percentage change alone never touches them.
        if ((dirtyFlags & 0x181L) != 0) {
            this.mboundView1.setGPUFreq(vmGpuInfoProcessFrequency);
            this.mboundView1.setGPUFreqIsGPUBoost(vmGpuInfoIsGpuBoost);
            this.mboundView1.setGPUFreqItemBaseValue(vmGpuInfoBaseFrequency);
            this.mboundView1.setGPUFreqItemBoostValue(vmGpuInfoBoostFrequency);
            this.mboundView1.setGPUFreqItemGPUStatus(vmGpuInfoStatus);
            this.mboundView1.setGPUFreqItemOCValue(vmGpuInfoOcFrequency);
            this.mboundView1.setGPUFreqItemValue(vmFreqItemValue);
            this.mboundView1.setGPUFreqMax(vmGpuInfoMaxProcessFrequency);
            this.mboundView2.setItemValue(vmUsageGetString);
            this.mboundView3.setItemValue(vmTemperatureGetString);
            this.mboundView4.setItemValue(vmMemoryFreqGetString);
            this.mboundView5.setItemValue(vmFanGetString);
            this.mboundView6.setItemValue(voltGetString);
            this.mboundView7.setNoBarItemValue(vmTgpGetString);
        }
        // Each progress bar is written only under its own mask. For example, 0x1c0 covers
        // freqPercentage (0x40), a new vm (0x80) or a full invalidate (0x100).
        if ((dirtyFlags & 0x1c0L) != 0) {

            this.mboundView1.setGPUFreqItemProgressBarValue(vmFreqPercentageValue);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            this.mboundView2.setProgressBarValue(vmUsagePercentageValue);
        }
        if ((dirtyFlags & 0x190L) != 0) {

            this.mboundView3.setProgressBarValue(vmTemperaturePercentageValue);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            this.mboundView4.setProgressBarValue(vmMemoryFreqPercentageValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {

            this.mboundView5.setProgressBarValue(vmFanPercentageValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            this.mboundView6.setProgressBarValue(vmVoltPercentageValue);
        }
    }
}
