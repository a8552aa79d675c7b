/*
 * Turns each public request into one or more stage objects, queues them in mStagesQueue and lets
 * startPollStageQueue start the head when no stage is current. Every host packet goes through
 * mHostDataListener. Device notifications are consumed first; then a packet the current stage
 * expects is handed to that stage. The stage's outcome decides whether it waits for more packets,
 * retries, stops the flow or gives way to the next queued stage. mCurrentStage changes only under
 * mUnfairFlowLocker and the timer fields only under mUnfairTimerLocker. The stop, timeout,
 * empty-queue and destroy paths release the host scheduler with MmiLockerKey.Key.
 */
package com.lorvevel.libmmi1562;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.interfaceMgr.LorvevelMgrInterface;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1562.constant.MmiLockerKey;
import com.lorvevel.libmmi1562.stage.ILorvevelMmiStage;
import com.lorvevel.libmmi1562.stage.MmiStageAncOff;
import com.lorvevel.libmmi1562.stage.MmiStageAncOn;
import com.lorvevel.libmmi1562.stage.MmiStageCommon;
import com.lorvevel.libmmi1562.stage.MmiStageFindMe;
import com.lorvevel.libmmi1562.stage.MmiStageGetAncStatus;
import com.lorvevel.libmmi1562.stage.MmiStageGetAudioChannel;
import com.lorvevel.libmmi1562.stage.MmiStageGetAvaDst;
import com.lorvevel.libmmi1562.stage.MmiStageGetClassicDefaultDeviceName;
import com.lorvevel.libmmi1562.stage.MmiStageGetClassicDefaultDeviceNameRelay;
import com.lorvevel.libmmi1562.stage.MmiStageGetClassicUserDeviceName;
import com.lorvevel.libmmi1562.stage.MmiStageGetClassicUserDeviceNameRelay;
import com.lorvevel.libmmi1562.stage.MmiStageGetFwInfo;
import com.lorvevel.libmmi1562.stage.MmiStageGetFwInfoRelay;
import com.lorvevel.libmmi1562.stage.MmiStageGetFwVersion;
import com.lorvevel.libmmi1562.stage.MmiStageGetGameMode;
import com.lorvevel.libmmi1562.stage.MmiStageGetKeyActionFromRam;
import com.lorvevel.libmmi1562.stage.MmiStageGetKeyActionFromRamRelay;
import com.lorvevel.libmmi1562.stage.MmiStageGetLinkHistory;
import com.lorvevel.libmmi1562.stage.MmiStageGetPairingModeState;
import com.lorvevel.libmmi1562.stage.MmiStageGetPassThruGain;
import com.lorvevel.libmmi1562.stage.MmiStageGetShareMode;
import com.lorvevel.libmmi1562.stage.MmiStageGetVaIndex;
import com.lorvevel.libmmi1562.stage.MmiStageGetVaIndexRelay;
import com.lorvevel.libmmi1562.stage.MmiStageLeakageDetection;
import com.lorvevel.libmmi1562.stage.MmiStageReadAncNv;
import com.lorvevel.libmmi1562.stage.MmiStageReloadNv;
import com.lorvevel.libmmi1562.stage.MmiStageReloadNvRelay;
import com.lorvevel.libmmi1562.stage.MmiStageSetAncPassThruGain;
import com.lorvevel.libmmi1562.stage.MmiStageSetClassicDeviceName;
import com.lorvevel.libmmi1562.stage.MmiStageSetClassicDeviceNameRelay;
import com.lorvevel.libmmi1562.stage.MmiStageSetDeviceLink;
import com.lorvevel.libmmi1562.stage.MmiStageSetGameMode;
import com.lorvevel.libmmi1562.stage.MmiStageSetKeyActionToRam;
import com.lorvevel.libmmi1562.stage.MmiStageSetKeyActionToRamRelay;
import com.lorvevel.libmmi1562.stage.MmiStageSetPairingModeState;
import com.lorvevel.libmmi1562.stage.MmiStageSetShareMode;
import com.lorvevel.libmmi1562.stage.MmiStageSetVaIndex;
import com.lorvevel.libmmi1562.stage.MmiStageSetVaIndexRelay;
import com.lorvevel.libmmi1562.stage.MmiStageTwsGetBattery;
import com.lorvevel.libmmi1562.stage.MmiStageTwsGetBatteryRelay;
import com.lorvevel.libmmi1562.stage.MmiStage_IR_GetOnOff;
import com.lorvevel.libmmi1562.stage.MmiStage_IR_SetOnOff;
import com.lorvevel.libmmi1562.stage.MmiStage_WriteNV;
import com.lorvevel.libmmi1562.stage.MmiStage_WriteNVRelay;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs the MMI commands of the 1562 earbuds as a queue of stages, one at a time, as libmmi's
 * LorvevelMmiMgr does: a stage starts when the previous one gets its final answer or when the
 * queue is polled while idle; device notifications are handed to the listeners, and a response
 * timer ends the flow when the device stays silent.
 */
