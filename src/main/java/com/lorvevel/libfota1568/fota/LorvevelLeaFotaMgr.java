/*
 * Extends LorvevelRaceOtaMgr with LE Audio link handling. It keeps one host per earbud and points
 * the inherited mAbstractHost at the earbud being updated. It turns the inherited callbacks
 * (connect, queried states, FOTA complete, errors, progress) into LeaActionEnum events for the one
 * state listener and into calls on the registered LorvevelFotaListeners. A run begins with init,
 * which resets the run flags and connects or attaches the agent. connectLeaPartnerDevice brings up
 * the partner, and startCommitProcess returns to the agent. mIsConnectingPartner and mIsCommitted
 * decide what a new link or a finished query means, and a ping timer keeps replacing the stage
 * queue with a ping until the commit, a cancel or an error stops it.
 */
package com.lorvevel.libfota1568.fota;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.actionEnum.LeaActionEnum;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_12_ProgramDiffFotaStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsPing;
import com.lorvevel.libfota1568.fota.statemachine.LorvevelLeaFotaStateListener;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * FOTA over LE Audio: each earbud has its own GATT link, so the agent and then (TWS) the partner
 * are updated one at a time, each as a single device, over its own host; the commit then goes
 * through the agent. LorvevelLeaFotaStateMachine drives the order and switches the host; every
 * step that ends here is handed to it as a LeaActionEnum. The image is the one file set with
 * setFilePath, for both earbuds.
 */
public class LorvevelLeaFotaMgr extends LorvevelRaceOtaMgr {
    private static final String TAG = "LorvevelLeaFotaMgr";
    /** The FOTA state a device reports once its image is written and checked (single flow). */
    private static final int STATE_TRANSFER_COMPLETE = 0x0211;
    /**
     * Nine seconds between pings; the first ping also waits one full period after
     * startPingTimerTask.
     */
    private static final long PING_PERIOD = 9 * 1000;
    /**
     * sendPingReq gives up with PING_FAIL once FotaStageTwsPing.updateCounter() returns more than
     * this; startPingTimerTask resets that counter.
     */
    private static final int MAX_PING_COUNT = 3;

    /** Set by the state machine while the partner, not the agent, is the one being updated. */
    public volatile boolean mIsLeaPartnerRunning = false;

    /**
     * Its link address is the agent's, and its related address is the partner's, which
     * connectLeaPartnerDevice reads.
     */
    private final LinkParam mLinkParam;
    /**
     * Null until init runs, and also null when the linker returns no host for the address.
     */
    private AbstractHost mAgentHost;
    /**
     * Null until connectLeaPartnerDevice runs; switchHost(PARTNER) then selects it.
     */
    private AbstractHost mPartnerHost;
    /**
     * Only one state listener is kept; registering another replaces it.
     */
    private LorvevelLeaFotaStateListener mLeaStateListener;
    /**
     * Listeners are called in registration order; registerLorvevelOtaListener skips one already
     * present, as judged by equals.
     */
    private final LinkedList<LorvevelFotaListener> mFotaListeners = new LinkedList<>();
    private String mFilePath;
    /**
     * Pages per write command in background mode, applied by init; active mode always uses 2.
     */
    private int mBackgroundModeCmdCount = 1;
    /**
     * Read length in bytes; init replaces it with readPartLenKB * 1024, so 512 gives 524288.
     */
    private int mReadPartLen = 512 * 1024;
    /**
     * True from the start of the partner's connect until its link reports connected, so that
     * callback is taken as PartnerConnect rather than Initialize.
     */
    private boolean mIsConnectingPartner = false;
    /**
     * Set when a link drops during the commit. Until finish or init clears it, a new link means
     * AgentReconnect and the next query ends the run.
     */
    private boolean mIsCommitted = false;
    /**
     * Null whenever no ping timer runs.
     */
    private Timer mPingTimer;

    public LorvevelLeaFotaMgr(LorvevelLinker linker, LinkParam linkParam) {
        super(linker);
        mLinkParam = linkParam;
    }

    public final void registerLorvevelOtaListener(LorvevelFotaListener listener) {
        if (!mFotaListeners.contains(listener)) {
            mFotaListeners.add(listener);
        }
    }

    /**
     * Replaces any earlier state listener; passing null silences the state events.
     */
    public final void registerLorvevelLeaStateListener(LorvevelLeaFotaStateListener listener) {
        mLeaStateListener = listener;
    }

    /**
     * Sets only the manager's threshold. init also copies its argument into the single settings,
     * so calling this after init leaves the two thresholds apart.
     */
    public final void setBatteryThrd(int thrd) {
        mBatteryThrd = thrd;
    }

    public final void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    /**
     * Read only by init, and only when background FOTA is chosen.
     */
    public final void setBackgroundModCmdCount(int count) {
        mBackgroundModeCmdCount = count;
    }

