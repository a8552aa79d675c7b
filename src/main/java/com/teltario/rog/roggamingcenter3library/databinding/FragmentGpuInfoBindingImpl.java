/*
 * Connects a GpuInfoViewModel to seven system-info rows inside a ScrollView, turning the model's
 * GPU info and six percentage LiveData values into formatted text and progress bar values. setVm,
 * invalidateAll and the LiveData change handlers record work as bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the object lock and updates only
 * the rows whose inputs are flagged. Each LiveData is registered in a numbered slot during
 * binding, and a change arriving through that slot maps back to its bit in onFieldChange. When GPU
 * status is zero, the temperature, memory frequency and processor frequency rows show a
 * power-saving string instead of numbers.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.teltario.rog.roggamingcenter3library.BR;
import com.teltario.rog.roggamingcenter3library.R;
import com.teltario.rog.roggamingcenter3library.service.pojo.GpuInfo;
import com.teltario.rog.roggamingcenter3library.ui.control.monitor.gpu.GpuInfoViewModel;

public class FragmentGpuInfoBindingImpl extends FragmentGpuInfoBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // GPUPageLayout is found by its ID and stored in slot 8 of the nine-slot array built by
    // mapBindings, which the private constructor reads back by index.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.GPUPageLayout, 8);
  }
  // views
  @NonNull
  private final com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoGPUFreqItem mboundView1;
  /**
   * The SystemInfoItem rows in slots 2 to 6 show GPU usage, temperature, memory frequency, fan
   * speed and voltage, as assigned in executeBindings; slot 1 is the frequency row and slot 7 the
   * TGP row without a bar.
   */
  @NonNull
  private final com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoItem mboundView2;
  @NonNull
  private final com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoItem mboundView3;
  @NonNull
  private final com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoItem mboundView4;
  @NonNull
  private final com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoItem mboundView5;
  @NonNull
  private final com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoItem mboundView6;
  @NonNull
  private final com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoItemNoBar mboundView7;

  public FragmentGpuInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // Builds the bindings array from root before delegating, since the private constructor needs
      // the views already resolved by slot.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private FragmentGpuInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Seven local slots are reserved for the LiveData observers registered in executeBindings;
      // bindings[0] becomes the scrollView field.
      super(bindingComponent, root, 7
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ScrollView) bindings[0]
            );
        this.mboundView1 = (com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoGPUFreqItem) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoItem) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoItem) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoItem) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoItem) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoItem) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (com.teltario.rog.roggamingcenter3library.old.controls.SystemInfoItemNoBar) bindings[7];
        this.mboundView7.setTag(null);
        this.scrollView.setTag(null);
        // setRootTag links root to this binding, and invalidateAll then schedules the first full
        // bind.
        setRootTag(root);
        invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigning rather than OR-ing replaces all pending bits with flag 8, which every mask in
        // executeBindings includes, so the next pass recomputes every row.
        mDirtyFlags = 0x100L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit, including one added by a change handler between passes, counts as pending.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the vm variable is recognized; any other ID returns false and leaves the binding
    // unchanged.
    if (BR.vm == variableId) {
      setVm((com.teltario.rog.roggamingcenter3library.ui.control.monitor.gpu.GpuInfoViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setVm(@Nullable com.teltario.rog.roggamingcenter3library.ui.control.monitor.gpu.GpuInfoViewModel Vm) {
    this.mVm = Vm;
    synchronized(this) {
        // Flag 7 is part of every update mask, so a new view model refreshes all rows and
        // re-registers every LiveData observer on the next pass.
        mDirtyFlags |= 0x80L;
    }
    // Listeners of the vm property are told first; the views themselves change only when
    // executeBindings runs.
    notifyPropertyChanged(BR.vm);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot passed to updateLiveDataRegistration: slot 0 is gpuInfo, and slots
    // 1 to 6 are the memory frequency, voltage, fan, temperature, usage and frequency percentages.
    switch (localFieldId) {
        case 0 :
            return onChangeVmGpuInfo((androidx.lifecycle.LiveData<com.teltario.rog.roggamingcenter3library.service.pojo.GpuInfo>) object, fieldId);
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
    // Unknown slots report no change.
    return false;
  }
  private boolean onChangeVmGpuInfo(androidx.lifecycle.LiveData<com.teltario.rog.roggamingcenter3library.service.pojo.GpuInfo> VmGpuInfo, int fieldId) {
    // Only a whole-object change (BR._all) marks bit 0; returning true asks the base class to
    // schedule a rebind, and the other handlers follow the same pattern with their own bits.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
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

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing under the lock means bits set by change handlers while this pass runs
      // survive for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    GpuInfoViewModel vm = mVm;
    GpuInfo vmGpuInfoValue = null;
    int vmGpuInfoProcessFrequency = 0;
    int vmGpuInfoMaxProcessFrequency = 0;
    int vmGpuInfoStatus = 0;
    int vmGpuInfoOcFrequency = 0;
    int vmGpuInfoBaseFrequency = 0;
    int vmGpuInfoBoostFrequency = 0;
    boolean vmGpuInfoStatus0 = false;
    boolean isVmGpuInfoBoostFrequency = false;
    java.lang.String vmGpuInfoVoltageText = null;
    java.lang.String vmGpuInfoTgpText = null;
    java.lang.String vmGpuInfoFanSpeedText = null;
    java.lang.String vmGpuInfoUsageText = null;
    int safeUnboxVmMemoryFreqPercentage = 0;
    int safeUnboxVmVoltPercentage = 0;
    int safeUnboxVmFanPercentage = 0;
    int safeUnboxVmTemperaturePercentage = 0;
    int safeUnboxVmUsagePercentage = 0;
    int safeUnboxVmFreqPercentage = 0;

    // 0x1ff covers flags 0 to 8, the inputs; the status branch flags 9 to 14 are only added
    // further down.
    if ((dirtyFlags & 0x1ffL) != 0) {

        // gpuInfo is reread when its own bit, the vm bit or the full-invalidate bit is set;
        // registering slot 0 even with a null LiveData drops any observer left from a previous
        // view model.
        if ((dirtyFlags & 0x181L) != 0) {
                LiveData<GpuInfo> vmGpuInfo = null;
                float vmGpuInfoVoltage = 0f;
                int vmGpuInfoTgp = 0;
                int vmGpuInfoFanSpeed = 0;
                float vmGpuInfoUsage = 0f;

                if (vm != null) {
                    // read vm.getGpuInfo()
                    vmGpuInfo = vm.getGpuInfo();
                }
                updateLiveDataRegistration(0, vmGpuInfo);

                if (vmGpuInfo != null) {
                    // read vm.getGpuInfo().getValue()
                    vmGpuInfoValue = vmGpuInfo.getValue();
                }

                // With a null view model, LiveData or value, every reading stays at its zero
                // default, so status is 0 and the power-saving text is chosen below.
                if (vmGpuInfoValue != null) {
                    vmGpuInfoVoltage = vmGpuInfoValue.getVoltage();
                    vmGpuInfoMaxProcessFrequency = vmGpuInfoValue.getMaxProcessFrequency();
                    vmGpuInfoStatus = vmGpuInfoValue.getStatus();
                    vmGpuInfoOcFrequency = vmGpuInfoValue.getOcFrequency();
                    vmGpuInfoProcessFrequency = vmGpuInfoValue.getProcessFrequency();
                    vmGpuInfoTgp = vmGpuInfoValue.getTgp();
                    vmGpuInfoFanSpeed = vmGpuInfoValue.getFanSpeed();
                    vmGpuInfoUsage = vmGpuInfoValue.getUsage();
                    vmGpuInfoBaseFrequency = vmGpuInfoValue.getBaseFrequency();
                    vmGpuInfoBoostFrequency = vmGpuInfoValue.getBoostFrequency();
                }

                // Each text is built from a format resource plus a unit suffix and uses the zero
                // defaults when no value is available, so these rows always receive text.
                vmGpuInfoVoltageText = mboundView6.getResources().getString(R.string.value_float_format, vmGpuInfoVoltage, " mV");

                // status 0 means the GPU is in power saving mode
                vmGpuInfoStatus0 = (vmGpuInfoStatus) == (0);

                vmGpuInfoTgpText = mboundView7.getResources().getString(R.string.value_format, vmGpuInfoTgp, " W");
                vmGpuInfoFanSpeedText = mboundView5.getResources().getString(R.string.value_format, vmGpuInfoFanSpeed, " RPM");
                vmGpuInfoUsageText = mboundView2.getResources().getString(R.string.value_float_format, vmGpuInfoUsage, "%");

                isVmGpuInfoBoostFrequency = (vmGpuInfoBoostFrequency) != (0);
            if((dirtyFlags & 0x181L) != 0) {
                // Status picks one of two flag sets: status 0 adds flags 10, 12 and 14 and skips
                // the numeric text, while any other status adds 9, 11 and 13 so the temperature,
                // memory frequency and processor frequency texts are formatted below.
                if(vmGpuInfoStatus0) {
                        dirtyFlags |= 0x400L | 0x1000L | 0x4000L;
                }
                else {
                        dirtyFlags |= 0x200L | 0x800L | 0x2000L;
                }
            }
        }

        // Each percentage block runs on its own bit plus the vm and full-invalidate bits;
        // safeUnbox turns a null LiveData value into 0, so a missing percentage sets the bar value
        // to 0.
        if ((dirtyFlags & 0x182L) != 0) {
            LiveData<Integer> vmMemoryFreqPercentage = null;
            if (vm != null) {
                vmMemoryFreqPercentage = vm.getMemoryFreqPercentage();
            }
            updateLiveDataRegistration(1, vmMemoryFreqPercentage);
            safeUnboxVmMemoryFreqPercentage = ViewDataBinding.safeUnbox(vmMemoryFreqPercentage != null ? vmMemoryFreqPercentage.getValue() : null);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            LiveData<Integer> vmVoltPercentage = null;
            if (vm != null) {
                vmVoltPercentage = vm.getVoltPercentage();
            }
            updateLiveDataRegistration(2, vmVoltPercentage);
            safeUnboxVmVoltPercentage = ViewDataBinding.safeUnbox(vmVoltPercentage != null ? vmVoltPercentage.getValue() : null);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            LiveData<Integer> vmFanPercentage = null;
            if (vm != null) {
                vmFanPercentage = vm.getFanPercentage();
            }
            updateLiveDataRegistration(3, vmFanPercentage);
            safeUnboxVmFanPercentage = ViewDataBinding.safeUnbox(vmFanPercentage != null ? vmFanPercentage.getValue() : null);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            LiveData<Integer> vmTemperaturePercentage = null;
            if (vm != null) {
                vmTemperaturePercentage = vm.getTemperaturePercentage();
            }
            updateLiveDataRegistration(4, vmTemperaturePercentage);
            safeUnboxVmTemperaturePercentage = ViewDataBinding.safeUnbox(vmTemperaturePercentage != null ? vmTemperaturePercentage.getValue() : null);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            LiveData<Integer> vmUsagePercentage = null;
            if (vm != null) {
                vmUsagePercentage = vm.getUsagePercentage();
            }
            updateLiveDataRegistration(5, vmUsagePercentage);
            safeUnboxVmUsagePercentage = ViewDataBinding.safeUnbox(vmUsagePercentage != null ? vmUsagePercentage.getValue() : null);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            LiveData<Integer> vmFreqPercentage = null;
            if (vm != null) {
                vmFreqPercentage = vm.getFreqPercentage();
            }
            updateLiveDataRegistration(6, vmFreqPercentage);
            safeUnboxVmFreqPercentage = ViewDataBinding.safeUnbox(vmFreqPercentage != null ? vmFreqPercentage.getValue() : null);
        }
    }

        java.lang.String vmGpuInfoProcessFrequencyText = null;
        // Flag 13 is set only for non-zero status, so this text stays null when the power-saving
        // string will replace it. Example: status 1 and frequency 1200 give value_format filled
        // with 1200 and " MHz".
        if ((dirtyFlags & 0x2000L) != 0) {
                vmGpuInfoProcessFrequencyText = mboundView1.getResources().getString(R.string.value_format, vmGpuInfoProcessFrequency, " MHz");
        }
        java.lang.String vmGpuInfoMemoryFrequencyText = null;
        if ((dirtyFlags & 0x800L) != 0) {
            // Memory frequency and temperature are read from the value only here, inside their
            // non-zero status branches, and fall back to 0 when the value is null.
            int vmGpuInfoMemoryFrequency = vmGpuInfoValue != null ? vmGpuInfoValue.getMemoryFrequency() : 0;
            vmGpuInfoMemoryFrequencyText = mboundView4.getResources().getString(R.string.value_format, vmGpuInfoMemoryFrequency, " MHz");
        }
        java.lang.String vmGpuInfoTemperatureText = null;
        if ((dirtyFlags & 0x200L) != 0) {
                int vmGpuInfoTemperature = vmGpuInfoValue != null ? vmGpuInfoValue.getTemperature() : 0;
                vmGpuInfoTemperatureText = mboundView3.getResources().getString(R.string.value_format, vmGpuInfoTemperature, " °C");
        }

        java.lang.String temperatureItemValue = null;
        java.lang.String memoryFrequencyItemValue = null;
        java.lang.String processFrequencyItemValue = null;
        if ((dirtyFlags & 0x181L) != 0) {
                // Status 0 swaps in the power-saving string; otherwise the numeric text built
                // above is used, which is non-null because the matching branch flag was set.
                temperatureItemValue = vmGpuInfoStatus0 ? mboundView3.getResources().getString(R.string.system_value_power_saving) : vmGpuInfoTemperatureText;
                memoryFrequencyItemValue = vmGpuInfoStatus0 ? mboundView4.getResources().getString(R.string.system_value_power_saving) : vmGpuInfoMemoryFrequencyText;
                processFrequencyItemValue = vmGpuInfoStatus0 ? mboundView1.getResources().getString(R.string.system_value_power_saving) : vmGpuInfoProcessFrequencyText;
        }

        // All GPU info fields go to the rows together whenever gpuInfo, vm or full invalidation is
        // flagged; the frequency row also receives the status, base, boost, OC and maximum values.
        if ((dirtyFlags & 0x181L) != 0) {
            mboundView1.setGPUFreq(vmGpuInfoProcessFrequency);
            mboundView1.setGPUFreqIsGPUBoost(isVmGpuInfoBoostFrequency);
            mboundView1.setGPUFreqItemBaseValue(vmGpuInfoBaseFrequency);
            mboundView1.setGPUFreqItemBoostValue(vmGpuInfoBoostFrequency);
            mboundView1.setGPUFreqItemGPUStatus(vmGpuInfoStatus);
            mboundView1.setGPUFreqItemOCValue(vmGpuInfoOcFrequency);
            mboundView1.setGPUFreqItemValue(processFrequencyItemValue);
            mboundView1.setGPUFreqMax(vmGpuInfoMaxProcessFrequency);
            mboundView2.setItemValue(vmGpuInfoUsageText);
            mboundView3.setItemValue(temperatureItemValue);
            mboundView4.setItemValue(memoryFrequencyItemValue);
            mboundView5.setItemValue(vmGpuInfoFanSpeedText);
            mboundView6.setItemValue(vmGpuInfoVoltageText);
            mboundView7.setNoBarItemValue(vmGpuInfoTgpText);
        }
        // Progress bars update independently, each on its own percentage bit or the shared vm and
        // full-invalidate bits, so one changed percentage touches only its own row's bar.
        if ((dirtyFlags & 0x1c0L) != 0) {
            mboundView1.setGPUFreqItemProgressBarValue(safeUnboxVmFreqPercentage);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            mboundView2.setProgressBarValue(safeUnboxVmUsagePercentage);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            mboundView3.setProgressBarValue(safeUnboxVmTemperaturePercentage);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            mboundView4.setProgressBarValue(safeUnboxVmMemoryFreqPercentage);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            mboundView5.setProgressBarValue(safeUnboxVmFanPercentage);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            // The voltage percentage goes to the same row that shows the voltage text.
            mboundView6.setProgressBarValue(safeUnboxVmVoltPercentage);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.gpuInfo
        flag 1 (0x2L): vm.memoryFreqPercentage
        flag 2 (0x4L): vm.voltPercentage
        flag 3 (0x8L): vm.fanPercentage
        flag 4 (0x10L): vm.temperaturePercentage
        flag 5 (0x20L): vm.usagePercentage
        flag 6 (0x40L): vm.freqPercentage
        flag 7 (0x80L): vm
        flag 8 (0x100L): null
        flag 9 (0x200L): vm.gpuInfo.value.status != 0, temperature
        flag 10 (0x400L): vm.gpuInfo.value.status == 0, temperature
        flag 11 (0x800L): vm.gpuInfo.value.status != 0, memoryFrequency
        flag 12 (0x1000L): vm.gpuInfo.value.status == 0, memoryFrequency
        flag 13 (0x2000L): vm.gpuInfo.value.status != 0, processFrequency
        flag 14 (0x4000L): vm.gpuInfo.value.status == 0, processFrequency
     flag mapping end*/
}
