/*
 * Pushes the spinner row's values into its views. The title goes to the title TextView, the string
 * array becomes the spinner's entries, and a Boolean shows or hides the warning text. The setters
 * for title, list and warning visibility set a dirty bit and request a rebind. executeBindings
 * snapshots and clears the bits and updates only the matching views. Bit 0x20 comes from
 * invalidateAll and is in every mask, forcing a full pass.
 */
package com.teltario.rog.librogcore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;

public class ItemFeedbackSpinnerBindingImpl extends ItemFeedbackSpinnerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The FrameLayout has an id but no binding tag, so it is mapped by id into slot 4; that is why
     * the constructor clears no tag on it.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.layout_spinner_category, 4);
    }

    public ItemFeedbackSpinnerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 ConstraintLayout root, 1 title TextView, 2 Spinner, 3 warning TextView, 4
        // FrameLayout found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemFeedbackSpinnerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.Spinner) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.spinnerCategory.setTag(null);
        this.spinnerFeedback.setTag(null);
        this.textTitle.setTag(null);
        this.textWarning.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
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
        if (BR.titleText == variableId) {
            setTitleText((java.lang.String) variable);
        }
        else if (BR.warningText == variableId) {
            setWarningText((java.lang.String) variable);
        }
        else if (BR.list == variableId) {
            setList((java.lang.String[]) variable);
        }
        else if (BR.selected == variableId) {
            setSelected((java.lang.Integer) variable);
        }
        else if (BR.isWarningVisible == variableId) {
            setIsWarningVisible((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the title, sets bit 0x1 under the lock, notifies listeners and schedules a rebind;
     * setList and setIsWarningVisible follow the same steps with bits 0x4 and 0x10.
     */
    @Override
    public void setTitleText(@Nullable java.lang.String TitleText) {
        this.mTitleText = TitleText;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.titleText);
        super.requestRebind();
    }
    @Override
    public void setWarningText(@Nullable java.lang.String WarningText) {
        this.mWarningText = WarningText;
    }
    @Override
    public void setList(@Nullable java.lang.String[] List) {
        this.mList = List;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.list);
        super.requestRebind();
    }
    @Override
    public void setSelected(@Nullable java.lang.Integer Selected) {
        this.mSelected = Selected;
    }
    @Override
    public void setIsWarningVisible(@Nullable java.lang.Boolean IsWarningVisible) {
        this.mIsWarningVisible = IsWarningVisible;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.isWarningVisible);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Bits are taken and cleared under the lock, so setters that run mid-pass are kept for the
        // next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String titleText = this.mTitleText;
        java.lang.String[] list = this.mList;
        int isWarningVisibleViewGONEViewVISIBLE = 0;
        java.lang.Boolean isWarningVisible = this.mIsWarningVisible;
        boolean isWarningVisible_unboxed = false;

        // 0x30 is isWarningVisible 0x10 plus the full bit 0x20. safeUnbox turns null into false,
        // so a missing value hides the warning with GONE, which also frees its layout space,
        // rather than INVISIBLE.
        if ((dirtyFlags & 0x30L) != 0) {

                    // read safeUnbox(isWarningVisible)
                    isWarningVisible_unboxed = androidx.databinding.ViewDataBinding.safeUnbox(isWarningVisible);
            // Bits 0x80 and 0x40 record which branch was taken in the local copy only, so they
            // never reach mDirtyFlags.
            if((dirtyFlags & 0x30L) != 0) {
                if(isWarningVisible_unboxed) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

                    // read (safeUnbox(isWarningVisible)) ? (View.VISIBLE) : (View.GONE)
                isWarningVisibleViewGONEViewVISIBLE = ((isWarningVisible_unboxed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // 0x24: the spinner's entries are replaced when the list is set or on a full bind.
        if ((dirtyFlags & 0x24L) != 0) {

            androidx.databinding.adapters.AbsSpinnerBindingAdapter.setEntries(this.spinnerCategory, list);
        }
        if ((dirtyFlags & 0x30L) != 0) {

            this.textWarning.setVisibility(isWarningVisibleViewGONEViewVISIBLE);
        }
        // 0x21: the title is written on a title change or a full bind.
        if ((dirtyFlags & 0x21L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTitle, titleText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): titleText
        flag 1 (0x2L): warningText
        flag 2 (0x4L): list
        flag 3 (0x8L): selected
        flag 4 (0x10L): isWarningVisible
        flag 5 (0x20L): null
        flag 6 (0x40L): android.view.View.GONE
        flag 7 (0x80L): android.view.View.VISIBLE
    flag mapping end*/
}