    /** The agent's host, with this manager listening on it, if the agent is connected. */
    public final void initHost() {
        mAgentHost = attach(mLinkParam.getLinkAddress());
        // The agent becomes the current host even when attach returned null.
        mAbstractHost = mAgentHost;
    }

    /**
     * Registers this manager on an existing host. When the linker has no host for the address, it
     * returns null and registers nothing.
     */
    private AbstractHost attach(String address) {
        AbstractHost host = mLorvevelLinker.getHost(address);
        if (host != null) {
            host.addHostStateListener(TAG, mHostStateListener);
            host.addHostDataListener(TAG, mHostDataListener);
        }
        return host;
    }

    /**
     * The state listener is handed over with the connect so its connect callback reaches this
     * manager; the data listener is added only when a host came back.
     */
    private AbstractHost connect(LinkParam linkParam) {
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put(TAG, mHostStateListener);
        AbstractHost host = mLorvevelLinker.connect(linkParam, listeners);
        if (host != null) {
            host.addHostDataListener(TAG, mHostDataListener);
        }
        return host;
    }

    /** Points the FOTA flows at the agent's or the partner's link. */
    public final void switchHost(AgentPartnerEnum agentPartner) {
        // Any value other than PARTNER selects the agent; the progress role follows the same
        // choice.
        mAbstractHost = (agentPartner == AgentPartnerEnum.PARTNER) ? mPartnerHost : mAgentHost;
        mProgressRoleIndex = agentPartner;
    }

    /**
     * Sets up a run, as LorvevelFotaMgr1568.start does, and reports Initialize once the agent is
     * connected (at once when it already is).
     *
     * @param readPartLenKB the block size (KB) the image is read and compared in
     */
    public final void init(int batteryThreshold, boolean isBackgroundFota, boolean isTws, boolean isAdaptive, int readPartLenKB) {
        gLogger.d(TAG, "function = init()");
        mBatteryThrd = batteryThreshold;
        // The manager's threshold and the single settings' threshold both take the new value.
        mFotaSingleSettings.batteryThreshold = batteryThreshold;
        mIsTws = isTws;
        // Adaptive mode only counts in background mode; isAdaptive alone gives false.
        mIsAdaptiveBGFOTA = isBackgroundFota && isAdaptive;
        mReadPartLen = readPartLenKB * 1024;
        // The run flags are reset before the agent is connected, so the connect callback sees a
        // fresh run and reports Initialize.
        mIsLeaPartnerRunning = false;
        mIsConnectingPartner = false;
        mIsCommitted = false;
        mIsCancledDuringRoleSwitch = false;
        mIsDoingCommit = false;
        mIsDoingRoleSwitch = false;
        mIsDeviceCancelled = false;
        mIsReOpen = false;
        mCounterForRhoOrCommit = 0;
        RacePacket.setIsFotaStarted(false);

        // Background mode uses the page count from setBackgroundModCmdCount, 200 ms between
        // programs, and long packet mode with 3 commands at a 200 ms delay. Active mode uses 2
        // pages, no interval, and long packet mode off.
        if (isBackgroundFota) {
            mFotaSingleSettings.pageCountOfWriteFlashCmd = mBackgroundModeCmdCount;
            mFotaSingleSettings.fotaMode = isAdaptive ? FotaModeId.Adaptive : FotaModeId.Background;
            mFotaSingleSettings.programInterval = 200;
            enableLongPacketMode(true);
            setLongPacketCmdCount(3);
            setLongPacketCmdDelay(200);
        } else {
            mFotaSingleSettings.pageCountOfWriteFlashCmd = 2;
            mFotaSingleSettings.fotaMode = FotaModeId.Active;
            mFotaSingleSettings.programInterval = 0;
            enableLongPacketMode(false);
            setLongPacketCmdCount(0);
            setLongPacketCmdDelay(0);
        }

        // If the agent is already connected, this attaches and reports at once. Otherwise,
        // Initialize comes from notifyAppListenerConnected once the link is up.
        if (mLorvevelLinker.isConnected(mLinkParam.getLinkAddress())) {
            initHost();
            notifyLeaState(LeaActionEnum.Initialize);
        } else {
            mAgentHost = connect(mLinkParam);
            mAbstractHost = mAgentHost;
        }
    }

