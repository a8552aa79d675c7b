/*
 * Runs an over-the-air firmware update for one device or a TWS pair on top of Lorvevel1562FotaMgr,
 * and turns the base class's state reports and callbacks into update actions and app events. start
 * opens or reuses the link and marks the run as starting. The base then reports the device FOTA
 * state to handleQueriedStates or handleTwsQueriedStates, which pick an action and pass it to
 * notifySingleAction or notifyDualAction. Those post a task that starts the transfer one second
 * later, using the paths given to setFilePath. Progress from the base is rescaled to 0–100 per
 * role, and completion, cancel and errors go to app listeners through gLorvevelFotaExListenerMgr.
 */
package com.lorvevel.libfota1562;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_01_StartTranscation;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_04_CheckIntegrityStorage;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_11_EraseFlashPartition;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_12_WriteFlash;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_15_ComparePartitionFS;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_01_StartTranscationRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_04_CheckIntegrityStorageRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_21_EraseFlashPartitionRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_22_WriteFlashRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_25_ComparePartitionFSRelay;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;

import java.util.HashMap;

public class LorvevelFotaMgrEx1562 extends Lorvevel1562FotaMgr {
    private static final String TAG = "AirohaFotaMgrEx1562";
    /**
     * Action chosen for the TWS run, and UNKNOWN when none is acting. The inner listener's
     * notifyCompleted, the progress filter and the state handlers all branch on it, so it must be
     * set before the base reports back.
     */
    private FotaDualActionEnum mActingDualAction = FotaDualActionEnum.UNKNOWN;
    private FotaSingleActionEnum mActingSingleAction = FotaSingleActionEnum.UNKNOWN;

    /**
     * mRightFilePath is the firmware image for a single device or the right side. When it is null
     * and RestoreNewFileSystem is acting, the posted task sends mFileSystemPath instead. Commit,
     * cancel and completion clear these paths.
     */
    private String mRightFilePath;
    private String mLeftFilePath;
    private String mFileSystemPath;

    /**
     * All app-facing events (progress, errors, completion, reboot, channel side) go out through
     * this manager, filled by addLorvevelFotaListener.
     */
    private LorvevelFotaExListenerMgr gLorvevelFotaExListenerMgr = new LorvevelFotaExListenerMgr();

    /**
     * start reads this to choose between the SPP and GATT connect calls.
     */
    private LinkParam mLinkParam;

    /**
     * Builds its own linker from the context. It also registers the inner listener with the base
     * under TAG, so base callbacks reach notifyCompleted and the other handlers below.
     */
    public LorvevelFotaMgrEx1562(Context context) {
        super(context);
        gLogger.d(TAG, "LorvevelFotaMgrEx constructor");
        mLorvevelLinker = new LorvevelLinker(mCtx);
        addListener(TAG, mLorvevel1562FotaListener);
    }

    /**
     * Uses the caller's linker. The stored link param is replaced by whatever start is later
     * given.
     */
    public LorvevelFotaMgrEx1562(String bdAddress, LorvevelLinker lorvevelLinker, LinkParam linkParam) {
        super(bdAddress, lorvevelLinker);
        this.mLinkParam = linkParam;
        addListener(TAG, mLorvevel1562FotaListener);
    }

    /**
     * Public entry that passes a fixed fotaFlags value of 2048 to the package-level overload.
     */
    public final void start(LinkParam linkParam, int batteryThrd, boolean isBackgroundMode, boolean isTws, boolean isReOpen) {
        start(linkParam, batteryThrd, isBackgroundMode, isTws, isReOpen, 2048);
    }

