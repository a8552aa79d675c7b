/*
 * Binds a comment-input row. A title string, the typed text, and a character count with its limit
 * are pushed into a title TextView, an EditText and a count TextView, and edits in the EditText
 * flow back into the text value. Each setter stores its value, sets one dirty bit and asks for a
 * rebind. executeBindings later takes and clears all bits under the lock and updates only the
 * views whose bits are set. Bit 0x10, set by invalidateAll, is part of every check and is the only
 * bit that attaches the text watcher, so a full bind must run before edits are reported back.
 */
package com.teltario.rog.librogcore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;

public class ItemFeedbackRowInputCommentBindingImpl extends ItemFeedbackRowInputCommentBinding  {

    /**
     * Both null: there are no included layouts and no views looked up by id, so mapBindings in the
     * constructor fills all four slots from the views' binding tags.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final ConstraintLayout layoutRoot;
    /**
     * The count view is held here because the base constructor takes only the edit field and the
     * title; it only ever receives the formatted count string.
     */
    @NonNull
    private final TextView textCharCount;
    /**
     * Two-way path for the edit field. Once executeBindings has attached this listener, each text
     * change copies the current text into setValueText. That sets bit 0x1 and schedules a rebind
     * whose setText finds the same text and leaves the view alone, so the round trip neither loops
     * nor resets the cursor.
     */
    private InverseBindingListener etContentTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of etContent.getText() into valueText
            java.lang.String etContentTextMValueTextInvoke0 = TextViewBindingAdapter.getTextString(etContent);
            java.lang.String mValueText = com.teltario.rog.librogcore.databinding.ItemFeedbackRowInputCommentBindingImpl.this.mValueText;

            com.teltario.rog.librogcore.databinding.ItemFeedbackRowInputCommentBindingImpl.this.setValueText(((java.lang.String) (etContentTextMValueTextInvoke0)));
        }
    };

    /**
     * mapBindings walks the root and returns four views by slot: 0 root ConstraintLayout, 1 title
     * TextView, 2 EditText, 3 count TextView; the private constructor casts them in that order.
     */
    public ItemFeedbackRowInputCommentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemFeedbackRowInputCommentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observable objects are tracked, which is why onFieldChange
        // returns false.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Binding tags are cleared once the views are mapped, so the views no longer carry the
        // layout's binding markers.
        this.etContent.setTag(null);
        this.layoutRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.textCharCount = (android.widget.TextView) bindings[3];
        this.textCharCount.setTag(null);
        this.textTitle.setTag(null);
        setRootTag(root);
        // Sets bit 0x10 and calls requestRebind, which schedules the first executeBindings pass so
        // the views get their initial values.
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x10 rather than ORing it in. Every mask tested in executeBindings
     * (0x1c, 0x18, 0x12, 0x11, 0x10) contains 0x10, so the next pass rewrites every view and
     * attaches the watcher.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is still set, that is between a setter or invalidateAll and the
     * next executeBindings pass.
     */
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
     * Generic entry by BR id. Each known id is cast and passed to its typed setter, so a value of
     * the wrong type throws ClassCastException; an unknown id changes nothing and returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.valueText == variableId) {
            setValueText((java.lang.String) variable);
        }
        else if (BR.titleText == variableId) {
            setTitleText((java.lang.String) variable);
        }
        else if (BR.charCount == variableId) {
            setCharCount((java.lang.Integer) variable);
        }
        else if (BR.maxCharCount == variableId) {
            setMaxCharCount((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Pattern shared by all four setters: store the field, set its own bit under the lock, notify
     * property listeners, then request a rebind. Several setters called before the next frame
     * merge into one pass.
     */
    @Override
    public void setValueText(@Nullable java.lang.String ValueText) {
        this.mValueText = ValueText;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.valueText);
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
    public void setCharCount(@Nullable java.lang.Integer CharCount) {
        this.mCharCount = CharCount;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.charCount);
        super.requestRebind();
    }
    @Override
    public void setMaxCharCount(@Nullable java.lang.Integer MaxCharCount) {
        this.mMaxCharCount = MaxCharCount;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.maxCharCount);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Bits are copied and cleared in one locked step, so a setter that runs during this pass
        // sets fresh bits for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String androidStringHintDetailCharCountMCharCountMMaxCharCount = null;
        java.lang.String valueText = this.mValueText;
        android.content.res.Resources textCharCountResources = null;
        java.lang.String titleText = this.mTitleText;
        java.lang.Integer charCount = this.mCharCount;
        int maxCharCount = 0;
        java.lang.Integer maxCharCount1 = this.mMaxCharCount;

        // 0x1c is charCount 0x4, maxCharCount 0x8 and the full-bind bit 0x10. A change to either
        // number reformats hint_detail_char_count with both boxed values, so a null is handed to
        // the format as it is.
        if ((dirtyFlags & 0x1cL) != 0) {

                    // read textCharCount.getResources()
                    textCharCountResources = textCharCount.getResources();

                    androidStringHintDetailCharCountMCharCountMMaxCharCount = textCharCountResources.getString(R.string.hint_detail_char_count, charCount, maxCharCount1);

                // 0x18 narrows to a maxCharCount change or a full bind; safeUnbox turns a null
                // limit into 0, and the int is kept for setMaxLength below.
                if((dirtyFlags & 0x18L) != 0) {

                        // read safeUnbox(maxCharCount)
                        maxCharCount = androidx.databinding.ViewDataBinding.safeUnbox(maxCharCount1);
                }
        }

        if ((dirtyFlags & 0x1cL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textCharCount, androidStringHintDetailCharCountMCharCountMMaxCharCount);
        }
        // 0x12: the title text both labels the row and serves as the EditText hint.
        if ((dirtyFlags & 0x12L) != 0) {

            this.etContent.setHint(titleText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTitle, titleText);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.etContent, maxCharCount);
        }
        // 0x11: valueText is written only when it was set or on a full bind.
        if ((dirtyFlags & 0x11L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etContent, valueText);
        }
        // Only a full bind attaches the watcher. The three callback slots are null, so the only
        // effect of an edit is a call to etContentTextAttrChanged.
        if ((dirtyFlags & 0x10L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etContent, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etContentTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): valueText
        flag 1 (0x2L): titleText
        flag 2 (0x4L): charCount
        flag 3 (0x8L): maxCharCount
        flag 4 (0x10L): null
    flag mapping end*/
}
