/*
 * Pushes an EliteUserViewModel's LiveData values into the elite user screen: two images, a score
 * arc's sweep and rotation, the score and status texts, the nickname and five profile rows.
 * Observers registered through updateLiveDataRegistration call onFieldChange, which sets one bit
 * per source in mDirtyFlags. setVm sets bit 64 and invalidateAll sets bit 128, and each requests a
 * rebind. executeBindings then takes and clears the flags under the instance lock, re-reads only
 * the sources whose masks overlap that snapshot, and writes only the views tied to those bits.
 */
package com.teltario.rog.librogcore.databinding;

import android.graphics.drawable.BitmapDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile;
import com.teltario.rog.librogapi.pojo.asus.ReturnData;
import com.teltario.rog.librogcore.BR;
import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.old.EliteScoreProgressBar;
import com.teltario.rog.librogcore.old.controls.UserCenterEliteItem;
import com.teltario.rog.librogcore.ui.user.elite.EliteUserViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

public class FragmentUserEliteBindingImpl extends FragmentUserEliteBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Pending work as bits: 1 head shot, 2 tier image, 4 elite profile, 8 sweep angle, 16
     * rotation, 32 member return data, 64 view model replaced, 128 full rebind. Every mask in
     * executeBindings is its own source bits plus 64 and 128, e.g. 193 = 128 + 64 + 1, so
     * replacing the model or invalidating refreshes everything.
     */
    private long mDirtyFlags;
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    private final EliteScoreProgressBar mboundView1;
    @NonNull
    private final UserCenterEliteItem mboundView10;
    @NonNull
    private final UserCenterEliteItem mboundView11;
    @NonNull
    private final UserCenterEliteItem mboundView7;
    @NonNull
    private final UserCenterEliteItem mboundView8;
    @NonNull
    private final UserCenterEliteItem mboundView9;

    static {
        sIncludes = null;

        // Gives slots 12 to 18 of the array filled by mapBindings to views that are only looked up
        // by id; the constructor reads slots 0 to 11 by index as well.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_elite_user_main, 12);
        sViewsWithIds.put(R.id.layout_head_main, 13);
        sViewsWithIds.put(R.id.layout_border_head, 14);
        sViewsWithIds.put(R.id.progress_score, 15);
        sViewsWithIds.put(R.id.layout_rank_icon_background, 16);
        sViewsWithIds.put(R.id.layout_user_profile, 17);
        sViewsWithIds.put(R.id.EliteProfilePageProgressBar, 18);
    }

    public FragmentUserEliteBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the slot count, one more than the highest index 18 used above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    private FragmentUserEliteBindingImpl(DataBindingComponent bindingComponent, View root, @NonNull Object[] bindings) {
        // The 6 is the number of LiveData slots this binding observes, matching local field ids 0
        // to 5 handled in onFieldChange; each cast fixes which view type an array index must hold.
        super(bindingComponent, root, 6, (ProgressBar) bindings[18], (ImageView) bindings[14], (LinearLayout) bindings[12], (FrameLayout) bindings[13], (CircleImageView) bindings[2], (ImageView) bindings[3], (ImageView) bindings[16], (LinearLayout) bindings[17], (FrameLayout) bindings[15], (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[6]);
        // -1 marks everything dirty while the fields are still being assigned; invalidateAll at
        // the end replaces it with bit 128, which every mask contains, so the first pass reads
        // every source.
        this.mDirtyFlags = -1L;
        // Clears the tag left on each mapped view so the tag field is free again.
        this.layoutIconHead.setTag(null);
        this.layoutRankIcon.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (EliteScoreProgressBar) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (UserCenterEliteItem) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (UserCenterEliteItem) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView7 = (UserCenterEliteItem) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (UserCenterEliteItem) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (UserCenterEliteItem) bindings[9];
        this.mboundView9.setTag(null);
        this.textEliteScore.setTag(null);
        this.textNickname.setTag(null);
        this.textUserStatus.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, since 128 on its own already selects every branch of
            // executeBindings.
            this.mDirtyFlags = 128L;
        }
        // Schedules executeBindings instead of running it here.
        requestRebind();
    }

    /**
     * True while any bit is still set, including bits set by changes that arrived after the last
     * pass began.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Only BR.vm is accepted; any other id changes nothing and returns false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.vm != variableId) {
            variableSet = false;
        } else {
            // A value that is not an EliteUserViewModel fails this cast with ClassCastException.
            setVm((EliteUserViewModel) variable);
        }
        return variableSet;
    }

    /**
     * mVm is written outside the lock; only the flag update is synchronized. Bit 64 makes the next
     * pass re-fetch every LiveData from the new model, or clear them all when it is null.
     */
    public void setVm(@Nullable EliteUserViewModel Vm) {
        this.mVm = Vm;
        synchronized (this) {
            this.mDirtyFlags |= 64;
        }
        // Tells property listeners the vm variable changed before the rebind is queued.
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot passed to updateLiveDataRegistration in executeBindings: 0 head
     * shot, 1 tier image, 2 elite profile, 3 sweep angle, 4 rotation, 5 member return data.
     * Returning true tells the base class a rebind is needed; an unknown slot returns false.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeVmUserHeadShot((LiveData) object, fieldId);
            case 1:
                return onChangeVmTierImg((LiveData) object, fieldId);
            case 2:
                return onChangeVmEliteUserProfile((LiveData) object, fieldId);
            case 3:
                return onChangeVmScoreSweepAngle((LiveData) object, fieldId);
            case 4:
                return onChangeVmScoreRotation((LiveData) object, fieldId);
            case 5:
                return onChangeVmAsusMemberReturnData((LiveData) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeVmUserHeadShot(LiveData<BitmapDrawable> liveData, int fieldId) {
        // Each handler reacts only to BR._all, the id used for a whole-value change; any other
        // field id is ignored and reported as not handled.
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeVmTierImg(LiveData<BitmapDrawable> liveData, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeVmEliteUserProfile(LiveData<EliteUserProfile> liveData, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeVmScoreSweepAngle(LiveData<Integer> liveData, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        return true;
    }

    private boolean onChangeVmScoreRotation(LiveData<Integer> liveData, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 16;
        }
        return true;
    }

    private boolean onChangeVmAsusMemberReturnData(LiveData<ReturnData> liveData, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 32;
        }
        return true;
    }

    /**
     * Computes values only for dirty sources into locals, then writes views under the same masks.
     * A view is therefore set only when its local was freshly computed in this pass; otherwise the
     * local keeps its null or 0 default and is never written.
     */
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Clearing inside the same lock means a change signalled after this point sets fresh
            // bits and causes another pass instead of being lost.
            this.mDirtyFlags = 0L;
        }
        // Read once per pass. A null model makes every LiveData below null, which drops the
        // observers and writes null images and texts, 0 angles and "0" as the score.
        EliteUserViewModel vm = this.mVm;
        String lastName = null;
        String firstName = null;
        String pointText = null;
        String nickName = null;
        String account = null;
        String mobile = null;
        String birthdayDate = null;
        String formatted = null;
        int scoreSweepAngle = 0;
        int scoreRotation = 0;
        BitmapDrawable userHeadShot = null;
        BitmapDrawable tierImg = null;
        // 255 covers all eight bits, so this block runs whenever anything is dirty.
        if ((255 & dirtyFlags) != 0) {
            if ((193 & dirtyFlags) != 0) {
                LiveData userHeadShotLiveData = vm != null ? vm.getUserHeadShot() : null;
                // Registering a slot replaces whatever LiveData that slot observed before, so
                // swapping the model does not keep the old source observed.
                updateLiveDataRegistration(0, userHeadShotLiveData);
                userHeadShot = userHeadShotLiveData != null ? (BitmapDrawable) userHeadShotLiveData.getValue() : null;
            }
            if ((dirtyFlags & 194) != 0) {
                LiveData tierImgLiveData = vm != null ? vm.getTierImg() : null;
                updateLiveDataRegistration(1, tierImgLiveData);
                tierImg = tierImgLiveData != null ? (BitmapDrawable) tierImgLiveData.getValue() : null;
            }
            // Profile and member return data are fetched together because the status text needs
            // both; mask 228 = 128 + 64 + 32 + 4, so a change to either re-registers both slots.
            if ((228 & dirtyFlags) != 0) {
                LiveData eliteUserProfileLiveData = vm != null ? vm.getEliteUserProfile() : null;
                updateLiveDataRegistration(2, eliteUserProfileLiveData);
                LiveData asusMemberReturnDataLiveData = vm != null ? vm.getAsusMemberReturnData() : null;
                updateLiveDataRegistration(5, asusMemberReturnDataLiveData);
                EliteUserProfile eliteUserProfile = eliteUserProfileLiveData != null ? (EliteUserProfile) eliteUserProfileLiveData.getValue() : null;
                ReturnData asusMemberReturnData = asusMemberReturnDataLiveData != null ? (ReturnData) asusMemberReturnDataLiveData.getValue() : null;
                String levelName;
                int point;
                if (eliteUserProfile != null) {
                    levelName = eliteUserProfile.getLevelName();
                    point = eliteUserProfile.getPoint();
                } else {
                    // A missing profile gives point 0, so the score text shows "0" rather than
                    // null.
                    point = 0;
                    levelName = null;
                }
                if (asusMemberReturnData != null) {
                    lastName = asusMemberReturnData.getLastName();
                    firstName = asusMemberReturnData.getFirstName();
                }
                pointText = String.valueOf(point);
                // Fills elite_status_describe with first name, last name, level name and point
                // text in that order. With a profile but no member return data, the two names are
                // null here.
                formatted = this.textUserStatus.getResources().getString(R.string.elite_status_describe, new Object[]{firstName, lastName, levelName, pointText});
                // Mask 224 leaves out bit 4, so a profile-only change rebuilds the status and
                // score texts but neither re-reads nor rewrites the nickname and profile rows.
                if ((dirtyFlags & 224) != 0) {
                    String birthday = null;
                    if (asusMemberReturnData != null) {
                        nickName = asusMemberReturnData.getNickName();
                        account = asusMemberReturnData.getAccount();
                        mobile = asusMemberReturnData.getMobile();
                        birthday = asusMemberReturnData.getBirthday();
                    }
                    String[] birthdayParts;
                    // For example, "xTy" splits into ["x", "y"] and "x" is kept, while a value
                    // without "T" is kept whole.
                    if (birthday != null) {
                        birthdayParts = birthday.split("T");
                    } else {
                        birthdayParts = null;
                    }
                    // keep only the date part of the date-time value
                    birthdayDate = birthdayParts != null ? getFromArray(birthdayParts, 0) : null;
                }
            }
            if ((dirtyFlags & 200) != 0) {
                LiveData scoreSweepAngleLiveData = vm != null ? vm.getScoreSweepAngle() : null;
                updateLiveDataRegistration(3, scoreSweepAngleLiveData);
                // safeUnbox turns a null Integer into 0, so an unset angle is applied as 0.
                scoreSweepAngle = ViewDataBinding.safeUnbox(scoreSweepAngleLiveData != null ? (Integer) scoreSweepAngleLiveData.getValue() : null);
            }
            if ((dirtyFlags & 208) != 0) {
                LiveData scoreRotationLiveData = vm != null ? vm.getScoreRotation() : null;
                updateLiveDataRegistration(4, scoreRotationLiveData);
                scoreRotation = ViewDataBinding.safeUnbox(scoreRotationLiveData != null ? (Integer) scoreRotationLiveData.getValue() : null);
            }
        }
        if ((dirtyFlags & 193) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.layoutIconHead, userHeadShot);
        }
        if ((dirtyFlags & 194) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.layoutRankIcon, tierImg);
        }
        // Rotation is applied only when the build SDK is at least 11; the sweep angle below has no
        // such check.
        if ((208 & dirtyFlags) != 0 && getBuildSdkInt() >= 11) {
            this.mboundView1.setRotation(scoreRotation);
        }
        if ((dirtyFlags & 200) != 0) {
            this.mboundView1.setSweepAngle(scoreSweepAngle);
        }
        // Rows 7 to 11 show first name, last name, account, mobile and birthday date in that
        // order; all are null when the member return data is null.
        if ((dirtyFlags & 224) != 0) {
            this.mboundView10.setEliteItemValue(mobile);
            this.mboundView11.setEliteItemValue(birthdayDate);
            this.mboundView7.setEliteItemValue(firstName);
            this.mboundView8.setEliteItemValue(lastName);
            this.mboundView9.setEliteItemValue(account);
            TextViewBindingAdapter.setText(this.textNickname, nickName);
        }
        // Mask 196 = 128 + 64 + 4: the score depends only on the profile.
        if ((dirtyFlags & 196) != 0) {
            TextViewBindingAdapter.setText(this.textEliteScore, pointText);
        }
        // Uses the wider mask 228 because the status sentence mixes profile and member data.
        if ((dirtyFlags & 228) != 0) {
            TextViewBindingAdapter.setText(this.textUserStatus, formatted);
        }
    }
}