    final void start(LinkParam linkParam, int batteryThrd, boolean isBackgroundMode, boolean isTws, boolean isReOpen, int fotaFlags) {
        gLogger.d(TAG, "start()");

        mLinkParam = linkParam;

        // The address comes from the link param, so start overrides any earlier setBdAddress call.
        mBdAddr = mLinkParam.getLinkAddress();
        mIsTws = isTws;
        mIsReOpen = isReOpen;
        setBackgroundMode(isBackgroundMode);

        mFotaDualSettings.batteryThreshold = batteryThrd;
        mFotaSingleSettings.batteryThreshold = batteryThrd;

        // Clearing both actions makes the state handlers and notifyCompleted treat this as a fresh
        // run rather than continuing a previous one.
        mActingDualAction = FotaDualActionEnum.UNKNOWN;
        mActingSingleAction = FotaSingleActionEnum.UNKNOWN;

        renewStageQueue();
        // gIsStarting makes the first transfer-complete state seen after start restart the update,
        // where later reports of that state mean the transfer has ended.
        gIsStarting = true;
        mIsBusy = true;

        // On an open link the state query runs at once. Otherwise the query is left to the host
        // state listener once the connection comes up.
        if (mLorvevelLinker.isConnected(mBdAddr)) {
            queryAfterConnected();
        } else {
            HashMap<String, HostStateListener> listenerRef = new HashMap<>();
            listenerRef.put(TAG, mHostStateListener);

            // Only SPP and GATT_LE connect. Any other link type makes no connect call, and
            // mAbstractHost keeps its earlier value.
            switch (mLinkParam.getLinkType()) {
                case SPP:
                    mAbstractHost = mLorvevelLinker.connect((SppLinkParam) mLinkParam, listenerRef);
                    break;
                case GATT_LE:
                    mAbstractHost = mLorvevelLinker.connect((GattLinkParam) mLinkParam, listenerRef);
                    break;
            }

            // The state and data listeners are attached to the host as well, so replies from the
            // device reach the base class.
            if (mAbstractHost != null) {
                mAbstractHost.addHostStateListener(TAG, mHostStateListener);
                mAbstractHost.addHostDataListener(TAG, mHostDataListener);
            }
        }
    }

    /**
     * Same choice as startCommitProcess(), but forwards batteryThrd to the commit or reset calls.
     */
    public final void startCommitProcess(int batteryThrd) {
        gLogger.d(TAG, "startCommitProcess: batteryThrd= " + batteryThrd);
        gLogger.d(TAG, "mAgentFotaState: " + mAgentFotaState);

        if (mIsTws) {
            // Only the TWS transfer-complete state 0x0311 leads to a commit; any other agent state
            // resets.
            if (mAgentFotaState == 0x0311) {
                // Clearing the image paths means that a RestoreNewFileSystem reported after the
                // commit reboot makes notifyDualAction send only mFileSystemPath.
                mRightFilePath = null;
                mLeftFilePath = null;
                mActingDualAction = FotaDualActionEnum.TwsCommit;
                startTwsCommit(batteryThrd);
            } else {
                mActingDualAction = FotaDualActionEnum.Reset;
                startTwsReset(batteryThrd);
            }
        } else {
            if (mAgentFotaState == 0x0211) {
                mRightFilePath = null;
                mLeftFilePath = null;
                mActingSingleAction = FotaSingleActionEnum.Commit;
                startSingleCommit(batteryThrd);
            } else {
                mActingSingleAction = FotaSingleActionEnum.Reset;
                startSingleReset(batteryThrd);
            }
        }
        mProgressRoleIndex = AgentPartnerEnum.AGENT;
    }

    /**
     * Commits the transferred image when the agent reports a completed transfer,
     * otherwise resets the FOTA state.
     **/
    public final void startCommitProcess() {
        gLogger.d(TAG, "startCommitProcess()");
        gLogger.d(TAG, "mAgentFotaState: " + mAgentFotaState);
        gLogger.d(TAG, "mIsTws: " + mIsTws);

        if (mIsTws) {
            if (mAgentFotaState == 0x0311) {
                mRightFilePath = null;
                mLeftFilePath = null;
                mActingDualAction = FotaDualActionEnum.TwsCommit;
                startTwsCommit();
            } else {
                mActingDualAction = FotaDualActionEnum.Reset;
                startTwsReset();
            }
        } else {
            // For a single device the commit state is 0x0211, the same value handleQueriedStates
            // treats as a finished transfer.
            if (mAgentFotaState == 0x0211) {
                mRightFilePath = null;
                mLeftFilePath = null;
                mActingSingleAction = FotaSingleActionEnum.Commit;
                startSingleCommit();
            } else {
                mActingSingleAction = FotaSingleActionEnum.Reset;
                startSingleReset();
            }
        }
        mProgressRoleIndex = AgentPartnerEnum.AGENT;
    }

