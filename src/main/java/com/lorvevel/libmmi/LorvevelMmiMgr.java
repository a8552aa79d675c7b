/*
 * Runs a one-at-a-time queue of request stages against a device reached through an AbstractHost,
 * and routes the packets that come back. The public request methods build stage objects, offer
 * them to mStagesQueue and call startPollStageQueue, which starts the head stage only when no
 * stage is current. Each incoming packet reaches mHostDataListener, which first picks out
 * device-initiated notifications (audio path, status updates, role-handover results, link status).
 * Otherwise it gives the packet to the current stage and, once that stage finishes, starts the
 * next queued stage or unlocks the host scheduler if none is left. A one-shot response timer runs
 * RspTimeoutTask, which retries or abandons the current stage. mUnfairFlowLocker guards the
 * current stage and how the queue moves on, and mUnfairTimerLocker guards the timer fields;
 * results go to gLorvevelMmiListenerMgr, or to mLorvevelCustomizedApiListener for customized
 * stages.
 */
package com.lorvevel.libmmi;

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
import com.lorvevel.libmmi.model.NvrDescriptor;
import com.lorvevel.libmmi.parser.NvrBinParser;
import com.lorvevel.libmmi.stage.ILorvevelMmiStage;
import com.lorvevel.libmmi.stage.MmiStage;
import com.lorvevel.libmmi.stage.MmiStageAncOff;
import com.lorvevel.libmmi.stage.MmiStageAncOn;
import com.lorvevel.libmmi.stage.MmiStageCheckAgentChannel;
import com.lorvevel.libmmi.stage.MmiStageCommon;
import com.lorvevel.libmmi.stage.MmiStageFindMe;
import com.lorvevel.libmmi.stage.MmiStageGetA2dpInfo;
import com.lorvevel.libmmi.stage.MmiStageGetAncStatus;
import com.lorvevel.libmmi.stage.MmiStageGetAntennaInfo;
import com.lorvevel.libmmi.stage.MmiStageGetAntennaInfoRelay;
import com.lorvevel.libmmi.stage.MmiStageGetAudioPath;
import com.lorvevel.libmmi.stage.MmiStageGetAvaDst;
import com.lorvevel.libmmi.stage.MmiStageGetClassicDefaultDeviceName;
import com.lorvevel.libmmi.stage.MmiStageGetClassicDefaultDeviceNameRelay;
import com.lorvevel.libmmi.stage.MmiStageGetClassicDeviceAddr;
import com.lorvevel.libmmi.stage.MmiStageGetClassicDeviceAddrRelay;
import com.lorvevel.libmmi.stage.MmiStageGetClassicUserDeviceName;
import com.lorvevel.libmmi.stage.MmiStageGetClassicUserDeviceNameRelay;
import com.lorvevel.libmmi.stage.MmiStageGetFwInfo;
import com.lorvevel.libmmi.stage.MmiStageGetFwInfoRelay;
import com.lorvevel.libmmi.stage.MmiStageGetFwVersion;
import com.lorvevel.libmmi.stage.MmiStageGetGameMode;
import com.lorvevel.libmmi.stage.MmiStageGetKeyMap;
import com.lorvevel.libmmi.stage.MmiStageGetKeyMapRelay;
import com.lorvevel.libmmi.stage.MmiStageGetNV_3MEnabled;
import com.lorvevel.libmmi.stage.MmiStageGetNV_A2dpSinkLatency;
import com.lorvevel.libmmi.stage.MmiStageGetNV_AACEnabled;
import com.lorvevel.libmmi.stage.MmiStageGetNV_AACSettings;
import com.lorvevel.libmmi.stage.MmiStageGetNV_SBCSettings;
import com.lorvevel.libmmi.stage.MmiStageGetPassThruGain;
import com.lorvevel.libmmi.stage.MmiStageGetSdkFullVersion;
import com.lorvevel.libmmi.stage.MmiStageGetSdkVersion;
import com.lorvevel.libmmi.stage.MmiStageGetVaIndex;
import com.lorvevel.libmmi.stage.MmiStageGetVaIndexRelay;
import com.lorvevel.libmmi.stage.MmiStageGetVpIndex;
import com.lorvevel.libmmi.stage.MmiStageLeakageDetection;
import com.lorvevel.libmmi.stage.MmiStageQueryFindMeState;
import com.lorvevel.libmmi.stage.MmiStageQueryVPLanguage;
import com.lorvevel.libmmi.stage.MmiStageReadAncNv;
import com.lorvevel.libmmi.stage.MmiStageReloadNv;
import com.lorvevel.libmmi.stage.MmiStageReloadNvRelay;
import com.lorvevel.libmmi.stage.MmiStageRoleSwitch;
import com.lorvevel.libmmi.stage.MmiStageSendKeyEvent;
import com.lorvevel.libmmi.stage.MmiStageSendKeyEventRelay;
import com.lorvevel.libmmi.stage.MmiStageSetAncPassThruGain;
import com.lorvevel.libmmi.stage.MmiStageSetAudioPath;
import com.lorvevel.libmmi.stage.MmiStageSetClassicDeviceName;
import com.lorvevel.libmmi.stage.MmiStageSetClassicDeviceNameRelay;
import com.lorvevel.libmmi.stage.MmiStageSetGameMode;
import com.lorvevel.libmmi.stage.MmiStageSetKeyMap;
import com.lorvevel.libmmi.stage.MmiStageSetKeyMapRelay;
import com.lorvevel.libmmi.stage.MmiStageSetPeerKeyMap;
import com.lorvevel.libmmi.stage.MmiStageSetPeerKeyMapRelay;
import com.lorvevel.libmmi.stage.MmiStageSetVaIndex;
import com.lorvevel.libmmi.stage.MmiStageSetVaIndexRelay;
import com.lorvevel.libmmi.stage.MmiStageSetVpIndex;
import com.lorvevel.libmmi.stage.MmiStageTwsGetBattery;
import com.lorvevel.libmmi.stage.MmiStage_IR_GetOnOff;
import com.lorvevel.libmmi.stage.MmiStage_IR_SetOnOff;
import com.lorvevel.libmmi.stage.MmiStage_ReclaimNvkey;
import com.lorvevel.libmmi.stage.MmiStage_ReclaimNvkeyRelay;
import com.lorvevel.libmmi.stage.MmiStage_WriteNV;
import com.lorvevel.libmmi.stage.MmiStage_WriteNVRelay;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every stage built here receives this instance in its constructor, and the public helpers such as
 * getHost, startRspTimer, setRespTimeout, renewStageQueue and getAwsPeerDst are what those stages
 * are able to call back into.
 */
public class LorvevelMmiMgr implements LorvevelMgrInterface {

    private static final String TAG = "LorvevelMmiMgr";

    /**
     * Default response timeout in milliseconds. It is public and not final, so changing it affects
     * every instance, but only when mRspTimeout is next reset to it: after a response timeout, or
     * after a stop-on-fail in the data listener.
     */
    public static int TIMEOUT_RACE_CMD_NOT_RSP = 2000;

