/*
 * Runs firmware-over-the-air updates for one connected device, either a single unit or an
 * agent/partner pair, by wrapping a FOTA manager and turning its callbacks into status and
 * progress events for listeners. The query methods clear a result field, send an asynchronous
 * request, then wait on mFlowLock until a manager callback fills the field and calls notify, or
 * until API_TIMEOUT passes. startDataTransfer sets the image paths and starts the transfer; the
 * completion, failure and reboot callbacks then update the status and running flags held on the
 * shared SDK object. The queries, start, stop and commit first take mUnfairLocker, so only one of
 * them talks to the manager at a time. When a file-system image must also be written, the transfer
 * runs in two rounds with a commit in between, and progress is mapped so the firmware round fills
 * roughly 0–50 and the file-system round 50–100.
 */
package com.lorvevel.sdk;

import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.Lorvevel1562FotaListener;
import com.lorvevel.libfota1562.LorvevelFotaExListener1562;
import com.lorvevel.libfota1562.LorvevelFotaMgrEx1562;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class AB1562FotaControl implements LorvevelFOTAControl {
    /**
     * Used as the log tag and as the key under which both listeners are registered with the
     * manager.
     */
    String TAG = "AB1562FotaControl";

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Milliseconds. Queries wait up to this long for the lock and again for the callback; start,
     * stop and commit wait twice as long for the lock.
     */
    private final int API_TIMEOUT = 5000;
    /**
     * Set by onAgentChannelReceived. It decides which side's version has its first field zeroed
     * and which version goes first in FotaInfo and RofsInfo.
     */
    private boolean mAgentIsRightSide = false; //Default: Agent is left
    /**
     * Last combined percentage sent to listeners. In the firmware round of a two-round update it
     * also acts as a latch: once it holds 50, later firmware-round updates are ignored.
     */
    private int mCurrentProgress = 0;
    private boolean mIsPartnerTransferComplete = false;
    /**
     * True while the file-system round runs. It is set by the SpecialUpgrade type or after the
     * automatic commit, and cleared at each start.
     */
    private boolean mIsDoingFsUpdating = false;
    /**
     * Set by onFileSystemTypeReceived. It controls the image path lookup, the reported flash size,
     * readiness and the progress mapping.
     */
    private boolean mIsFileSystemNeedToUpgrade = false;
    /**
     * Cleared by the info callbacks when the device state codes don't match a ready pair, and set
     * again by RestoreNewFileSystem actions. While it is false during a file-system update,
     * transfer completion triggers an automatic commit instead of finishing.
     */
    private boolean mIsReadyToUpdateFileSystem = true; //Default is true, updated when fota information is read
    /**
     * Overwritten by both requestDFUInfo and requestROFSVersion when given a target, and by
     * startDataTransfer. It selects single versus dual queries, the progress mapping and which
     * info object the completion handler reads.
     */
    private boolean mIsMCSyncFOTA = true; //Default Mode is MC Sync FOTA
    /**
     * Monitor used as a handshake: a query waits on it, the matching callback assigns the result
     * and notifies, and stopDataTransfer notifies it to release a waiting query early.
     */
    private Object mFlowLock = new Object();

    /**
     * Settings of the current transfer, assigned in startDataTransfer. While it is null, the
     * progress and completion callbacks return without doing anything.
     */
    private FotaSettings mFotaSettings;
    /**
     * Latest single-mode info. Its agent state is read again when the transfer completes.
     */
    private FotaSingleInfo mFotaSingleInfo;
    /**
     * Latest dual-mode info. Its channel setting also decides left/right placement in
     * onFileSystemVersionReceived.
     */
    private FotaDualInfo mFotaDualInfo;

    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    LorvevelLinker mLorvevelLinker;

    FotaInfo mFotaInfo;
    String mLeftVersion;
    String mRightVersion;
    RofsInfo mRofsInfo;
    String mLeftFsVersion;
    String mRightFsVersion;

    /**
     * Listener passed to the last startDataTransfer; it is notified before the registered queue.
     */
    LorvevelFOTAStatusListener mLorvevelFOTAStatusListener;

    /**
     * Listeners added through registerOTAStatusListener, notified in insertion order.
     */
    ConcurrentLinkedQueue<LorvevelFOTAStatusListener> mFotaStatusListenerQueue;

    LorvevelFotaMgrEx1562 mLorvevelFotaMgrEx1562;
    /**
     * Receives transfer events from the manager and turns them into combined progress values and
     * status changes.
     */
    private LorvevelFotaExListener1562 mLorvevelFotaExListener1562 = new LorvevelFotaExListener1562() {
        @Override
        public void onProgressChanged(int role, int progress) {
            gLogger.d(TAG, "function = onProgressChanged: role: " + role + "; progress: " + progress);

            // Raw 0 and 100 never reach listeners from here; the 50 or 100 at the end of a round
            // comes from onTransferCompleted.
            if (progress == 0 || progress == 100 || mFotaSettings == null) {
                gLogger.d(TAG, "state = skip this progress update!");
                return;
            }

            // With background FOTA, a raw 50 is dropped before any mapping.
            if (mFotaSettings.isBackgroundFOTA()) {
                if (progress == 50) { //Background FOTA does not report the 50% step
                    return;
                }

            }

            // Single mode passes the raw percentage through unchanged.
            if (mIsMCSyncFOTA == false) {
                //Single FOTA
                mCurrentProgress = progress;
            } else {
                //MC Sync FOTA
                if (mIsFileSystemNeedToUpgrade == true) {
                    //FOTA Image (IMG) ---> File System (IMG)
                    if (mIsDoingFsUpdating) {
                        // File-system round: from 50 up, the agent maps to 50–74 and the partner
                        // to 75–99, with integer division rounding down. For example, partner 60
                        // gives 75 + 5 = 80, and agent 60 gives 50 + 5 = 55.
                        if (role == AgentPartnerEnum.PARTNER.getId()) {
                            if (progress == 50) {
                                mCurrentProgress = 75;
                            } else {
                                mCurrentProgress = 75 + ((progress - 50) / 2);
                            }
                        } else {
                            if (progress == 50) {
                                mCurrentProgress = progress;
                            } else {
                                mCurrentProgress = 50 + ((progress - 50) / 2);
                            }
                        }
                    } else {
                        // Firmware round of a two-round update: the agent maps to 0–24 and the
                        // partner adds 25, so partner 40 gives 20 + 25 = 45. A partner value of 50
                        // or 51 yields 50, which freezes the value until the file-system round
                        // starts.
                        if (mCurrentProgress != 50) {
                            mCurrentProgress = progress / 2;
                            if (role == AgentPartnerEnum.PARTNER.getId()) {
                                mCurrentProgress = mCurrentProgress + 25;
                            }
                        }
                    }

                } else {
                    //Normal Mode
                    mCurrentProgress = progress / 2;
                    // Normal dual mode: the agent maps to 0–49 and the partner to 50–99. For
                    // example, partner 30 gives 15 + 50 = 65.
                    if (role == AgentPartnerEnum.PARTNER.getId()) {
                        mCurrentProgress = mCurrentProgress + 50;
                    }
                }
            }

            notifyFotaProgress(mCurrentProgress);
        }

        @Override
        public void onTransferCompleted() {
            gLogger.d(TAG, "function = onTransferCompleted");
            // Ignored unless startDataTransfer set the settings and the shared running flag is
            // still true.
            if (mFotaSettings == null || mLorvevelSDK.gIsFotaRunning == false) {
                return;
            }

            // With a file-system image, 100 is reported only when the agent (and, in dual mode,
            // also the partner) reports the state code listed here. Otherwise 50 marks the point
            // between the two rounds.
            if (mIsFileSystemNeedToUpgrade == true) {
                if (mIsMCSyncFOTA == false) {
                    if (mFotaSingleInfo.agentFotaState.equals("02 22"))
                        notifyFotaProgress(100);
                    else
                        notifyFotaProgress(50);
                } else {
                    if (mFotaDualInfo.agentFotaState.equals("03 22") &&
                            mFotaDualInfo.partnerFotaState.equals("03 22"))
                        notifyFotaProgress(100);
                    else
                        notifyFotaProgress(50);
                }
            } else {
                notifyFotaProgress(100);
            }

            // The firmware round is done but the file system is not yet ready, and this is not a
            // background update. The new firmware is committed here on a separate thread so this
            // callback returns at once; applyNewFirmware may wait up to 10 s for mUnfairLocker.
            if (mIsFileSystemNeedToUpgrade && !mIsReadyToUpdateFileSystem && !mFotaSettings.isBackgroundFOTA()) {
                //Firmware image done: reboot to apply it before the file system update
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLorvevelSDK.gIsRoleSwitching = false;

                            // Running is cleared and STATUS_AUTO_REBOOT is sent before the commit,
                            // which is delayed by one second.
                            mLorvevelSDK.gIsFotaRunning = false;
                            mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_AUTO_REBOOT;
                            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
                            Thread.sleep(1000);

                            // The battery threshold from the settings is passed as the role-switch
                            // level. applyNewFirmware sets gIsFotaRunning true again, so the next
                            // round's callbacks are handled.
                            applyNewFirmware(mFotaSettings.getBatteryLevelThrd());

                            // Marks the next round as the file-system round, which switches
                            // onProgressChanged to the 50–100 mapping.
                            mIsDoingFsUpdating = true;
                        } catch (Exception e) {
                            gLogger.e(e);
                        }
                    }
                }).start();
                return;
            }

            // Reached for a one-round update, for the end of the file-system round, or for
            // background mode. STATUS_REBOOT is reported here, and STATUS_SUCCEED comes later from
            // onDeviceRebooted.
            mLorvevelSDK.gIsFotaRunning = false;
            mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_REBOOT;
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }

        @Override
        public void onCompleted() {
            // Only logged; status changes on completion come from onTransferCompleted and
            // onDeviceRebooted.
            gLogger.d(TAG, "function = onCompleted");
        }

        @Override
        public void onFailed(int stageEnum, int errorEnum) {
            gLogger.d(TAG, "function = onFailed: stageEnum: " + stageEnum + "; errorEnum: " + errorEnum);
            // Clears the running and role-switch flags and the manager's file paths, so a new
            // startDataTransfer must set the paths again. The error number is converted straight
            // to a FotaStatus.
            mLorvevelSDK.gIsRoleSwitching = false;
            mLorvevelSDK.gIsFotaRunning = false;
            mLorvevelFotaMgrEx1562.setFilePath(null, null);
            mLorvevelSDK.gFotaStatus = FotaStatus.getEnum(errorEnum);
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }

        @Override
        public void onAgentChannelReceived(boolean isRightSide) {
            gLogger.d(TAG, "function = onAgentChannelReceived: isRightSide: " + isRightSide);

            // Read by the info and version callbacks to decide which side is the agent.
            mAgentIsRightSide = isRightSide;
        }

        @Override
        public void onDeviceRebooted() {
            gLogger.d(TAG, "function = onDeviceRebooted");
            // Final step of a successful update: the flags are cleared and STATUS_SUCCEED is sent.
            mLorvevelSDK.gIsRoleSwitching = false;
            mLorvevelSDK.gIsFotaRunning = false;
            mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_SUCCEED;
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }

    };

    /**
     * Receives device information and file-system events from the manager. Several callbacks are
     * empty; the others fill the query results and the readiness flags.
     */
    private Lorvevel1562FotaListener mLorvevel1562FotaListener = new Lorvevel1562FotaListener() {
        @Override
        public void notifyStatus(String status) {

        }

        @Override
        public void notifyCompleted(String msg) {

        }

        @Override
        public void notifyError(int stageEnum, int errorEnum, String errorMsg) {

        }

        @Override
        public void notifyInterrupted(String status) {

        }

        @Override
        public void onProgressUpdated(String stageName, int completedStageCount, int totalStageCount, int completedTaskCount, int totalTaskCount) {

        }

        @Override
        public void onFileSystemTypeReceived(boolean isPureFileSystem) {
            gLogger.d(TAG, "function = onFileSystemTypeReceived: " + isPureFileSystem);
            // Read later by the info callbacks and by startDataTransfer, so its value at those
            // moments decides the flash size, readiness and image path.
            mIsFileSystemNeedToUpgrade = isPureFileSystem;
        }

        @Override
        public void onAvailableSingleActionUpdated(FotaSingleActionEnum actionEnum) {
            gLogger.d(TAG, "function = onAvailableSingleActionUpdated: " + actionEnum);

            // The device reports it can restore the new file system: readiness is set and
            // listeners are told. onTransferCompleted then finishes instead of committing
            // automatically.
            if (actionEnum == FotaSingleActionEnum.RestoreNewFileSystem) {
                mIsReadyToUpdateFileSystem = true;

                mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_READY_TO_UPDATE_FILESYSTEM;
                notifyFotaStatus(mLorvevelSDK.gFotaStatus);
            }
        }

        @Override
        public void onAvailableDualActionUpdated(FotaDualActionEnum actionEnum) {
            gLogger.d(TAG, "function = onAvailableDualActionUpdated: " + actionEnum);

            // Dual-mode counterpart of the single action above, with the same effect.
            if (actionEnum == FotaDualActionEnum.RestoreNewFileSystem) {
                mIsReadyToUpdateFileSystem = true;

                mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_READY_TO_UPDATE_FILESYSTEM;
                notifyFotaStatus(mLorvevelSDK.gFotaStatus);
            }
        }

        @Override
        public void onBatteryStatusReceived(byte role, int batteryLevel) {

        }

        @Override
        public void onSingleFotaInfoUpdated(FotaSingleInfo fotaSingleInfo) {
            mFotaSingleInfo = fotaSingleInfo;

            // In single mode the agent version is stored as the left version, and FotaInfo gets a
            // null second version.
            mLeftVersion = mFotaSingleInfo.agentVersion;
            // A null version leaves mFotaInfo unset and the lock un-notified, so requestDFUInfo
            // returns null after its timeout.
            if (mLeftVersion == null) {
                gLogger.d(TAG, "state = mLeftVersion is null");
                return;
            } else {
                gLogger.d(TAG, "variable = mLeftVersion: " + mLeftVersion);
            }
            gLogger.d(TAG, "variable = agentFotaState: " + mFotaSingleInfo.agentFotaState);
            gLogger.d(TAG, "variable = FotaStatus: " + mLorvevelSDK.getFotaStatus());

            FotaInfo.FlashSizeEnum flashSizeEnum;
            if (mIsFileSystemNeedToUpgrade) {
                //Default = 2M with File System
                flashSizeEnum = FotaInfo.FlashSizeEnum.FLASH_2M;
                // Only these two agent state codes count as ready for the file-system step. In
                // that case the first version field is replaced with 0, so 2.1.5 becomes 0.1.5.
                if (mFotaSingleInfo.agentFotaState.equals("01 01") ||
                        mFotaSingleInfo.agentFotaState.equals("02 22")) {
                    mIsReadyToUpdateFileSystem = true;
                    try {
                        // Splits on literal dots; an empty version gives one element, which
                        // becomes "0".
                        String versionShort[] = mLeftVersion.split("\\.");
                        versionShort[0] = "0";
                        String versionNew = "";
                        for (int i = 0; i < versionShort.length; i++) {
                            versionNew = versionNew + versionShort[i];
                            if (i != versionShort.length - 1) {
                                versionNew = versionNew + ".";
                            }
                        }
                        mLeftVersion = versionNew;
                    } catch (Exception e) {
                        gLogger.e(e);
                    }
                } else {
                    mIsReadyToUpdateFileSystem = false;
                }
            } else {
                //Default = 4M without File System
                flashSizeEnum = FotaInfo.FlashSizeEnum.FLASH_4M;
                mIsReadyToUpdateFileSystem = false;
            }

            // Publishing under mFlowLock pairs with the wait in requestDFUInfo, and notify wakes
            // one waiting thread.
            synchronized (mFlowLock) {
                mFotaInfo = new FotaInfo(mLeftVersion, null, flashSizeEnum, mIsReadyToUpdateFileSystem);
                gLogger.d(TAG, "state = notify FlowLock");
                mFlowLock.notify();
            }
        }

        @Override
        public void onDualFotaInfoUpdated(FotaDualInfo fotaDualInfo) {
            mFotaDualInfo = fotaDualInfo;

            // When the channel setting equals 0x02, the agent's version is stored as right and the
            // partner's as left; any other value reverses this.
            if (mFotaDualInfo.agentAudioChannelSetting == 0x02) {
                //Agent is Right
                mRightVersion = mFotaDualInfo.agentVersion;
                mLeftVersion = mFotaDualInfo.partnerVersion;
            } else {
                //Agent is Left
                mRightVersion = mFotaDualInfo.partnerVersion;
                mLeftVersion = mFotaDualInfo.agentVersion;
            }

            // Both sides are needed; otherwise nothing is published and the waiting query times
            // out.
            if (mLeftVersion == null || mRightVersion == null) {
                return;
            }

            gLogger.d(TAG, "variable = mLeftVersion: " + mLeftVersion);
            gLogger.d(TAG, "variable = mRightVersion: " + mRightVersion);
            gLogger.d(TAG, "variable = agentFotaState: " + mFotaDualInfo.agentFotaState);
            gLogger.d(TAG, "variable = partnerFotaState: " + mFotaDualInfo.partnerFotaState);
            gLogger.d(TAG, "variable = FotaStatus: " + mLorvevelSDK.getFotaStatus());

            FotaInfo.FlashSizeEnum flashSizeEnum;
            if (mIsFileSystemNeedToUpgrade) {
                //Default = 2M with File System
                flashSizeEnum = FotaInfo.FlashSizeEnum.FLASH_2M;
                // Ready only when both roles report the same one of the two listed state codes.
                // Then only the agent's version has its first field zeroed, with the side chosen
                // by mAgentIsRightSide rather than by the channel setting used above.
                if ((mFotaDualInfo.agentFotaState.equals("01 01") && mFotaDualInfo.partnerFotaState.equals("01 01"))
                        || (mFotaDualInfo.agentFotaState.equals("03 22") && mFotaDualInfo.partnerFotaState.equals("03 22"))) {
                    mIsReadyToUpdateFileSystem = true;
                    try {
                        String versionShort[] = null;
                        if (mAgentIsRightSide) {
                            //Agent is Right
                            versionShort = mRightVersion.split("\\.");
                        } else {
                            //Agent is Left
                            versionShort = mLeftVersion.split("\\.");
                        }

                        versionShort[0] = "0";
                        String versionNew = "";
                        for (int i = 0; i < versionShort.length; i++) {
                            versionNew = versionNew + versionShort[i];
                            if (i != versionShort.length - 1) {
                                versionNew = versionNew + ".";
                            }
                        }

                        if (mAgentIsRightSide) {
                            //Agent is Right
                            mRightVersion = versionNew;
                        } else {
                            //Agent is Left
                            mLeftVersion = versionNew;
                        }
                    } catch (Exception e) {
                        gLogger.e(e);
                    }
                } else {
                    mIsReadyToUpdateFileSystem = false;
                }
            } else {
                //Default = 4M without File System
                flashSizeEnum = FotaInfo.FlashSizeEnum.FLASH_4M;
                mIsReadyToUpdateFileSystem = false;
            }

            synchronized (mFlowLock) {
                // The agent's version goes first. For example, with the agent on the right at 1.2
                // and the partner at 1.3, the result is FotaInfo(1.2, 1.3, ...).
                if (mAgentIsRightSide) {
                    mFotaInfo = new FotaInfo(mRightVersion, mLeftVersion, flashSizeEnum, mIsReadyToUpdateFileSystem);
                } else {
                    mFotaInfo = new FotaInfo(mLeftVersion, mRightVersion, flashSizeEnum, mIsReadyToUpdateFileSystem);
                }

                gLogger.d(TAG, "state = notify FlowLock");
                mFlowLock.notify();
            }
        }

        @Override
        public void onFileSystemVersionReceived(AgentPartnerEnum fsVersionFlagEnum, String fsVersion) {
            gLogger.d(TAG, "function = onFileSystemVersionReceived: role: " + fsVersionFlagEnum +
                    "; version: " + fsVersion);

            if (mIsMCSyncFOTA) {
                //MC Sync FOTA
                if (mFotaDualInfo.agentAudioChannelSetting == 0x02 ^ (fsVersionFlagEnum == AgentPartnerEnum.AGENT)) {
                    mLeftFsVersion = fsVersion;
                } else {
                    mRightFsVersion = fsVersion;
                }
            }

            // Single mode answers on the first report, with no second version.
            if (!mIsMCSyncFOTA) {
                synchronized (mFlowLock) {
                    mRofsInfo = new RofsInfo(fsVersion, null);
                    gLogger.d(TAG, "state = notify FlowLock");
                    mFlowLock.notify();
                }
                return;
            }

            // Dual mode publishes only after both sides have reported, with the agent's version
            // first.
            if (mLeftFsVersion != null && mRightFsVersion != null) {

                synchronized (mFlowLock) {

                    if (mAgentIsRightSide) {
                        mRofsInfo = new RofsInfo(mRightFsVersion, mLeftFsVersion);
                    } else {
                        mRofsInfo = new RofsInfo(mLeftFsVersion, mRightFsVersion);
                    }

                    gLogger.d(TAG, "state = notify FlowLock");
                    mFlowLock.notify();
                }
            }
        }
    };

    /**
     * Serialises operations on the manager. Each user first calls tryLock() without waiting, which
     * takes the lock even if other threads are queued, then falls back to a timed tryLock, and
     * unlocks in finally only if this thread holds it.
     */
    ReentrantLock mUnfairLocker = new ReentrantLock();

    /**
     * Builds a link parameter from the device's preferred protocol: GATT with the related device
     * address for PROTOCOL_BLE or PROTOCOL_LEA, SPP otherwise. It then creates the manager and
     * registers both listeners under TAG.
     */
    public AB1562FotaControl(LorvevelSDK sdk, LorvevelConnector connector) {
        mLorvevelSDK = sdk;
        mLorvevelConnector = connector;
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mLorvevelLinker = mLorvevelConnector.getLorvevelLinker();
        mFotaStatusListenerQueue = new ConcurrentLinkedQueue<LorvevelFOTAStatusListener>();

        //New Mgr
        LinkParam linkParam = null;
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());

            linkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
        } else {
            linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }

        mLorvevelFotaMgrEx1562 = new LorvevelFotaMgrEx1562(mLorvevelDevice.getTargetAddr(), mLorvevelLinker, linkParam);
        mLorvevelFotaMgrEx1562.addLorvevelFotaListener(TAG, mLorvevelFotaExListener1562);
        mLorvevelFotaMgrEx1562.addListener(TAG, mLorvevel1562FotaListener);
    }

    public final LorvevelFotaMgrEx1562 getLorvevelFotaMgrEx1562() {
        return mLorvevelFotaMgrEx1562;
    }

    @Override
    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    /**
     * Status lives on the shared SDK object, so this returns whatever last wrote gFotaStatus.
     */
    @Override
    public final FotaStatus getOTAStatus() {
        return mLorvevelSDK.gFotaStatus;
    }

    @Override
    public final int getCurrentProgress() {
        return mCurrentProgress;
    }

    /**
     * Blocking query that can take up to about 10 s (5 s for the lock plus 5 s for the reply). It
     * returns null on timeout or incomplete data. If the lock is not obtained, mFotaInfo is not
     * cleared, so the previous result is returned.
     */
    @Override
    public final FotaInfo requestDFUInfo() {
        gLogger.d(TAG, "function = requestDFUInfo-begin");
        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT, TimeUnit.MILLISECONDS)) {
                // The request is sent while holding mFlowLock, so a callback on another thread
                // cannot publish and notify before wait releases the monitor.
                synchronized (mFlowLock) {

                    mFotaInfo = null;
                    mLeftVersion = null;
                    mRightVersion = null;
                    if (!mIsMCSyncFOTA) {
                        //Single FOTA
                        mLorvevelFotaMgrEx1562.querySingleFotaInfo();
                    } else {
                        //MC Sync FOTA
                        mLorvevelFotaMgrEx1562.queryDualFotaInfo();
                    }

                    gLogger.d(TAG, "state = FlowLock with timeout " + API_TIMEOUT/1000 + "s");
                    // wait also returns early on stopDataTransfer's notify or spuriously; the
                    // method returns whatever mFotaInfo holds at that moment.
                    mFlowLock.wait(API_TIMEOUT);
                }
            }
        } catch (Exception e) {
            // An interrupt or an exception from the manager sets the shared status to EXCEPTION.
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = requestDFUInfo-end");
        return mFotaInfo;
    }

    @Override
    public final FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTargetEnum) {
        switch (fotaTargetEnum) {
            case Single:
                mIsMCSyncFOTA = false;
                break;
            case Dual:
            default:
                mIsMCSyncFOTA = true;
                break;
        }
        return requestDFUInfo();
    }

    @Override
    public final RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTargetEnum) {
        gLogger.d(TAG, "function = requestROFSVersion-begin");
        switch (fotaTargetEnum) {
            case Single:
                mIsMCSyncFOTA = false;
                break;
            case Dual:
            default:
                mIsMCSyncFOTA = true;
                break;
        }
        try {

            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT, TimeUnit.MILLISECONDS)) {
                synchronized (mFlowLock) {

                    // Both side versions are cleared so the dual-mode callback waits for fresh
                    // replies from both.
                    mRofsInfo = null;
                    mLeftFsVersion = null;
                    mRightFsVersion = null;

                    if (!mIsMCSyncFOTA) {
                        //Single FOTA
                        mLorvevelFotaMgrEx1562.getRofsVersion(AgentPartnerEnum.AGENT);
                    } else {
                        //MC Sync FOTA
                        mLorvevelFotaMgrEx1562.getRofsVersion(AgentPartnerEnum.BOTH);
                    }

                    gLogger.d(TAG, "state = FlowLock with timeout " + API_TIMEOUT/1000 + "s");
                    mFlowLock.wait(API_TIMEOUT);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = requestROFSVersion-end");
        return mRofsInfo;
    }

    @Override
    public final boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener listener) {
        gLogger.d(TAG, "function = startDataTransfer-begin");
        gLogger.d(TAG, "variable = isBackgroundFOTA: " + fotaSettings.isBackgroundFOTA());
        gLogger.d(TAG, "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());
        gLogger.d(TAG, "variable = mIsFileSystemNeedToUpgrade: " + mIsFileSystemNeedToUpgrade);
        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT*2, TimeUnit.MILLISECONDS)) {
                // Per-run state is reset before any check. STATUS_UNKNOWN lets the catch tell an
                // unexpected exception apart from the file-not-found status set below.
                mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_UNKNOWN;
                mLorvevelSDK.gIsRoleSwitching = false;
                mIsPartnerTransferComplete = false;
                mCurrentProgress = 0;
                mFotaSettings = fotaSettings;
                mLorvevelFOTAStatusListener = listener;

                String fsImgFilePath = null;

                //Check File System Image File
                if (mIsFileSystemNeedToUpgrade) {
                    // The file-system image path is derived from the left image path by replacing
                    // every FotaPackage with FileSystemImage, so /x/FotaPackage/a.bin becomes
                    // /x/FileSystemImage/a.bin.
                    fsImgFilePath = mFotaSettings.getLeftBinFilePath().replace("FotaPackage", "FileSystemImage");
                    File file = new File(fsImgFilePath);
                    if (!file.exists()) {
                        mLorvevelSDK.gFotaStatus = FotaStatus.FOTA_BIN_FILE_NOT_FOUND;
                        // Throwing here skips the start. The catch keeps FOTA_BIN_FILE_NOT_FOUND
                        // because the status is no longer STATUS_UNKNOWN.
                        throw new Exception("Cannot find the File System img file: " + fsImgFilePath);
                    }
                }

                mIsDoingFsUpdating = false;

                // Typical with the Single target passes the left image only; any other target
                // passes the right image, then the left. SpecialUpgrade sends only the file-system
                // image and uses the file-system progress mapping from the start. Other types set
                // no paths.
                switch (mFotaSettings.getFotaType()) {
                    case Typical:
                        if (fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Single) {
                            mLorvevelFotaMgrEx1562.setFilePath(mFotaSettings.getLeftBinFilePath(), fsImgFilePath);
                        } else {
                            mLorvevelFotaMgrEx1562.setFilePath(mFotaSettings.getRightBinFilePath(), mFotaSettings.getLeftBinFilePath(), fsImgFilePath);
                        }
                        break;
                    case SpecialUpgrade:
                        mIsDoingFsUpdating = true;
                        mLorvevelFotaMgrEx1562.setFilePath(null, null, fsImgFilePath);
                        break;
                    default:
                        break;
                }


                // Rebuilt for each start; unlike the constructor's version, it also sets GATT
                // connection priority to 0.
                LinkParam linkParam = null;
                if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
                    GattLinkParam gattLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
                    linkParam = gattLinkParam;

                    gattLinkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());

                    gattLinkParam.setConnectionPriority(0);
                } else {
                    linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
                }

                // The mode follows the settings and overrides whatever the last query set. Here
                // only Dual selects dual mode, whereas the query methods treat any non-Single
                // target as dual.
                mIsMCSyncFOTA = fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;

                mLorvevelFotaMgrEx1562.start(linkParam, mFotaSettings.getBatteryLevelThrd(), mFotaSettings.isBackgroundFOTA(), mIsMCSyncFOTA, true);


                // Marked running only after start returns without throwing; the progress and
                // completion handlers depend on this flag and on mFotaSettings.
                mLorvevelSDK.gIsFotaRunning = true;
                mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_STARTED;
            }
        } catch (Exception e) {
            gLogger.e(e);
            if (mLorvevelSDK.gFotaStatus == FotaStatus.STATUS_UNKNOWN) {
                mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
            }
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = startDataTransfer-end");


        // The Runnable reads gFotaStatus when it runs on the main looper, so listeners may see a
        // status that callbacks have already changed since this method ended.
        Handler mainHandler = new Handler(mLorvevelConnector.getLorvevelLinker().getContext().getMainLooper());
        Runnable notify_run = new Runnable() {
            @Override
            public void run() {
                notifyFotaStatus(mLorvevelSDK.gFotaStatus);
            }
        };
        mainHandler.post(notify_run);

        return mLorvevelSDK.gIsFotaRunning;
    }

    @Override
    public final boolean stopDataTransfer() {
        gLogger.d(TAG, "function = stopDataTransfer-begin");
        synchronized (mFlowLock) {
            gLogger.d(TAG, "state = notify FlowLock");
            mFlowLock.notify();
        }

        boolean status = false;
        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT*2, TimeUnit.MILLISECONDS)) {
                mLorvevelFotaMgrEx1562.cancel();
                status = true;
            }
        } catch (Exception e) {
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = stopDataTransfer-end");
        return status;
    }

    @Override
    public final boolean applyNewFirmware(int role_switch_level) {
        gLogger.d(TAG, "function = applyNewFirmware-begin");
        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT*2, TimeUnit.MILLISECONDS)) {
                mLorvevelSDK.gIsFotaRunning = true;
                mLorvevelSDK.gIsRoleSwitching = false;

                mLorvevelFotaMgrEx1562.startCommitProcess(role_switch_level);
            }
        } catch (Exception e) {
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = applyNewFirmware-end");
        return true;
    }

    @Override
    public final void registerOTAStatusListener(LorvevelFOTAStatusListener listener) {
        gLogger.d(TAG, "function = registerOTAStatusListener-begin");
        synchronized (mFotaStatusListenerQueue) {
            if (!mFotaStatusListenerQueue.contains(listener)) {
                mFotaStatusListenerQueue.add(listener);
            }
        }
        gLogger.d(TAG, "function = registerOTAStatusListener-end");
    }

    @Override
    public final void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener) {
        gLogger.d(TAG, "function = unregisterOTAStatusListener-begin");
        synchronized (mFotaStatusListenerQueue) {
            if (mFotaStatusListenerQueue.contains(listener)) {
                mFotaStatusListenerQueue.remove(listener);
            }
        }
        gLogger.d(TAG, "function = unregisterOTAStatusListener-end");
    }

    /**
     * Maps the role to agent, partner, or both for any other role, then runs the same wait
     * handshake. In dual mode, onFileSystemVersionReceived publishes only once both left and right
     * versions are set, and both are cleared here first.
     */
    public final RofsInfo getRofsVersion(DeviceRole side) {
        gLogger.d(TAG, "function = getRofsVersion-begin");
        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT, TimeUnit.MILLISECONDS)) {
                synchronized (mFlowLock) {
                    mRofsInfo = null;

                    AgentPartnerEnum sideEnum;
                    switch (side) {
                        case MASTER:
                        case TWS_MASTER:
                            sideEnum = AgentPartnerEnum.AGENT;
                            break;
                        case SLAVE:
                        case TWS_SLAVE:
                            sideEnum = AgentPartnerEnum.PARTNER;
                            break;
                        default:
                            sideEnum = AgentPartnerEnum.BOTH;
                            break;
                    }

                    mLeftFsVersion = null;
                    mRightFsVersion = null;

                    mLorvevelFotaMgrEx1562.getRofsVersion(sideEnum);

                    gLogger.d(TAG, "state = FlowLock with timeout " + API_TIMEOUT/1000 + "s");
                    mFlowLock.wait(API_TIMEOUT);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = getRofsVersion-end");
        return mRofsInfo;
    }

    @Override
    public void preTransferInit() {

    }

    @Override
    public void postTransferCleanup() {

    }

    @Override
    public final void destroy() {
        gLogger.d(TAG, "function = destroy-begin");
        mLorvevelFotaMgrEx1562.destroy();
        gLogger.d(TAG, "function = destroy-end");
    }

    /**
     * Called from manager callbacks, from a worker thread and from the main thread. The
     * per-transfer listener gets the event first, then each registered listener in insertion
     * order, so a listener that is both passed to startDataTransfer and registered receives it
     * twice.
     */
    private void notifyFotaStatus(FotaStatus fotaStatus) {
        if (mLorvevelFOTAStatusListener != null) {
            mLorvevelFOTAStatusListener.onFotaStatusChanged(fotaStatus);
        }

        synchronized (mFotaStatusListenerQueue) {
            Iterator<LorvevelFOTAStatusListener> iterator = mFotaStatusListenerQueue.iterator();
            while (iterator.hasNext()) {
                iterator.next().onFotaStatusChanged(fotaStatus);
            }
        }
    }


    /**
     * Same delivery order as notifyFotaStatus; the value is the already-mapped combined
     * percentage.
     */
    private void notifyFotaProgress(int progress) {
        gLogger.d(TAG, "function = notifyFotaProgress: progress: " + progress);

        if (mLorvevelFOTAStatusListener != null) {
            mLorvevelFOTAStatusListener.onFotaProgressChanged(progress);
        }

        synchronized (mFotaStatusListenerQueue) {
            Iterator<LorvevelFOTAStatusListener> iterator = mFotaStatusListenerQueue.iterator();
            while (iterator.hasNext()) {
                iterator.next().onFotaProgressChanged(progress);
            }
        }
    }


}
