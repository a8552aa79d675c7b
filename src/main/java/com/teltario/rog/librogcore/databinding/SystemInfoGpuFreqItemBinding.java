/*
 * Binds the system_info_gpu_freq_item views to typed fields: base, boost and OC frequency rows
 * with their labels and values, a ruler and a progress bar. inflate adds the layout's views
 * straight into the caller's parent and then binds that parent, so getRoot returns the parent.
 * bind checks fourteen descendant ids in a fixed order and throws on the first missing one. The
 * object is built only when all of them are present.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.old.SystemInfoProgressBar;
import com.teltario.rog.librogcore.old.SystemInfoProgressBarRuler;

public final class SystemInfoGpuFreqItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView BaseFreqLabel;

  @NonNull
  public final TextView BaseFreqValue;

  @NonNull
  public final ConstraintLayout BoostAllLayout;

  @NonNull
  public final FrameLayout BoostAllLayoutFrameLayout;

  @NonNull
  public final TextView BoostFreqLabel;

  @NonNull
  public final TextView BoostFreqValue;

  @NonNull
  public final TextView FreqValue;

  @NonNull
  public final LinearLayout GPUBaseFreq;

  @NonNull
  public final LinearLayout GPUBoostFreq;

  @NonNull
  public final LinearLayout GPUOCFreq;

  @NonNull
  public final TextView OCFreqLabel;

  @NonNull
  public final TextView OCFreqValue;

  @NonNull
  public final SystemInfoProgressBarRuler SystemInfoGPUFreqItemRuler;

  @NonNull
  public final SystemInfoProgressBar SystemInfoGPUFreqProgressBarRed;

  private SystemInfoGpuFreqItemBinding(@NonNull View rootView, @NonNull TextView BaseFreqLabel,
      @NonNull TextView BaseFreqValue, @NonNull ConstraintLayout BoostAllLayout,
      @NonNull FrameLayout BoostAllLayoutFrameLayout, @NonNull TextView BoostFreqLabel,
      @NonNull TextView BoostFreqValue, @NonNull TextView FreqValue,
      @NonNull LinearLayout GPUBaseFreq, @NonNull LinearLayout GPUBoostFreq,
      @NonNull LinearLayout GPUOCFreq, @NonNull TextView OCFreqLabel,
      @NonNull TextView OCFreqValue,
      @NonNull SystemInfoProgressBarRuler SystemInfoGPUFreqItemRuler,
      @NonNull SystemInfoProgressBar SystemInfoGPUFreqProgressBarRed) {
    this.rootView = rootView;
    this.BaseFreqLabel = BaseFreqLabel;
    this.BaseFreqValue = BaseFreqValue;
    this.BoostAllLayout = BoostAllLayout;
    this.BoostAllLayoutFrameLayout = BoostAllLayoutFrameLayout;
    this.BoostFreqLabel = BoostFreqLabel;
    this.BoostFreqValue = BoostFreqValue;
    this.FreqValue = FreqValue;
    this.GPUBaseFreq = GPUBaseFreq;
    this.GPUBoostFreq = GPUBoostFreq;
    this.GPUOCFreq = GPUOCFreq;
    this.OCFreqLabel = OCFreqLabel;
    this.OCFreqValue = OCFreqValue;
    this.SystemInfoGPUFreqItemRuler = SystemInfoGPUFreqItemRuler;
    this.SystemInfoGPUFreqProgressBarRed = SystemInfoGPUFreqProgressBarRed;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no overload without a parent: the layout's views must go into an existing ViewGroup,
   * which becomes the binding root.
   */
  @NonNull
  public static SystemInfoGpuFreqItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so a null parent is rejected here with the parameter
    // name as the message.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent because parent is non-null; its return value,
    // the parent, is ignored and parent is bound directly.
    inflater.inflate(R.layout.system_info_gpu_freq_item, parent);
    // Binding the parent means lookups search all of its children; if parent already holds views
    // with these ids, for example from an earlier inflate of this layout,
    // ViewBindings.findChildViewById returns the first match in child order, which may be the
    // older views.
    return bind(parent);
  }

  @NonNull
  public static SystemInfoGpuFreqItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.BaseFreqLabel;
      TextView BaseFreqLabel = ViewBindings.findChildViewById(rootView, id);
      if (BaseFreqLabel == null) {
        break missingId;
      }

      id = R.id.BaseFreqValue;
      TextView BaseFreqValue = ViewBindings.findChildViewById(rootView, id);
      if (BaseFreqValue == null) {
        break missingId;
      }

      id = R.id.BoostAllLayout;
      ConstraintLayout BoostAllLayout = ViewBindings.findChildViewById(rootView, id);
      if (BoostAllLayout == null) {
        break missingId;
      }

      // The resource id is BoostAllLayout_frameLayout; the field name is its camel-cased form.
      id = R.id.BoostAllLayout_frameLayout;
      FrameLayout BoostAllLayoutFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (BoostAllLayoutFrameLayout == null) {
        break missingId;
      }

      id = R.id.BoostFreqLabel;
      TextView BoostFreqLabel = ViewBindings.findChildViewById(rootView, id);
      if (BoostFreqLabel == null) {
        break missingId;
      }

      id = R.id.BoostFreqValue;
      TextView BoostFreqValue = ViewBindings.findChildViewById(rootView, id);
      if (BoostFreqValue == null) {
        break missingId;
      }

      id = R.id.FreqValue;
      TextView FreqValue = ViewBindings.findChildViewById(rootView, id);
      if (FreqValue == null) {
        break missingId;
      }

      id = R.id.GPUBaseFreq;
      LinearLayout GPUBaseFreq = ViewBindings.findChildViewById(rootView, id);
      if (GPUBaseFreq == null) {
        break missingId;
      }

      id = R.id.GPUBoostFreq;
      LinearLayout GPUBoostFreq = ViewBindings.findChildViewById(rootView, id);
      if (GPUBoostFreq == null) {
        break missingId;
      }

      id = R.id.GPUOCFreq;
      LinearLayout GPUOCFreq = ViewBindings.findChildViewById(rootView, id);
      if (GPUOCFreq == null) {
        break missingId;
      }

      id = R.id.OCFreqLabel;
      TextView OCFreqLabel = ViewBindings.findChildViewById(rootView, id);
      if (OCFreqLabel == null) {
        break missingId;
      }

      id = R.id.OCFreqValue;
      TextView OCFreqValue = ViewBindings.findChildViewById(rootView, id);
      if (OCFreqValue == null) {
        break missingId;
      }

      // The generic lookup is typed by the assignment, so a view with this id but of another type
      // fails with ClassCastException here rather than returning null.
      id = R.id.SystemInfoGPUFreqItemRuler;
      SystemInfoProgressBarRuler SystemInfoGPUFreqItemRuler = ViewBindings.findChildViewById(rootView, id);
      if (SystemInfoGPUFreqItemRuler == null) {
        break missingId;
      }

      id = R.id.SystemInfoGPUFreqProgressBarRed;
      SystemInfoProgressBar SystemInfoGPUFreqProgressBarRed = ViewBindings.findChildViewById(rootView, id);
      if (SystemInfoGPUFreqProgressBarRed == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; rootView is passed unchanged and is the
      // parent when called from inflate.
      return new SystemInfoGpuFreqItemBinding(rootView, BaseFreqLabel, BaseFreqValue, BoostAllLayout,
          BoostAllLayoutFrameLayout, BoostFreqLabel, BoostFreqValue, FreqValue, GPUBaseFreq,
          GPUBoostFreq, GPUOCFreq, OCFreqLabel, OCFreqValue, SystemInfoGPUFreqItemRuler,
          SystemInfoGPUFreqProgressBarRed);
    }
    // Names the first missing id in the order above; e.g. if GPUBaseFreq is absent, the exception
    // names it even if later ids such as OCFreqLabel are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