public class LorvevelMmiMgr implements LorvevelMgrInterface {

    /**
     * Also the key under which both host listeners are added in the constructor and removed in
     * destroy.
     */
    private static final String TAG = "LorvevelMmiMgr1562";

    /** Default response timeout in ms; each stop or timeout path resets mRspTimeout to it. */
    public static int TIMEOUT_RACE_CMD_NOT_RSP = 2000;

    /** NV key of the ANC settings, read by MmiStageReadAncNv and written back by saveAncData. */
    private static final int NVKEY_ANC = 0xE1E0;
    /** NV key of the voice-assistant index, written by MmiStageSetVaIndex. */
    private static final short NVKEY_VA_INDEX = (short) 0xF2EA;

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Concurrent because the public methods offer stages without holding the flow lock, while the
     * packet and timer threads poll or clear the queue under that lock. Stages run strictly in
     * insertion order.
     */
    protected Queue<ILorvevelMmiStage> mStagesQueue = new ConcurrentLinkedQueue<>();

    /**
     * Both are replaced on each startRspTimer and cleared by stopRspTimer under
     * mUnfairTimerLocker. The timeout task clears only mTimerForRspTimeout, and it does so under
     * the flow lock.
     */
    private Timer mTimerForRspTimeout;
    private TimerTask mTimeoutTaskForRspTimeout;
    /**
     * Read only when startRspTimer schedules the next timeout.
     */
    private int mRspTimeout = TIMEOUT_RACE_CMD_NOT_RSP;

    /**
     * null means no stage is running. Every assignment happens while mUnfairFlowLocker is held,
     * and a new stage starts only when this was null or its predecessor has finished.
     */
    private ILorvevelMmiStage mCurrentStage;
    /**
     * ORed with each stage's own isStopWhenFail on both the failed-answer path and the timeout
     * path.
     */
    private boolean mIsMgrStopWhenFail = false;

    /**
     * null until a partner entry has been seen. It changes only through setAwsPeerDst, which
     * tracks the null/non-null transitions.
     */
    private Dst mAwsPeerDst;

    /**
     * How long, in ms, a thread waits for the flow or timer lock after an immediate tryLock fails.
     * When the wait runs out, the work is skipped, not queued.
     */
    private final int TIMEOUT_FLOW_LOCKER = 5000;
    private final int TIMEOUT_TIMER_LOCKER = 3000;
    /**
     * Default ReentrantLocks are non-fair. Reentrancy matters for the timer lock: startRspTimer
     * calls stopRspTimer while holding it, and the inner tryLock succeeds at once for the holder.
     */
    ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    ReentrantLock mUnfairTimerLocker = new ReentrantLock();

    String mBdAddr;
    AbstractHost mAbstractHost;

    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr = new LorvevelMmiListenerMgr();

    private LinkParam mLinkParam;

