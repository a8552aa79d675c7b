/*
 * Keeps the elite-user screen's views in step with an EliteUserViewModel through Android data
 * binding. The constructor pulls 19 views out of the inflated layout into a slot array, clears
 * their binding tags and marks everything dirty. setVm and the six LiveData change callbacks
 * record what changed as bits in mDirtyFlags and request a rebind. executeBindings takes and
 * clears those bits under the lock, re-reads and re-observes only the LiveData whose bits are set,
 * and then pushes the values into the head and rank images, the score progress bar, the profile
 * items and the text views. Bit 0x40 (new view model) and bit 0x80 (invalidateAll) are part of
 * every mask, so either one refreshes every view.
 */
package com.teltario.rog.roggamingcenter3library.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.teltario.rog.roggamingcenter3library.BR;
import com.teltario.rog.roggamingcenter3library.R;

public class FragmentUserEliteBindingImpl extends FragmentUserEliteBinding {

    /**
     * Stays null because the layout has no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps views that have an id but no binding expression to slots 12 to 18 of the bindings
     * array; slots 0 to 11 are views found through their binding tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout_elite_user_main, 12);
        sViewsWithIds.put(R.id.layout_head_main, 13);
        sViewsWithIds.put(R.id.layout_border_head, 14);
        sViewsWithIds.put(R.id.progress_score, 15);
        sViewsWithIds.put(R.id.layout_rank_icon_background, 16);
        sViewsWithIds.put(R.id.layout_user_profile, 17);
        sViewsWithIds.put(R.id.EliteProfilePageProgressBar, 18);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final com.teltario.rog.roggamingcenter3library.old.EliteScoreProgressBar mboundView1;
    @NonNull
    private final com.teltario.rog.roggamingcenter3library.old.controls.UserCenterEliteItem mboundView10;
    @NonNull
    private final com.teltario.rog.roggamingcenter3library.old.controls.UserCenterEliteItem mboundView11;
    @NonNull
    private final com.teltario.rog.roggamingcenter3library.old.controls.UserCenterEliteItem mboundView7;
    @NonNull
    private final com.teltario.rog.roggamingcenter3library.old.controls.UserCenterEliteItem mboundView8;
    @NonNull
    private final com.teltario.rog.roggamingcenter3library.old.controls.UserCenterEliteItem mboundView9;

    /**
     * mapBindings walks the view tree under root and fills a 19-slot array, which the private
     * constructor then casts slot by slot into typed fields.
     */
    public FragmentUserEliteBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentUserEliteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observable slots, localFieldIds 0 to 5, which match the indexes
        // later passed to updateLiveDataRegistration and handled in onFieldChange.
        super(bindingComponent, root, 6
            , (android.widget.ProgressBar) bindings[18]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.FrameLayout) bindings[13]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        // Clearing the tags removes the binding markers that mapBindings read, so the views carry
        // no leftover layout tags.
        this.layoutIconHead.setTag(null);
        this.layoutRankIcon.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.teltario.rog.roggamingcenter3library.old.EliteScoreProgressBar) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (com.teltario.rog.roggamingcenter3library.old.controls.UserCenterEliteItem) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (com.teltario.rog.roggamingcenter3library.old.controls.UserCenterEliteItem) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView7 = (com.teltario.rog.roggamingcenter3library.old.controls.UserCenterEliteItem) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (com.teltario.rog.roggamingcenter3library.old.controls.UserCenterEliteItem) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (com.teltario.rog.roggamingcenter3library.old.controls.UserCenterEliteItem) bindings[9];
        this.mboundView9.setTag(null);
        this.textEliteScore.setTag(null);
        this.textNickname.setTag(null);
        this.textUserStatus.setTag(null);
        // Links the root view to this binding, so the binding can later be found from the root.
        setRootTag(root);
        // Marks every view dirty, so the first executeBindings fills all of them even before a
        // view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough here, because 0x80 falls inside every
                // mask tested in executeBindings (0xc1, 0xc2, 0xe4, 0xc8, 0xd0 and so on), so
                // every branch runs.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means executeBindings still has work to do; the read is locked so it sees
        // the bits written by callbacks on other threads.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.vm is accepted; any other variable id leaves the binding unchanged and returns
     * false, so the caller can tell the layout has no such variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((com.teltario.rog.roggamingcenter3library.ui.user.elite.EliteUserViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.teltario.rog.roggamingcenter3library.ui.user.elite.EliteUserViewModel Vm) {
        // The field is written before the lock, and the 0x40 bit added next is in every mask, so
        // the next pass reads every LiveData from this new model, or clears every view when it is
        // null.
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        // Notifies listeners of this binding itself that vm changed, separately from the rebind
        // request that follows.
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that executeBindings registered each LiveData under, so slot 2
        // is the elite profile and slot 5 is the member data; returning true tells the base class
        // a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeVmUserHeadShot((androidx.lifecycle.LiveData<android.graphics.drawable.BitmapDrawable>) object, fieldId);
            case 1 :
                return onChangeVmTierImg((androidx.lifecycle.LiveData<android.graphics.drawable.BitmapDrawable>) object, fieldId);
            case 2 :
                return onChangeVmEliteUserProfile((androidx.lifecycle.LiveData<com.teltario.rog.roggamingcenter3library.api.pojo.asus.EliteUserProfile>) object, fieldId);
            case 3 :
                return onChangeVmScoreSweepAngle((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeVmScoreRotation((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeVmAsusMemberReturnData((androidx.lifecycle.LiveData<com.teltario.rog.roggamingcenter3library.api.pojo.asus.ReturnData>) object, fieldId);
        }
        return false;
    }
    /**
     * Reacts only to whole-object changes (BR._all), which is what a LiveData emits; it sets bit
     * 0x1 so only the head-shot branch re-runs. The five handlers below work the same way with
     * bits 0x2 to 0x20.
     */
    private boolean onChangeVmUserHeadShot(androidx.lifecycle.LiveData<android.graphics.drawable.BitmapDrawable> VmUserHeadShot, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmTierImg(androidx.lifecycle.LiveData<android.graphics.drawable.BitmapDrawable> VmTierImg, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmEliteUserProfile(androidx.lifecycle.LiveData<com.teltario.rog.roggamingcenter3library.api.pojo.asus.EliteUserProfile> VmEliteUserProfile, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmScoreSweepAngle(androidx.lifecycle.LiveData<java.lang.Integer> VmScoreSweepAngle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmScoreRotation(androidx.lifecycle.LiveData<java.lang.Integer> VmScoreRotation, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmAsusMemberReturnData(androidx.lifecycle.LiveData<com.teltario.rog.roggamingcenter3library.api.pojo.asus.ReturnData> VmAsusMemberReturnData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Runs in two phases: first it reads values for every group whose mask matches, then it
        // writes them to the views with the same masks, so each view is touched only when one of
        // its inputs changed.
        long dirtyFlags = 0;
        // The bits are copied and cleared under the lock, so a change that arrives while views are
        // being set raises fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String vmEliteUserProfileGetLevelName = null;
        android.graphics.drawable.BitmapDrawable vmUserHeadShotValue = null;
        android.graphics.drawable.BitmapDrawable vmTierImgValue = null;
        androidx.lifecycle.LiveData<com.teltario.rog.roggamingcenter3library.api.pojo.asus.EliteUserProfile> vmEliteUserProfile = null;
        com.teltario.rog.roggamingcenter3library.api.pojo.asus.EliteUserProfile vmEliteUserProfileGetValue = null;
        java.lang.String vmEliteUserProfileGetLevelNameTextUserStatusAndroidStringEliteStatusDescribeVmAsusMemberReturnDataGetLastNameVmEliteUserProfileGetLevelNameVmEliteUserProfileGetPoint = null;
        androidx.lifecycle.LiveData<com.teltario.rog.roggamingcenter3library.api.pojo.asus.ReturnData> vmAsusMemberReturnData = null;
        int vmEliteUserProfileGetPoint = 0;
        java.lang.String vmAsusMemberReturnDataGetFirstName = null;
        java.lang.String vmAsusMemberReturnDataGetLastName = null;
        java.lang.String vmAsusMemberReturnDataGetNickName = null;
        java.lang.String vmAsusMemberReturnDataGetEmail = null;
        java.lang.String vmAsusMemberReturnDataGetMobile = null;
        java.lang.String vmAsusMemberReturnDataGetBirthday = null;
        java.lang.String[] vmAsusMemberReturnDataGetBirthdaySplit = null;
        java.lang.String vmAsusMemberReturnDataGetBirthdaySplit0 = null;
        java.lang.String vmEliteUserProfileGetPointTextUserStatusAndroidStringEliteStatusDescribeVmAsusMemberReturnDataGetFirstNameVmAsusMemberReturnDataGetLastNameVmEliteUserProfileGetLevelNameVmEliteUserProfileGetPoint = null;
        com.teltario.rog.roggamingcenter3library.ui.user.elite.EliteUserViewModel vm = mVm;
        com.teltario.rog.roggamingcenter3library.api.pojo.asus.ReturnData vmAsusMemberReturnDataGetValue = null;
        androidx.lifecycle.LiveData<android.graphics.drawable.BitmapDrawable> vmUserHeadShot = null;
        androidx.lifecycle.LiveData<java.lang.Integer> scoreSweepAngle = null;
        androidx.lifecycle.LiveData<java.lang.Integer> scoreRotation1 = null;
        java.lang.Integer vmScoreRotationGetValue = null;
        java.lang.Integer vmScoreSweepAngleGetValue = null;
        androidx.lifecycle.LiveData<android.graphics.drawable.BitmapDrawable> vmTierImg = null;
        int scoreSweepAngle1 = 0;
        int rotation = 0;

        // 0xff covers all eight flags; with none set there is nothing to read, and every write
        // branch below is skipped too.
        if ((dirtyFlags & 0xffL) != 0) {


                // 0xc1 means the head-shot LiveData, the view model or invalidateAll changed.
                if ((dirtyFlags & 0xc1L) != 0) {
                        if (vm != null) {
                            // read vm.userHeadShot
                            vmUserHeadShot = vm.getUserHeadShot();
                        }
                        // Re-registering on every pass moves the observer to whichever LiveData
                        // the current model returns; with a null model it gets null and the slot
                        // stops observing.
                        updateLiveDataRegistration(0, vmUserHeadShot);


                        if (vmUserHeadShot != null) {
                            // read vm.userHeadShot.getValue()
                            vmUserHeadShotValue = vmUserHeadShot.getValue();
                        }
                }
                if ((dirtyFlags & 0xc2L) != 0) {
                        if (vm != null) {
                            // read vm.tierImg
                            vmTierImg = vm.getTierImg();
                        }
                        updateLiveDataRegistration(1, vmTierImg);


                        if (vmTierImg != null) {
                            // read vm.tierImg.getValue()
                            vmTierImgValue = vmTierImg.getValue();
                        }
                }
                // Profile and member data are read together because the status text combines first
                // and last name with level name and points; 0xe4 covers bits 2, 5, 6 and 7.
                if ((dirtyFlags & 0xe4L) != 0) {

                        if (vm != null) {
                            // read vm.eliteUserProfile
                            vmEliteUserProfile = vm.getEliteUserProfile();
                            // read vm.asusMemberReturnData
                            vmAsusMemberReturnData = vm.getAsusMemberReturnData();
                        }
                        updateLiveDataRegistration(2, vmEliteUserProfile);
                        updateLiveDataRegistration(5, vmAsusMemberReturnData);


                        if (vmEliteUserProfile != null) {
                            // read vm.eliteUserProfile.getValue()
                            vmEliteUserProfileGetValue = vmEliteUserProfile.getValue();
                        }
                        if (vmAsusMemberReturnData != null) {
                            // read vm.asusMemberReturnData.getValue()
                            vmAsusMemberReturnDataGetValue = vmAsusMemberReturnData.getValue();
                        }


                        // With no profile value, the point stays 0 and the level name stays null,
                        // so the score text reads "0".
                        if (vmEliteUserProfileGetValue != null) {
                            // read vm.eliteUserProfile.getValue().getLevelName()
                            vmEliteUserProfileGetLevelName = vmEliteUserProfileGetValue.getLevelName();
                            // read vm.eliteUserProfile.getValue().getPoint()
                            vmEliteUserProfileGetPoint = vmEliteUserProfileGetValue.getPoint();
                        }
                        if (vmAsusMemberReturnDataGetValue != null) {
                            // read vm.asusMemberReturnData.getValue().getLastName()
                            vmAsusMemberReturnDataGetLastName = vmAsusMemberReturnDataGetValue.getLastName();
                            // read vm.asusMemberReturnData.getValue().getFirstName()
                            vmAsusMemberReturnDataGetFirstName = vmAsusMemberReturnDataGetValue.getFirstName();
                        }


                        // read String.valueOf(vm.eliteUserProfile.getValue().getPoint())
                        vmEliteUserProfileGetPointTextUserStatusAndroidStringEliteStatusDescribeVmAsusMemberReturnDataGetFirstNameVmAsusMemberReturnDataGetLastNameVmEliteUserProfileGetLevelNameVmEliteUserProfileGetPoint = java.lang.String.valueOf(vmEliteUserProfileGetPoint);



                            // read textUserStatus.getResources().getString(R.string.elite_status_describe, vm.asusMemberReturnData.getValue().getFirstName(), vm.asusMemberReturnData.getValue().getLastName(), vm.eliteUserProfile.getValue().getLevelName(), String.valueOf(vm.eliteUserProfile.getValue().getPoint()))
                            vmEliteUserProfileGetLevelNameTextUserStatusAndroidStringEliteStatusDescribeVmAsusMemberReturnDataGetLastNameVmEliteUserProfileGetLevelNameVmEliteUserProfileGetPoint = this.textUserStatus.getResources().getString(R.string.elite_status_describe, vmAsusMemberReturnDataGetFirstName, vmAsusMemberReturnDataGetLastName, vmEliteUserProfileGetLevelName, vmEliteUserProfileGetPointTextUserStatusAndroidStringEliteStatusDescribeVmAsusMemberReturnDataGetFirstNameVmAsusMemberReturnDataGetLastNameVmEliteUserProfileGetLevelNameVmEliteUserProfileGetPoint);

                        // Tighter mask 0xe0 (member data, vm or invalidate): a profile-only change
                        // at 0x04 skips re-reading nickname, email, mobile and birthday, since
                        // those views are not rewritten then.
                        if ((dirtyFlags & 0xe0L) != 0) {
                                if (vmAsusMemberReturnDataGetValue != null) {
                                    // read vm.asusMemberReturnData.getValue().getNickName()
                                    vmAsusMemberReturnDataGetNickName = vmAsusMemberReturnDataGetValue.getNickName();
                                    // read vm.asusMemberReturnData.getValue().getEmail()
                                    vmAsusMemberReturnDataGetEmail = vmAsusMemberReturnDataGetValue.getEmail();
                                    // read vm.asusMemberReturnData.getValue().getMobile()
                                    vmAsusMemberReturnDataGetMobile = vmAsusMemberReturnDataGetValue.getMobile();
                                    // read vm.asusMemberReturnData.getValue().getBirthday()
                                    vmAsusMemberReturnDataGetBirthday = vmAsusMemberReturnDataGetValue.getBirthday();
                                }


                                // Keeps only the text before the first "T"; for example "xTy"
                                // splits into ["x", "y"], so the birthday item shows "x".
                                if (vmAsusMemberReturnDataGetBirthday != null) {
                                    // read vm.asusMemberReturnData.getValue().getBirthday().split("T")
                                    vmAsusMemberReturnDataGetBirthdaySplit = vmAsusMemberReturnDataGetBirthday.split("T");
                                }
                                if (vmAsusMemberReturnDataGetBirthdaySplit != null) {
                                    // date part of the birthday, before the "T"
                                    vmAsusMemberReturnDataGetBirthdaySplit0 = getFromArray(vmAsusMemberReturnDataGetBirthdaySplit, 0);
                                }
                        }
                }
                // 0xc8 means the sweep angle, vm or invalidate changed; safeUnbox turns a missing
                // Integer into 0 instead of throwing.
                if ((dirtyFlags & 0xc8L) != 0) {
                        if (vm != null) {
                            // read vm.scoreSweepAngle
                            scoreSweepAngle = vm.getScoreSweepAngle();
                        }
                        updateLiveDataRegistration(3, scoreSweepAngle);


                        if (scoreSweepAngle != null) {
                            // read vm.scoreSweepAngle.getValue()
                            vmScoreSweepAngleGetValue = scoreSweepAngle.getValue();
                        }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(vm.scoreSweepAngle.getValue())
                        scoreSweepAngle1 = androidx.databinding.ViewDataBinding.safeUnbox(vmScoreSweepAngleGetValue);
                }
                // 0xd0 means the rotation, vm or invalidate changed; a null value unboxes to 0
                // degrees in the same way.
                if ((dirtyFlags & 0xd0L) != 0) {
                        if (vm != null) {
                            // read vm.scoreRotation
                            scoreRotation1 = vm.getScoreRotation();
                        }
                        updateLiveDataRegistration(4, scoreRotation1);


                        if (scoreRotation1 != null) {
                            // read vm.scoreRotation.getValue()
                            vmScoreRotationGetValue = scoreRotation1.getValue();
                        }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(vm.scoreRotation.getValue())
                        rotation = androidx.databinding.ViewDataBinding.safeUnbox(vmScoreRotationGetValue);
                }
        }

        if ((dirtyFlags & 0xc1L) != 0) {

            // The head image view receives null when there is no model or no value, so an old
            // picture does not stay on screen.
            ImageViewBindingAdapter.setImageDrawable(this.layoutIconHead, vmUserHeadShotValue);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.layoutRankIcon, vmTierImgValue);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            // The guard on build SDK 11 protects the View.setRotation call.
            if (getBuildSdkInt() >= 11) {

                this.mboundView1.setRotation(rotation);
            }
        }
        if ((dirtyFlags & 0xc8L) != 0) {

                    this.mboundView1.setSweepAngle(scoreSweepAngle1);
        }
        // First and last name are read in the 0xe4 block, but they are written to their items only
        // under 0xe0, together with the other member fields.
        if ((dirtyFlags & 0xe0L) != 0) {

                this.mboundView10.setEliteItemValue(vmAsusMemberReturnDataGetMobile);
                this.mboundView11.setEliteItemValue(vmAsusMemberReturnDataGetBirthdaySplit0);
                this.mboundView7.setEliteItemValue(vmAsusMemberReturnDataGetFirstName);
                this.mboundView8.setEliteItemValue(vmAsusMemberReturnDataGetLastName);
                this.mboundView9.setEliteItemValue(vmAsusMemberReturnDataGetEmail);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textNickname, vmAsusMemberReturnDataGetNickName);
        }
        // The score text depends only on the profile, so 0xc4 leaves out the member-data bit 0x20.
        if ((dirtyFlags & 0xc4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textEliteScore, vmEliteUserProfileGetPointTextUserStatusAndroidStringEliteStatusDescribeVmAsusMemberReturnDataGetFirstNameVmAsusMemberReturnDataGetLastNameVmEliteUserProfileGetLevelNameVmEliteUserProfileGetPoint);
        }
        if ((dirtyFlags & 0xe4L) != 0) {

            // The status text is rebuilt from both sources, so it uses the same 0xe4 mask as the
            // block that read them.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textUserStatus, vmEliteUserProfileGetLevelNameTextUserStatusAndroidStringEliteStatusDescribeVmAsusMemberReturnDataGetLastNameVmEliteUserProfileGetLevelNameVmEliteUserProfileGetPoint);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.userHeadShot
        flag 1 (0x2L): vm.tierImg
        flag 2 (0x4L): vm.eliteUserProfile
        flag 3 (0x8L): vm.scoreSweepAngle
        flag 4 (0x10L): vm.scoreRotation
        flag 5 (0x20L): vm.asusMemberReturnData
        flag 6 (0x40L): vm
        flag 7 (0x80L): null
    flag mapping end*/
}