    /** Connects the partner's link (the related address of the link parameters). */
    public final void connectLeaPartnerDevice() {
        String partnerAddress = mLinkParam.getRelatedAddress();
        gLogger.d(TAG, "function = connectLeaPartnerDevice(" + partnerAddress + ")");
        // A null related address ends the run through notifyErrorCode, which also reports Finish.
        if (partnerAddress == null) {
            notifyErrorCode(LorvevelFotaErrorEnum.ABNORMALLY_DISCONNECTED);
            return;
        }
        // This branch leaves mAbstractHost as it was, so the flows keep using the agent until
        // switchHost(PARTNER) is called.
        if (mLorvevelLinker.isConnected(partnerAddress)) {
            mPartnerHost = attach(partnerAddress);
            notifyLeaState(LeaActionEnum.PartnerConnect);
        } else {
            // Set before connect so that a connect callback arriving at once is already taken as
            // the partner's.
            mIsConnectingPartner = true;
            mPartnerHost = connect(new GattLinkParam(partnerAddress));
            // the host callbacks bring up the current host: the partner's, from here on
            mAbstractHost = mPartnerHost;
        }
    }

    /** Updates the agent, the first earbud of a TWS run; the partner follows over its own link. */
    public final void startDualFotaExt() {
        startSingleFotaExt();
    }

    /** Updates the earbud of the current host with the file set by setFilePath. */
    public final void startSingleFotaExt() {
        // The file path is checked before the battery, so a missing file is reported even when the
        // battery is also low.
        if (mFilePath == null) {
            notifyAppListenerError("file path null");
            notifyErrorCode(LorvevelFotaErrorEnum.FOTA_BIN_FILE_NOT_FOUND);
            return;
        }
        if (!mIsFlashOperationAllowed) {
            notifyErrorCode(LorvevelFotaErrorEnum.BATTERY_LEVEL_LOW);
            return;
        }
        // Passes the settings built by init and the read length in bytes.
        startSingleFotaExt(mFilePath, mFotaSingleSettings, mReadPartLen);
    }

    /** Commits on the agent: both earbuds (TWS) then reboot into the new image. */
    public final void startCommitProcess(int batteryThrd) {
        gLogger.d(TAG, "function = startCommitProcess(" + batteryThrd + ")");
        // The ping timer stops first, because a ping stops the current stage and renews the queue,
        // which would drop the commit's stages.
        stopPingTimerTask();
        // The commit always runs on the agent's host, even right after the partner was updated.
        switchHost(AgentPartnerEnum.AGENT);
        mCounterForRhoOrCommit = 0;
        mIsReOpen = true;
        if (mIsTws) {
            startTwsCommit(batteryThrd);
        } else {
            startSingleCommit(batteryThrd);
        }
    }

    @Override
    public final void cancel() {
        // Stopped before the inherited cancel so no ping can queue a new stage during or after it.
        stopPingTimerTask();
        super.cancel();
        notifyLeaState(LeaActionEnum.Finish);
    }

