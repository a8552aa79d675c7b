/*
 * Drives a system-config row: an icon, a title, an on/off status label and a ToggleButton.
 * isChecked sets both the toggle and the label text, and isEnabled both enables the toggle and
 * decides whether it is clickable. A click goes through mCallback1 to _internalCallbackOnClick,
 * which calls mAction with mType. Setters set a dirty bit and request a rebind. executeBindings
 * takes and clears the bits and updates only matching views, with bit 0x40 from invalidateAll
 * forcing every update.
 */
package com.teltario.rog.librogcore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;

/**
 * Implements the click Listener, so the shared OnClickListener wrapper can call back into
 * _internalCallbackOnClick with its id.
 */
public class ItemSystemconfigBindingImpl extends ItemSystemconfigBinding implements com.teltario.rog.librogcore.generated.callback.OnClickListener.Listener {

    /**
     * Both null: no included layouts, and all five views are found by binding tag.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final ConstraintLayout layoutRoot;
    @NonNull
    private final ToggleButton toggleSwitch;

    public ItemSystemconfigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    /**
     * Slots from mapBindings: 0 root ConstraintLayout, 1 icon, 2 title, 3 status label, 4
     * ToggleButton.
     */
    private ItemSystemconfigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.imgIcon.setTag(null);
        this.layoutRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.toggleSwitch = (android.widget.ToggleButton) bindings[4];
        this.toggleSwitch.setTag(null);
        this.textStatus.setTag(null);
        this.textTitle.setTag(null);
        setRootTag(root);
        // Created before invalidateAll, so the first bind already has a listener to attach; the id
        // 1 is what _internalCallbackOnClick receives.
        mCallback1 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x40, the bit every mask in executeBindings includes.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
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