    /**
     * Returns true for packets it consumed or dropped. Returns false when a running stage is not
     * waiting or does not expect the packet, or when no stage is running and the packet is not an
     * indication.
     */
    private HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            try {
                if (!(mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS))) {
                    // lock not acquired, drop the packet
                    return true;
                }
                try {
                    // RACE id little-endian in bytes 4 and 5, packet type in byte 1
                    int raceId = Converter.bytesToU16(packet[5], packet[4]);
                    int packetType = packet[1];

                    // The notification checks run before any stage matching, so a packet they
                    // claim never reaches the current stage, even while it waits. A RESPONSE-type
                    // 0x0901 answer passes all of them, since none accepts that type for 0x0901.
                    if (isDeviceShareModeNotify(raceId, packet, packetType)) {
                        return true;
                    }
                    if (checkNotifyFromDevice(raceId, packet)) {
                        return true;
                    }
                    if (checkDeviceOperationNotify(raceId, packet, packetType)) {
                        return true;
                    }
                    // Its result is ignored: a 0x0D00 answer updates the peer here and still goes
                    // on to a stage that is waiting for it.
                    checkTwsLinkStatusChangeReport(raceId, packet, packetType);

                    // With nothing running, only indications are consumed, and they are passed on
                    // as raw device data.
                    if (mCurrentStage == null) {
                        return checkUnknownNotifyFromDevice(packet);
                    }
                    if (!mCurrentStage.isWaitingResp()) {
                        gLogger.d(TAG, "mIsWaitingResp == false");
                        return false;
                    }
                    gLogger.d(TAG, "packet: " + Converter.byte2HexStr(packet));
                    if (!mCurrentStage.isExpectedResp(raceId, packetType, packet)) {
                        gLogger.d(TAG, "not the expected race ID or Type");
                        return false;
                    }
                    // Cancelled as soon as an expected answer arrives, before handleResp runs.
                    stopRspTimer();
                    mCurrentStage.handleResp(raceId, packet, packetType);
                    // A multi-packet answer keeps the stage current and returns here. The lock is
                    // released, and the next packet comes through the same path.
                    if (mCurrentStage.isContinueReceivingNextPackage()) {
                        return true;
                    }

                    // On success the app listeners are notified with the stage name, and control
                    // falls through to the next stage.
                    if (mCurrentStage.isRespStatusSuccess()) {
                        gLorvevelMmiListenerMgr.notifyAppListenersSuccess(mCurrentStage.getSimpleName());
                    } else {
                        // When the stage retries, it stays current and nothing else runs.
                        if (mCurrentStage.doRetry()) {
                            return true;
                        }
                        // On the stop path, the timeout goes back to its default and pending
                        // stages are dropped. The stage name is taken before mCurrentStage is
                        // cleared, the scheduler is released, and onStopped reports the failed
                        // stage. A failure with neither flag falls through like a success, only
                        // without the success notice.
                        if (mIsMgrStopWhenFail || mCurrentStage.isStopWhenFail()) {
                            gLogger.d(TAG, "stop when fail");
                            setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);
                            String stageName = mCurrentStage.getSimpleName();
                            renewStageQueue();
                            mCurrentStage = null;
                            mAbstractHost.unlockScheduler(MmiLockerKey.Key);
                            gLorvevelMmiListenerMgr.onStopped(stageName);
                            return true;
                        }
                    }