    /** Keeps the link alive with a ping every PING_PERIOD until the commit. */
    public final void startPingTimerTask() {
        // A second call restarts the timer rather than adding a second one.
        stopPingTimerTask();
        FotaStageTwsPing.resetCounter();
        mPingTimer = new Timer();
        // run executes on the Timer's own thread, not on the caller's.
        mPingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sendPingReq();
            }
        }, PING_PERIOD, PING_PERIOD);
    }

    @Override
    protected final void stopPingTimerTask() {
        if (mPingTimer != null) {
            mPingTimer.cancel();
            mPingTimer = null;
        }
    }

    private void sendPingReq() {
        // The run fails when there is no current host, when it is closed, or when the ping counter
        // has passed MAX_PING_COUNT.
        if (mAbstractHost == null || !mAbstractHost.isOpened() || FotaStageTwsPing.updateCounter() > MAX_PING_COUNT) {
            stopPingTimerTask();
            notifyErrorCode(LorvevelFotaErrorEnum.PING_FAIL);
            return;
        }
        // A ping replaces whatever is running: the current stage is stopped and the queue renewed
        // before the ping stage goes in. The stage gets 1 for TWS and 0 otherwise.
        if (mCurrentStage != null) {
            mCurrentStage.stop();
        }
        renewStageQueue();
        mStagesQueue.offer(new FotaStageTwsPing(this, (byte) (mIsTws ? 1 : 0)));
        startPollStagetQueue();
    }

    /**
     * After a single query or update: a device whose image is already written reports its update
     * done (AgentFota / PartnerFota), otherwise its query; after the reboot of the commit, the run
     * is finished.
     */
    @Override
    protected final void handleQueriedStates() {
        gLogger.d(TAG, "state = historyState: " + mHistoryState + ", partner: " + mIsLeaPartnerRunning);
        // Cleared before any event so the state machine can start its next step from the callback.
        mIsBusy = false;
        if (mIsCommitted) {
            finish();
        } else if (mHistoryState == STATE_TRANSFER_COMPLETE) {
            // In TWS, the agent's completion reports only AgentFota. onTransferCompleted fires
            // once, after the partner, and in a single-device run after its only earbud.
            if (mIsLeaPartnerRunning || !mIsTws) {
                notifyTransferCompleted();
            }
            notifyLeaState(mIsLeaPartnerRunning ? LeaActionEnum.PartnerFota : LeaActionEnum.AgentFota);
        } else {
            notifyLeaState(mIsLeaPartnerRunning ? LeaActionEnum.PartnerQuery : LeaActionEnum.AgentQuery);
        }
    }

    /** After the TWS query on the agent: as handleQueriedStates, with the agent's state. */
    @Override
    protected final void handleTwsQueriedStates() {
        gLogger.d(TAG, "state = agent: " + mAgentFotaState + ", partner: " + mPartnerFotaState);
        mIsBusy = false;
        if (mIsCommitted) {
            finish();
        } else {
            // Only the agent's state decides the event; the partner's state is just logged.
            notifyLeaState(mAgentFotaState == STATE_TRANSFER_COMPLETE ? LeaActionEnum.AgentFota : LeaActionEnum.AgentQuery);
        }
    }

    private void finish() {
        // Cleared first so a later query or connect belongs to a new run.
        mIsCommitted = false;
        // Each listener gets onDeviceRebooted and then onCompleted before the next listener is
        // called.
        for (LorvevelFotaListener listener : mFotaListeners) {
            listener.onDeviceRebooted();
            listener.onCompleted();
        }
        notifyLeaState(LeaActionEnum.Finish);
    }

    private void notifyTransferCompleted() {
        for (LorvevelFotaListener listener : mFotaListeners) {
            listener.onTransferCompleted();
        }
    }

    /** A link is up: the agent's at the start, the partner's, or the agent's again after the commit. */
    @Override
    protected final void notifyAppListenerConnected() {
        // Checked in this order: a pending partner connect, then a reconnect after the commit, and
        // otherwise the agent's first link.
        if (mIsConnectingPartner) {
            mIsConnectingPartner = false;
            notifyLeaState(LeaActionEnum.PartnerConnect);
        } else if (mIsCommitted) {
            // The reconnect after the commit clears the busy and commit flags so the final query
            // can run.
            mIsDoingCommit = false;
            mIsReOpen = false;
            mIsBusy = false;
            notifyLeaState(LeaActionEnum.AgentReconnect);
        } else {
            notifyLeaState(LeaActionEnum.Initialize);
        }
    }

    /** A link dropped during the commit: the earbud is rebooting into the new image. */
    @Override
    protected final void notifyAppListenerFotaComplete() {
        // The inherited handling runs first; then mIsCommitted makes the reconnect and the next
        // query end the run. Each host found closed is reported, agent first; if both are still
        // open, neither is reported.
        super.notifyAppListenerFotaComplete();
        mIsCommitted = true;
        if (mAgentHost != null && !mAgentHost.isOpened()) {
            notifyLeaState(LeaActionEnum.AgentDisconnect);
        }
        if (mPartnerHost != null && !mPartnerHost.isOpened()) {
            notifyLeaState(LeaActionEnum.PartnerDisconnect);
        }
    }

    @Override
    protected final void notifyAppListenerUnexptedDisconencted() {
        // Any other disconnect ends the run as ABNORMALLY_DISCONNECTED.
        notifyErrorCode(LorvevelFotaErrorEnum.ABNORMALLY_DISCONNECTED);
    }

    /** An error ends the run. */
    @Override
    public final void notifyErrorCode(LorvevelFotaErrorEnum error) {
        gLogger.d(TAG, "function = notifyErrorCode(" + error + ")");
        // Stopped first so no ping queues a stage after the run has ended.
        stopPingTimerTask();
        for (LorvevelFotaListener listener : mFotaListeners) {
            listener.onFailed(error);
        }
        notifyLeaState(LeaActionEnum.Finish);
    }

    /** Progress (0 to 99) of the program stage, for the earbud being updated. */
    @Override
    protected final void notifyAppListenerProgress(AgentPartnerEnum agentPartner, ILorvevelFotaStage stage, int completed, int total) {
        // Only the program stage counts toward progress; total <= 0 is skipped so the division
        // below never divides by zero.
        if (!(stage instanceof FotaStage_12_ProgramDiffFotaStorage) || total <= 0) {
            return;
        }
        // Integer scaling caps progress at 99; for example, completed 50 of total 200 gives 4950 /
        // 200 = 24.
        int progress = completed * 99 / total;
        // The role comes from mIsLeaPartnerRunning, not from the agentPartner argument.
        AgentPartnerEnum role = mIsLeaPartnerRunning ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        for (LorvevelFotaListener listener : mFotaListeners) {
            listener.onProgressChanged(progress, role);
        }
    }

    private void notifyLeaState(LeaActionEnum action) {
        gLogger.d(TAG, "notify = " + action);
        // With no state listener registered, the action is only logged.
        if (mLeaStateListener != null) {
            mLeaStateListener.onStateUpdate(action);
        }
    }
}