    /**
     * Routes a value by BR id to its typed setter; a wrong type throws ClassCastException and an
     * unknown id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.action == variableId) {
            setAction((kotlin.jvm.functions.Function1<com.teltario.rog.librogcore.service.pojo.PcKey.Type, kotlin.Unit>) variable);
        }
        else if (BR.titleText == variableId) {
            setTitleText((java.lang.String) variable);
        }
        else if (BR.isEnabled == variableId) {
            setIsEnabled((java.lang.Boolean) variable);
        }
        else if (BR.img == variableId) {
            setImg((android.graphics.drawable.Drawable) variable);
        }
        else if (BR.type == variableId) {
            setType((com.teltario.rog.librogcore.service.pojo.PcKey.Type) variable);
        }
        else if (BR.isChecked == variableId) {
            setIsChecked((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x1, but no mask in executeBindings includes it: the action is read only when a
     * click arrives, so this rebind changes no view.
     */
    @Override
    public void setAction(@Nullable kotlin.jvm.functions.Function1<com.teltario.rog.librogcore.service.pojo.PcKey.Type, kotlin.Unit> Action) {
        this.mAction = Action;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.action);
        super.requestRebind();
    }
    @Override
    public void setTitleText(@Nullable java.lang.String TitleText) {
        this.mTitleText = TitleText;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.titleText);
        super.requestRebind();
    }
    @Override
    public void setIsEnabled(@Nullable java.lang.Boolean IsEnabled) {
        this.mIsEnabled = IsEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.isEnabled);
        super.requestRebind();
    }
    @Override
    public void setImg(@Nullable android.graphics.drawable.Drawable Img) {
        this.mImg = Img;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.img);
        super.requestRebind();
    }
    /**
     * Like setAction, bit 0x10 feeds no view; the type is read at click time as the argument for
     * the action.
     */
    @Override
    public void setType(@Nullable com.teltario.rog.librogcore.service.pojo.PcKey.Type Type) {
        this.mType = Type;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.type);
        super.requestRebind();
    }
    @Override
    public void setIsChecked(@Nullable java.lang.Boolean IsChecked) {
        this.mIsChecked = IsChecked;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.isChecked);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        boolean isEnabled_unboxed = false;
        boolean isChecked_unboxed = false;
        java.lang.String statusText = null;

        // Bits are taken and cleared under the lock, so setters that run mid-pass are kept for the
        // next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        kotlin.jvm.functions.Function1<com.teltario.rog.librogcore.service.pojo.PcKey.Type, kotlin.Unit> action = this.mAction;
        java.lang.String titleText = this.mTitleText;
        java.lang.Boolean isEnabled = this.mIsEnabled;
        android.graphics.drawable.Drawable img = this.mImg;
        com.teltario.rog.librogcore.service.pojo.PcKey.Type type = this.mType;
        java.lang.Boolean isChecked = this.mIsChecked;

        // 0x44 is isEnabled 0x4 with the full bit; a null value unboxes to false.
        if ((dirtyFlags & 0x44L) != 0) {

                    // read safeUnbox(isEnabled)
                    isEnabled_unboxed = androidx.databinding.ViewDataBinding.safeUnbox(isEnabled);
        }
        // 0x60 is isChecked 0x20 with the full bit; a null check state counts as off and picks
        // switch_status_off.
        if ((dirtyFlags & 0x60L) != 0) {

                    // read safeUnbox(isChecked)
                    isChecked_unboxed = androidx.databinding.ViewDataBinding.safeUnbox(isChecked);
            // Bits 0x100 and 0x80 record which label was chosen in the local copy only; the status
            // string is then read from the status view's resources.
            if((dirtyFlags & 0x60L) != 0) {
                if(isChecked_unboxed) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }

                    // read (safeUnbox(isChecked)) ? (@string/switch_status_on) : (@string/switch_status_off)
                statusText = ((isChecked_unboxed) ? (textStatus.getResources().getString(R.string.switch_status_on)) : (textStatus.getResources().getString(R.string.switch_status_off)));
        }
        // 0x48: the icon drawable is set on an img change or a full bind.
        if ((dirtyFlags & 0x48L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgIcon, img);
        }
        // The toggle state and the status label share one mask, so a check change updates both in
        // the same pass.
        if ((dirtyFlags & 0x60L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.toggleSwitch, isChecked_unboxed);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textStatus, statusText);
        }
        // setOnClick attaches mCallback1 and sets clickable from isEnabled. With isEnabled null or
        // false the toggle is disabled and not clickable, so no click reaches the action.
        if ((dirtyFlags & 0x44L) != 0) {

            this.toggleSwitch.setEnabled(isEnabled_unboxed);
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.toggleSwitch, mCallback1, isEnabled_unboxed);
        }
        // 0x42: the title is set straight on the TextView on a title change or a full bind.
        if ((dirtyFlags & 0x42L) != 0) {

            this.textTitle.setText(titleText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): action
        flag 1 (0x2L): titleText
        flag 2 (0x4L): isEnabled
        flag 3 (0x8L): img
        flag 4 (0x10L): type
        flag 5 (0x20L): isChecked
        flag 6 (0x40L): null
        flag 7 (0x80L): @string/switch_status_off
        flag 8 (0x100L): @string/switch_status_on
    flag mapping end*/
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Runs on a toggle click; id is ignored because mCallback1 is the only callback. mAction and
     * mType are read now, so the latest setAction and setType apply without a rebind. A null
     * action makes the click do nothing, while a null type is passed on as it is.
     */
    @Override
    public final void _internalCallbackOnClick(int id, android.view.View v) {
        kotlin.jvm.functions.Function1<com.teltario.rog.librogcore.service.pojo.PcKey.Type, kotlin.Unit> action = mAction;
        // action != null
        boolean actionJavaLangObjectNull = false;
        com.teltario.rog.librogcore.service.pojo.PcKey.Type type = mType;

        actionJavaLangObjectNull = ((action) != (null));
        if (actionJavaLangObjectNull) {
            action.invoke(type);
        }
    }
}