    public final void setFilePath(String binFilePath, String fileSystemPath) {
        gLogger.d(TAG, "setFilePath");
        gLogger.d(TAG, "binFilePath = " + binFilePath);
        gLogger.d(TAG, "fileSystemPath = " + fileSystemPath);

        // Single-device form: the image goes in the right-path slot and any earlier left path is
        // dropped.
        mRightFilePath = binFilePath;
        mLeftFilePath = null;
        mFileSystemPath = fileSystemPath;
    }

    public final void setFilePath(String rightFilePath, String leftFilePath, String fileSystemPath) {
        gLogger.d(TAG, "setFilePath");
        gLogger.d(TAG, "rightFilePath = " + rightFilePath);
        gLogger.d(TAG, "leftFilePath = " + leftFilePath);
        gLogger.d(TAG, "fileSystemPath = " + fileSystemPath);

        mRightFilePath = rightFilePath;
        mLeftFilePath = leftFilePath;
        mFileSystemPath = fileSystemPath;
    }

    /**
     * start replaces this value with the link param's address.
     */
    public final void setBdAddress(String bdAddress) {
        mBdAddr = bdAddress;
    }

    public final void setLinkParam(LinkParam linkParam) {
        mLinkParam = linkParam;
    }

    public final void addLorvevelFotaListener(String listenerTag, LorvevelFotaExListener1562 fotaListener) {
        gLorvevelFotaExListenerMgr.addListener(listenerTag, fotaListener);
    }

    public final void removeLorvevelFotaListener(String listenerTag) {
        gLorvevelFotaExListenerMgr.removeListener(listenerTag);
    }

    /**
     * The acting action is set to Cancel first, so the completion callback that follows reports
     * USER_CANCELLED and clears the paths.
     */
    public final void cancel() {
        gLogger.d(TAG, "Cancel()");
        if (mIsTws) {
            mActingDualAction = FotaDualActionEnum.Cancel;
            cancelDualFota();
        } else {
            mActingSingleAction = FotaSingleActionEnum.Cancel;
            cancelSingleFota();
        }
    }

    /**
     * Receives the base class callbacks registered in the constructors. Only errors, completion,
     * interruption and channel-side info are passed on to the app; the other callbacks are
     * ignored.
     */
    Lorvevel1562FotaListener mLorvevel1562FotaListener = new Lorvevel1562FotaListener() {

        @Override
        public void notifyError(int stageEnum, int errorEnum, String remark) {
            // The remark is dropped; only the stage and error codes reach the app.
            gLorvevelFotaExListenerMgr.notifyError(stageEnum, errorEnum);
        }

        @Override
        public void notifyCompleted(String remark) {
            gLogger.d(TAG, "mActingSingleAction= " + mActingSingleAction);
            gLogger.d(TAG, "mActingDualAction= " + mActingDualAction);

            // Dual FotaComplete is checked first, then single FotaComplete, then a cancel of
            // either kind. FotaComplete is set only by notifySingleAction or notifyDualAction on
            // the reopen or reset paths. In those branches the commit flag is cleared and a reboot
            // is reported instead of a plain completion.
            if (FotaDualActionEnum.FotaComplete == mActingDualAction) {
                mIsBusy = false;
                mRightFilePath = null;
                mLeftFilePath = null;
                mFileSystemPath = null;
                FotaStage.gIsDoingCommit = false;
                mActingDualAction = FotaDualActionEnum.UNKNOWN;
                gLorvevelFotaExListenerMgr.notifyAppListenerRebooted();
                gLogger.d(TAG, "mActingDualAction= " + mActingDualAction);

            } else if (FotaSingleActionEnum.FotaComplete == mActingSingleAction) {
                mIsBusy = false;
                mRightFilePath = null;
                mLeftFilePath = null;
                mFileSystemPath = null;
                FotaStage.gIsDoingCommit = false;
                mActingSingleAction = FotaSingleActionEnum.UNKNOWN;
                gLorvevelFotaExListenerMgr.notifyAppListenerRebooted();
                gLogger.d(TAG, "mActingSingleAction= " + mActingSingleAction);

            } else if (FotaSingleActionEnum.Cancel == mActingSingleAction || FotaDualActionEnum.Cancel == mActingDualAction) {
                mIsBusy = false;
                mRightFilePath = null;
                mLeftFilePath = null;
                mFileSystemPath = null;
                mActingSingleAction = FotaSingleActionEnum.UNKNOWN;
                mActingDualAction = FotaDualActionEnum.UNKNOWN;
                gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.USER_CANCELLED);
            }
        }

