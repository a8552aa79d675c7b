/*
 * Concrete binding for the feedback layout. It maps four tagged views, wires three click
 * listeners, and forwards each click to the current FeedbackViewModel. setVm marks dirty bit 0x1
 * and requests a rebind, while invalidateAll sets bit 0x2. executeBindings takes the flags under
 * the object lock and attaches listeners only when 0x2 is present. Each listener carries a source
 * id from 1 to 3, and _internalCallbackOnClick switches on that id and reads mVm at click time, so
 * a later setVm reaches clicks without rebinding.
 */
package com.teltario.rog.librogcore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.BR;

public class BsdfragmentFeedbackBindingImpl extends BsdfragmentFeedbackBinding implements com.teltario.rog.librogcore.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    // listeners
    private final android.view.View.OnClickListener mCallback14;
    private final android.view.View.OnClickListener mCallback12;
    private final android.view.View.OnClickListener mCallback13;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public BsdfragmentFeedbackBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a four-slot array from the root's tagged views. Both static tables are
        // null because no included layouts or id-only views are mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private BsdfragmentFeedbackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 becomes DislikeTextView and slot 2 becomes LikeTextView. A local field count of
        // zero means no observable is tracked, which is why onFieldChange returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags that mapBindings used to find these views.
        this.DislikeTextView.setTag(null);
        this.LikeTextView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback14 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 3);
        // Source ids: 1 is the image view (close), 2 is like, 3 is dislike. The field numbers 12
        // to 14 do not line up with these ids, so match on the constructor argument.
        mCallback12 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 1);
        mCallback13 = new com.teltario.rog.librogcore.generated.callback.OnClickListener(this, 2);
        // Runs after the listener fields are assigned, so the first executeBindings finds them
        // non-null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which drops a pending 0x1, because a full rebind covers
                // it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag counts as pending, including the initial all-ones value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the vm id is recognised. Any other id returns false and leaves state untouched.
        if (BR.vm == variableId) {
            setVm((com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // executeBindings never tests 0x1, so a new model changes no listener. Clicks pick the
            // model up by reading mVm.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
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
            // Copying and clearing under the lock means a setVm that lands during binding sets a
            // fresh bit and schedules another pass rather than being lost.
            mDirtyFlags = 0;
        }
        com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;

        // Listeners are set only on a full invalidation. They stay attached afterwards because
        // they are final and do not depend on the model.
        if ((dirtyFlags & 0x2L) != 0) {
            this.DislikeTextView.setOnClickListener(mCallback14);
            this.LikeTextView.setOnClickListener(mCallback13);
            this.mboundView1.setOnClickListener(mCallback12);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // vm != null
        boolean vmJavaLangObjectNull = false;
        com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel vm = mVm;



        // Each case null-checks vm at click time, so clicks before setVm, or after setVm(null), do
        // nothing.
        switch(sourceId) {
            case 1: {
                // vm.onCloseClick()
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    vm.onCloseClick();
                }
                break;
            }
            case 2: {
                // vm.onLikeClick(true)
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    // Like passes true here, and dislike in case 3 passes false to the same
                    // method.
                    vm.onLikeClick(true);
                }
                break;
            }
            case 3: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                // vm.onLikeClick(false)
                if (vmJavaLangObjectNull) {


                    vm.onLikeClick(false);
                }
                break;
            }
        }
    }
}
