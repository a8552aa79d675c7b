/*
 * Concrete storage binding that copies four StorageViewModel LiveData values into three info-item
 * views. Setting vm or a LiveData change ORs a bit into mDirtyFlags and asks for a rebind;
 * executeBindings then snapshots and clears those bits under the lock, re-reads only the LiveData
 * groups whose bits are set, re-registers their observers, and writes strings, progress values and
 * visibility to the views. Bits 0x1, 0x2, 0x4 and 0x8 belong to fanEnable, diskUsage, memoryUsage
 * and storageInfo (local field ids 0 to 3), 0x10 to vm and 0x20 to a full invalidate.
 */
package com.teltario.rog.librogcore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.old.controls.SystemInfoItem;
import com.teltario.rog.librogcore.old.controls.SystemInfoItemNoBar;
import com.teltario.rog.librogcore.service.pojo.StorageInfo;
import com.teltario.rog.librogcore.ui.control.monitor.storage.StorageViewModel;

public class FragmentStorageBindingImpl extends FragmentStorageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // No included layouts; only StoragePageLayout is located by id, into slot 4 of the
        // bindings array, while the other views are located by their binding tags.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.StoragePageLayout, 4);
    }

    // views
    @NonNull
    private final com.teltario.rog.librogcore.old.controls.SystemInfoItem mboundView1;
    @NonNull
    private final com.teltario.rog.librogcore.old.controls.SystemInfoItem mboundView2;
    @NonNull
    private final com.teltario.rog.librogcore.old.controls.SystemInfoItemNoBar mboundView3;

    /**
     * Guarded by synchronized(this) everywhere it is read or written. Starts with every bit set,
     * and the constructor then replaces it with 0x20 through invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public FragmentStorageBindingImpl(@Nullable DataBindingComponent bindingComponent,
        @NonNull View root) {
        // mapBindings walks the root and fills a five-slot array: slot 0 is the root ScrollView,
        // slots 1 to 3 are the info items and slot 4 is StoragePageLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentStorageBindingImpl(DataBindingComponent bindingComponent, View root,
        Object[] bindings) {
        // The 4 is the count of observed LiveData fields and must match the localFieldId cases
        // handled in onFieldChange.
        super(bindingComponent, root, 4, (LinearLayout) bindings[4], (ScrollView) bindings[0]);

        mboundView1 = (SystemInfoItem) bindings[1];
        // Clears the binding tags that mapBindings used to find these views.
        mboundView1.setTag(null);
        mboundView2 = (SystemInfoItem) bindings[2];
        mboundView2.setTag(null);
        mboundView3 = (SystemInfoItemNoBar) bindings[3];
        mboundView3.setTag(null);
        scrollView.setTag(null);

        setRootTag(root);
        // Sets 0x20, which every mask in executeBindings includes, so the first pass reads all
        // four LiveData and writes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A plain assignment rather than an OR is enough, because 0x20 alone already selects
            // every update group.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means work is pending, including the initial all-ones value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the vm variable is recognised; any other id returns false so the caller knows
        // nothing was set.
        if (BR.vm == variableId) {
            setVm((StorageViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVm(@Nullable StorageViewModel Vm) {
        this.mVm = Vm;
        synchronized (this) {
            // Bit 0x10 is part of all four group masks (0x31, 0x32, 0x34, 0x38), so swapping the
            // model re-reads every LiveData and moves each observer onto the new model's objects.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateLiveDataRegistration in executeBindings;
        // an unknown slot returns false and marks nothing dirty.
        switch (localFieldId) {
            case 0:
                return onChangeVmFanEnable((LiveData<Boolean>) object, fieldId);
            case 1:
                return onChangeVmDiskUsage((LiveData<Integer>) object, fieldId);
            case 2:
                return onChangeVmMemoryUsage((LiveData<Integer>) object, fieldId);
            case 3:
                return onChangeVmStorageInfo((LiveData<StorageInfo>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeVmFanEnable(LiveData<Boolean> vmFanEnable, int fieldId) {
        // A LiveData change arrives as BR._all; returning true tells the base class the binding is
        // dirty, while any other fieldId is ignored.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmDiskUsage(LiveData<Integer> vmDiskUsage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmMemoryUsage(LiveData<Integer> vmMemoryUsage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmStorageInfo(LiveData<StorageInfo> vmStorageInfo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // These defaults are what the views receive when vm or a LiveData is null: 0 for the
        // progress values and 0 for visibility, which equals View.VISIBLE.
        long dirtyFlags = 0;
        int vmFanEnableVisibility = 0;
        int vmDiskUsageSafeUnbox = 0;
        int vmMemoryUsageSafeUnbox = 0;
        String vmStorageInfoMemorySizeStringGB = null;
        String vmStorageInfoDiskSizeStringGB = null;
        String vmStorageInfoFanAcousticString = null;

        // Snapshotting and clearing under the lock means a change arriving during this pass sets
        // fresh bits and leads to another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StorageViewModel vm = mVm;

        // 0x3f is the union of the four field bits, the vm bit and the invalidate bit.
        if ((dirtyFlags & 0x3fL) != 0) {

            // 0x31 is fanEnable (0x1) plus vm (0x10) plus invalidate (0x20).
            if ((dirtyFlags & 0x31L) != 0) {
                LiveData<Boolean> vmFanEnable = null;
                if (vm != null) {
                    // read vm.fanEnable
                    vmFanEnable = vm.getFanEnable();
                }
                // Points observer slot 0 at the current LiveData so its later changes reach
                // onChangeVmFanEnable; with a null vm the slot is given null.
                updateLiveDataRegistration(0, vmFanEnable);

                // read safeUnbox(vm.fanEnable.getValue())
                boolean vmFanEnableSafeUnbox = ViewDataBinding.safeUnbox(vmFanEnable != null ? vmFanEnable.getValue() : null);

                // safeUnbox turns a null LiveData or null value into false. Example: fanEnable
                // true gives View.INVISIBLE, hiding the fan item while it keeps its space, and
                // false or null gives View.VISIBLE.
                if (vmFanEnableSafeUnbox) {
                    dirtyFlags |= 0x80L;
                }
                else {
                    dirtyFlags |= 0x40L;
                }

                // read safeUnbox(vm.fanEnable) ? View.INVISIBLE : View.VISIBLE
                vmFanEnableVisibility = vmFanEnableSafeUnbox ? View.INVISIBLE : View.VISIBLE;
            }

            if ((dirtyFlags & 0x32L) != 0) {
                LiveData<Integer> vmDiskUsage = null;
                if (vm != null) {
                    // read vm.diskUsage
                    vmDiskUsage = vm.getDiskUsage();
                }
                // Slot 1 now follows diskUsage; a missing value unboxes to 0, which empties that
                // progress bar.
                updateLiveDataRegistration(1, vmDiskUsage);

                // read safeUnbox(vm.diskUsage.getValue())
                vmDiskUsageSafeUnbox = ViewDataBinding.safeUnbox(vmDiskUsage != null ? vmDiskUsage.getValue() : null);
            }

            if ((dirtyFlags & 0x34L) != 0) {
                LiveData<Integer> vmMemoryUsage = null;
                if (vm != null) {
                    // read vm.memoryUsage
                    vmMemoryUsage = vm.getMemoryUsage();
                }
                // Slot 2 now follows memoryUsage, with a missing value likewise becoming 0.
                updateLiveDataRegistration(2, vmMemoryUsage);

                // read safeUnbox(vm.memoryUsage.getValue())
                vmMemoryUsageSafeUnbox = ViewDataBinding.safeUnbox(vmMemoryUsage != null ? vmMemoryUsage.getValue() : null);
            }

            if ((dirtyFlags & 0x38L) != 0) {
                LiveData<StorageInfo> vmStorageInfo = null;
                StorageInfo vmStorageInfoValue = null;
                if (vm != null) {
                    // read vm.storageInfo
                    vmStorageInfo = vm.getStorageInfo();
                }
                // Slot 3 follows the storageInfo LiveData itself; changes inside a StorageInfo
                // object are not observed, only new values posted to the LiveData.
                updateLiveDataRegistration(3, vmStorageInfo);

                if (vmStorageInfo != null) {
                    // read vm.storageInfo.getValue()
                    vmStorageInfoValue = vmStorageInfo.getValue();
                }

                // Every size stays 0 when no StorageInfo value exists, so the items then read "0.0
                // / 0.0GB".
                float vmStorageInfoMaxDiskSize = 0f;
                float vmStorageInfoMemorySize = 0f;
                float vmStorageInfoFanAcoustic = 0f;
                float vmStorageInfoMaxMemorySize = 0f;
                float vmStorageInfoDiskSize = 0f;
                if (vmStorageInfoValue != null) {
                    vmStorageInfoMaxDiskSize = vmStorageInfoValue.getMaxDiskSize();
                    vmStorageInfoMemorySize = vmStorageInfoValue.getMemorySize();
                    vmStorageInfoFanAcoustic = vmStorageInfoValue.getFanAcoustic();
                    vmStorageInfoMaxMemorySize = vmStorageInfoValue.getMaxMemorySize();
                    vmStorageInfoDiskSize = vmStorageInfoValue.getDiskSize();
                }

                // Float.toString keeps one decimal for whole numbers: memory 7.5 with max 16
                // becomes "7.5 / 16.0GB" through the concatenations below.
                String vmStorageInfoMaxDiskSizeString = Float.toString(vmStorageInfoMaxDiskSize);
                String vmStorageInfoMemorySizeString = Float.toString(vmStorageInfoMemorySize);
                // read @string/value_float_format(vm.storageInfo.fanAcoustic, " dBA")
                vmStorageInfoFanAcousticString = mboundView3.getResources().getString(R.string.value_float_format, vmStorageInfoFanAcoustic, (Object) " dBA");
                String vmStorageInfoMaxMemorySizeString = Float.toString(vmStorageInfoMaxMemorySize);
                String vmStorageInfoDiskSizeString = Float.toString(vmStorageInfoDiskSize);

                vmStorageInfoMemorySizeStringGB = (vmStorageInfoMemorySizeString + " / ") + vmStorageInfoMaxMemorySizeString + "GB";
                vmStorageInfoDiskSizeStringGB = (vmStorageInfoDiskSizeString + " / ") + vmStorageInfoMaxDiskSizeString + "GB";
            }
        }
        // batch finished
        if ((dirtyFlags & 0x38L) != 0) {
            // Each write group repeats the mask of the matching read group, so only views whose
            // sources changed are touched; the storageInfo group sets the text of all three items.
            mboundView1.setItemValue(vmStorageInfoMemorySizeStringGB);
            mboundView2.setItemValue(vmStorageInfoDiskSizeStringGB);
            mboundView3.setNoBarItemValue(vmStorageInfoFanAcousticString);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // Memory usage drives the bar of the first item and disk usage the bar of the second,
            // matching the memory and disk text set above.
            mboundView1.setProgressBarValue(vmMemoryUsageSafeUnbox);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            mboundView2.setProgressBarValue(vmDiskUsageSafeUnbox);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // Only the fan-acoustic item's visibility depends on fanEnable.
            mboundView3.setVisibility(vmFanEnableVisibility);
        }
    }

}