        @Override
        public void notifyStatus(String remark) {
        }

        @Override
        public void notifyInterrupted(String remark) {
            // Any interruption from the base reaches the app as an INTERRUPTED error.
            gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.INTERRUPTED);
        }

        @Override
        public void onProgressUpdated(String stageName, int completedStageCount, int totalStageCount,
                                      int completedTaskCount, int totalTaskCount) {
        }

        @Override
        public void onBatteryStatusReceived(byte role,
                                            int batteryLevel) {
        }

        @Override
        public void onDualFotaInfoUpdated(FotaDualInfo dualInfo) {
            // isRightChannel is true only when agentAudioChannelSetting equals 0x02; any other
            // value reports the agent as not right.
            boolean isRightChannel = (dualInfo.agentAudioChannelSetting == 0x02);
            gLorvevelFotaExListenerMgr.notifyAgentIsRight(isRightChannel);
        }

        @Override
        public void onSingleFotaInfoUpdated(FotaSingleInfo singleInfo) {
            boolean isRightChannel = (singleInfo.agentAudioChannelSetting == 0x02);
            gLorvevelFotaExListenerMgr.notifyAgentIsRight(isRightChannel);
        }

        @Override
        public void onAvailableDualActionUpdated(FotaDualActionEnum actionEnum) {
        }

        @Override
        public void onAvailableSingleActionUpdated(FotaSingleActionEnum actionEnum) {
        }

        @Override
        public void onFileSystemTypeReceived(boolean isNeedToUpdateFileSystem) {
        }

        @Override
        public void onFileSystemVersionReceived(AgentPartnerEnum role, String fsVersion) {
        }

    };

    /**
     * Always reports completion to the app. When mIsReOpen is true both acting actions are kept,
     * so later state reports still see them; otherwise both go back to UNKNOWN.
     */
    @Override
    protected final void notifyCommitComplete() {
        gLorvevelFotaExListenerMgr.notifyCompleted();

        if (!mIsReOpen) {
            mActingSingleAction = FotaSingleActionEnum.UNKNOWN;
            mActingDualAction = FotaDualActionEnum.UNKNOWN;
        }
    }

    /**
     * Maps a stage's count onto 0–100 using getStartPortion. Example: 10 erase and 90 write
     * commands give an erase span of 0–10 and a write span starting at 10 and 89 wide. Integrity
     * and compare stages sit at 99–100.
     */
    @Override
    protected final void notifyAppListenerProgress(AgentPartnerEnum role, ILorvevelFotaStage fotaStage,
                                                   int currentCount, int totalCount) {
        int convertedProgress;
        byte roleId = role.getId();

        StartPortion startPortion = getStartPortion(roleId, fotaStage);
        // A negative start marks a stage that is not mapped, so no progress event is sent.
        if (0 > startPortion.Start) {
            return; // invalid
        }

        if ((fotaStage instanceof FotaStage_11_EraseFlashPartition) ||
                (fotaStage instanceof FotaStage_21_EraseFlashPartitionRelay)) {

            // commands outside the current batch count as already done
            int electedEraseCount = FotaStage.getRealEraseCmdCount(roleId) - totalCount + currentCount;
            // Example: 10 real erase commands, batch totalCount 4, currentCount 2: elected = 10 -
            // 4 + 2 = 8, progress = 0 + 8/10 × 10 = 8.
            convertedProgress = (int) (startPortion.Start + (float) electedEraseCount / (float) FotaStage.getRealEraseCmdCount(roleId) * startPortion.TotalProgress);

        } else if ((fotaStage instanceof FotaStage_12_WriteFlash) ||
                (fotaStage instanceof FotaStage_22_WriteFlashRelay)) {

            // Example: 90 writes in total, batch totalCount 30, currentCount 15: elected = 75,
            // progress = 10 + 75/90 × 89 = 84 after truncation.
            int electedWriteCount = FotaStage.getTotalWriteCmdCount(roleId) - totalCount + currentCount;
            convertedProgress = (int) (startPortion.Start + (float) electedWriteCount / (float) FotaStage.getTotalWriteCmdCount(roleId) * startPortion.TotalProgress);

        } else {
            // Other mapped stages scale their own count. For example, an integrity check at 1 of 1
            // gives 99 + 1 = 100.
            convertedProgress = (int) (startPortion.Start + (float) currentCount / (float) totalCount * startPortion.TotalProgress);
        }

        // Progress is reported only while StartFota or RestoreNewFileSystem is acting; events
        // during commit, reset or cancel are dropped.
        if ((FotaDualActionEnum.StartFota == mActingDualAction) ||
                (FotaDualActionEnum.RestoreNewFileSystem == mActingDualAction) ||
                (FotaSingleActionEnum.StartFota == mActingSingleAction) ||
                (FotaSingleActionEnum.RestoreNewFileSystem == mActingSingleAction)) {

            // When both an image and a file system are sent, each gets half the bar. The image
            // phase is halved (84 becomes 42). The file-system-only phase, with no right path, is
            // halved and moved up by 50 (84 becomes 92).
            if (mIsNeedToUpdateFileSystem && (mFileSystemPath != null || isBackgroundMode())) {
                convertedProgress /= 2;
                if ((mRightFilePath == null) && (mFileSystemPath != null)) {
                    convertedProgress += 50;
                }
            }
        } else {
            return;
        }
        gLogger.d(TAG, "role:" + role + ", convertedProgress: " + convertedProgress);
        gLorvevelFotaExListenerMgr.notifyProgressChanged(role, convertedProgress);
    }

    @Override
    protected final void handleQueriedStates(int agentFotaState) {
        gLogger.d(TAG, "handleQueriedStates()");
        gLogger.d(TAG, "queryState= " + agentFotaState);
        // TWS runs are handled by handleTwsQueriedStates, which reads both sides' states from
        // fields.
        if (mIsTws) {
            return;
        }
        // 0x0101 is the value handleTwsQueriedStates labels idle ready.
        if (agentFotaState == 0x0101) {
            if (!mIsNeedToUpdateFileSystem) {
                if (!mIsReOpen) {
                    notifySingleAction(FotaSingleActionEnum.StartFota);
                } else {
                    // On reopen, a start-transaction stage is queued and the action is marked
                    // FotaComplete, so the next completion clears the run and reports a reboot.
                    mStagesQueue.offer(new FotaStage_01_StartTranscation(this));
                    notifySingleAction(FotaSingleActionEnum.FotaComplete);
                }
            } else {
                // A restore is announced to the base listeners and then started here with the
                // file-system path.
                gLorvevel1562FotaListenerMgr.notifySingleAction(FotaSingleActionEnum.RestoreNewFileSystem);
                notifySingleAction(FotaSingleActionEnum.RestoreNewFileSystem);
            }
        } else if (agentFotaState == 0x0102) {
            gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.DEVICE_CANCELLED_FOTA_FAIL);
        } else if (agentFotaState == 0x211) {
            // Right after start, this state restarts the transfer. On later reports the transfer
            // is done, and the app is told so the commit can be triggered.
            if (gIsStarting) {
                gIsStarting = false;
                notifySingleAction(FotaSingleActionEnum.StartFota);
            } else {
                gLorvevel1562FotaListenerMgr.notifySingleAction(FotaSingleActionEnum.Commit);
                gLorvevelFotaExListenerMgr.notifyTransferCompleted();
            }
        } else if (agentFotaState == 0x0222) {
            if (gIsStarting) {
                gIsStarting = false;
                notifySingleAction(FotaSingleActionEnum.RestoreNewFileSystem);
            } else {
                gLorvevel1562FotaListenerMgr.notifySingleAction(FotaSingleActionEnum.Reset);
                gLorvevelFotaExListenerMgr.notifyTransferCompleted();
            }
        } else if (agentFotaState == 0xFFFF) {
            // The reset state is acted on only while busy or with an action pending. A finished
            // Reset becomes FotaComplete; anything else starts the update again.
            if (mIsBusy || FotaSingleActionEnum.UNKNOWN != mActingSingleAction) {
                if (FotaSingleActionEnum.Reset == mActingSingleAction) {
                    notifySingleAction(FotaSingleActionEnum.FotaComplete);
                } else {
                    notifySingleAction(FotaSingleActionEnum.StartFota);
                }
            }
        } else {
            // Any unlisted state starts a fresh transfer.
            notifySingleAction(FotaSingleActionEnum.StartFota);
        }
    }

    @Override
    protected final void handleTwsQueriedStates() {
        gLogger.d(TAG, "handleTwsQueriedStates()");
        gLogger.d(TAG, "mAgentFotaState= " + mAgentFotaState);
        gLogger.d(TAG, "mPartnerFotaState= " + mPartnerFotaState);
        gLogger.d(TAG, "mActingDualAction= " + mActingDualAction);

        // Each branch needs agent and partner in the same state; mismatched states fall to the
        // final else and start the update.
        if ((mAgentFotaState == 0x0101) && (mPartnerFotaState == 0x0101)) { // Idle ready
            if (!mIsNeedToUpdateFileSystem) { // update FW
                if (!mIsReOpen) {
                    notifyDualAction(FotaDualActionEnum.StartFota);
                } else {
                    mStagesQueue.offer(new FotaStage_01_StartTranscationRelay(this));
                    mStagesQueue.offer(new FotaStage_01_StartTranscation(this));

                    notifyDualAction(FotaDualActionEnum.FotaComplete);
                }
            } else { // update Filesystem
                // For TWS reboot or start filesystem transfer
                if (mIsBusy || FotaDualActionEnum.UNKNOWN != mActingDualAction) {
                    gLorvevel1562FotaListenerMgr.notifyDualAction(FotaDualActionEnum.RestoreNewFileSystem);
                    notifyDualAction(FotaDualActionEnum.RestoreNewFileSystem);
                } else {
                    // Idle, not busy and no action pending: StartFota is only recorded and nothing
                    // is posted.
                    mActingDualAction = FotaDualActionEnum.StartFota;
                }
            }
        } else if ((mAgentFotaState == 0xFFFF) && (mPartnerFotaState == 0xFFFF)) { // Reset state
            if (mIsBusy || FotaDualActionEnum.UNKNOWN != mActingDualAction) {
                if (FotaDualActionEnum.Reset == mActingDualAction) {
                    notifyDualAction(FotaDualActionEnum.FotaComplete);
                } else {
                    notifyDualAction(FotaDualActionEnum.StartFota);
                }
            }

        } else if ((mAgentFotaState == 0x0311) && (mPartnerFotaState == 0x0311)) { // Transfer Complete
            if (gIsStarting) {
                gIsStarting = false;
                notifyDualAction(FotaDualActionEnum.StartFota);
            } else {
                // While a file system is still to be sent, the finished image counts as half of
                // the partner's bar.
                if (mIsNeedToUpdateFileSystem) {
                    gLorvevelFotaExListenerMgr.notifyProgressChanged(AgentPartnerEnum.PARTNER, 50);
                } else {
                    gLorvevelFotaExListenerMgr.notifyProgressChanged(AgentPartnerEnum.PARTNER, 100);
                }
                gLorvevelFotaExListenerMgr.notifyTransferCompleted();
            }
        } else if ((mAgentFotaState == 0x0322) && (mPartnerFotaState == 0x0322)) { // Transfer Complete
            if (gIsStarting) {
                gIsStarting = false;
                notifyDualAction(FotaDualActionEnum.RestoreNewFileSystem);
            } else {
                gLorvevelFotaExListenerMgr.notifyProgressChanged(AgentPartnerEnum.PARTNER, 100);
                gLorvevelFotaExListenerMgr.notifyTransferCompleted();
            }
        } else {
            notifyDualAction(FotaDualActionEnum.StartFota);
        }
    }

    /**
     * FotaComplete is only recorded, to be cleared by the next completion callback. A Commit in
     * background mode changes nothing and is left to startCommitProcess. Other actions are
     * recorded before the flash check, so an INTERRUPTED error still leaves the action set.
     */
    final void notifySingleAction(FotaSingleActionEnum actionEnum) {
        gLogger.d(TAG, "actionEnum= " + actionEnum);
        gLogger.d(TAG, "mActingSingleAction= " + mActingSingleAction);
        if (actionEnum == FotaSingleActionEnum.FotaComplete) {
            mActingSingleAction = actionEnum;
            gLogger.d(TAG, "wait for reset FOTA state");
            return;
        } else if (actionEnum == FotaSingleActionEnum.Commit && isBackgroundMode()) {
            gLogger.d(TAG, "wait for user trigger commit");
            return;
        }
        mActingSingleAction = actionEnum;
        gLogger.d(TAG, "mIsFlashOperationAllowed= " + mIsFlashOperationAllowed);
        if (!mIsFlashOperationAllowed) {
            gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.INTERRUPTED);
            return;
        }
        mFotaSingleSettings.actionEnum = mActingSingleAction;

        // The transfer starts one second later on the main looper. The paths are read when the
        // task runs, not when it is posted.
        Handler handler = new Handler(mLorvevelLinker.getContext().getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                String filePath;

                // A file-system-only restore uses mFileSystemPath. Every other case is turned into
                // StartFota with the image path, including a Commit posted in foreground mode.
                if ((null == mRightFilePath) && (FotaSingleActionEnum.RestoreNewFileSystem == mActingSingleAction)) {
                    mLeftFilePath = null;
                    filePath = mFileSystemPath;
                } else {
                    mActingSingleAction = FotaSingleActionEnum.StartFota;
                    mFotaSingleSettings.actionEnum = mActingSingleAction;
                    filePath = mRightFilePath;
                }

                // With no path the task returns without starting anything or notifying the app.
                if (filePath == null) {
                    gLogger.d(TAG, "FOTA file path is null!");
                    return;
                }

                startSingleFota(filePath, mFotaSingleSettings, AgentPartnerEnum.AGENT.getId());

            }
        }, 1000);
    }

    /**
     * Same gating as notifySingleAction, using TwsCommit for the background-mode wait and
     * mFotaDualSettings.
     */
    final void notifyDualAction(FotaDualActionEnum actionEnum) {
        gLogger.d(TAG, "notifyDualAction");
        gLogger.d(TAG, "actionEnum= " + actionEnum);
        gLogger.d(TAG, "mActingDualAction= " + mActingDualAction);
        gLogger.d(TAG, "gIsDoingCommit= " + FotaStage.gIsDoingCommit);

        if (actionEnum == FotaDualActionEnum.FotaComplete) {
            mActingDualAction = actionEnum;
            gLogger.d(TAG, "wait for reset FOTA state");
            return;
        } else if (actionEnum == FotaDualActionEnum.TwsCommit && isBackgroundMode()) {
            gLogger.d(TAG, "wait for user trigger commit");
            return;
        }
        mActingDualAction = actionEnum;
        gLogger.d(TAG, "mIsFlashOperationAllowed= " + mIsFlashOperationAllowed);
        if (!mIsFlashOperationAllowed) {
            gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.INTERRUPTED);
            return;
        }
        mFotaDualSettings.actionEnum = mActingDualAction;

        Handler handler = new Handler(mLorvevelLinker.getContext().getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                String filePath_R;
                String filePath_L;

                // actionEnum is the call's argument while mActingDualAction is read at run time.
                // Any call that is neither StartFota nor a pending restore posts a task that does
                // nothing.
                if ((FotaDualActionEnum.StartFota == actionEnum) ||
                        (FotaDualActionEnum.RestoreNewFileSystem == mActingDualAction)) {
                    gLogger.d(TAG, "mIsAgentRightSide = " + mIsAgentRightSide);
                    gLogger.d(TAG, "mActingDualAction = " + mActingDualAction);

                    // For a file-system-only restore both sides receive the same file-system path.
                    if ((null == mRightFilePath) && (FotaDualActionEnum.RestoreNewFileSystem == mActingDualAction)) {
                        mLeftFilePath = null;
                        filePath_R = mFileSystemPath;
                        filePath_L = mFileSystemPath;
                    } else {
                        mActingDualAction = FotaDualActionEnum.StartFota;
                        mFotaDualSettings.actionEnum = mActingDualAction;
                        filePath_R = mRightFilePath;
                        filePath_L = mLeftFilePath;
                    }

                    gLogger.d(TAG, "filePath_R = " + filePath_R);
                    gLogger.d(TAG, "filePath_L = " + filePath_L);

                    if (filePath_R == null || filePath_L == null) {
                        gLogger.d(TAG, "Error: FilePath is null");
                        // A restore reached after a commit, with no paths left, is treated as the
                        // end of the update: the flag is cleared and a reboot is reported.
                        if ((FotaDualActionEnum.RestoreNewFileSystem == mActingDualAction)
                                && (FotaStage.gIsDoingCommit)) {
                            mActingDualAction = FotaDualActionEnum.UNKNOWN;
                            FotaStage.gIsDoingCommit = false;
                            gLorvevelFotaExListenerMgr.notifyAppListenerRebooted();
                            gLogger.d(TAG, "mActingDualAction= " + mActingDualAction);
                        }
                        return;
                    }

                    // The commit flag is cleared before a new transfer so later missing-path
                    // checks are not taken as post-commit.
                    FotaStage.gIsDoingCommit = false;

                    // The argument order follows mIsAgentRightSide, so the right image is passed
                    // first when the agent is the right side and the left image first otherwise.
                    if (mIsAgentRightSide) {
                        startDualFota(filePath_R, filePath_L, mFotaDualSettings);
                    } else {
                        startDualFota(filePath_L, filePath_R, mFotaDualSettings);
                    }
                }
            }
        }, 1000);

    }

    /**
     * Drops every app listener and releases the linker's resources for the current address.
     */
    public final void close() {
        gLorvevelFotaExListenerMgr.clearAllListener();
        mLorvevelLinker.releaseResource(mBdAddr);
    }

    /**
     * The erase share is erase / (write + erase) × 100, truncated; 10 erases and 90 writes give
     * 10. Erase stages span 0 to that share, write stages span the share up to 99, and integrity
     * or compare stages fill 99–100.
     */
    final StartPortion getStartPortion(int role, ILorvevelFotaStage stage) {
        StartPortion portion;
        int eraseCountProportion = 0;

        // With one or no erase command the share stays 0. Erase stages are then unmapped and
        // writes span 0–99.
        if (FotaStage.getRealEraseCmdCount(role) > 1) {
            eraseCountProportion = (int) ((float) FotaStage.getRealEraseCmdCount(role) / (FotaStage.getTotalWriteCmdCount(role) + (float) FotaStage.getRealEraseCmdCount(role)) * 100);
        }

        if ((stage instanceof FotaStage_11_EraseFlashPartition) && FotaStage.getRealEraseCmdCount(role) > 1) {
            portion = new StartPortion(0, eraseCountProportion);
        } else if (stage instanceof FotaStage_12_WriteFlash) {
            portion = new StartPortion(eraseCountProportion, 99 - eraseCountProportion);
        } else if ((stage instanceof FotaStage_21_EraseFlashPartitionRelay) && FotaStage.getRealEraseCmdCount(role) > 1) {
            portion = new StartPortion(0, eraseCountProportion);
        } else if (stage instanceof FotaStage_22_WriteFlashRelay) {
            portion = new StartPortion(eraseCountProportion, 99 - eraseCountProportion);
        } else if (stage instanceof FotaStage_04_CheckIntegrityStorage) {
            portion = new StartPortion(99, 1);
        } else if (stage instanceof FotaStage_04_CheckIntegrityStorageRelay) {
            portion = new StartPortion(99, 1);
        } else if (stage instanceof FotaStage_15_ComparePartitionFS) {
            portion = new StartPortion(99, 1);
        } else if (stage instanceof FotaStage_25_ComparePartitionFSRelay) {
            portion = new StartPortion(99, 1);
        } else {
            // -1 tells notifyAppListenerProgress to skip stages without a mapped span.
            portion = new StartPortion(-1, 0);
        }

        return portion;
    }

    /**
     * Start is the percentage where a stage's span begins, and TotalProgress is its width in
     * percent.
     */
    class StartPortion {
        int Start;
        int TotalProgress;

        public StartPortion(int start, int totalProgress) {
            this.Start = start;
            this.TotalProgress = totalProgress;
        }
    }

}
