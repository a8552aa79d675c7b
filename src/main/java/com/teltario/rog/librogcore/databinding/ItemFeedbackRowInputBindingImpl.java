/*
 * Implements the feedback input row. It pushes the title, hint, value, warning text and warning
 * visibility into the views, and carries text typed into the edit field back into the value. Each
 * setter sets one bit in mDirtyFlags under the object lock, raises a property change and asks for
 * a rebind. executeBindings snapshots and clears the mask, then updates only the views whose bits
 * are set. Bit 0x20 comes from invalidateAll and is part of every test, so the constructor's call
 * makes the first pass fill every view and attach the text watcher.
 */
package com.teltario.rog.librogcore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.BR;

public class ItemFeedbackRowInputBindingImpl extends ItemFeedbackRowInputBinding  {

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
    // Inverse Binding Event Handlers
    private InverseBindingListener etContentandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Pushes text typed into etContent back into valueText
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etContent);
            setValueText(((java.lang.String) callbackArg_0));
        }
    };

    public ItemFeedbackRowInputBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps slot 0 to the root layout, 1 to the title, 2 to the edit field and 3 to the
        // warning, matching the order of the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemFeedbackRowInputBindingImpl(DataBindingComponent bindingComponent, View root,
        Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.etContent.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textTitle.setTag(null);
        this.textWarning.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites the mask with the invalidate bit alone. Every test in executeBindings
            // includes 0x20, so nothing that was pending is lost.
            mDirtyFlags = 0x20L;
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
        // The branches run in a different order from the bits, but each id maps to exactly one
        // setter. An unknown id returns false, and a wrongly typed value throws
        // ClassCastException.
        if (BR.titleText == variableId) {
            setTitleText((java.lang.String) variable);
        }
        else if (BR.warningText == variableId) {
            setWarningText((java.lang.String) variable);
        }
        else if (BR.valueText == variableId) {
            setValueText((java.lang.String) variable);
        }
        else if (BR.hintText == variableId) {
            setHintText((java.lang.String) variable);
        }
        else if (BR.isWarningVisible == variableId) {
            setIsWarningVisible((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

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
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.warningText);
        super.requestRebind();
    }
    @Override
    public void setValueText(@Nullable java.lang.String ValueText) {
        this.mValueText = ValueText;
        // The text listener also sets this bit, so typing triggers the etContent text block in
        // executeBindings.
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.valueText);
        super.requestRebind();
    }
    @Override
    public void setHintText(@Nullable java.lang.String HintText) {
        this.mHintText = HintText;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.hintText);
        super.requestRebind();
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the mask together under the lock means a setter that runs after
            // this point keeps its bit for the next pass instead of having it wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String titleText = mTitleText;
        java.lang.String warningText = mWarningText;
        java.lang.String valueText = mValueText;
        java.lang.String hintText = mHintText;
        java.lang.Boolean isWarningVisible = mIsWarningVisible;
        int isWarningVisibleViewVISIBLEViewGONE = 0;

        // 0x30 is the visibility bit or the invalidate bit. safeUnbox turns a null Boolean into
        // false, so null and false both give View.GONE, and only true gives View.VISIBLE.
        if ((dirtyFlags & 0x30L) != 0) {
            boolean isWarningVisibleJavaLangObjectNull = false;
            isWarningVisibleJavaLangObjectNull = androidx.databinding.ViewDataBinding.safeUnbox(isWarningVisible);
            if((dirtyFlags & 0x30L) != 0) {
                if(isWarningVisibleJavaLangObjectNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read isWarningVisible ? View.VISIBLE : View.GONE
                isWarningVisibleViewVISIBLEViewGONE = ((isWarningVisibleJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // 0x28 is the hint bit or the invalidate bit. For example, a lone setHintText call leaves
        // 0x8, which passes only this test and changes only the hint.
        if ((dirtyFlags & 0x28L) != 0) {

            this.etContent.setHint(hintText);
        }
        // 0x24 is the value bit or the invalidate bit, so both typing and setValueText reach this
        // line.
        if ((dirtyFlags & 0x24L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etContent, valueText);
        }
        // Only the invalidate bit installs the watcher, with etContentandroidTextAttrChanged as
        // its change listener and no before, on or after callbacks. It is therefore attached in
        // the constructor's first pass and again after any later invalidateAll.
        if ((dirtyFlags & 0x20L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etContent, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etContentandroidTextAttrChanged);
        }
        // 0x21 is the title bit or the invalidate bit, and 0x22 below is the warning-text bit or
        // the invalidate bit.
        if ((dirtyFlags & 0x21L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTitle, titleText);
        }
        if ((dirtyFlags & 0x22L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textWarning, warningText);
        }
        // Uses the value worked out in the 0x30 block above, so the two tests must keep the same
        // mask, or a stale default of 0 would be applied.
        if ((dirtyFlags & 0x30L) != 0) {

            this.textWarning.setVisibility(isWarningVisibleViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): titleText
        flag 1 (0x2L): warningText
        flag 2 (0x4L): valueText
        flag 3 (0x8L): hintText
        flag 4 (0x10L): isWarningVisible
        flag 5 (0x20L): null
        flag 6 (0x40L): isWarningVisible ? View.VISIBLE : View.GONE
        flag 7 (0x80L): isWarningVisible ? View.VISIBLE : View.GONE
    flag mapping end*/
}