    /**
     * Process-wide logger singleton; every log line here is tagged with TAG.
     */
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Pending stages in FIFO order. Request methods offer into it without taking
     * mUnfairFlowLocker, which a concurrent queue permits, while polling to advance the flow
     * happens under that lock.
     */
    protected Queue<ILorvevelMmiStage> mStagesQueue = new ConcurrentLinkedQueue<>();

    /**
     * A new Timer is created for every startRspTimer and cancelled in stopRspTimer; both fields
     * are read and written under mUnfairTimerLocker, except that RspTimeoutTask nulls the Timer
     * under the flow lock.
     */
    private Timer mTimerForRspTimeout;
    private TimerTask mTimeoutTaskForRspTimeout;
    /**
     * Delay used by the next startRspTimer call; a change made while a timer is pending does not
     * affect that timer.
     */
    private int mRspTimeout = TIMEOUT_RACE_CMD_NOT_RSP;

    /**
     * Stage in flight, or null when idle. Only this stage is offered response packets, and
     * startPollStageQueue starts a new stage only while this is null.
     */
    private ILorvevelMmiStage mCurrentStage;
    /**
     * When true, a failed response or a final timeout from any stage stops the whole queue, even
     * for stages whose own isStopWhenFail is false.
     */
    private boolean mIsMgrStopWhenFail = false;

    /**
     * Partner destination taken from the last link status report, or null when the report had no
     * type-5 entry.
     */
    private Dst mAwsPeerDst;

    /**
     * Set by each startCustomizedMmiStages call; it is used only for stages whose
     * isCustomizedStage is true, and the general listener manager is used otherwise.
     */
    LorvevelCustomizedApiListener mLorvevelCustomizedApiListener = null;

    /**
     * Maximum waits for the two locks: 5000 ms for the flow lock and 3000 ms for the timer lock.
     * Each use first tries an immediate tryLock and then a timed one, and gives up silently if
     * both fail.
     */
    private final int TIMEOUT_FLOW_LOCKER = 5000;
    private final int TIMEOUT_TIMER_LOCKER = 3000;
    /**
     * Both locks are reentrant, which the code relies on: startRspTimer calls stopRspTimer while
     * holding the timer lock, and startCustomizedMmiStages calls startPollStageQueue while holding
     * the flow lock.
     */
    ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    ReentrantLock mUnfairTimerLocker = new ReentrantLock();

