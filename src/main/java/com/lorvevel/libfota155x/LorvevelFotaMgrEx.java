/*
 * Drives a firmware-over-the-air update of one device or a TWS pair on top of LorvevelRaceOtaMgr,
 * and reports to app listeners through its own manager, gLorvevelFotaExListenerMgr. start()
 * records the address, battery threshold and mode settings, then either queries the device at once
 * or asks the linker to connect over GATT or SPP; queryAfterConnected() picks the single or dual
 * state query. The overrides handleQueriedStates() and handleTwsQueriedStates() turn the queried
 * states into an action, and notifySingleAction() or notifyDualAction() carry it out one second
 * later on the main looper. Stage progress is scaled into one overall percent through
 * getStartPortion(), and an inner listener turns base-class errors and role-handover events into
 * calls on the listener manager. File paths or binaries must be set before the delayed action
 * runs, because they are read only at that moment.
 */
package com.lorvevel.libfota155x;

import android.os.Handler;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaErrorMsg;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.libfota155x.stage.ILorvevelFotaStage;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_CheckIntegrity;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_14_ErasePartition;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_15_WriteFlash;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_24_TwsErasePartition;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_25_TwsWriteFlash;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.libutils.Converter;

import java.util.HashMap;

public class LorvevelFotaMgrEx extends LorvevelRaceOtaMgr
{
    private static final String TAG = "LorvevelFotaMgrEx";
//================================================================================
//  variables
//================================================================================
    private byte[] mLeftBinayFile;
    /**
     * The right-side slots also serve single-device updates: setFilePath(String) fills only
     * mRightFilePath, and notifySingleAction() reads only the right path and right binary. A path
     * takes priority over a binary when both are set.
     */
    private String mLeftFilePath;
    private byte[] mRightBinayFile;
    private String mRightFilePath;
    /**
     * Action being carried out. notifyDualAction() ignores a repeated StartFota while this is
     * StartFota, and notifyAppListenerProgress() forwards progress only while it is StartFota or
     * TwsCommit.
     */
    private FotaDualActionEnum mActingDualAction = FotaDualActionEnum.UNKNOWN;
    /**
     * Single-device counterpart of mActingDualAction; progress is forwarded only while it is
     * StartFota, so setting Commit silences progress.
     */
    private FotaSingleActionEnum mActingSingleAciton = FotaSingleActionEnum.UNKNOWN;

//================================================================================
//  objects
//================================================================================
    LorvevelFotaListener mLorvevelFotaListener = new LorvevelFotaListener()
    {
        // Maps base-class callbacks onto the simpler LorvevelFotaExListener events: errors,
        // interruption and low battery become error notifications, the agent side and
        // role-handover code are passed through, and the remaining callbacks do nothing.
        @Override
        public void notifyError(int agentErrorCode, int partnerErrorCode, String msg)
        {
            // The message text is dropped; only the agent and partner codes reach the app
            // listeners.
            gLorvevelFotaExListenerMgr.notifyError(agentErrorCode, partnerErrorCode);
        }
        @Override
        public void notifyInterrupted(String msg)
        {
            // Interruption is reported as the INTERRUPTED error rather than as a separate event.
            gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.INTERRUPTED);
        }
        @Override
        public void notifyBatterLevelLow()
        {
            gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.BATTERY_LOW);
        }

        @Override
        public void notifyCompleted(String msg)
        {

        }
        @Override
        public void notifyPartnerTransferComplete()
        {

        }

        @Override
        public void onModelNameReceived(String modelName)
        {

        }

        @Override
        public void notifyStateEnum(byte role, String state, int fotaState)
        {

        }

        @Override
        public void onAvailableSingleActionUpdated(FotaSingleActionEnum action)
        {

        }

        @Override
        public void onAvailableDualActionUpdated(FotaDualActionEnum action)
        {

        }

        @Override
        public void notifyStatus(String msg)
        {

        }

        @Override
        public void onVersionReceived(byte role, String version)
        {

        }
        @Override
        public void onBatteryStatusReceived(byte role, int batteryLevel)
        {

        }

        @Override
        public void onProgressUpdated(String stageName, int completedStageCount, int totalStageCount, int completedTaskCount, int totalTaskCount, int totalProgress)
        {

        }

        @Override
        public void onAgentChannelReceived(boolean isAgentRightSide)
        {
            // Stored for notifyDualAction(), which gives the agent's image to startDualFota()
            // first; until this arrives the field is false, so the left image is treated as the
            // agent's.
            mIsAgentRightSide = isAgentRightSide;
            gLogger.d(TAG, "onAgentChannelReceived: mIsAgentRightSide = " + mIsAgentRightSide);
            gLorvevelFotaExListenerMgr.notifyAgentIsRight(mIsAgentRightSide);
        }

        @Override
        public void onRhoNotification(int roleHandOverCode)
        {
            gLorvevelFotaExListenerMgr.notifyRhoNotification(roleHandOverCode);
        }
    };
    /**
     * Holds the app's listeners by key; addLorvevelFotaListener() and removeLorvevelFotaListener()
     * edit it and destroy() clears it.
     */
    public LorvevelFotaExListenerMgr gLorvevelFotaExListenerMgr = new LorvevelFotaExListenerMgr();

    /**
     * Only returned by getLinkParam(); start() connects with the LinkParam passed to it, which may
     * be a different object.
     */
    private LinkParam mLinkParam;

