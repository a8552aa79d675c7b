/*
 * Keeps six info rows of the CPU screen in step with a CpuInfoViewModel: each row shows a
 * formatted reading from the cpuInfo LiveData plus a progress value from its own percentage
 * LiveData. setVm and the seven LiveData observers only set bits in mDirtyFlags and ask for a
 * rebind. executeBindings later takes and clears those bits, re-reads and re-registers just the
 * sources whose bits are set, and writes the results to the rows. Bit 7, the view model itself,
 * and bit 8, a full invalidation, are part of every mask, so either one refreshes every row.
 */
package com.teltario.rog.librogcore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;

public class FragmentCpuInfoBindingImpl extends FragmentCpuInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // CPUPageLayout is the only view keyed by id and takes slot 7. The constructor reads the
        // root ScrollView from slot 0 and the six SystemInfoItem rows from slots 1 to 6, so
        // mapBindings needs eight slots.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.CPUPageLayout, 7);
    }
    // views
    @NonNull
    private final com.teltario.rog.librogcore.old.controls.SystemInfoItem mboundView1;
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

    /**
     * mapBindings walks the inflated tree once and fills an eight-element array, which the private
     * constructor unpacks.
     */
    public FragmentCpuInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentCpuInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Seven observer slots, numbered 0 to 6, one per LiveData the view model exposes; these
        // numbers must match the cases in onFieldChange and the first argument of each
        // updateLiveDataRegistration call.
        super(bindingComponent, root, 7
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.ScrollView) bindings[0]
            );
        this.mboundView1 = (com.teltario.rog.librogcore.old.controls.SystemInfoItem) bindings[1];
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
        this.scrollView.setTag(null);
        // setRootTag records this binding on the root view so the library can find it again from
        // that view.
        setRootTag(root);
        // Starts with bit 8 set so the first rebind fills every row, even before a view model is
        // given.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 alone is enough because every mask tested in executeBindings includes it;
                // for example 0x100 & 0x181 is nonzero, so the fan block runs.
                mDirtyFlags = 0x100L;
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
        // Only BR.vm is accepted; any other id returns false so the caller can tell the variable
        // does not belong to this layout.
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((com.teltario.rog.librogcore.ui.control.monitor.cpu.CpuInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.teltario.rog.librogcore.ui.control.monitor.cpu.CpuInfoViewModel Vm) {
        // Setting bit 7 (0x80) marks every source stale, because a new view model brings new
        // LiveData objects that must be read and re-registered; notifyPropertyChanged informs
        // anyone observing the vm property.
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot used at registration time, from slot 0 for fanPercentage to
        // slot 6 for freqPercentage. The return value tells the caller whether a rebind is needed,
        // and an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeVmFanPercentage((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeVmCpuInfo((androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.CpuInfo>) object, fieldId);
            case 2 :
                return onChangeVmMemoryFreqPercentage((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeVmVoltPercentage((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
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
     * A LiveData change arrives with fieldId BR._all; only then is bit 0 set and true returned, so
     * just the fan row's progress is recomputed on the next pass.
     */
    private boolean onChangeVmFanPercentage(androidx.lifecycle.LiveData<java.lang.Integer> VmFanPercentage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 1 covers the whole CpuInfo object, so any change to it rebuilds the text of all six rows
     * but none of their progress values.
     */
    private boolean onChangeVmCpuInfo(androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.CpuInfo> VmCpuInfo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 2 marks the memory frequency percentage, shown as row 4's progress.
     */
    private boolean onChangeVmMemoryFreqPercentage(androidx.lifecycle.LiveData<java.lang.Integer> VmMemoryFreqPercentage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 3 marks the voltage percentage, shown as row 6's progress.
     */
    private boolean onChangeVmVoltPercentage(androidx.lifecycle.LiveData<java.lang.Integer> VmVoltPercentage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 4 marks the temperature percentage, shown as row 3's progress.
     */
    private boolean onChangeVmTemperaturePercentage(androidx.lifecycle.LiveData<java.lang.Integer> VmTemperaturePercentage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 5 marks the usage percentage, shown as row 2's progress.
     */
    private boolean onChangeVmUsagePercentage(androidx.lifecycle.LiveData<java.lang.Integer> VmUsagePercentage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 6 marks the frequency percentage, shown as row 1's progress.
     */
    private boolean onChangeVmFreqPercentage(androidx.lifecycle.LiveData<java.lang.Integer> VmFreqPercentage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and zeroed inside the lock, so a change reported while this pass runs
        // sets fresh bits for another pass rather than being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Locals start at null or zero. When vm, a LiveData or its value is null, a block leaves
        // them at these defaults and the rows receive those defaults.
        java.lang.String vmCpuInfoGetUsageJavaLangObjectNullUsageFloat1 = null;
        java.lang.String vmCpuInfoGetTemperatureJavaLangObjectNullTemperatureInteger0 = null;
        float vmCpuInfoGetVoltage3 = 0f;
        java.lang.String vmCpuInfoGetVoltageJavaLangObjectNullVoltageFloat3 = null;
        java.lang.String vmCpuInfoGetFanSpeedJavaLangObjectNullFanSpeedInteger5 = null;
        int VmFanPercentageGetValue = 0;
        int VmTemperaturePercentageGetValue = 0;
        int VmCpuInfoGetTemperature1 = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> vmFanPercentage = null;
        int VmUsagePercentageGetValue = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> vmFreqPercentage = null;
        int VmMemoryFreqPercentageGetValue = 0;
        int VmVoltPercentageGetValue = 0;
        androidx.lifecycle.LiveData<com.teltario.rog.librogcore.service.pojo.CpuInfo> vmCpuInfo = null;
        androidx.lifecycle.LiveData<java.lang.Integer> vmUsagePercentage = null;
        androidx.lifecycle.LiveData<java.lang.Integer> vmTemperaturePercentage = null;
        // The view model is read once into a local, so the whole pass works from a single
        // reference.
        com.teltario.rog.librogcore.ui.control.monitor.cpu.CpuInfoViewModel vm = mVm;
        java.lang.String vmCpuInfoGetMemoryFrequencyJavaLangObjectNullMemoryFrequencyInteger2 = null;
        float vmCpuInfoGetUsage4 = 0f;
        int VmFreqPercentageGetValue = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> vmVoltPercentage = null;
        java.lang.String vmCpuInfoGetProcessFrequencyJavaLangObjectNullProcessFrequencyInteger0 = null;
        com.teltario.rog.librogcore.service.pojo.CpuInfo vmCpuInfoGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> vmMemoryFreqPercentage = null;
        int VmCpuInfoGetFanSpeed5 = 0;
        int VmCpuInfoGetProcessFrequency0 = 0;
        int VmCpuInfoGetMemoryFrequency4 = 0;

        // 0x1ff is the union of all nine bits; when the result is zero nothing is read, and the
        // apply steps below are skipped too, since every mask is a subset of it.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // Mask 0x181 is fan bit 0 plus vm bit 7 and invalidate bit 8; each following block
            // uses the same pattern with its own bit.
            if ((dirtyFlags & 0x181L) != 0) {

                    if (vm != null) {
                        // read vm.fanPercentage
                        vmFanPercentage = vm.getFanPercentage();
                    }
                    // Re-registers slot 0 on the current LiveData even when it is null, which
                    // drops the observer on a LiveData from a previous view model.
                    updateLiveDataRegistration(0, vmFanPercentage);


                    if (vmFanPercentage != null) {
                        // read vm.fanPercentage.getValue()
                        VmFanPercentageGetValue = ViewDataBinding.safeUnbox(vmFanPercentage.getValue());
                    }
            }
            // Mask 0x182 is the cpuInfo block; one update here rebuilds all six strings.
            if ((dirtyFlags & 0x182L) != 0) {

                    if (vm != null) {
                        // read vm.cpuInfo
                        vmCpuInfo = vm.getCpuInfo();
                    }
                    updateLiveDataRegistration(1, vmCpuInfo);


                    if (vmCpuInfo != null) {
                        // read vm.cpuInfo.getValue()
                        vmCpuInfoGetValue = vmCpuInfo.getValue();
                    }


                    // With no CpuInfo value all six readings stay 0 and the strings below are
                    // still built, so the rows show zero readings instead of keeping old text.
                    if (vmCpuInfoGetValue != null) {
                        // read vm.cpuInfo.getValue().Temperature
                        VmCpuInfoGetTemperature1 = vmCpuInfoGetValue.getTemperature();
                        // read vm.cpuInfo.getValue().Voltage
                        vmCpuInfoGetVoltage3 = vmCpuInfoGetValue.getVoltage();
                        // read vm.cpuInfo.getValue().ProcessFrequency
                        VmCpuInfoGetProcessFrequency0 = vmCpuInfoGetValue.getProcessFrequency();
                        // read vm.cpuInfo.getValue().FanSpeed
                        VmCpuInfoGetFanSpeed5 = vmCpuInfoGetValue.getFanSpeed();
                        // read vm.cpuInfo.getValue().MemoryFrequency
                        VmCpuInfoGetMemoryFrequency4 = vmCpuInfoGetValue.getMemoryFrequency();
                        // read vm.cpuInfo.getValue().Usage
                        vmCpuInfoGetUsage4 = vmCpuInfoGetValue.getUsage();
                    }

                    // format each value with its unit
                    vmCpuInfoGetTemperatureJavaLangObjectNullTemperatureInteger0 = mboundView3.getResources().getString(R.string.value_format, VmCpuInfoGetTemperature1, " \u00b0C");
                    // Each string is built from the row's own Resources with a number and a unit
                    // suffix; voltage and usage are floats and use value_float_format, while the
                    // other readings use value_format.
                    vmCpuInfoGetVoltageJavaLangObjectNullVoltageFloat3 = mboundView6.getResources().getString(R.string.value_float_format, vmCpuInfoGetVoltage3, " mV");
                    vmCpuInfoGetProcessFrequencyJavaLangObjectNullProcessFrequencyInteger0 = mboundView1.getResources().getString(R.string.value_format, VmCpuInfoGetProcessFrequency0, " MHz");
                    vmCpuInfoGetFanSpeedJavaLangObjectNullFanSpeedInteger5 = mboundView5.getResources().getString(R.string.value_format, VmCpuInfoGetFanSpeed5, " RPM");
                    vmCpuInfoGetMemoryFrequencyJavaLangObjectNullMemoryFrequencyInteger2 = mboundView4.getResources().getString(R.string.value_format, VmCpuInfoGetMemoryFrequency4, " MHz");
                    vmCpuInfoGetUsageJavaLangObjectNullUsageFloat1 = mboundView2.getResources().getString(R.string.value_float_format, vmCpuInfoGetUsage4, "%");
            }
            if ((dirtyFlags & 0x184L) != 0) {

                    if (vm != null) {
                        // read vm.memoryFreqPercentage
                        vmMemoryFreqPercentage = vm.getMemoryFreqPercentage();
                    }
                    // Slot 2, memoryFreqPercentage, feeds row 4.
                    updateLiveDataRegistration(2, vmMemoryFreqPercentage);


                    if (vmMemoryFreqPercentage != null) {
                        // read vm.memoryFreqPercentage.getValue()
                        VmMemoryFreqPercentageGetValue = ViewDataBinding.safeUnbox(vmMemoryFreqPercentage.getValue());
                    }
            }
            if ((dirtyFlags & 0x188L) != 0) {

                    if (vm != null) {
                        // read vm.voltPercentage
                        vmVoltPercentage = vm.getVoltPercentage();
                    }
                    // Slot 3, voltPercentage, feeds row 6.
                    updateLiveDataRegistration(3, vmVoltPercentage);


                    if (vmVoltPercentage != null) {
                        // read vm.voltPercentage.getValue()
                        VmVoltPercentageGetValue = ViewDataBinding.safeUnbox(vmVoltPercentage.getValue());
                    }
            }
            if ((dirtyFlags & 0x190L) != 0) {

                    if (vm != null) {
                        // read vm.temperaturePercentage
                        vmTemperaturePercentage = vm.getTemperaturePercentage();
                    }
                    // Slot 4, temperaturePercentage, feeds row 3.
                    updateLiveDataRegistration(4, vmTemperaturePercentage);


                    if (vmTemperaturePercentage != null) {
                        // read vm.temperaturePercentage.getValue()
                        VmTemperaturePercentageGetValue = ViewDataBinding.safeUnbox(vmTemperaturePercentage.getValue());
                    }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {

                    if (vm != null) {
                        // read vm.usagePercentage
                        vmUsagePercentage = vm.getUsagePercentage();
                    }
                    // Slot 5, usagePercentage, feeds row 2.
                    updateLiveDataRegistration(5, vmUsagePercentage);


                    if (vmUsagePercentage != null) {
                        // read vm.usagePercentage.getValue()
                        VmUsagePercentageGetValue = ViewDataBinding.safeUnbox(vmUsagePercentage.getValue());
                    }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {

                    if (vm != null) {
                        // read vm.freqPercentage
                        vmFreqPercentage = vm.getFreqPercentage();
                    }
                    // Slot 6, freqPercentage, feeds row 1.
                    updateLiveDataRegistration(6, vmFreqPercentage);


                    if (vmFreqPercentage != null) {
                        // read vm.freqPercentage.getValue()
                        VmFreqPercentageGetValue = ViewDataBinding.safeUnbox(vmFreqPercentage.getValue());
                    }
            }
        }
        // Text is written only when the cpuInfo bit or a full refresh bit is set, so a percentage
        // update alone leaves the labels untouched.
        if ((dirtyFlags & 0x182L) != 0) {
            this.mboundView1.setItemValue(vmCpuInfoGetProcessFrequencyJavaLangObjectNullProcessFrequencyInteger0);
            this.mboundView2.setItemValue(vmCpuInfoGetUsageJavaLangObjectNullUsageFloat1);
            this.mboundView3.setItemValue(vmCpuInfoGetTemperatureJavaLangObjectNullTemperatureInteger0);
            this.mboundView4.setItemValue(vmCpuInfoGetMemoryFrequencyJavaLangObjectNullMemoryFrequencyInteger2);
            this.mboundView5.setItemValue(vmCpuInfoGetFanSpeedJavaLangObjectNullFanSpeedInteger5);
            this.mboundView6.setItemValue(vmCpuInfoGetVoltageJavaLangObjectNullVoltageFloat3);
        }
        // Each row's progress follows its own percentage: row 1 frequency, row 2 usage, row 3
        // temperature, row 4 memory frequency, row 5 fan and row 6 voltage, matching the unit used
        // in that row's text.
        if ((dirtyFlags & 0x1c0L) != 0) {
            this.mboundView1.setProgressBarValue(VmFreqPercentageGetValue);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            this.mboundView2.setProgressBarValue(VmUsagePercentageGetValue);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            this.mboundView3.setProgressBarValue(VmTemperaturePercentageGetValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            this.mboundView4.setProgressBarValue(VmMemoryFreqPercentageGetValue);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            this.mboundView5.setProgressBarValue(VmFanPercentageGetValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            this.mboundView6.setProgressBarValue(VmVoltPercentageGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.fanPercentage
        flag 1 (0x2L): vm.cpuInfo
        flag 2 (0x4L): vm.memoryFreqPercentage
        flag 3 (0x8L): vm.voltPercentage
        flag 4 (0x10L): vm.temperaturePercentage
        flag 5 (0x20L): vm.usagePercentage
        flag 6 (0x40L): vm.freqPercentage
        flag 7 (0x80L): vm
        flag 8 (0x100L): null
    flag mapping end*/
}
