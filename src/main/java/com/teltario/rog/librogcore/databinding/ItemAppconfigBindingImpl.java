/*
 * Implements the item_appconfig binding by tracking which bound values changed in a bit mask and
 * pushing only those into the views. Each setter stores its value, sets its bit under the object
 * lock, raises a property change and requests a rebind. executeBindings later takes and clears the
 * mask and updates the affected views. invalidateAll sets a separate bit that every update test
 * includes, so a full refresh rewrites every view, and the constructor calls it so the first pass
 * fills them all.
 */
package com.teltario.rog.librogcore.databinding;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.BR;

public class ItemAppconfigBindingImpl extends ItemAppconfigBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public ItemAppconfigBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Maps four slots: the root layout at 0, the icon at 1, the title at 2 and the status at 3.
    // These match the casts in the private constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private ItemAppconfigBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        );
    this.imgIcon.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.textStatus.setTag(null);
    this.textTitle.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces the mask instead of OR-ing into it, so any pending per-value bits are dropped.
        // Nothing is missed, because 0x8 is part of every test in executeBindings.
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
    // Returns false for an id this layout does not declare, so the caller can tell the value was
    // ignored. A value of the wrong type for a known id throws ClassCastException.
    if (BR.textTitle == variableId) {
      setTextTitle((String) variable);
    }
    else if (BR.textStatus == variableId) {
      setTextStatus((String) variable);
    }
    else if (BR.bitmap == variableId) {
      setBitmap((Bitmap) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setTextTitle(@Nullable String TextTitle) {
    this.mTextTitle = TextTitle;
    synchronized(this) {
      // This lock pairs with the snapshot in executeBindings, so a bit set while a pass is running
      // is kept for the next pass.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.textTitle);
    super.requestRebind();
  }
  @Override
  public void setTextStatus(@Nullable String TextStatus) {
    this.mTextStatus = TextStatus;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.textStatus);
    super.requestRebind();
  }
  @Override
  public void setBitmap(@Nullable Bitmap Bitmap) {
    this.mBitmap = Bitmap;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.bitmap);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String textTitle = mTextTitle;
    java.lang.String textStatus = mTextStatus;
    android.graphics.Bitmap bitmap = mBitmap;

    // 0x9 is the title bit or the invalidate bit. For example, a lone setTextStatus call leaves
    // 0x2, which skips this block and the icon block and updates only the status view.
    if ((dirtyFlags & 0x9L) != 0) {
      // The title also becomes the icon's content description, but only when the build SDK level
      // is 4 or higher.
      if(getBuildSdkInt() >= 4) {
        this.imgIcon.setContentDescription(textTitle);
      }
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTitle, textTitle);
    }
    if ((dirtyFlags & 0xc) != 0) {
        // The picture is applied through the library's setIconBitmap helper rather than a direct
        // ImageView call.
        com.teltario.rog.librogcore.ext.BindingAdapterKt.setIconBitmap(this.imgIcon, bitmap);
    }
    if ((dirtyFlags & 0xa) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textStatus, textStatus);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): textTitle
      flag 1 (0x2L): textStatus
      flag 2 (0x4L): bitmap
      flag 3 (0x8L): null
    flag mapping end*/
}