                    // The next stage starts on this thread while the lock is still held. With an
                    // empty queue, the scheduler is released instead.
                    mCurrentStage = mStagesQueue.poll();
                    if (mCurrentStage != null) {
                        gLogger.d(TAG, "mCurrentStage = " + mCurrentStage.getSimpleName());
                        mCurrentStage.start();
                    } else {
                        gLogger.d(TAG, "mCurrentStage == null");
                        mAbstractHost.unlockScheduler(MmiLockerKey.Key);
                    }
                    return true;
                } finally {
                    if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                        mUnfairFlowLocker.unlock();
                    }
                }
            } catch (Exception e) {
                gLogger.e(e);
                return true;
            }
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData sentData) {

        }
    };

    private HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {

        }

        @Override
        public void onHostDisconnected() {
            // The timer is stopped so no timeout fires for a stage whose link is gone.
            // mCurrentStage and the queue stay as they are until onHostInitialized.
            gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());
            stopRspTimer();
            if (mAbstractHost.getReopenFlag()) {
                mAbstractHost.reopen();
            }
        }

        @Override
        public void onHostWaitingConnectable() {

        }

        @Override
        public void onHostInitialized() {
            // a re-initialized host has no command in flight: drop the queue and the current stage
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);
            try {
                // If the lock is not won within TIMEOUT_FLOW_LOCKER, the queue and the current
                // stage survive. When it is won, the dropped stages get no onStopped or timeout
                // callback.
                if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    try {
                        mStagesQueue.clear();
                        mCurrentStage = null;
                    } finally {
                        if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                            mUnfairFlowLocker.unlock();
                        }
                    }
                }
            } catch (Exception e) {
                gLogger.e(e);
            }
        }

        @Override
        public void onHostError(int error) {

        }
    };

    /**
     * The listeners are registered at once, so packets can arrive before the first stage is
     * queued; such packets are handled by the notification checks alone.
     */
    public LorvevelMmiMgr(String bdAddr, AbstractHost host, LinkParam linkParam) {
        mBdAddr = bdAddr;
        mAbstractHost = host;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        mLinkParam = linkParam;
    }

    /**
     * Share-mode notification, as in libmmi1568: type 0x5A, RACE id 0x0901, module 12 in bytes
     * 6-7; byte 8 is the status and byte 9 the state.
     */
    private boolean isDeviceShareModeNotify(int raceId, byte[] packet, int packetType) {
        // Example: a CMD_NEED_RESP 0x0901 packet with bytes 6-9 = 0C 00 00 01 reports share-mode
        // state 1. The length test guards packet[9].
        if (packetType != RaceType.CMD_NEED_RESP || raceId != 0x0901 || packet.length < 10) {
            return false;
        }
        if (Converter.bytesToShort(packet[7], packet[6]) != 12) {
            return false;
        }
        gLogger.d(TAG, "isDeviceShareModeNotify");
        // A nonzero status byte still consumes the packet, only without a listener call.
        if (packet[8] == 0) {
            gLorvevelMmiListenerMgr.notifyShareModeState(packet[9]);
        }
        return true;
    }

    /**
     * Status notification (type 0x5C / 0x5D, RACE id 0x0901): the module in bytes 6-7, 0 in byte 8
     * and its status in byte 9, handed on as notifyUpdateDeviceStatus(module, status).
     */
    private boolean checkNotifyFromDevice(int raceId, byte[] packet) {
        // packet[1] is tested directly; it is the same value the caller passes as packetType.
        if (packet.length < 10 || raceId != 0x0901 || (packet[1] != RaceType.CMD_NO_RESP && packet[1] != RaceType.INDICATION)) {
            return false;
        }
        // A nonzero byte 8 lets the packet fall through to the later checks and the current stage.
        if (packet[8] != 0x00) {
            return false;
        }
        gLogger.d(TAG, "notify packet = " + Converter.byte2HexStr(packet));
        int moduleId = Converter.bytesToShort(packet[7], packet[6]);
        gLorvevelMmiListenerMgr.notifyUpdateDeviceStatus(moduleId, packet[9]);
        return true;
    }

    /**
     * Device-operation notification (type 0x5D, RACE id 0x2C86), laid out as the answers of the
     * 0x2C86 stages: byte 7 is the operation type, here 3 (pairing-mode state) or 4 (link status of
     * a device), bytes 8-9 the module and the data from byte 10, handed on as
     * notifyUpdateDeviceData(type, data).
     */
    private boolean checkDeviceOperationNotify(int raceId, byte[] packet, int packetType) {
        // A length over 10 means at least one data byte. Example: a 12-byte packet of type 3 hands
        // on bytes 10-11. Other operation types fall through to the stage.
        if (packetType != RaceType.INDICATION || raceId != 0x2C86 || packet.length <= 10 || (packet[7] != 3 && packet[7] != 4)) {
            return false;
        }
        gLogger.d(TAG, "device operation notify = " + Converter.byte2HexStr(packet));
        gLorvevelMmiListenerMgr.notifyUpdateDeviceData(packet[7], Arrays.copyOfRange(packet, 10, packet.length));
        return true;
    }

    /** With no stage running, a 0x5D packet goes to the listeners whole, with module id -1. */
    private boolean checkUnknownNotifyFromDevice(byte[] packet) {
        // The listeners get a copy, not the host's array. Anything other than an indication
        // returns false.
        if (packet.length >= 2 && packet[1] == RaceType.INDICATION) {
            gLogger.d(TAG, "unknown notify packet = " + Converter.byte2HexStr(packet));
            gLorvevelMmiListenerMgr.notifyUpdateDeviceData(-1, Arrays.copyOf(packet, packet.length));
            return true;
        }
        return false;
    }

    /**
     * A 0x5B / 0x5D packet of RACE id 0x0D00 lists (type, id) pairs from byte 6; the partner is
     * the first of type 5, and the peer is set (or cleared) from it.
     */
    private boolean checkTwsLinkStatusChangeReport(int raceId, byte[] packet, int packetType) {
        // Every matching packet calls setAwsPeerDst, so a list with no type-5 entry clears a known
        // peer and reports status 104 as 0. The loop bound keeps packet[i + 1] in range.
        if ((packetType != RaceType.RESPONSE && packetType != RaceType.INDICATION) || raceId != 0x0D00) {
            return false;
        }
        Dst partnerDst = null;
        for (int i = 6; i < packet.length - 1; i += 2) {
            if (packet[i] == 5) {
                partnerDst = new Dst();
                partnerDst.Type = packet[i];
                partnerDst.Id = packet[i + 1];
                break;
            }
        }
        gLogger.d(TAG, partnerDst == null ? "partner not existing" : "partner found");
        setAwsPeerDst(partnerDst);
        return true;
    }

    public final LinkParam getLinkParam() {
        return mLinkParam;
    }

    /**
     * Takes no flow lock. It stops the timer, releases the scheduler and removes both listeners;
     * any failure is only logged.
     */
    @Override
    public final void destroy() {
        gLogger.d(TAG, "destroy()");
        try {
            stopRspTimer();
            if (mAbstractHost != null) {
                mAbstractHost.unlockScheduler(MmiLockerKey.Key);
                mAbstractHost.removeHostStateListener(TAG);
                mAbstractHost.removeHostDataListener(TAG);
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    public final void addListener(String tag, LorvevelMmiListener listener) {
        gLorvevelMmiListenerMgr.addListener(tag, listener);
    }

    public final void removeListener(String tag) {
        gLorvevelMmiListenerMgr.removeListener(tag);
    }

    /** Applies to both failed responses and response timeouts. */
    public final void setMgrStopWhenFail(boolean isMgrStop) {
        mIsMgrStopWhenFail = isMgrStop;
    }

    /**
     * Only forwards the side to the listeners; the manager keeps no copy.
     */
    public final void setAgentIsRight(boolean isRight) {
        gLorvevelMmiListenerMgr.notifyAgentIsRight(isRight);
    }

    /**
     * Status 104 (AWS state) is sent only on a change: 1 when a peer appears, 0 when it goes;
     * notifyPartnerExisting on every call.
     */
    public final void setAwsPeerDst(Dst peerDst) {
        // Example: going from null to a peer sends 104 = 1 and notifyPartnerExisting(true); going
        // from one peer to another sends only notifyPartnerExisting(true).
        if (mAwsPeerDst == null && peerDst != null) {
            gLorvevelMmiListenerMgr.notifyUpdateDeviceStatus(104, 1);
        }
        if (mAwsPeerDst != null && peerDst == null) {
            gLorvevelMmiListenerMgr.notifyUpdateDeviceStatus(104, 0);
        }
        mAwsPeerDst = peerDst;
        gLorvevelMmiListenerMgr.notifyPartnerExisting(mAwsPeerDst != null);
    }

    public final Dst getAwsPeerDst() {
        return mAwsPeerDst;
    }

    public final AbstractHost getHost() {
        return mAbstractHost;
    }

    /** Drops pending stages only; the current stage keeps running. */
    public final void renewStageQueue() {
        mStagesQueue.clear();
    }

    /** Starts the head of the queue only when no stage is running. */
    public final synchronized void startPollStageQueue() {
        gLogger.d(TAG, "startPollStageQueue");
        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                try {
                    if (mCurrentStage == null) {
                        mCurrentStage = mStagesQueue.poll();
                        if (mCurrentStage != null) {
                            mCurrentStage.start();
                        }
                    } else {
                        gLogger.d(TAG, "mCurrentStage is " + mCurrentStage.getSimpleName());
                    }
                } finally {
                    if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                        mUnfairFlowLocker.unlock();
                    }
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    /**
     * Adds the stages in argument order before a single poll. Methods that offer to mStagesQueue
     * themselves and then call startPollStageQueue get the same effect.
     */
    private void offerAndPoll(ILorvevelMmiStage... stages) {
        mStagesQueue.addAll(Arrays.asList(stages));
        startPollStageQueue();
    }

    /**
     * cmdType is logged under the label rspType and handed to MmiStageCommon unchanged.
     */
    public final void sendCustomCommand(byte[] data, byte cmdType) {
        gLogger.d(TAG, "sendCustomCommand: " + Converter.byte2HexStr(data) + "; rspType: " + Converter.byte2HexStr(cmdType));
        offerAndPoll(new MmiStageCommon(this, data, cmdType));
    }

    public final void findMe(byte blink, byte ring, byte target) {
        offerAndPoll(new MmiStageFindMe(this, blink, ring, target));
    }

    public final void getBattery(byte role) {
        // Any role id other than AGENT's, not only PARTNER's, picks the relay stage.
        offerAndPoll(role == AgentPartnerEnum.AGENT.getId() ? new MmiStageTwsGetBattery(this) : new MmiStageTwsGetBatteryRelay(this));
    }

    public final void checkAgentChannel() {
        offerAndPoll(new MmiStageGetAudioChannel(this));
    }

    public final void checkPartnerExistence() {
        offerAndPoll(new MmiStageGetAvaDst(this));
    }

    /** Default name before user name on each side; the agent's before the partner's. */
    public final void getClassicDeviceName(AgentPartnerEnum agentPartner) {
        // A null or any other value matches neither test and queues all four stages.
        if (agentPartner != AgentPartnerEnum.PARTNER) {
            mStagesQueue.offer(new MmiStageGetClassicDefaultDeviceName(this));
            mStagesQueue.offer(new MmiStageGetClassicUserDeviceName(this));
        }
        if (agentPartner != AgentPartnerEnum.AGENT) {
            mStagesQueue.offer(new MmiStageGetClassicDefaultDeviceNameRelay(this));
            mStagesQueue.offer(new MmiStageGetClassicUserDeviceNameRelay(this));
        }
        startPollStageQueue();
    }

    public final void setClassicDeviceName(String deviceName, boolean isTwsDevice) {
        try {
            // If the relay stage's constructor throws, the local stage is already queued, and
            // onStopped is still reported.
            mStagesQueue.offer(new MmiStageSetClassicDeviceName(this, deviceName));
            if (isTwsDevice) {
                mStagesQueue.offer(new MmiStageSetClassicDeviceNameRelay(this, deviceName));
            }
            startPollStageQueue();
        } catch (Exception e) {
            // reported as stopped on another thread, never on the caller's
            new Thread(new Runnable() {
                @Override
                public void run() {
                    gLorvevelMmiListenerMgr.onStopped("MmiStageSetClassicDeviceName");
                }
            }).start();
        }
    }

    public final void getFwVersion(AgentPartnerEnum role) {
        offerAndPoll(new MmiStageGetFwVersion(this, role));
    }

    public final void getFwInfo(AgentPartnerEnum role) {
        // Only PARTNER picks the relay stage; AGENT or null uses the local one.
        offerAndPoll(role == AgentPartnerEnum.PARTNER ? new MmiStageGetFwInfoRelay(this, role) : new MmiStageGetFwInfo(this, role));
    }

    public final void getKeyMap(boolean isLeftEnabled, boolean isRightEnabled) {
        // isLeftEnabled picks the local stage and isRightEnabled the relay one, whichever side the
        // agent is on. With both false nothing is queued, and the poll only starts stages that
        // were already waiting.
        if (isLeftEnabled) {
            mStagesQueue.offer(new MmiStageGetKeyActionFromRam(this));
        }
        if (isRightEnabled) {
            mStagesQueue.offer(new MmiStageGetKeyActionFromRamRelay(this));
        }
        startPollStageQueue();
    }

    /** The key actions are written to RAM on each enabled side; each write reports notifyReloadNv. */
    public final void setKeyMap(boolean isLeftEnabled, boolean isRightEnabled) {
        // Uses the same mapping as getKeyMap: left is local, right is relay.
        if (isLeftEnabled) {
            mStagesQueue.offer(new MmiStageSetKeyActionToRam(this));
        }
        if (isRightEnabled) {
            mStagesQueue.offer(new MmiStageSetKeyActionToRamRelay(this));
        }
        startPollStageQueue();
    }

    public final void getVaIndex(boolean isLeftEnabled, boolean isRightEnabled) {
        // Uses the same mapping again: left queues the local read, right the relay read.
        if (isLeftEnabled) {
            mStagesQueue.offer(new MmiStageGetVaIndex(this));
        }
        if (isRightEnabled) {
            mStagesQueue.offer(new MmiStageGetVaIndexRelay(this));
        }
        startPollStageQueue();
    }

    /** Relay write, local write, then the NV key reloaded on each side. */
    public final void setVaIndex(byte index, boolean isTwsDevice) {
        // With isTwsDevice set, four stages run; without it, only the local write and the local
        // reload.
        if (isTwsDevice) {
            mStagesQueue.offer(new MmiStageSetVaIndexRelay(this, index));
        }
        mStagesQueue.offer(new MmiStageSetVaIndex(this, index));
        if (isTwsDevice) {
            mStagesQueue.offer(new MmiStageReloadNvRelay(this, NVKEY_VA_INDEX));
        }
        mStagesQueue.offer(new MmiStageReloadNv(this, NVKEY_VA_INDEX));
        startPollStageQueue();
    }

    public final void getAncStatus() {
        offerAndPoll(new MmiStageGetAncStatus(this));
    }

    public final void getPassThruGain() {
        offerAndPoll(new MmiStageGetPassThruGain(this));
    }

    public final void turnAncOn(byte filter, byte mode) {
        offerAndPoll(new MmiStageAncOn(this, filter, mode));
    }

    public final void turnAncOff() {
        offerAndPoll(new MmiStageAncOff(this));
    }

    public final void setAncPassThruGain(short gain) {
        offerAndPoll(new MmiStageSetAncPassThruGain(this, gain));
    }

    public final void getAncData() {
        offerAndPoll(new MmiStageReadAncNv(this));
    }

    /** Writes the ANC NV key, on the partner first when asked. */
    public final void saveAncData(byte[] ancData, boolean isTwsDevice) {
        if (isTwsDevice) {
            // The relay write is offered on its own and the local write goes through offerAndPoll;
            // this ordering is what puts the partner first.
            mStagesQueue.offer(new MmiStage_WriteNVRelay(this, NVKEY_ANC, ancData));
        }
        offerAndPoll(new MmiStage_WriteNV(this, NVKEY_ANC, ancData));
    }

    public final void doLeakageDetection(boolean isEnable) {
        offerAndPoll(new MmiStageLeakageDetection(this, isEnable));
    }

    public final void getShareModeState() {
        offerAndPoll(new MmiStageGetShareMode(this));
    }

    public final void setShareMode(boolean isFollower) {
        offerAndPoll(new MmiStageSetShareMode(this, isFollower));
    }

    public final void getPairingModeState() {
        offerAndPoll(new MmiStageGetPairingModeState(this));
    }

    public final void setPairingModeState(boolean isEnabled) {
        offerAndPoll(new MmiStageSetPairingModeState(this, isEnabled));
    }

    public final void getLinkHistory() {
        offerAndPoll(new MmiStageGetLinkHistory(this));
    }

    public final void setDeviceLink(byte action, byte[] targetAddress) {
        offerAndPoll(new MmiStageSetDeviceLink(this, action, targetAddress));
    }

    public final void getAutoPlayPauseStatus() {
        offerAndPoll(new MmiStage_IR_GetOnOff(this));
    }

    public final void setAutoPlayPauseStatus(boolean isOn) {
        offerAndPoll(new MmiStage_IR_SetOnOff(this, isOn));
    }

    public final void getGameModeState() {
        offerAndPoll(new MmiStageGetGameMode(this));
    }

    public final void setGameModeState(boolean isOn) {
        offerAndPoll(new MmiStageSetGameMode(this, isOn));
    }

    /** Applies to the next startRspTimer call only. */
    public final void setRespTimeout(int timeout) {
        mRspTimeout = timeout;
    }

    /**
     * If the timer lock is not won within TIMEOUT_TIMER_LOCKER, the pending timeout keeps running.
     * Cancelling the Timer ends its thread, so each start gets a fresh Timer.
     */
    public final void stopRspTimer() {
        gLogger.d(TAG, "stopRspTimer()");
        try {
            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                try {
                    if (mTimerForRspTimeout != null) {
                        mTimerForRspTimeout.cancel();
                        mTimerForRspTimeout = null;
                    }
                    if (mTimeoutTaskForRspTimeout != null) {
                        mTimeoutTaskForRspTimeout.cancel();
                        mTimeoutTaskForRspTimeout = null;
                    }
                } finally {
                    if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                        mUnfairTimerLocker.unlock();
                    }
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    public final void startRspTimer() {
        gLogger.d(TAG, "startRspTimer()");
        try {
            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                try {
                    // Clears any earlier timer first, so at most one timeout is pending from this
                    // manager. The nested call relies on the lock's reentrancy.
                    stopRspTimer();
                    mTimerForRspTimeout = new Timer();
                    mTimeoutTaskForRspTimeout = new RspTimeoutTask();
                    // The delay is mRspTimeout at this moment: 2000 ms by default, or a value from
                    // setRespTimeout until a stop or timeout path restores the default.
                    mTimerForRspTimeout.schedule(mTimeoutTaskForRspTimeout, mRspTimeout);
                    gLogger.d(TAG, "Rsp Timer started with timeout(ms): " + mRspTimeout);
                } finally {
                    if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                        mUnfairTimerLocker.unlock();
                    }
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    /** Runs on the Timer thread when a stage gets no answer within mRspTimeout. */
    class RspTimeoutTask extends TimerTask {
        @Override
        public final void run() {
            gLogger.d(TAG, "RspTimeoutTask()");
            // The default is restored before the lock is tried, so it takes effect even when the
            // task gives up on the lock.
            setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);
            try {
                if (!(mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS))) {
                    return;
                }
                try {
                    // Only the Timer reference is cleared here, and without the timer lock. The
                    // task field keeps this finished task until the next start or stop.
                    mTimerForRspTimeout = null;
                    // With no stage running, the scheduler is released and nothing is reported.
                    if (mCurrentStage == null) {
                        mAbstractHost.unlockScheduler(MmiLockerKey.Key);
                        return;
                    }
                    String stageName = mCurrentStage.getSimpleName();
                    gLogger.d(TAG, stageName + ": RspTimeoutTask");
                    // A retrying stage stays current, and the timer is not restarted here.
                    if (mCurrentStage.doRetry()) {
                        return;
                    }
                    // Unlike a failed answer without a stop flag, a timeout always drops the
                    // pending stages. The listeners then get onStopped when either stop flag is
                    // set, and onResponseTimeout otherwise.
                    renewStageQueue();
                    boolean isStopWhenFail = mCurrentStage.isStopWhenFail();
                    mCurrentStage = null;
                    mAbstractHost.unlockScheduler(MmiLockerKey.Key);
                    if (isStopWhenFail || mIsMgrStopWhenFail) {
                        gLorvevelMmiListenerMgr.onStopped(stageName);
                    } else {
                        gLorvevelMmiListenerMgr.onResponseTimeout();
                    }
                } finally {
                    if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                        mUnfairFlowLocker.unlock();
                    }
                }
            } catch (Exception e) {
                gLogger.e(e);
            }
        }
    }
}