    /**
     * Handles every packet the host delivers. It returns true for packets consumed here
     * (notifications, stage responses, packets dropped because the lock was busy, and packets that
     * threw) and false for role-handover results and for packets that no branch claims.
     */
    private HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            long miliseconds = TIMEOUT_FLOW_LOCKER;
            try {

                    // If the flow lock cannot be obtained within 5 s, the packet is not processed
                    // at all and the method reports it as handled.
                    if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(miliseconds, TimeUnit.MILLISECONDS)) {
                        // The module id is built from bytes 4 and 5 and the type is byte 1 widened
                        // to int. A packet shorter than 6 bytes throws here and ends up in the
                        // catch, which returns true.
                        int moduleId = Converter.bytesToU16(packet[5], packet[4]);
                        // The order below matters: audio-path, status-notify and role-handover
                        // packets are claimed before the current stage is consulted, so a packet
                        // matching those filters never reaches mCurrentStage, even while it is
                        // waiting.
                        int packetType = packet[1];

                        /*====== Check audio path notify ======*/
                        if(isDeviceAudioPathNotify(moduleId, packet, packetType)) {
                            return true;
                        }

                        /*====== Check if there is any notification from device ======*/
                        if (checkNotifyFromDevice(moduleId, packet, packetType)) {
                            return true;
                        }

                        // This is the only notification branch that returns false; the listener
                        // manager has already been told of the result by the time it returns.
                        if(isDeviceRhoDone(moduleId, packet, packetType)) {
                            gLogger.d(TAG, "RHO Done");
                            return false;
                        }

                        /*====== Check link status change notify ======*/
                        checkTwsLinkStatusChangeReport(moduleId, packet, packetType);

                        // The link status check just above runs on every packet and its result is
                        // ignored, so a matching 0x0D00 packet updates the peer Dst and still goes
                        // on to the stage logic below.
                        if (mCurrentStage == null) {
                            // check if it's unknown packet from device
                            boolean isCaptured = checkUnknownNotifyFromDevice(moduleId, packet, packetType);
                            // With no stage current, only INDICATION packets are captured as
                            // unknown notifications; any other type falls through to return false.
                            if (isCaptured) {
                                return true;
                            }
                        }
                        else if (!mCurrentStage.isWaitingResp()) {
                            // The stage exists but is not waiting, so the packet is only logged
                            // and the method returns false.
                            gLogger.d(TAG, "mIsWaitingResp == false");
                        }
                        else {
                            gLogger.d(TAG, "packet: " + Converter.byte2HexStr(packet));
                            // Each stage decides for itself whether the module id, type and bytes
                            // match its request; a mismatch is only logged and falls through to
                            // return false.
                            if(mCurrentStage.isExpectedResp(moduleId, packetType, packet)) {
                                // The pending timeout for this request is cancelled before the
                                // response is handled, so the timer task does not retry or abandon
                                // a stage that has already answered.
                                stopRspTimer();

                                mCurrentStage.handleResp(moduleId, packet, packetType);
                                // For multi-packet answers the stage stays current and the queue
                                // does not advance; nothing in this method restarts the timer
                                // cancelled above.
                                if (mCurrentStage.isContinueReceivingNextPackage()) {
                                    return true;
                                }

                                // Success is reported under the stage's simple name, and then
                                // control falls through to start the next queued stage.
                                if (mCurrentStage.isRespStatusSuccess()) {
                                    gLorvevelMmiListenerMgr.notifyAppListenersSuccess(mCurrentStage.getSimpleName());
                                } else {
                                    // Handle failed response
                                    if (mCurrentStage.doRetry()) {
                                        // A retrying stage stays current and the queue is left
                                        // untouched.
                                        return true;
                                    }

                                    // If neither flag is set, a failed response falls through to
                                    // the next-stage code below, so one failing stage does not
                                    // block the stages after it.
                                    if (mIsMgrStopWhenFail || mCurrentStage.isStopWhenFail()) {
                                        gLogger.d(TAG, "stop when fail");

                                        // Resetting the timeout here keeps a timeout set by or for
                                        // this stage from carrying over to the next run.
                                        setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);
                                        // The name and the customized flag are read before
                                        // mCurrentStage is cleared, because the listener calls
                                        // below still need them. Clearing the queue discards every
                                        // pending stage, including ones queued by other requests.
                                        String stageName = mCurrentStage.getSimpleName();
                                        renewStageQueue();
                                        boolean isCustomizedStage = mCurrentStage.isCustomizedStage();
                                        mCurrentStage = null;

                                        // Releases the host scheduler with the same "LorvevelMMI"
                                        // key used in every unlock in this class.
                                        mAbstractHost.unlockScheduler("LorvevelMMI");
                                        // The customized listener is used only when the stage is
                                        // customized and a listener has been set; otherwise the
                                        // general manager's onStopped is called. Either call runs
                                        // while the flow lock is still held.
                                        if (isCustomizedStage && mLorvevelCustomizedApiListener != null) {
                                            gLogger.d(TAG, "mLorvevelCustomizedApiListener.onStopped()");
                                            mLorvevelCustomizedApiListener.onStopped(stageName);
                                        } else {
                                            gLogger.d(TAG, "gLorvevelMmiListenerMgr.onStopped()");
                                            gLorvevelMmiListenerMgr.onStopped(stageName);
                                        }
                                        return true;
                                    }
                                }

                                /*=== Get the Next Stage ===*/
                                mCurrentStage = mStagesQueue.poll();
                                if (mCurrentStage != null) {
                                    gLogger.d(TAG, "mCurrentStage = " + mCurrentStage.getSimpleName());
                                    mCurrentStage.start();
                                } else {
                                    gLogger.d(TAG, "mCurrentStage == null");
                                    mAbstractHost.unlockScheduler("LorvevelMMI");
                                }
                                return true;
                            } else {
                                gLogger.d(TAG, "not the expected race ID or Type");
                            }
                        }
                    } else {
                        // lock not acquired, drop the packet
                        return true;
                    }
            }
            catch (Exception e) {
                // Any exception, including one from a short packet, a stage or a listener
                // callback, is logged and the packet is reported as handled.
                gLogger.e(e);
                return true;
            }
            finally {
                // The lock may not be held here (the drop branch, or a timed tryLock that was
                // interrupted), so unlock only when this thread owns it.
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }
            // Reached when no branch claimed the packet: no matching notification, an idle manager
            // with a non-INDICATION packet, a stage not waiting, or an unexpected response.
            return false;
        };

        // Left empty; scheduler timeouts do not affect the stage flow here.
        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData iTxScheduledData) {

        }
    };

    /**
     * Recognises two formats of status notification on module 0x0901 with type CMD_NO_RESP or
     * INDICATION. The longer data form is tried first, and a packet that fails it can still match
     * the shorter status form, for example a 13-byte packet whose byte 12 is 0x04 and byte 8 is
     * 0x00.
     */
    private boolean checkNotifyFromDevice(int moduleId, byte[] packet, int packetType) {
        if (packet.length >= 13) {
            if ((packet[1] == RaceType.CMD_NO_RESP || packet[1] == RaceType.INDICATION) && moduleId == 0x0901) {
                if (packet[6] == (byte)0x05 && packet[7] == (byte)0x00 && packet[8] == (byte)0x00 && packet[12] == (byte)0x05) {

                    gLogger.d(TAG, "Get notify for status update from device.");

                    gLogger.d(TAG, "notify packet = " + Converter.byte2HexStr(packet));

                    // Parse packet and remove RACE header
                    int origModuleId = packet[7] << 8;
                    // Byte 7 is the high part and byte 6 the low part of the original module id.
                    // In this branch bytes 6 and 7 were just required to be 0x05 and 0x00, so the
                    // result is always 0 << 8 + 5 = 5.
                    origModuleId += packet[6];

                    // Get payload to give to app
                    byte[] payload = Arrays.copyOfRange(packet, 9, packet.length);

                    // The payload is everything from index 9 to the end: for a 13-byte packet that
                    // is four bytes, including the 0x05 at index 12.
                    gLorvevelMmiListenerMgr.notifyUpdateDeviceData(origModuleId, payload);

                    return true;
                }
            }
        }

        // Shorter status form: needs at least 10 bytes because byte 9 carries the status code.
        if (packet.length >= 10) {
            if ((packet[1] == RaceType.CMD_NO_RESP || packet[1] == RaceType.INDICATION) && moduleId == 0x0901) {
                if (packet[8] == (byte)0x00) {

                    gLogger.d(TAG, "Get notify for status update from device.");

                    gLogger.d(TAG, "notify packet = " + Converter.byte2HexStr(packet));

                    // Parse packet and remove RACE header
                    int origModuleId = packet[7] << 8;
                    // Here bytes 6 and 7 are not fixed, so for example 0x0A and 0x00 give 0 << 8 +
                    // 10 = 10.
                    origModuleId += packet[6];

                    gLogger.d(TAG, "notifyUpdateDeviceStatus: module id = " + origModuleId + ", status code = " + packet[9]);
                    gLorvevelMmiListenerMgr.notifyUpdateDeviceStatus(origModuleId, packet[9]);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fallback used only while no stage is current: any INDICATION is handed on whole, with module
     * id -1 marking that it was not parsed.
     */
    private boolean checkUnknownNotifyFromDevice(int moduleId, byte[] packet, int packetType) {
        if (packet.length >= 2 && packet[1] == RaceType.INDICATION) {
            gLogger.d(TAG, "Get unknown notify from device.");
            gLogger.d(TAG, "notify packet = " + Converter.byte2HexStr(packet));

            // Pass a copy of the whole packet as payload
            byte[] payload = Arrays.copyOfRange(packet, 0, packet.length);

            // The copy spans the whole packet, header included, so listeners receive exactly the
            // bytes the host delivered.
            gLorvevelMmiListenerMgr.notifyUpdateDeviceData(-1, payload);

            return true;
        }

        return false;
    }

    /**
     * Matches only a 21-byte INDICATION on module 0x0E13 with byte 7 zero. It reports a three-byte
     * result made of a fixed 0x01 followed by bytes 19 and 20.
     */
    private boolean checkLeakageDetectionResult(int moduleId, byte[] packet, int packetType) {
        if (moduleId != 0x0E13)
            return false;
        if (packetType != RaceType.INDICATION)
            return false;
        if (packet.length != 21)
            return false;
        if (packet[7] != 0x00)
            return false;

        byte[] leakageData = new byte[3];
        leakageData[0] = (byte)0x01;
        leakageData[1] = packet[19];
        leakageData[2] = packet[20];

        gLogger.d(TAG, "Get leakage detection notify.");

        // packet[7] was required to be 0x00 above, so the status argument passed here is always
        // zero.
        gLorvevelMmiListenerMgr.notifyLeakageDetectionStatus(packet[7], (byte)0x00, leakageData, null);

        return true;
    }

    /**
     * Only disconnection and initialization change any state here; the other callbacks are empty.
     */
    private HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {

        }

        @Override
        public void onHostDisconnected() {
            // On disconnect the pending response timer is cancelled, but the current stage and the
            // queue are kept; they are cleared only when the host reports it is initialized.
            gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());

            // When disconnection, should stop the timer
            stopRspTimer();

            // Reopening happens only when the host's own flag asks for it.
            if (mAbstractHost.getReopenFlag()) {
                mAbstractHost.reopen();
            }
        }

        @Override
        public void onHostWaitingConnectable() {

        }

        @Override
        public void onHostInitialized() {
            // The transport is switched to H4 before the stage state is cleared.
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);

            long miliseconds = TIMEOUT_FLOW_LOCKER;
            try {

                    // Clearing happens under the flow lock so the data listener cannot advance a
                    // stage at the same moment. If the lock is not obtained within 5 s, neither
                    // the queue nor the current stage is cleared.
                    if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(miliseconds, TimeUnit.MILLISECONDS)) {
                        // clear all the stages
                        mStagesQueue.clear();
                        // With mCurrentStage null, the next request's startPollStageQueue starts
                        // its stage right away instead of waiting behind a stage from before
                        // initialization.
                        mCurrentStage = null;
                    }
            }
            catch (Exception e) {
                gLogger.e(e);
            }
            finally {
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }
        }

        @Override
        public void onHostError(int errCode) {

        }
    };

    String mBdAddr;
    AbstractHost mAbstractHost;

    /**
     * Fan-out to application listeners, keyed by tag. It is created at field initialisation, so it
     * already exists when the constructor adds the first listener.
     */
    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr = new LorvevelMmiListenerMgr();

    private LinkParam mLinkParam;

    /**
     * Matches a CMD_NEED_RESP on module 0x0900 of at least 9 bytes whose bytes 6 and 7 form 0x0A
     * (for example 0x0A then 0x00 gives 10). Byte 8 is passed on as the audio path. It is checked
     * before isDeviceRhoDone, which uses the same module and type with id 0x14.
     */
    private boolean isDeviceAudioPathNotify(int moduleId, byte[] packet, int packetType) {
        if(packetType != RaceType.CMD_NEED_RESP)
            return false;

        if(moduleId != 0x0900)
            return false;

        if(packet.length < 9)
            return false;

        if(Converter.bytesToShort(packet[7], packet[6]) != 0x0A)
            return false;

        gLogger.d(TAG, "isDeviceAudioPathNotify");

        int audioPath = packet[8];

        gLorvevelMmiListenerMgr.notifyAudioPath((byte)audioPath);

        return true;
    }

    /**
     * Only forwards to the listener manager; no agent-side state is kept in this class.
     */
    public final void setAgentIsRight(boolean isRight) {
        gLorvevelMmiListenerMgr.notifyAgentIsRight(isRight);
    }

    /**
     * Reads the payload from index 6 as (type, id) byte pairs. The loop bound of length - 1
     * ensures both bytes of a pair exist, so an odd trailing byte is ignored; a 10-byte packet
     * yields pairs at 6 and 8. The first type-5 pair becomes the peer, and none means null.
     */
    private boolean checkTwsLinkStatusChangeReport(int moduleId, byte[] packet, int packetType) {
        if (packetType != RaceType.RESPONSE && packetType != RaceType.INDICATION)
            return false;
        if (moduleId != 0x0D00)
            return false;

        int headerStartIndex = 6;

        List<Dst> allDsts = new ArrayList<>();

        for(int dataIndex = headerStartIndex; dataIndex < packet.length-1; dataIndex += 2) {
            Dst dst = new Dst();
            dst.Type = packet[dataIndex];
            dst.Id = packet[dataIndex+1];
            allDsts.add(dst);
        }

        // the partner is the first Dst of type 5
        Dst partnerDst = null;
        for(Dst dst : allDsts) {
            if(dst.Type == 5)
            {
                partnerDst = dst;
                break;
            }
        }

        if(partnerDst == null) {
            gLogger.d(TAG, "partner not existing");
        } else {
            gLogger.d(TAG, "partner found");
        }

        // Called on every matching report, even when no partner was found, so a report without a
        // type-5 entry clears a previously known peer.
        setAwsPeerDst(partnerDst);

        return true;
    }

    /**
     * Handles the role-handover result: module 0x0900 CMD_NEED_RESP with id 0x14 (20) in bytes 6
     * and 7, result in byte 8 (0x00 means success) and agent channel in byte 9. There is no length
     * check, so a packet shorter than 10 bytes throws and is reported as handled by the listener's
     * catch.
     */
    private boolean isDeviceRhoDone(int moduleId, byte[] packet, int packetType) {
        if(packetType != RaceType.CMD_NEED_RESP)
            return false;

        if(moduleId != 0x0900)
            return false;

        gLogger.d(TAG, "isDeviceRhoDone()");

        if(Converter.bytesToShort(packet[7], packet[6]) != 0x14) {
            gLogger.d(TAG, "module != 20");
            return false;
        }


        byte result = packet[8];
        byte agentChannel = packet[9];

        gLogger.d(TAG, "result = " + Converter.byte2HexStr(result) + ", agentChannel = " + Converter.byte2HexStr(agentChannel));

        boolean succ = false;
        if (result == 0x00) {
            succ = true;
        }

        gLorvevelMmiListenerMgr.notifyRhoDone(succ, agentChannel);

        // The agent side is updated only on success: channel 0x01 means right, and any other value
        // means not right.
        if (succ) {
            if (agentChannel == 0x01) {
                setAgentIsRight(true);
            } else {
                setAgentIsRight(false);
            }
        }

        return true;
    }

    /**
     * Registers the application listener and both host listeners under TAG, so destroy can remove
     * them by that same tag.
     */
    public LorvevelMmiMgr(String bdAddr, AbstractHost host, LorvevelMmiListener listener, LinkParam lorvevelLinkParam) {
        mBdAddr = bdAddr;
        gLorvevelMmiListenerMgr.addListener(TAG, listener);
        mAbstractHost = host;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);

        mLinkParam = lorvevelLinkParam;
    }

    /**
     * Same as the other constructor, but without an application listener; listeners can be added
     * later through addListener.
     */
    public LorvevelMmiMgr(String bdAddr, AbstractHost host, LinkParam lorvevelLinkParam) {
        mBdAddr = bdAddr;
        mAbstractHost = host;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);

        mLinkParam = lorvevelLinkParam;
    }

    public final LinkParam getLinkParam() {
        return mLinkParam;
    }

    /**
     * Cancels the timer, releases the scheduler and detaches from the host and the application
     * listeners. mStagesQueue and mCurrentStage are left as they are. Any exception is logged and
     * not rethrown.
     */
    @Override
    public final void destroy() {
        gLogger.d(TAG, "destroy()");
        try {
            stopRspTimer();
            if (mAbstractHost != null) {
                mAbstractHost.unlockScheduler("LorvevelMMI");
                mAbstractHost.removeHostStateListener(TAG);
                mAbstractHost.removeHostDataListener(TAG);
            }
            gLorvevelMmiListenerMgr.clearListener();
        }
        catch (Exception e) {
            gLogger.e(e);
        }
    }

    public final void addListener(String tag, LorvevelMmiListener listener) {
        gLorvevelMmiListenerMgr.addListener(tag, listener);
    }

    public final void removeListener(String tag) {
        gLorvevelMmiListenerMgr.removeListener(tag);
    }

    /**
     * See mIsMgrStopWhenFail: this flag overrides the per-stage stop setting in both the failure
     * and the timeout paths.
     */
    public final void setMgrStopWhenFail(boolean isMgrStop) {
        mIsMgrStopWhenFail = isMgrStop;
    }

    /**
     * Wraps raw caller bytes in a generic stage. Like every request method here, it queues behind
     * any stage in flight and starts immediately only when the manager is idle.
     */
    public final void sendCustomCommand(byte[] data, byte cmdType) {
        gLogger.d(TAG, "function = sendCustomCommand, variable = data: " + Converter.byte2HexStr(data) + "; rspType: " + Converter.byte2HexStr(cmdType));

        MmiStageCommon stage = null;

        stage = new MmiStageCommon(this, data, cmdType);

        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void findMe(byte mode, byte facility, byte fmSpec) {
        MmiStageFindMe stage = new MmiStageFindMe(this, mode, facility, fmSpec);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void getBattery(byte channelID) {
        MmiStageTwsGetBattery stage = new MmiStageTwsGetBattery(this, channelID);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    /**
     * The enum is tested by exclusion: AGENT queues only the local query, PARTNER only the relay
     * one, and any other value queues both, local first.
     */
    public final void getFwInfo(AgentPartnerEnum channelID) {
        if (channelID != AgentPartnerEnum.PARTNER) {
            mStagesQueue.offer(new MmiStageGetFwInfo(this));
        }

        if (channelID != AgentPartnerEnum.AGENT) {
            mStagesQueue.offer(new MmiStageGetFwInfoRelay(this));
        }

        startPollStageQueue();
    }

    /**
     * A single stage carries the channel id, instead of separate local and relay stages.
     */
    public final void getFwVersion(AgentPartnerEnum channelID) {
        mStagesQueue.offer(new MmiStageGetFwVersion(this, channelID.getId()));
        startPollStageQueue();
    }

    public final void queryFindMeState() {
        MmiStageQueryFindMeState stage = new MmiStageQueryFindMeState(this);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    /**
     * Two overloads build the same stage type; this one also carries the target delay and the
     * agent/partner selector.
     */
    public final void turnAncOn(byte ancType, byte targetDelay, byte agentPartner) {
        MmiStageAncOn stage = new MmiStageAncOn(this, ancType, targetDelay, agentPartner);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void turnAncOn(byte ancType) {
        MmiStageAncOn stage = new MmiStageAncOn(this, ancType);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void turnAncOff(byte channelId) {
        MmiStageAncOff stage = new MmiStageAncOff(this, channelId);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void getAncData() {
        MmiStageReadAncNv stage = new MmiStageReadAncNv(this);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    // queues the stages without starting the poll
    public final void saveAncData(byte[] ancData, boolean isTwsDevice, int nvKey) {
        // For a TWS device, five stages are queued in this order: available-destination query,
        // relay reclaim, relay write, local reclaim, local write. Otherwise only the last two are
        // queued. The NV key reclaimed is sized by ancData.length.
        if (isTwsDevice) {
            MmiStageGetAvaDst stageCheckPartnerExist = new MmiStageGetAvaDst(this);
            mStagesQueue.offer(stageCheckPartnerExist);
            MmiStage_ReclaimNvkeyRelay stageReclaimNVKeyRelay = new MmiStage_ReclaimNvkeyRelay(this, (short)ancData.length);
            mStagesQueue.offer(stageReclaimNVKeyRelay);
            MmiStage_WriteNVRelay stageWriteNVRelay = new MmiStage_WriteNVRelay(this, nvKey, ancData, 3);
            mStagesQueue.offer(stageWriteNVRelay);
        }

        MmiStage_ReclaimNvkey stageReclaimNVKey = new MmiStage_ReclaimNvkey(this, (short)ancData.length);
        mStagesQueue.offer(stageReclaimNVKey);

        MmiStage_WriteNV stageWriteNV = new MmiStage_WriteNV(this, nvKey, ancData, 3);
        mStagesQueue.offer(stageWriteNV);
    }

    public final void doRoleSwitch() {
        MmiStageRoleSwitch stage = new MmiStageRoleSwitch(this);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void checkAgentChannel() {
        MmiStageCheckAgentChannel stage = new MmiStageCheckAgentChannel(this);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void checkPartnerExistence() {
        MmiStageGetAvaDst stage = new MmiStageGetAvaDst(this);

        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void queryVpLanguage() {
        MmiStageQueryVPLanguage stage = new MmiStageQueryVPLanguage(this);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void getVpIndex() {
        MmiStageGetVpIndex stage = new MmiStageGetVpIndex(this);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void setVpIndex(byte vpIndex) {
        MmiStageSetVpIndex stage = new MmiStageSetVpIndex(this, vpIndex);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void getAncStatus() {
        MmiStageGetAncStatus stage = new MmiStageGetAncStatus(this);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void setGameModeState(boolean isOnOff) {
        MmiStageSetGameMode stage = new MmiStageSetGameMode(this, isOnOff);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void getGameModeState() {
        MmiStageGetGameMode stage = new MmiStageGetGameMode(this);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void doLeakageDetection(boolean isPrimerOn) {
        MmiStageLeakageDetection stage = new MmiStageLeakageDetection(this, isPrimerOn);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void setAncPassThruGain(short gainLevel, byte rspComplete, boolean isAllDevices) {
        MmiStageSetAncPassThruGain stage = new MmiStageSetAncPassThruGain(this, gainLevel, rspComplete, isAllDevices);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void getPassThruGain() {
        MmiStageGetPassThruGain stage = new MmiStageGetPassThruGain(this);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void setAudioPath(byte channelId) {
        MmiStageSetAudioPath stage = new MmiStageSetAudioPath(this, channelId);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void getAudioPath() {
        MmiStageGetAudioPath stage = new MmiStageGetAudioPath(this);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    /**
     * Left before right. With both flags false, nothing is queued and the poll still runs.
     */
    public final void getVaIndex(boolean isLeftEnabled, boolean isRightEnabled) {
        if (isLeftEnabled) {
            MmiStageGetVaIndex stage = new MmiStageGetVaIndex(this);
            mStagesQueue.offer(stage);
        }

        if (isRightEnabled) {
            MmiStageGetVaIndexRelay stage = new MmiStageGetVaIndexRelay(this);
            mStagesQueue.offer(stage);
        }
        startPollStageQueue();
    }

    /**
     * For a TWS device, four stages run in this order: relay set, local set, relay reload, local
     * reload. Otherwise only the local set and reload run. The reload always targets key 0xF2EA.
     */
    public final void setVaIndex(byte index, boolean isTwsDevice) {


        if (isTwsDevice) {
            MmiStageSetVaIndexRelay stageRelay = new MmiStageSetVaIndexRelay(this, index);
            mStagesQueue.offer(stageRelay);
        }

        MmiStageSetVaIndex stage = new MmiStageSetVaIndex(this, index);
        mStagesQueue.offer(stage);

        if (isTwsDevice) {
            MmiStageReloadNvRelay reloadNvStageRelay = new MmiStageReloadNvRelay(this, (short) 0xF2EA);
            mStagesQueue.offer(reloadNvStageRelay);
        }

        MmiStageReloadNv reloadNvStage = new MmiStageReloadNv(this, (short) 0xF2EA);
        mStagesQueue.offer(reloadNvStage);

        startPollStageQueue();
    }

    public final void getKeyMap(boolean isLeftEnabled, boolean isRightEnabled) {
        if (isLeftEnabled) {
            MmiStageGetKeyMap stage = new MmiStageGetKeyMap(this);
            mStagesQueue.offer(stage);
        }

        if (isRightEnabled) {
            MmiStageGetKeyMapRelay stage = new MmiStageGetKeyMapRelay(this);
            mStagesQueue.offer(stage);
        }
        startPollStageQueue();
    }

    /**
     * Each enabled side queues three stages (set, peer set, reload of key 0xF2E7); with both sides
     * enabled, six stages run, all local ones before the relay ones.
     */
    public final void setKeyMap(boolean isLeftEnabled, boolean isRightEnabled) {
        if (isLeftEnabled) {
            MmiStageSetKeyMap stage = new MmiStageSetKeyMap(this);
            mStagesQueue.offer(stage);
            MmiStageSetPeerKeyMap stagePeerKeyMap = new MmiStageSetPeerKeyMap(this);
            mStagesQueue.offer(stagePeerKeyMap);
            MmiStageReloadNv reloadNvStage = new MmiStageReloadNv(this, (short) 0xF2E7);
            mStagesQueue.offer(reloadNvStage);
        }

        if (isRightEnabled) {
            MmiStageSetKeyMapRelay stage2 = new MmiStageSetKeyMapRelay(this);
            mStagesQueue.offer(stage2);
            MmiStageSetPeerKeyMapRelay stagePeerKeyMap = new MmiStageSetPeerKeyMapRelay(this);
            mStagesQueue.offer(stagePeerKeyMap);
            MmiStageReloadNvRelay reloadNvStage = new MmiStageReloadNvRelay(this, (short) 0xF2E7);
            mStagesQueue.offer(reloadNvStage);
        }
        startPollStageQueue();
    }

    public final void getAntennaInfo(boolean isLeftEnabled, boolean isRightEnabled) {
        if (isLeftEnabled) {
            MmiStageGetAntennaInfo stage = new MmiStageGetAntennaInfo(this);
            mStagesQueue.offer(stage);
        }

        if (isRightEnabled) {
            MmiStageGetAntennaInfoRelay stage2 = new MmiStageGetAntennaInfoRelay(this);
            mStagesQueue.offer(stage2);
        }
        startPollStageQueue();
    }

    public final void getA2dpInfo() {
        MmiStageGetA2dpInfo stage = new MmiStageGetA2dpInfo(this);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    /**
     * Five NV reads are queued together and run in the order shown, one after another.
     */
    public final void getFieldTrialRelatedNV() {
        MmiStageGetNV_AACEnabled stage = new MmiStageGetNV_AACEnabled(this);
        mStagesQueue.offer(stage);
        MmiStageGetNV_AACSettings stage2 = new MmiStageGetNV_AACSettings(this);
        mStagesQueue.offer(stage2);
        MmiStageGetNV_SBCSettings stage3 = new MmiStageGetNV_SBCSettings(this);
        mStagesQueue.offer(stage3);
        MmiStageGetNV_3MEnabled stage4 = new MmiStageGetNV_3MEnabled(this);
        mStagesQueue.offer(stage4);
        MmiStageGetNV_A2dpSinkLatency stage5 = new MmiStageGetNV_A2dpSinkLatency(this);
        mStagesQueue.offer(stage5);
        startPollStageQueue();
    }

    /**
     * The relay stage follows the local one only for TWS devices.
     */
    public final void setClassicDeviceName(String deviceName, boolean isTwsDevice) {
        try {
            MmiStageSetClassicDeviceName stage = new MmiStageSetClassicDeviceName(this, deviceName);
            mStagesQueue.offer(stage);
            if (isTwsDevice) {
                MmiStageSetClassicDeviceNameRelay stage2 = new MmiStageSetClassicDeviceNameRelay(this, deviceName);
                mStagesQueue.offer(stage2);
            }
            startPollStageQueue();
        }
        catch (Exception e) {
            // If building or queueing a stage throws, the failure is reported as stopped under the
            // fixed name MmiStageSetClassicDeviceName, from a new thread instead of the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    gLorvevelMmiListenerMgr.onStopped("MmiStageSetClassicDeviceName");
                }
            }).start();
        }
    }

    /**
     * Same exclusion rule as getFwInfo. Each selected side queues its default name query before
     * its user name query.
     */
    public final void getClassicDeviceName(AgentPartnerEnum agentPartner) {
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

    public final void getClassicDeviceAddr(AgentPartnerEnum agentPartner) {
        if (agentPartner != AgentPartnerEnum.PARTNER) {
            mStagesQueue.offer(new MmiStageGetClassicDeviceAddr(this));
        }

        if (agentPartner != AgentPartnerEnum.AGENT) {
            mStagesQueue.offer(new MmiStageGetClassicDeviceAddrRelay(this));
        }

        startPollStageQueue();
    }

    public final void getAutoPlayPauseStatus() {
        MmiStage_IR_GetOnOff stage = new MmiStage_IR_GetOnOff(this);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void setAutoPlayPauseStatus(boolean isOn) {
        MmiStage_IR_SetOnOff stage = new MmiStage_IR_SetOnOff(this, isOn);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    /**
     * Status 104 is reported only on a change between null and non-null: 1 when a peer appears and
     * 0 when it disappears. Replacing one non-null Dst with another sends no status. The
     * partner-existing notification below is sent on every call.
     */
    public final void setAwsPeerDst(Dst peerDst) {
        // notify the UI
        // connected
        if(mAwsPeerDst == null && peerDst != null) {
            gLorvevelMmiListenerMgr.notifyUpdateDeviceStatus(104, 1);
        }

        // disconnected
        if(mAwsPeerDst != null && peerDst == null) {
            gLorvevelMmiListenerMgr.notifyUpdateDeviceStatus(104, 0);
        }

        mAwsPeerDst = peerDst;

        // Decide internal flow
        if(mAwsPeerDst != null) {
            gLorvevelMmiListenerMgr.notifyPartnerExisting(true);
        } else {
            gLorvevelMmiListenerMgr.notifyPartnerExisting(false);
        }
    }

    public final Dst getAwsPeerDst() {
        return mAwsPeerDst;
    }

    /**
     * Discards pending stages only; the stage in flight stays current and keeps running.
     */
    public final void renewStageQueue() {
        if (mStagesQueue != null)
            mStagesQueue.clear();
    }

    public final AbstractHost getHost(){
        return mAbstractHost;
    }

    /**
     * Synchronized on this and also guarded by the flow lock. If a stage is already current, the
     * new stages simply wait; they are started one by one by the data listener as each stage
     * finishes.
     */
    public final synchronized void startPollStageQueue() {

        gLogger.d(TAG, "startPollStageQueue");
        long miliseconds = TIMEOUT_FLOW_LOCKER;
        try {

            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(miliseconds, TimeUnit.MILLISECONDS)) {
                if (mCurrentStage == null) {
                    mCurrentStage = mStagesQueue.poll();
                    // start() runs while the flow lock is held, so a response arriving on another
                    // thread waits until this method returns.
                    mCurrentStage.start();
                } else {
                    gLogger.d(TAG, "mCurrentStage is " + mCurrentStage.getSimpleName());
                }
            }
        }
        catch (Exception e) {
            gLogger.e(e);
        }
        finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Returns the number of NVR descriptors read: 0 for an empty path or a parse failure. The
     * pending queue is cleared first, so earlier queued requests are dropped, while the current
     * stage is left running.
     */
    public final int startUpdateSingleNvr(String filepath, AgentPartnerEnum agentPartner, boolean isRhoChannel, boolean isRHOEnd) {
        int success = 0;

        if(filepath == null || filepath.isEmpty()) {
            return success;
        }

        gLogger.d(TAG, "startUpdateSingleNvr Ver:5.5.0.4");
        gLogger.d(TAG, "nvrFilePath = " + filepath);

        renewStageQueue();

        NvrBinParser nvrBinParser = new NvrBinParser(filepath);
        // A parse failure returns after the queue has already been cleared, leaving nothing queued
        // and no poll started.
        if(nvrBinParser.startParse() == false) {
            return success;
        }

        List<NvrDescriptor> nvrDescriptorList = nvrBinParser.getListNvrDescriptor();
        if(nvrDescriptorList != null) {

            // Each descriptor counts toward the result even if agentPartner is neither AGENT nor
            // PARTNER, in which case no stage is queued for it.
            for(NvrDescriptor nvrDescriptor : nvrDescriptorList) {
                success++;

                // Each NV key is reclaimed to the value's length before it is written, so the
                // reclaim stage must stay ahead of its write. Example: 3 descriptors with AGENT
                // and isRhoChannel give 6 stages plus a role switch, and the method returns 3.
                if(agentPartner == AgentPartnerEnum.AGENT) {
                    MmiStage_ReclaimNvkey stageReclaimNvkey = new MmiStage_ReclaimNvkey(this, (short) nvrDescriptor.getNvValue().length, 3);
                    mStagesQueue.offer(stageReclaimNvkey);
                    MmiStage_WriteNV stageWriteNV = new MmiStage_WriteNV(this, nvrDescriptor.getNvKey(), nvrDescriptor.getNvValue(), 3);
                    mStagesQueue.offer(stageWriteNV);
                }

                if(agentPartner == AgentPartnerEnum.PARTNER) {
                    MmiStage_ReclaimNvkeyRelay stageReclaimNvkeyRelay = new MmiStage_ReclaimNvkeyRelay(this, (short) nvrDescriptor.getNvValue().length, 3);
                    mStagesQueue.offer(stageReclaimNvkeyRelay);
                    MmiStage_WriteNVRelay stageWriteNVRelay = new MmiStage_WriteNVRelay(this, nvrDescriptor.getNvKey(), nvrDescriptor.getNvValue(), 3);
                    mStagesQueue.offer(stageWriteNVRelay);
                }
            } // for

            // The closing step is a role switch when isRhoChannel is set; otherwise it is this
            // two-byte key event, sent only when isRHOEnd is set. Neither flag means no closing
            // step.
            byte[] rhoKeyEvent = {0x00, 0x19};
            if (isRhoChannel) {
                // do RHO
                MmiStageRoleSwitch stageRoleSwitch = new MmiStageRoleSwitch(this);
                mStagesQueue.offer(stageRoleSwitch);
            }
            else if (isRHOEnd) {
                MmiStageSendKeyEvent stageSendKeyEvent = new MmiStageSendKeyEvent(this, rhoKeyEvent, 3);
                mStagesQueue.offer(stageSendKeyEvent);
            }
        }

        startPollStageQueue();

        return success;
    }

    /**
     * Returns the combined descriptor count of both files, or 0 when either path is empty or a
     * file fails to parse. Example: 2 partner and 3 agent descriptors queue 1 + 4 + 6 + 2 = 13
     * stages and return 5.
     */
    public final int startUpdateDualNvr(String agentFilePath, String partnerFilePath) {
        int success = 0;

        if(agentFilePath == null || agentFilePath.isEmpty()
        || partnerFilePath == null || partnerFilePath.isEmpty()) {
            return success;
        }

        gLogger.d(TAG, "startUpdateDualNvr Ver:5.5.0.4");
        gLogger.d(TAG, "agentFilePath = " + agentFilePath);
        gLogger.d(TAG, "partnerFilePath = " + partnerFilePath);

        // Clears earlier pending stages so the update starts from an empty queue; the current
        // stage is not touched.
        renewStageQueue();

        MmiStageGetAvaDst stageGetAvaDst = new MmiStageGetAvaDst(this, 3);
        mStagesQueue.offer(stageGetAvaDst);

        // The partner file is parsed and queued before the agent file, so all relay writes run
        // before any local write.
        NvrBinParser partnerNvrBinParser = new NvrBinParser(partnerFilePath);
        if(partnerNvrBinParser.startParse() == false) {
            return 0;
        }
        List<NvrDescriptor> partnerNvrDescriptorList = partnerNvrBinParser.getListNvrDescriptor();
        if(partnerNvrDescriptorList != null) {

            for(NvrDescriptor partnerNvrDescriptor : partnerNvrDescriptorList) {
                success++;

                MmiStage_ReclaimNvkeyRelay stageReclaimNvkeyRelay = new MmiStage_ReclaimNvkeyRelay(this, (short) partnerNvrDescriptor.getNvValue().length, 3);
                mStagesQueue.offer(stageReclaimNvkeyRelay);

                MmiStage_WriteNVRelay stageWriteNVRelay = new MmiStage_WriteNVRelay(this, partnerNvrDescriptor.getNvKey(), partnerNvrDescriptor.getNvValue(), 3);
                mStagesQueue.offer(stageWriteNVRelay);
            }
        }

        NvrBinParser agentNvrBinParser = new NvrBinParser(agentFilePath);
        // An agent parse failure clears the queue again, discarding the partner stages already
        // queued, and returns 0 without polling.
        if(agentNvrBinParser.startParse() == false) {
            renewStageQueue();
            return 0;
        }
        List<NvrDescriptor> agentNvrDescriptorList = agentNvrBinParser.getListNvrDescriptor();
        if(agentNvrDescriptorList != null) {

            for(NvrDescriptor agentNvrDescriptor : agentNvrDescriptorList) {
                success++;

                MmiStage_ReclaimNvkey stageReclaimNvkey = new MmiStage_ReclaimNvkey(this, (short) agentNvrDescriptor.getNvValue().length, 3);
                mStagesQueue.offer(stageReclaimNvkey);

                MmiStage_WriteNV stageWriteNV = new MmiStage_WriteNV(this, agentNvrDescriptor.getNvKey(), agentNvrDescriptor.getNvValue(), 3);
                mStagesQueue.offer(stageWriteNV);
            }
        }

        // The relay key event comes before the local one, and each is queued only if that side's
        // descriptor list was non-null.
        byte[] rhoKeyEvent = {0x00, 0x19};
        if(partnerNvrDescriptorList != null) {
            MmiStageSendKeyEventRelay stageSendKeyEventRelay2 = new MmiStageSendKeyEventRelay(this, rhoKeyEvent, 3);
            mStagesQueue.offer(stageSendKeyEventRelay2);
        }

        if(agentNvrDescriptorList != null) {
            MmiStageSendKeyEvent stageSendKeyEvent = new MmiStageSendKeyEvent(this, rhoKeyEvent, 3);
            mStagesQueue.offer(stageSendKeyEvent);
        }

        startPollStageQueue();

        return success;
    }

    public final void getSdkVersion() {
        MmiStageGetSdkVersion stage = new MmiStageGetSdkVersion(this, 3);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void getSdkFullVersion() {
        MmiStageGetSdkFullVersion stage = new MmiStageGetSdkFullVersion(this);
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    /**
     * Takes effect at the next startRspTimer; it is reset to the default after a timeout and after
     * a stop-on-fail.
     */
    public final void setRespTimeout(int timeout)
    {
        this.mRspTimeout = timeout;
    }

    /**
     * Cancels both the Timer and its task and nulls the fields, so a later startRspTimer begins
     * clean. If the timer lock is not obtained within 3 s, nothing is cancelled.
     */
    public final void stopRspTimer() {
        gLogger.d(TAG, "stopRspTimer()");
        long miliseconds = TIMEOUT_TIMER_LOCKER;
        try {

            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(miliseconds, TimeUnit.MILLISECONDS)) {
                if (mTimerForRspTimeout != null) {
                    mTimerForRspTimeout.cancel();
                    mTimerForRspTimeout = null;
                }

                if(mTimeoutTaskForRspTimeout != null) {
                    mTimeoutTaskForRspTimeout.cancel();
                    mTimeoutTaskForRspTimeout = null;
                }
            }
        }
        catch (Exception e) {
            gLogger.e(e);
        }
        finally {
            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
    }

    /**
     * Starts a one-shot timeout of mRspTimeout milliseconds, for example 2000 by default, after
     * which RspTimeoutTask runs on the Timer's own thread.
     */
    public final void startRspTimer() {
        gLogger.d(TAG, "startRspTimer()");

        long miliseconds = TIMEOUT_TIMER_LOCKER;
        try {

            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(miliseconds, TimeUnit.MILLISECONDS)) {
                // Reentrant call: the timer lock is already held, and cancelling first ensures at
                // most one timeout is pending at a time.
                stopRspTimer();

                mTimerForRspTimeout = new Timer();
                mTimeoutTaskForRspTimeout = new RspTimeoutTask();
                mTimerForRspTimeout.schedule(mTimeoutTaskForRspTimeout, mRspTimeout);

                gLogger.d(TAG, "Rsp Timer started with timeout(ms): " + mRspTimeout);
            }
        }
        catch (Exception e) {
            gLogger.e(e);
        }
        finally {
            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
    }

    /**
     * An empty list returns early without replacing the customized listener. Otherwise the
     * listener is set and every stage is queued under one hold of the flow lock, so the data
     * listener cannot advance the queue halfway through.
     */
    public final void startCustomizedMmiStages(LinkedList<MmiStage> stageList, LorvevelCustomizedApiListener listener) {
        if(stageList.isEmpty()) {
            gLogger.d(TAG, "stageList.isEmpty()");
            return;
        }

        long miliseconds = TIMEOUT_FLOW_LOCKER;
        try {

            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(miliseconds, TimeUnit.MILLISECONDS)) {
                mLorvevelCustomizedApiListener = listener;

                for(MmiStage mmiStage : stageList) {
                    mStagesQueue.offer(mmiStage);
                }

                // startPollStageQueue takes the flow lock again, and because the lock is reentrant
                // that succeeds immediately for this thread.
                this.startPollStageQueue();
            }
        }
        catch (Exception e) {
            gLogger.e(e);
        }
        finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Runs on the Timer thread when no expected response cancelled the timer in time.
     */
    class RspTimeoutTask extends TimerTask {
        @Override
        public final void run() {
            gLogger.d(TAG, "RspTimeoutTask()");

            // The timeout is reset before taking the lock, so it happens even if the flow lock is
            // never obtained.
            setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);
            long miliseconds = TIMEOUT_FLOW_LOCKER;
            try {

                if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(miliseconds, TimeUnit.MILLISECONDS)) {
                    mTimerForRspTimeout = null;

                    // A timeout with no stage current only releases the scheduler.
                    if (mCurrentStage == null) {
                        mCurrentStage = null;
                        mAbstractHost.unlockScheduler("LorvevelMMI");
                        return;
                    }

                    String stageName = mCurrentStage.getSimpleName();
                    gLogger.d(TAG, stageName + ": RspTimeoutTask");

                    // On a retry the stage stays current and the queue is kept; nothing in this
                    // task restarts the timer.
                    boolean isRetry = mCurrentStage.doRetry();
                    if (!isRetry) {
                        // Unlike a failed response, a final timeout always discards every pending
                        // stage, whether or not stop-on-fail applies; the flags below only choose
                        // which callback is sent.
                        renewStageQueue();

                        boolean isStopWhenFail = mCurrentStage.isStopWhenFail();
                        boolean isCustomizedStage = mCurrentStage.isCustomizedStage();

                        mCurrentStage = null;
                        mAbstractHost.unlockScheduler("LorvevelMMI");

                        // Either stop flag reports onStopped, and otherwise a response timeout is
                        // reported. Each choice goes to the customized listener only for a
                        // customized stage when one is set, and every callback runs while the flow
                        // lock is still held.
                        if (isStopWhenFail || mIsMgrStopWhenFail) {
                            gLogger.d(TAG, "doRetry() return false, stop");

                            if (isCustomizedStage && mLorvevelCustomizedApiListener != null) {
                                gLogger.d(TAG, "mLorvevelCustomizedApiListener.onStopped()");
                                mLorvevelCustomizedApiListener.onStopped(stageName);
                            } else {
                                gLogger.d(TAG, "gLorvevelMmiListenerMgr.onStopped()");
                                gLorvevelMmiListenerMgr.onStopped(stageName);
                            }
                        } else {
                            if (isCustomizedStage && mLorvevelCustomizedApiListener != null) {
                                gLogger.d(TAG, "mLorvevelCustomizedApiListener.onRspTimeout()");
                                mLorvevelCustomizedApiListener.onRspTimeout(stageName);
                            } else {
                                gLogger.d(TAG, "gLorvevelMmiListenerMgr.onResponseTimeout()");
                                gLorvevelMmiListenerMgr.onResponseTimeout();
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                gLogger.e(e);
            }
            finally {
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }
        }
    }

}