//================================================================================
//  methods
//================================================================================
    /** constructor */
    public LorvevelFotaMgrEx(String mgrName, LorvevelLinker linker, LinkParam linkParam)
    {
        super(mgrName, linker);

        // The inner listener added next is keyed by TAG so destroy() can remove exactly that entry
        // with removeListener(TAG).
        mLinkParam = linkParam;

        // 監聽 mgr 開始決定行為
        addListener(TAG, mLorvevelFotaListener);
    }

    /** Link Param getter */
    public final LinkParam getLinkParam()
    {
        return mLinkParam;
    }
 //================================================================================
 //  functions
 //================================================================================
    /**
     *  @note default packet size 2048
     */
    public final void start(LinkParam linkParam, int batteryThreshold, boolean isActiveMode, boolean isTws,
                            boolean isRestoreSettings)
    {
        // Public entry point; delegates to the package-private overload with a packet size of
        // 2048.
        start(linkParam, batteryThreshold, isActiveMode, isTws, isRestoreSettings, 2048);
    }

    /** Start DFU Task */
    final void start(LinkParam linkParam, int batteryThreshold, boolean isActiveMode, boolean isTws,
                     boolean isRestoreSettings, int packetSize)
    {
        // Resets per-run state, applies the mode, then queries at once when a link already exists;
        // otherwise only the connection is requested here, with mHostStateListener registered
        // under TAG.
        gLogger.d(TAG, "start()");

        // 紀錄 BdAddr.
        mBdAddr = linkParam.getLinkAddress();
        // 紀錄 isTws.
        mIsTws = isTws;

        // 紀錄 batteryThreshold.
        mFotaDualSettings.batteryThreshold = batteryThreshold;
        // The same threshold goes to the dual settings, the single settings and mBatteryThrd.
        mFotaSingleSettings.batteryThreshold  = batteryThreshold;
        mBatteryThrd = batteryThreshold;

        // init
        mActingDualAction = FotaDualActionEnum.UNKNOWN;
        // Clearing the acting actions matters: notifyDualAction() and notifySingleAction() ignore
        // StartFota while the acting action is already StartFota, so a value left from a previous
        // run would keep the new one from starting. A commit flag left true would make the next
        // state report look like a finished commit.
        mActingSingleAciton = FotaSingleActionEnum.UNKNOWN;
        mCounterForRHO = 0;
        mIsDoingRoleSwitch = false;
        mIsRoleSwitchComplete = false;
        mIsDoingCommit = false;
        mIsCancledDuringRoleSwitch = false;

        // 設定 fota mode.
        if (isActiveMode)
        {
            // Active Mode.
            enableLongPacketMode(true);
            // Active mode: long packets on, command count 3 with a 200 ms delay, no active-FOTA
            // preparation, and a 200 ms program interval in both settings objects.
            setLongPacketCmdCount(3);
            setLongPacketCmdDelay(200);
            enableSingleActiveFotaPreparation(false);
            enableTwsActiveFotaPreparation(false);

            mFotaSingleSettings.programInterval = 200;
            mFotaDualSettings.programInterval = 200;
        }
        else
        {
            // General Mode.
            enableLongPacketMode(false);
            // General mode keeps the command count at 3 with no delay and enables preparation;
            // setActiveMode(false) differs here by setting the count to 0.
            setLongPacketCmdCount(3);
            setLongPacketCmdDelay(0);
            enableSingleActiveFotaPreparation(true);
            enableTwsActiveFotaPreparation(true);

            mFotaSingleSettings.programInterval = 0;
            mFotaDualSettings.programInterval = 0;
        }

        // 初始化 Queue 與 state.
        renewStageQueue();
        // notifyDualAction() and notifySingleAction() clear this flag when they treat a pending
        // commit as finished.
        mIsBusy = true;

        // Start to Connect.
        if (mLorvevelLinker.isConnected(mBdAddr))
        {
            // Already linked: skip connecting and query the FOTA state right away.
            queryAfterConnected();
        }
        else
        {
            // Register LinkState Listener.
            HashMap<String, HostStateListener> map = new HashMap<>();
            // Keyed by TAG and handed to the linker with the connect call so link-state changes
            // reach mHostStateListener.
            map.put(TAG, mHostStateListener);

            // Only GATT_LE and SPP are handled; any other link type connects nothing and leaves
            // mAbstractHost as it was.
            switch (linkParam.getLinkType())
            {
                case GATT_LE:
                    mAbstractHost = mLorvevelLinker.connect((GattLinkParam)linkParam, map);
                    break;

                case SPP:
                    mAbstractHost = mLorvevelLinker.connect((SppLinkParam)linkParam, map);
                    break;

                default:
                    break;
            }
        }
    }

    /** Start Commit */
    public final void startCommitProcess(int batteryThreshold)
    {
        gLogger.d(TAG, "startCommitProcess: batteryThrd= " + batteryThreshold);

        // Dispatches to the TWS or single commit, then notifies completion and resets
        // mProgressRoleIndex to AGENT as soon as that call returns.
        if (mIsTws)
        {
            startTwsCommit(batteryThreshold);
        }
        else
        {
            // Setting Commit rather than StartFota stops notifyAppListenerProgress() from
            // forwarding progress during the single commit; the TWS path leaves mActingDualAction
            // unchanged.
            mActingSingleAciton = FotaSingleActionEnum.Commit;
            startSingleCommit(batteryThreshold);
        }
        // complete
        gLorvevelFotaExListenerMgr.notifyCompleted();
        // clear mProgressRoleIndex
        mProgressRoleIndex = AgentPartnerEnum.AGENT;
    }

    /** Start Commit */
    public final void startCommitProcess()
    {
        gLogger.d(TAG, "startCommitProcess()");

        // Same flow as the overload above, but the commit calls get no battery threshold argument.
        if (mIsTws)
        {
            startTwsCommit();
        }
        else
        {
            mActingSingleAciton = FotaSingleActionEnum.Commit;
            startSingleCommit();
        }
        // complete
        gLorvevelFotaExListenerMgr.notifyCompleted();
        // clear mProgressRoleIndex
        mProgressRoleIndex = AgentPartnerEnum.AGENT;
    }

    /** Set file */
    public final void setBinaryFile(byte[] rightBinay, byte[] leftBinay)
    {
        // Stored as given; notifyDualAction() uses them only when both are non-null and the path
        // pair is not set.
        mRightBinayFile = rightBinay;
        mLeftBinayFile = leftBinay;
    }

    /** Set file */
    public final void setFilePath(String singlePath)
    {
        // The single-device path goes into the right-side slot, where notifySingleAction() reads
        // it.
        mRightFilePath = singlePath;
    }

    /** Set file */
    public final void setFilePath(String rightPath, String leftPath)
    {
        // notifyDualAction() uses these only when both are non-null; they take priority over
        // binaries.
        mRightFilePath = rightPath;
        mLeftFilePath = leftPath;
    }

    /**
     *  add lorvevel fota listener
     * */
    public final void addLorvevelFotaListener(String key, LorvevelFotaExListener listener)
    {
        gLorvevelFotaExListenerMgr.addListener(key, listener);
    }

    /**
     *  remove lorvevel fota listener
     * */
    public final void removeLorvevelFotaListener(String key)
    {
        gLorvevelFotaExListenerMgr.removeListener(key);
    }

    /**
     *  destroy
     */
    @Override
    public final void destroy()
    {
        // The base is torn down first, then the inner listener entry added in the constructor is
        // removed and the app listener manager is cleared.
        gLogger.d(TAG, "destroy()");

        // 停止 mgr 監聽
        super.destroy();

        // 拆除監聽 mgr
        removeListener(TAG);

        gLorvevelFotaExListenerMgr.clearListener();
    }

    /**
     * set active mode
     */
    public final void setActiveMode(boolean isActive)
    {
        gLogger.d(TAG, "setActiveMode: " + isActive);
        // The mapping follows start(): true here gives the long packet settings that start()
        // uses for active mode, and false sets the command count to 0 rather than 3.
        if (isActive)
        {
            enableLongPacketMode(true);
            setLongPacketCmdCount(3);
            setLongPacketCmdDelay(200);
            enableSingleActiveFotaPreparation(false);
            enableTwsActiveFotaPreparation(false);
        }
        else
        {
            enableLongPacketMode(false);
            setLongPacketCmdCount(0);
            setLongPacketCmdDelay(0);
            enableSingleActiveFotaPreparation(true);
            enableTwsActiveFotaPreparation(true);
        }
    }

    public final String findErrorMsg(int errorCode)
    {

        // The code is used as an index into FotaErrorEnum.values(), that is, as an enum ordinal; a
        // code equal to or above the number of constants keeps the text "Unknown Error".
        String msg = "Unknown Error";
        FotaErrorEnum[] fotaErrorEnums = FotaErrorEnum.values();
        if (errorCode < fotaErrorEnums.length)
        {
            msg = FotaErrorMsg.findErrorMsg(fotaErrorEnums[errorCode]);
        }
        return msg;
    }

    /** Cancel function */
    @Override
    public final void cancel()
    {
        gLogger.d(TAG, "Cancel()");
        super.cancel();
    }

//================================================================================
//  override functions
//================================================================================
    /** 決定起跑上哪一個 stage */
    @Override
    protected final void handleTwsQueriedStates()
    {
        // Chooses the dual action from the queried agent and partner states. Tracing the branches,
        // only an agent state of 785 yields anything but StartFota: with partner 785 it is
        // TwsCommit if StartFota is already acting (with a ping timer started), otherwise
        // StartFota; with any other partner state it is RoleSwitch. Every other pair, such as
        // agent 65535 with partner 785 or agent 513 with partner 0, requests StartFota.
        gLogger.d(TAG, "handleTwsQueriedStates()");

        gLogger.d(TAG, "mAgentFotaState= " + mAgentFotaState);
        gLogger.d(TAG, "mPartnerFotaState= " + mPartnerFotaState);

        // Start Fota.
        if ((mAgentFotaState == 65535) &&
                ((mPartnerFotaState == 65535)||(mPartnerFotaState == 785)))
        {
            notifyDualAction(FotaDualActionEnum.StartFota);
        }
        else if ((mAgentFotaState == 257) &&
                ((mPartnerFotaState == 257)||(mPartnerFotaState == 785)))
        {
            notifyDualAction(FotaDualActionEnum.StartFota);
        }
        else if (mAgentFotaState == 785)
        {
            if (mPartnerFotaState == 785)
            {
                if (mActingDualAction == FotaDualActionEnum.StartFota)
                {
                    startPingTimerTask();
                    notifyDualAction(FotaDualActionEnum.TwsCommit);
                }
                else
                {
                    notifyDualAction(FotaDualActionEnum.StartFota);
                }
            }
            else
            {
                // mIsBusy is raised before the role switch so the manager reads as busy until
                // doRoleSwitch() runs after the delay.
                mIsBusy = true;
                notifyDualAction(FotaDualActionEnum.RoleSwitch);
            }
        }
        else if ( (mAgentFotaState != 785) && (mPartnerFotaState == 785) )
        {
            notifyDualAction(FotaDualActionEnum.StartFota);
        }
        else if (mAgentFotaState == 513)
        {
            if (mPartnerFotaState == 513)
            {
                notifyDualAction(FotaDualActionEnum.StartFota);
            }
            else if (mPartnerFotaState == 785)
            {
                notifyDualAction(FotaDualActionEnum.StartFota);
            }
            else
            {
                notifyDualAction(FotaDualActionEnum.StartFota);
            }
        }
        else if ((mAgentFotaState == 784) && (mPartnerFotaState == 785))
        {
            notifyDualAction(FotaDualActionEnum.StartFota);
        }
        else
        {
            notifyDualAction(FotaDualActionEnum.StartFota);
        }
    }

    /** 決定起跑上哪一個 stage */
    @Override
    protected final void handleQueriedStates()
    {
        // A single device whose history state is 529 gets the ping timer started and a
        // transfer-completed notice instead of a new action; any other state goes through
        // notifySingleAction().
        gLogger.d(TAG, "handleQueriedStates()");

        gLogger.d(TAG, "mHistoryState= " + mHistoryState);

        if (mHistoryState == 529)
        {
            startPingTimerTask();
            gLorvevelFotaExListenerMgr.notifyTransferCompleted();
        }
        else
        {
            notifySingleAction();
        }
    }

    /** notifyAppListenerProgress */
    @Override
    protected final void notifyAppListenerProgress(AgentPartnerEnum ap, ILorvevelFotaStage currentStage, int finishedWrightCnt, int totalWrightCnt)
    {
        // The window from getStartPortion() places this stage in the overall 0..100 range; a Start
        // of -1 means the stage reports nothing.
        final StartPortion port = getStartPortion(currentStage);
        if(port.Start >=0)
        {
            int progress = 0;
            if (currentStage instanceof  FotaStage_24_TwsErasePartition)
            {
                int issued = FotaStage.gRealEraseCmdCount - totalWrightCnt;   // current been finished erase + now current issued number
                // Example: with 10 erase commands, totalWrightCnt 4 and finishedWrightCnt 2,
                // issued is 6 and the erase window is Start 0 with span 10 (given 90 write
                // commands), so progress is (int)(0 + 8 / 10 * 10) = 8.
                progress = (int)(port.Start + (float)(finishedWrightCnt + issued)/FotaStage.gRealEraseCmdCount * port.TotalProgress);
            }
            else if (currentStage instanceof  FotaStage_25_TwsWriteFlash)
            {
                int issued = FotaStage.gTotalWriteCmdCount - totalWrightCnt;
                // Example: with 90 write commands, 10 erase commands, totalWrightCnt 30 and
                // finishedWrightCnt 15, issued is 60 and the window is Start 10 with span 89, so
                // progress is (int)(10 + 75 / 90 * 89) = 84. The float cast keeps the ratio from
                // being truncated to 0.
                progress = (int)(port.Start + (float)(finishedWrightCnt + issued)/FotaStage.gTotalWriteCmdCount* port.TotalProgress);
            }
            else if (currentStage instanceof  FotaStage_14_ErasePartition)
            {
                int issued = FotaStage.gRealEraseCmdCount - totalWrightCnt;   // current been finished erase + now current issued number
                progress = (int)(port.Start + (float)(finishedWrightCnt + issued)/FotaStage.gRealEraseCmdCount * port.TotalProgress);
            }
            else if (currentStage instanceof  FotaStage_15_WriteFlash)
            {
                // Single-device stages use the same formulas as their TWS counterparts.
                int issued = FotaStage.gTotalWriteCmdCount - totalWrightCnt;
                progress = (int)(port.Start + (float)(finishedWrightCnt + issued)/FotaStage.gTotalWriteCmdCount* port.TotalProgress);
            }
            else
            {
                // The only other stage with a window is FotaStage_00_CheckIntegrity (Start 99,
                // span 1), so this moves from 99 toward 100 as finishedWrightCnt nears
                // totalWrightCnt.
                progress = (int) (port.Start + (float) finishedWrightCnt / totalWrightCnt * port.TotalProgress);
            }

            gLogger.d(TAG, "over-all progress: " + progress + ", " + currentStage.getClass().getSimpleName());

            // Queries and the single commit produce no progress events, because only these acting
            // actions forward progress.
            if (mActingDualAction == FotaDualActionEnum.StartFota || mActingDualAction == FotaDualActionEnum.TwsCommit
                    || mActingSingleAciton == FotaSingleActionEnum.StartFota)
                gLorvevelFotaExListenerMgr.notifyProgressChanged(ap, progress);
        }
    }

    /** 回覆起跑動作 */
    @Override
    protected final void queryAfterConnected()
    {
        gLogger.d(TAG, "queryAfterConnected()");

        // Uses the mIsTws flag recorded by start() to choose the dual or single state query.
        if (mIsTws)
        {
            queryDualFotaInfo();
        }
        else
        {
            querySingleFotaInfo();
        }
    }

    /**  實作 notify app listener rho */
    @Override
    protected final void checkRspForNotifyApp(byte[] rspData, int respType, int respId, int byteIdx)
    {
        // Only INDICATION responses are examined, and within them only id 3287; every other
        // response is ignored here.
        switch (respType)
        {
            // RHO.
            case RaceType.INDICATION:
                switch (respId)
                {
                    // Race id 3287 under the indication type carries the role handover code in the
                    // byte at byteIdx.
                    case 3287:
                        gLogger.d(TAG, "RHO resp: " + Converter.byte2HexStr(rspData));
                        // rspData must hold at least byteIdx + 1 bytes, or the index throws.
                        byte rho = rspData[byteIdx];
                        gLorvevelFotaExListenerMgr.notifyRhoNotification(rho);
                        break;
                }
                break;
        }
    }

    final void notifySingleAction()
    {
        // Three cases: StartFota already acting is left alone; a pending commit (mIsDoingCommit)
        // is treated as finished, so flags, stored files and the action are cleared and
        // notifyAppListenerRebooted() fires; otherwise StartFota is recorded and, if flash
        // operations are allowed, the transfer starts after one second.
        gLogger.d(TAG, "mActingSingleAciton= " + mActingSingleAciton);
        gLogger.d(TAG, "mIsDoingCommit= " + mIsDoingCommit);

        // 可支援依裝置角色與 fota 接續狀態 作出 fota 行為.
        if (FotaSingleActionEnum.StartFota == mActingSingleAciton)
        {
            // do nothing now
        }
        else if (mIsDoingCommit)
        {
            mIsBusy = false;
            mIsDoingCommit = false;

            // Clearing the files means a following update needs setFilePath() or setBinaryFile()
            // again.
            mRightFilePath = null;
            mLeftFilePath = null;
            mRightBinayFile = null;
            mLeftBinayFile = null;
            mActingSingleAciton = FotaSingleActionEnum.UNKNOWN;
            gLorvevelFotaExListenerMgr.notifyAppListenerRebooted();

            gLogger.d(TAG, "mActingSingleAciton= " + mActingSingleAciton);
        }
        else
        {

            // The action is recorded even when flash operations are not allowed, so a later call
            // while StartFota is acting does nothing.
            mActingSingleAciton = FotaSingleActionEnum.StartFota;
            gLogger.d(TAG, "mIsFlashOperationAllowed= " + mIsFlashOperationAllowed);
            if (mIsFlashOperationAllowed)
            {
                // The Handler runs on the context's main looper, so startSingleFota() runs on the
                // main thread 1000 ms later; the file fields are read when the runnable runs, not
                // when it is posted.
                Handler handler = new Handler(mLorvevelLinker.getContext().getMainLooper());
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {


                        // A path is preferred over a binary; if neither is set nothing starts, yet
                        // the action stays StartFota.
                        if (null != mRightFilePath)
                            startSingleFota(mRightFilePath, mFotaSingleSettings);
                        else if (null != mRightBinayFile)
                            startSingleFota(mRightBinayFile, mFotaSingleSettings);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Set by the inner listener's onAgentChannelReceived(); decides which image notifyDualAction()
     * gives to startDualFota() first.
     */
    private boolean mIsAgentRightSide;

    final void notifyDualAction(FotaDualActionEnum dualActionEnum)
    {
        // Works like notifySingleAction(), but the finished-commit case applies only to a
        // StartFota request, and the delayed step can be StartFota, TwsCommit or RoleSwitch. A
        // StartFota request while StartFota is acting is ignored, so repeated state reports do not
        // start a second transfer.
        gLogger.d(TAG, "notifyDualAction");

        gLogger.d(TAG, "actionEnum= " + dualActionEnum);
        gLogger.d(TAG, "mActingDualAction= " + mActingDualAction);
        gLogger.d(TAG, "mIsDoingCommit= " + mIsDoingCommit);

        // 可支援依裝置角色與 fota 接續狀態 作出 fota 行為.
        if ((FotaDualActionEnum.StartFota == mActingDualAction) &&
            (FotaDualActionEnum.StartFota == dualActionEnum))
        {
            // do nothing now
        }
        else if (mIsDoingCommit && (FotaDualActionEnum.StartFota == dualActionEnum))
        {
            mIsBusy = false;
            mIsDoingCommit = false;

            mRightFilePath = null;
            mLeftFilePath = null;
            mRightBinayFile = null;
            mLeftBinayFile = null;
            mActingDualAction = FotaDualActionEnum.UNKNOWN;
            gLorvevelFotaExListenerMgr.notifyAppListenerRebooted();

            gLogger.d(TAG, "mActingDualAction= " + mActingDualAction);
        }
        else
        {
            // Recorded before the flash check, so the action is kept even when nothing is posted.
            mActingDualAction = dualActionEnum;
            gLogger.d(TAG, "mIsFlashOperationAllowed= " + mIsFlashOperationAllowed);

            if (mIsFlashOperationAllowed)
            {
                Handler handler = new Handler(mLorvevelLinker.getContext().getMainLooper());
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        if (FotaDualActionEnum.StartFota == dualActionEnum)
                        {
                            gLogger.d(TAG, "mIsAgentRightSide = " + mIsAgentRightSide);
                            // Paths take priority over binaries, and each pair is used only when
                            // both sides are set. The agent's image goes first: right then left if
                            // mIsAgentRightSide is true, otherwise left then right.
                            if ((null != mRightFilePath) && (null != mLeftFilePath))
                            {
                                if (mIsAgentRightSide)
                                {
                                    startDualFota(mRightFilePath, mLeftFilePath, mFotaDualSettings);
                                }
                                else
                                {
                                    startDualFota(mLeftFilePath, mRightFilePath, mFotaDualSettings);
                                }
                            }
                            else if ((null != mRightBinayFile) && (null != mLeftBinayFile))
                            {
                                if (mIsAgentRightSide)
                                {
                                    startDualFota(mRightBinayFile, mLeftBinayFile, mFotaDualSettings);
                                }
                                else
                                {
                                    startDualFota(mLeftBinayFile, mRightBinayFile, mFotaDualSettings);
                                }
                            }
                            else
                            {
                                gLogger.d(TAG, "Error: both FilePath and BinayFile are null");
                            }
                        }
                        else if (FotaDualActionEnum.TwsCommit == dualActionEnum)
                        {
                            // TwsCommit writes nothing here; it reports the partner at 100 percent
                            // and signals transfer completion.
                            gLorvevelFotaExListenerMgr.notifyProgressChanged(AgentPartnerEnum.PARTNER, 100);
                            gLorvevelFotaExListenerMgr.notifyTransferCompleted();
                        }
                        else if (FotaDualActionEnum.RoleSwitch == dualActionEnum)
                        {
                            doRoleSwitch();
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Splits 0..99 between erasing and writing by command counts and leaves 99..100 for the
     * integrity check. Example: 10 erase and 90 write commands give eraseProgressPercent (int)(10
     * / 100 * 100) = 10, so erase stages get Start 0 span 10 and write stages Start 10 span 89.
     * With one or zero erase commands the percent is 0, erase stages get Start -1 and writing
     * spans 0 to 99.
     */
    final StartPortion getStartPortion(ILorvevelFotaStage currentStage)
    {
        int partitionCount = FotaStage.gRealEraseCmdCount;
        int writeCount = FotaStage.gTotalWriteCmdCount;
        int eraseProgressPercent = 0;
        if(partitionCount > 1)
            eraseProgressPercent = (int)((float)partitionCount/(partitionCount+writeCount) * 100);

        if (currentStage instanceof FotaStage_24_TwsErasePartition && partitionCount > 1)
        {
            return new StartPortion(0, eraseProgressPercent);
        }
        else if (currentStage instanceof FotaStage_25_TwsWriteFlash)
        {
            return new StartPortion(eraseProgressPercent, 99-eraseProgressPercent);
        }
        else if (currentStage instanceof FotaStage_00_CheckIntegrity)
        {
            return new StartPortion(99, 1);
        }
        else if (currentStage instanceof FotaStage_14_ErasePartition && partitionCount > 1)
        {
            return new StartPortion(0, eraseProgressPercent);
        }
        else if (currentStage instanceof FotaStage_15_WriteFlash)
        {
            return new StartPortion(eraseProgressPercent, 99-eraseProgressPercent);
        }
        else
            return  new StartPortion(-1, 0);
    }

    /**
     * Progress window: Start is the overall percent where a stage begins and TotalProgress is the
     * share it covers; a negative Start marks a stage with no window.
     */
    class StartPortion
    {
        int Start;
        int TotalProgress;

        public StartPortion(int start, int total)
        {
            Start = start;
            TotalProgress = total;
        }
    }

//================================================================================
}
