/*
 * Runs a device log-dump session over an AbstractHost by queuing stage objects and running them
 * one at a time. Public methods build stages, either typed stage classes or named DumpStage
 * commands with completion callbacks, offer them to mStagesQueue and call startPollStageQueue,
 * which starts the head stage only when none is running. Incoming packets reach mHostDataListener:
 * dump-data indications go straight to the raw logger or the two-mic logger, while a response
 * matching mCurrentStage stops the response timer, notifies listeners and starts the next queued
 * stage on the main thread. RspTimeoutTask and the packet handler take the same mUnfairFlowLocker,
 * and each path that empties, aborts or times out the queue calls unlockScheduler on the host with
 * Key.
 */
package com.lorvevel.liblogdump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogdump.ancdump.StageAncDump;
import com.lorvevel.liblogdump.cpufilter.StageSaveCpuFilterRelay;
import com.lorvevel.liblogdump.cpufilter.StageSetCpuFilterInfoRelay;
import com.lorvevel.liblogdump.minidump.StageGetDumpAddress;
import com.lorvevel.liblogdump.minidump.StageQueryMinidumpStatus1562;
import com.lorvevel.liblogdump.minidump.StageSetMinidumpStatus;
import com.lorvevel.liblogdump.minidump.StageSetMinidumpStatus1562;
import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.liblogdump.offlinedump.StageGetExceptionLogAddress;
import com.lorvevel.liblogdump.offlinedump.StageReset;
import com.lorvevel.liblogdump.offlinedump.StageReset1562;
import com.lorvevel.liblogdump.offlinedump.StageReset1562Relay;
import com.lorvevel.liblogdump.offlinedump.StageSetOfflinelogOnOffRelay;
import com.lorvevel.liblogdump.offlinedump.StageSetSystemLogSettingRelay;
import com.lorvevel.liblogdump.offlinedump.StageSetUnixTimeStampRelay;
import com.lorvevel.liblogdump.onlinedump.StageContinueQueryModuleInfo;
import com.lorvevel.liblogdump.onlinedump.StageGetBuildInfo;
import com.lorvevel.liblogdump.onlinedump.StageOnlineDump;
import com.lorvevel.liblogdump.onlinedump.StageSetModuleInfoRelay;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.liblogdump.stage.ILorvevelDumpStage;
import com.lorvevel.liblogdump.stage.StageAssert;
import com.lorvevel.liblogdump.stage.StageCheckReadPageCompatible;
import com.lorvevel.liblogdump.stage.StageGetAvaDst;
import com.lorvevel.liblogdump.stage.StageReadPage;
import com.lorvevel.liblogdump.twomicdump.AirDumpLogger;
import com.lorvevel.liblogdump.twomicdump.StageTwoMicDump;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LorvevelDumpMgr {
    private static final String TAG = "LorvevelDumpMgr";
    /**
     * Key handed to mAbstractHost.unlockScheduler whenever the queue runs dry, a stage fails with
     * stop-when-fail set, or a response times out with no retry left.
     */
    public static final String Key = "LorvevelDump";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    String mBdAddr;
    AbstractHost mAbstractHost;
    public LorvevelDumpListenerMgr gLorvevelDumpListenerMgr;
    public Context mCtx;

    private LinkParam mLinkParam;

    private byte[] systemConfig;
    private byte[] exceptionConfig;
    /**
     * Raw payloads cached from device queries; systemLogSetting is filled only by
     * querySystemLogSetting, and switchSystemLogPort edits it in place, so that query has to
     * complete first.
     */
    private byte[] systemLogSetting;

    public final byte[] getSystemConfig() {
        return this.systemConfig;
    }

    public final void setSystemConfig(byte[] systemConfig) {
        this.systemConfig = systemConfig;
    }

    public final byte[] getExceptionConfig() {
        return this.exceptionConfig;
    }

    public final void setExceptionConfig(byte[] exceptionConfig) {
        this.exceptionConfig = exceptionConfig;
    }

    public final void setSystenLogSetting(byte[] systemLogSetting) {
        this.systemLogSetting = systemLogSetting;
    }

    /**
     * The listeners are registered on the host under the key "LorvevelDumpMgr". destroy removes
     * them.
     */
    public LorvevelDumpMgr(String bdAddr, AbstractHost abstractHost, LorvevelDumpListener lorvevelDumpListener, LinkParam linkParam, Context ctx) {
        this.mBdAddr = bdAddr;
        this.gLorvevelDumpListenerMgr = new LorvevelDumpListenerMgr();
        // The caller's listener goes under the same key the host listeners use; destroy calls
        // removeAllListener, which drops it together with any listener added later through
        // addListener.
        this.gLorvevelDumpListenerMgr.addListener("LorvevelDumpMgr", lorvevelDumpListener);

        this.mAbstractHost = abstractHost;
        this.mAbstractHost.addHostStateListener("LorvevelDumpMgr", mHostStateListener);
        this.mAbstractHost.addHostDataListener("LorvevelDumpMgr", mHostDataListener);

        this.mCtx = ctx;

        this.mLinkParam = linkParam;
    }

    /**
     * Same wiring as the other constructor but with no initial dump listener, so listeners must be
     * added through addListener before any notification can be seen.
     */
    public LorvevelDumpMgr(String bdAddr, AbstractHost abstractHost, LinkParam linkParam, Context ctx) {
        this.mBdAddr = bdAddr;
        this.gLorvevelDumpListenerMgr = new LorvevelDumpListenerMgr();

        this.mAbstractHost = abstractHost;
        this.mAbstractHost.addHostStateListener("LorvevelDumpMgr", mHostStateListener);
        this.mAbstractHost.addHostDataListener("LorvevelDumpMgr", mHostDataListener);

        this.mCtx = ctx;

        this.mLinkParam = linkParam;
    }

    /**
     * Turns one two-mic indication into text lines of 16-bit samples, pushes each full line to the
     * app listeners and to m2MicLogger, and keeps any incomplete line in mSb for the next packet.
     */
    private void handle2MicResponse(byte[] packet) {
        // payload length in bytes: packet length field minus the 2-byte race id
        int uiLengthShort = Converter.bytesToShort(packet[3], packet[2]) - 2;

        // pick the number of samples per line from the payload length
        if (mLineCount == 0) {
            // The checks run in sequence and a later match overwrites an earlier one, so a payload
            // of 54 bytes divides by 18 and 27 and ends with 27; a payload of 36 bytes matches
            // only 18. If nothing divides, mLineCount stays 0 and is tried again on the next
            // packet. Once set, it never changes for this manager.
            if (uiLengthShort % 17 == 0) {
                mLineCount = 17;
            }
            if (uiLengthShort % 18 == 0) {
                mLineCount = 18;
            }
            if (uiLengthShort % 24 == 0) {
                mLineCount = 24;
            }
            if (uiLengthShort % 27 == 0) {
                mLineCount = 27;
            }
        }
        byte[] data = new byte[uiLengthShort];
        // Bytes 0 to 5 hold the packet header (type at 1, length at 2 and 3, race id at 4 and 5),
        // so the samples begin at offset 6.
        System.arraycopy(packet, 6, data, 0, uiLengthShort);

        short val;

        int idx = 0;
        // Each pair of bytes forms one sample, and idx counts samples in the current line. idx
        // restarts at 0 on every call even though mSb may still hold samples from the previous
        // packet.
        for (int wIdx = 0; wIdx < uiLengthShort; wIdx += 2, idx++) {
            val = Converter.bytesToShort(data[wIdx + 1], data[wIdx]);

            mSb.append(val);
            mSb.append(' ');

            // With mLineCount still 0 the target index is -1, which idx never reaches, so no line
            // is emitted and samples keep collecting in mSb.
            if (idx == (mLineCount - 1)) // reach end of a line
            {
                LogEvent logEvent = new LogEvent();
                logEvent.logType = 2;
                logEvent.logStr = mSb.toString().trim() + "\n";

                this.gLorvevelDumpListenerMgr.notifyUpdateLog(logEvent.logStr);

                m2MicLogger.addEventToQueue(logEvent);
                mSb.setLength(0);
                // The loop's idx++ then brings it back to 0 for the first sample of the next line.
                idx = -1; // re-count index
            }
        }
    }

    private final int TIMEOUT_FLOW_LOCKER = 5000;
    private final int TIMEOUT_TIMER_LOCKER = 3000;
    /**
     * Serialises onHostPacketReceived and RspTimeoutTask, so a response and a timeout for the same
     * stage cannot both advance or clear the queue.
     */
    ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    ReentrantLock mUnfairTimerLocker = new ReentrantLock();

    private HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData itxScheduledData) {
        }

        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            gLogger.d(TAG, "onHostPacketReceived: " + Converter.byte2HexStr(packet));

            try {
                // A fast untimed attempt first, then a wait of up to TIMEOUT_FLOW_LOCKER ms.
                boolean tryLock = mUnfairFlowLocker.tryLock();
                if (!tryLock) {
                    tryLock = mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS);
                    // Giving up still returns true, so the packet counts as handled and is
                    // dropped.
                    if (!tryLock)
                        return true;
                }

                // Race id is read from bytes 4 and 5 and the packet type from byte 1, the same
                // header layout handle2MicResponse relies on.
                int recvPacketRaceId = Converter.bytesToU16(packet[5], packet[4]);
                byte recvPacketType = packet[1];

                // dump data packets are consumed here and not passed to the current stage
                if (recvPacketType == RaceType.INDICATION) {
                    switch (recvPacketRaceId) {
                        case 0x0E0A:
                        case 0x0F10:
                        case 0x0F11:
                        case 0x0F40:
                        case 0x0F41:
                        case 0x1E09:
                            // These streaming ids are queued as raw bytes only while a raw logger
                            // exists; otherwise they are dropped, but true is returned either way
                            // so the current stage never sees them.
                            if (LorvevelDumpMgr.this.mLogDumpRaw != null) {
                                LorvevelDumpMgr.this.mLogDumpRaw.addRawBytesToQueue(packet);
                            }
                            return true;
                        case 0x0E0B:
                            handle2MicResponse(packet);
                            return true;
                        default:
                            break;
                    }
                }

                if (LorvevelDumpMgr.this.mCurrentStage != null) {
                    if (LorvevelDumpMgr.this.mCurrentStage == null) {
                        return true;
                    }

                    // Only a packet the current stage claims moves the flow on; any other packet
                    // is logged and falls through to return false.
                    if (mCurrentStage.isExpectedResp(recvPacketRaceId, recvPacketType, packet)) {
                        // The timer is stopped before handleResp so a slow handler cannot let
                        // RspTimeoutTask fire for a stage that has already answered.
                        stopRspTimer();
                        mCurrentStage.handleResp(recvPacketRaceId, packet, recvPacketType);

                        if (mCurrentStage.isRespStatusSuccess()) {
                            gLogger.d(TAG, "is received.");

                            // A successful 0x0403 response is copied to the raw logger as well, in
                            // addition to the success notice.
                            if (recvPacketRaceId == 0x0403) {
                                if (mLogDumpRaw != null) {
                                    mLogDumpRaw.addRawBytesToQueue(packet);
                                }
                            }

                            gLorvevelDumpListenerMgr.notifyAppListenersSuccess(mCurrentStage.getSimpleName());
                        } else {
                            // When the stage resends, it stays current and the queue is left as it
                            // is, so the retried reply comes back through this same path.
                            if (mCurrentStage.doRetry() == true) {
                                return true;
                            }

                            // Either the manager-wide flag or the stage's own flag aborts the
                            // whole run; without either, a failed stage is skipped and the next
                            // one starts, just as after a success.
                            if (mIsMgrStopWhenFail == true || mCurrentStage.isStopWhenFail() == true) {
                                gLogger.d(TAG, "stop when fail");

                                // set timeout as default timeout
                                setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);

                                // The name is taken before mCurrentStage is cleared, since
                                // onStopped needs it afterwards.
                                String tid = mCurrentStage.getSimpleName();

                                renewStageQueue();

                                mCurrentStage = null;

                                mAbstractHost.unlockScheduler(Key);

                                {
                                    gLogger.d(TAG, "gLorvevelDumpListenerMgr.onStopped()");
                                    gLorvevelDumpListenerMgr.onStopped(tid);
                                }
                                return true;
                            }
                        }

                        // Advancing happens while the flow lock is held, so the timeout task sees
                        // either the old stage or the new one, never a half-updated state.
                        mCurrentStage = mStagesQueue.poll();

                        if (mCurrentStage != null) {
                            // Starting is posted to the main looper, so this call returns and
                            // releases the flow lock before the next command is sent.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // mCurrentStage is read again when the Runnable runs; if a
                                    // timeout, cancel or disconnect cleared it in the meantime,
                                    // nothing starts.
                                    ILorvevelDumpStage stage = mCurrentStage;
                                    if (stage != null) {
                                        stage.start();
                                    }
                                }
                            });
                        } else {
                            gLogger.d(TAG, "mCurrentStage == null");
                            // An empty queue ends the run, so the host scheduler lock taken for
                            // this dump is released.
                            mAbstractHost.unlockScheduler(Key);
                        }
                        return true;
                    }
                    else {
                        gLogger.d(TAG, "not the expected race ID or Type");
                    }
                }

            } catch (Exception e) {
                gLogger.e(e);
                return true;
            }
            finally {
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }
            // Reached only when no stage claimed the packet, which is the one case reported to the
            // host as not handled.
            return false;
        }
    };

    private HostStateListener mHostStateListener = new HostStateListener() {
        public void onHostInitialized() {
            // Each time the host initialises, the transport is switched to H4.
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);
        }

        public void onHostConnected() {
            // A stage that was running when the link dropped is started again on reconnect, under
            // the queue's monitor like startPollStageQueue.
            synchronized (mStagesQueue) {
                if (mCurrentStage != null) {
                    mCurrentStage.start();
                }
            }
        }

        public void onHostWaitingConnectable() {
        }

        public void onHostDisconnected() {
            gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());
            if (mCurrentStage == null) return;

            // Only a stage that expects no response is torn down here; a stage waiting for a reply
            // stays current and is left to its timer or to the reconnect restart.
            if (mCurrentStage.getRespType() == RaceType.CMD_NO_RESP) {
                mCurrentStage.stop();

                Queue<ILorvevelDumpStage> queue = mStagesQueue;
                queue.clear();

                mCurrentStage = null;

                if (mAbstractHost.getReopenFlag() == true) {
                    // Reopening is done only when the host's reopen flag is set, and only after
                    // the queue has been cleared.
                    mAbstractHost.reopen();
                }
            }

            // Sent on every disconnect that finds a current stage, whether or not that stage was
            // torn down.
            gLorvevelDumpListenerMgr.notifyUpdateLogCount();
        }

        public void onHostError(int errCode) {
        }
    };

    public final LinkParam getLinkParam() {
        return this.mLinkParam;
    }

    /**
     * Detaches from the host and drops every dump listener; the queue, the timer and any open
     * logger are not touched here.
     */
    public final void destroy() {
        gLogger.d(TAG, "destroy()");

        mAbstractHost.removeHostStateListener("LorvevelDumpMgr");
        mAbstractHost.removeHostDataListener("LorvevelDumpMgr");
        gLorvevelDumpListenerMgr.removeAllListener();
    }

    public final void addListener(String Key, LorvevelDumpListener lorvevelDumpListener) {
        gLorvevelDumpListenerMgr.addListener(Key, lorvevelDumpListener);
    }

    public final void removeListener(String Key) {
        gLorvevelDumpListenerMgr.removeListener(Key);
    }

    public final boolean sendCommand(RacePacket racePacket) {
        // The timer is armed before sending so that even a very fast reply finds a running timer
        // for stopRspTimer to cancel.
        if (racePacket.isNeedResp()) {
            startRspTimer();
        }

        return mAbstractHost.send(racePacket.getRaw());
    }

    private StringBuilder mSb = new StringBuilder();
    private int mLineCount = 0;

    protected Queue<ILorvevelDumpStage> mStagesQueue = new ConcurrentLinkedQueue<ILorvevelDumpStage>();
    private Timer mTimerForRspTimeout;
    private int TIMEOUT_RACE_CMD_NOT_RSP = 3000;
    private int mRspTimeout = TIMEOUT_RACE_CMD_NOT_RSP; // ms

    /**
     * Clears only pending stages; mCurrentStage is left as it is, so a running stage still
     * finishes and its handler then finds an empty queue.
     */
    public final synchronized void renewStageQueue() {
        Queue<ILorvevelDumpStage> queue = mStagesQueue;
        if (queue != null)
            queue.clear();
    }

    public final AbstractHost getHost() {
        return this.mAbstractHost;
    }

    /**
     * Starts the head of the queue only when no stage is running; otherwise new stages wait until
     * the running stage's response or failure polls the next one.
     */
    public final synchronized void startPollStageQueue() {
        synchronized (mStagesQueue) {
            if (mCurrentStage == null) {
                mCurrentStage = mStagesQueue.poll();
                mCurrentStage.start();
            }
        }
    }

    /**
     * Set only by startOnlineDump and cleared only by stopOnlineDump.
     */
    private boolean mIsBusy = false;

    public final boolean isBusy() {
        return mIsBusy;
    }

    public final void startAirDump() {
        m2MicLogger = new AirDumpLogger();

        // The file name carries the local start time in the yyyyMMdd_HHmmss pattern, so each
        // session writes to its own log.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
        m2MicLogger.startLogger("2MicDump", "2MicDump_" + currentDateandTime + ".log");

        renewStageQueue();

        StageTwoMicDump stage = new StageTwoMicDump(this);
        // Payload byte 0 is 0x01 here to start and 0x00 in stopAirDump to stop.
        stage.payload[0] = 0x01;

        mStagesQueue.offer(stage);

        startPollStageQueue();
    }

    public final void stopAirDump() {
        renewStageQueue();

        StageTwoMicDump stage = new StageTwoMicDump(this);
        stage.payload[0] = 0x00;
        mStagesQueue.offer(stage);

        startPollStageQueue();

        // The logger is stopped as soon as the stop stage is queued, not after the device confirms
        // it, so any samples that arrive later are not written to the file.
        stopRspTimer();
        m2MicLogger.stop();
    }

    public final void startAncDump(byte option) {
        // A fresh raw logger with the ANC parser is set up before the command, so the first data
        // indications already have somewhere to go.
        mLogDumpRaw = new AirorhaLinkDbgLogRaw(this, "AncDump", "anc_dump");
        mLogDumpRaw.changeParser(this.mCtx, AbstractLogParser.Type.AncDump);
        mLogDumpRaw.startLogger();

        renewStageQueue();

        StageAncDump stage = new StageAncDump(this);
        // Payload bytes are 0x0A, then 0x01 to start or 0x00 to stop, then the caller's option
        // unchanged.
        stage.payload[0] = 0x0A;
        stage.payload[1] = 0x01;
        stage.payload[2] = option;

        mStagesQueue.offer(stage);

        startPollStageQueue();
    }

    public final void stopAncDump(byte option) {
        renewStageQueue();

        StageAncDump stage = new StageAncDump(this);
        stage.payload[0] = 0x0A;
        stage.payload[1] = 0x00;
        stage.payload[2] = option;

        mStagesQueue.offer(stage);

        startPollStageQueue();

        // mLogDumpRaw must already be set by startAncDump; the logger stops right after the stop
        // stage is queued.
        mLogDumpRaw.stop();
    }

    public final void makeAssert() {
        renewStageQueue();

        // Any pending stages are dropped first, so the assert stage runs next, or as soon as the
        // current stage ends.
        ILorvevelDumpStage stage = new StageAssert(this);
        mStagesQueue.offer(stage);

        startPollStageQueue();
    }

    public final void getReason() {
        DumpStage stage = new DumpStage(this, mCtx, "GET_BOOT_REASON");

        // The callback reads the 32-bit reason field and passes it on as a decimal string; any
        // read failure is logged and no notice is sent.
        stage.onSendCompletion((status, respStage) -> {
            try {
                long reason = respStage.getResponseUInt32("reason");

                gLorvevelDumpListenerMgr.notifyBootReason("" + (int)reason);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });

        sendCmd(stage);
    }

    /**
     * Unlike most starters this does not clear the queue, so the stage runs after anything already
     * pending.
     */
    public final void getMimiDumpAddress() {
        StageGetDumpAddress stage = new StageGetDumpAddress(this);

        mStagesQueue.offer(stage);

        startPollStageQueue();
    }

    public final void renameLogFile(String oldpath, String newpath) {
        mLogDumpRaw.renameLogFileByLogHeader(oldpath, newpath);
    }

    public final String getNewLogFileName() {
        return mLogDumpRaw.getNewLogFileName();
    }

    public final void startDump(int startAddr, int length, String prefix, String platformType, boolean writeHeader, int readPageNum) {
        // Example: length 5000 with readPageNum 4 gives 1024-byte chunks, so pageCount 4 and
        // pageOffset 904.
        int pageCount = length / (256 * readPageNum);// uint
        int pageOffset = length % (256 * readPageNum);// uint

        gLogger.d(TAG, "variable = addr: " + startAddr);
        gLogger.d(TAG, "variable = length: " + length);
        gLogger.d(TAG, "variable = readPageNum: " + readPageNum);
        gLogger.d(TAG, "variable = readCount: " + pageCount);
        gLogger.d(TAG, "variable = remainder: " + pageOffset);

        // A length below one full chunk (under 1024 bytes with readPageNum 4) reads nothing and
        // opens no logger.
        if (pageCount == 0) {
            return;
        }

        // With writeHeader false the existing mLogDumpRaw is reused, so a multi-part dump can
        // append to one logger; it must already exist.
        if (writeHeader == true) {
            mLogDumpRaw = new AirorhaLinkDbgLogRaw(this, platformType, prefix);
            mLogDumpRaw.changeParser(this.mCtx, AbstractLogParser.Type.Mimidump);
            mLogDumpRaw.startLogger();
        }

        readPage(startAddr, pageCount, pageOffset, readPageNum);
    }

    /**
     * Queues one StageReadPage per chunk, plus one for the remainder, then starts polling; earlier
     * pending stages are cleared first.
     */
    public final void readPage(int startAddr, int pageCount, int pageOffset, int readPageNum) {
        renewStageQueue();

        int addr = startAddr;

        {
            byte[] temp = null;

            // read
            for (int i = 0; i < pageCount; ++i) {
                {
                    StageReadPage stage = new StageReadPage(this);
                    stage.payload[0] = 0x00;
                    // Payload layout: byte 0 is 0x00, byte 1 the page count, bytes 2 to 5 the
                    // address in the order Converter.intToByteArray produces.
                    stage.payload[1] = (byte)readPageNum;

                    temp = Converter.intToByteArray(addr);

                    stage.payload[2] = temp[0];
                    stage.payload[3] = temp[1];
                    stage.payload[4] = temp[2];
                    stage.payload[5] = temp[3];

                    mStagesQueue.offer(stage);
                }

                // Each stage starts one chunk further on; with readPageNum 4 the addresses go
                // startAddr, +1024, +2048, +3072.
                addr += (256 * readPageNum);
            }

            // read the remaining pages
            if (pageOffset > 0) {
                // The remainder is cut down to whole 256-byte pages: in the 5000-byte example 904
                // / 256 = 3 pages are read from startAddr + 4096.
                int count = pageOffset / 256;

                StageReadPage stage = new StageReadPage(this);
                stage.payload[0] = 0x00;
                stage.payload[1] = (byte)count;

                temp = Converter.intToByteArray(addr);

                stage.payload[2] = temp[0];
                stage.payload[3] = temp[1];
                stage.payload[4] = temp[2];
                stage.payload[5] = temp[3];

                mStagesQueue.offer(stage);
            }
        }

        startPollStageQueue();
    }

    public final void readThreePage(int addr) {
        renewStageQueue();

        StageCheckReadPageCompatible stage = new StageCheckReadPageCompatible(this);
        stage.payload[0] = 0x00;
        // Uses the same layout as readPage, with a fixed count of 3 pages at addr.
        stage.payload[1] = 0x03;

        byte[] temp = Converter.intToByteArray(addr);

        stage.payload[2] = temp[0];
        stage.payload[3] = temp[1];
        stage.payload[4] = temp[2];
        stage.payload[5] = temp[3];

        mStagesQueue.offer(stage);

        startPollStageQueue();
    }

    public final void stopDump() {
        // Stopping twice is harmless because the logger reference is cleared after the first stop.
        if (mLogDumpRaw != null) {
            mLogDumpRaw.stop();
            mLogDumpRaw = null;
        }
    }

    public AirorhaLinkDbgLogRaw mLogDumpRaw;
    private AirDumpLogger m2MicLogger;

    public final void startOnlineDump() {
        // The queue is not cleared, so online dump starts after any pending stages; mIsBusy turns
        // true as soon as the stage is queued, before the device answers.
        StageOnlineDump newP48sStage = new StageOnlineDump(this);
        newP48sStage.payload[0] = (byte) 0x01;

        mStagesQueue.offer(newP48sStage);

        startPollStageQueue();

        mIsBusy = true;
    }

    public final void stopOnlineDump() {
        // Pending stages are dropped so the stop command runs next or right after the current
        // stage.
        renewStageQueue();

        StageOnlineDump newP48sStage = new StageOnlineDump(this);
        newP48sStage.payload[0] = (byte) 0x00;

        mStagesQueue.offer(newP48sStage);

        startPollStageQueue();

        mIsBusy = false;
    }

    public final void startOnlineLogger(String platfomType, String prefix) {
        mLogDumpRaw = new AirorhaLinkDbgLogRaw(this, platfomType, prefix);
        mLogDumpRaw.changeParser(this.mCtx, AbstractLogParser.Type.Onlinedump);
        mLogDumpRaw.startLogger();
    }

    public final void stopOnlineLogger() {
        if (mLogDumpRaw != null) {
            mLogDumpRaw.stop();
            // The logger is stopped and cancelled but the reference is kept, unlike stopDump.
            mLogDumpRaw.cancel();
        }
    }

    public final void queryModuleInfo() {
        renewStageQueue();

        DumpStage stage = new DumpStage(this, this.mCtx, "QUERY_MODULE_INFO");
        // Each reply carries one part of the module info; the end_flag value 0xF0 marks the last
        // part, which listeners use to know when the list is complete.
        stage.onSendCompletion((status, respStage) -> {
            try {
                byte mid_length = (byte) respStage.getResponseUInt8("end_flag");

                byte[] mid_payload = respStage.getResponseArray("payload");

                boolean last_pkg = mid_length == (byte) 0xF0;

                gLorvevelDumpListenerMgr.notifyUpdateModuleInfo(mid_payload, last_pkg);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        sendCmd(stage);
    }

    public final void queryModuleInfoContinue() {
        // Queued without a poll; it starts only once the running stage's response advances the
        // queue.
        StageContinueQueryModuleInfo stage = new StageContinueQueryModuleInfo(this);

        mStagesQueue.offer(stage);
    }

    public final void queryCpuFilterInfo(byte cpu_id) {
        DumpStage stage = new DumpStage(this, this.mCtx, "QUERY_CPU_FILTER_INFO");
        stage.setRequestUInt8("cpu_id", cpu_id);
        stage.onSendCompletion((status, respStage) -> {
            try {
                respStage.getResponseUInt8("cpu_id");
                byte filterInfo = (byte) respStage.getResponseUInt8("filter_info");
                // The reply byte packs two fields: bit 4 is the GC flag and bits 0 and 1 are the
                // BT level, so 0x13 reports GC 1 and BT 3.
                gLorvevelDumpListenerMgr.notifyCpuFilterInfo(cpu_id, (byte) ((filterInfo & 0b00010000) >> 4), (byte) (filterInfo & 0b00000011));
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        sendCmd(stage);

    }

    public final void setModuleInfo(boolean admin, byte cpu, int mid, byte GC, byte BT) {
        if (admin) {
            // The peer lookup stage is queued only while no peer Dst is known, while the other
            // admin setters always queue it again.
            if (this.mAwsPeerDst == null) {
                mStagesQueue.offer(new StageGetAvaDst(this));
            }
            // In admin mode the relay stage is queued before the local DumpStage, so the peer is
            // updated first.
            mStagesQueue.offer(new StageSetModuleInfoRelay(this, cpu, (byte) mid, GC, BT));
        }

        DumpStage stage = new DumpStage(this, this.mCtx, "SET_MODULE_INFO");
        stage.setRequestUInt8("cpu_id", cpu);
        stage.setRequestUInt8("module_id", (byte) mid);
        // Packs GC into the upper bits and BT into the low bits, the inverse of the decode in
        // queryCpuFilterInfo: GC 1, BT 3 gives 0x13.
        stage.setRequestUInt8("filter_info", (byte) ((GC << 4) | BT));
        stage.onSendCompletion((status, respStage) -> {

        });
        sendCmd(stage);

    }

    public final void getBuildInfo(String mobileInfo) {
        StageGetBuildInfo buildInfoStage = new StageGetBuildInfo(this, mobileInfo);
        // The queue is not cleared before this stage is added.
        mStagesQueue.offer(buildInfoStage);

        startPollStageQueue();
    }

    public final void setCpuFilterInfo(boolean admin, byte cpu, byte GC, byte BT) {
        if (admin) {
            // In admin mode the relay stages run before the local SET_CPU_FILTER_INFO command,
            // because sendCmd appends the local stage after them.
            mStagesQueue.offer(new StageGetAvaDst(this));
            mStagesQueue.offer(new StageSetCpuFilterInfoRelay(this, cpu, GC, BT));
        }
        DumpStage stage = new DumpStage(this, this.mCtx, "SET_CPU_FILTER_INFO");
        stage.setRequestUInt8("cpu_id", cpu);
        stage.setRequestUInt8("filter_info", (byte) ((GC << 4) | BT));
        stage.onSendCompletion((status, respStage) -> {

        });
        sendCmd(stage);
    }

    public final void saveCpuFilter(boolean admin) {
        if (admin) {
            mStagesQueue.offer(new StageGetAvaDst(this));
            mStagesQueue.offer(new StageSaveCpuFilterRelay(this));
        }

        DumpStage stage = new DumpStage(this, this.mCtx, "SAVE_CPU_FILTER");
        stage.onSendCompletion((status, respStage) -> {
            try {
                // The raw status is passed straight to listeners under the name SaveCpuFilter.
                gLorvevelDumpListenerMgr.onUpdateStatus("SaveCpuFilter", status);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        sendCmd(stage);
    }

    public final void queryOfflinelogStatus() {
        DumpStage stage = new DumpStage(this, this.mCtx, "GET_OFFLINELOG_STATUS");

        stage.onSendCompletion((status, respStage) -> {
            try {
                // Only the onoff byte of the reply is read and forwarded.
                short onOff = respStage.getResponseUInt8("onoff");
                gLorvevelDumpListenerMgr.notifyOfflineLogStatus((byte) onOff);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        sendCmd(stage);
    }

    public final void setOfflinelogStatus(boolean admin, byte status) {
        if (admin) {
            mStagesQueue.offer(new StageGetAvaDst(this));
            mStagesQueue.offer(new StageSetOfflinelogOnOffRelay(this, status));
        }

        DumpStage stage = new DumpStage(this, this.mCtx, "SET_OFFLINELOG_ON_OFF");
        stage.setRequestUInt8("onoff", status);
        stage.onSendCompletion((respStatus, respStage) -> {

        });
        sendCmd(stage);
    }

    public final void queryMinidumpStatus1562() {

        StageQueryMinidumpStatus1562 stage = new StageQueryMinidumpStatus1562(this);

        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void setMinidumpStatus1562( byte status ) {

        StageSetMinidumpStatus1562 stage = new StageSetMinidumpStatus1562( this, status );
        mStagesQueue.offer( stage );

        // The reset is queued right after the set, so the new minidump setting is applied by a
        // reboot; the reset runs even when the set fails unless stop-when-fail is on.
        ILorvevelDumpStage rest = new StageReset1562( this );
        mStagesQueue.offer( rest );

        startPollStageQueue();
    }

    public final void queryMinidumpStatus() {

        DumpStage stage = new DumpStage(this, this.mCtx, "GET_MINIDUMP_STATUS");

        // Sets the nvkey_id the response is expected to carry.
        stage.setResponseUInt16("nvkey_id", (short) 0xF080);

        stage.onSendCompletion((status, respStage) -> {
            try {
                respStage.getResponseUInt16("data_length");
                byte[] payload = respStage.getResponseArray("payload");

                setExceptionConfig(payload);
                // The on/off flag is bit 3 of the first payload byte: 0x08 gives 1, 0xF7 gives 0.
                // The whole payload is cached as exceptionConfig before the flag is extracted.
                byte onoff = (byte) ((payload[0] >> 3) & 0x01);

                gLorvevelDumpListenerMgr.notifyExceptionStatus(onoff);

            } catch (Exception e) {
                gLogger.e(e);
                gLorvevelDumpListenerMgr.notifyRespError("LorvevelDumpMgr", "status error: " + status);
            }
        });

        sendCmd(stage);
    }

    public final void setMinidumpStatus(byte status) {

        StageSetMinidumpStatus stage = new StageSetMinidumpStatus(this, status);
        mStagesQueue.offer(stage);

        ILorvevelDumpStage rest = new StageReset(this);
        mStagesQueue.offer(rest);

        startPollStageQueue();
    }

    public final void getExceptionLogAddress() {

        StageGetExceptionLogAddress stage = new StageGetExceptionLogAddress(this);
        mStagesQueue.offer(stage);

        startPollStageQueue();
    }

    public final void queryDumpRegion(DumpTypeEnum type) {


        DumpStage stage = new DumpStage(this, this.mCtx, "GET_DUMP_REGION_INFO");
        // The region type is sent as the enum's ordinal, so reordering DumpTypeEnum changes the
        // value sent.
        stage.setRequestUInt8("region_type", (byte)type.ordinal());
        stage.onSendCompletion((status, respStage) -> {
            try {
                byte[] payload = respStage.getResponseArray("payload");

                respStage.getResponseUInt8("region_type");

                byte[] start = new byte[4], length = new byte[4];

                // The first four payload bytes are the start address and the next four the length,
                // each turned into an int by Converter.bytesToInt32.
                System.arraycopy(payload, 0, start, 0, 4);
                System.arraycopy(payload, 4, length, 0, 4);

                int startByte = Converter.bytesToInt32(start);
                int startLength = Converter.bytesToInt32(length);

                gLorvevelDumpListenerMgr.notifyOfflineLogRegion(startByte, startLength, type);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        sendCmd(stage);
    }

    public final void queryDumpLogAddress(DumpTypeEnum type, int regionIdx) {
        DumpStage stage = new DumpStage(this, this.mCtx, "GET_DUMP_REGION_ADDRESS");
        stage.setRequestUInt8("region_type", (byte) type.ordinal());
        stage.setRequestUInt32("region_index", regionIdx);
        stage.onSendCompletion((status, respStage) -> {
            try {
                long length = respStage.getResponseUInt32("region_length");

                byte[] addr = respStage.getResponseArray("region_address");

                byte[] addr_32 = new byte[4];
                // Only the first three address bytes are copied; the fourth byte of addr_32 stays
                // zero before conversion.
                System.arraycopy(addr, 0, addr_32, 0, 3);
                int startByte = Converter.bytesToInt32(addr_32);

                gLorvevelDumpListenerMgr.notifyUpdateDumpAddrLength((int) length, startByte, type, regionIdx);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        sendCmd(stage);
    }

    public final void setUnixTimeStamp(boolean admin) {
        TimeZone tz = TimeZone.getDefault();
        gLogger.d(TAG, "setUnixTimeStamp: sysTimeZone" + tz);
        // Seconds since the epoch shifted by the default zone's raw offset, which leaves out
        // daylight saving; a +8 h zone adds 28800 s. The sum is cast to int before packing.
        long unixTime = System.currentTimeMillis() / 1000L + tz.getRawOffset() / 1000; // sec
        byte unix_temp[] = Converter.intToByteArray((int) unixTime);

        if (admin) {
            mStagesQueue.offer(new StageGetAvaDst(this));
            mStagesQueue.offer(new StageSetUnixTimeStampRelay(this, unix_temp));
        }
        DumpStage stage = new DumpStage(this, this.mCtx, "SET_UNIXTIME_STAMP");
        stage.setRequestArray("unix_time", unix_temp);
        stage.onSendCompletion((status, respStage) -> {
            try {
                gLorvevelDumpListenerMgr.onUpdateStatus("SetUnixTime", status);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        sendCmd(stage);
    }

    public final void querySystemLogSetting() {

        DumpStage stage = new DumpStage(this, this.mCtx, "GET_SYSTEMLOG_SETTING");

        stage.setResponseUInt16("nvkey_id", (short) 0xF007);

        stage.onSendCompletion((status, respStage) -> {
            try {
                respStage.getResponseUInt16("data_length");
                byte[] payload = respStage.getResponseArray("payload");

                setSystenLogSetting(payload);
                byte port = (byte) ((payload[0]) & 0x7f);
                gLogger.d(TAG, "system log port = "+port);

                gLorvevelDumpListenerMgr.notifySystemLogPort(port);

            } catch (Exception e) {
                gLogger.e(e);
                gLorvevelDumpListenerMgr.notifyRespError("LorvevelDumpMgr", "status error: " + status);
            }
        });

        sendCmd(stage);
    }

    public final void switchSystemLogPort(boolean admin, byte port) {
        // Keeps bit 7 of the cached first byte and replaces the low seven bits with the port: 0x85
        // with port 2 becomes 0x82. The cached array is changed in place.
        systemLogSetting[0] = (byte) ((byte) (port & 0x7f) | (byte) (systemLogSetting[0] & 0x80));
        if (admin) {
            mStagesQueue.offer(new StageGetAvaDst(this));
            mStagesQueue.offer(new StageSetSystemLogSettingRelay(this, systemLogSetting));
        }
        DumpStage stage = new DumpStage(this, this.mCtx, "SET_SYSTEMLOG_SETTING");
        // The same edited array goes to both the relay stage and the local command, so they write
        // the same setting.
        stage.setRequestArray("payload", systemLogSetting);
        stage.setResponseUInt16("nvkey_id", (short) 0xF007);
        stage.onSendCompletion((status, respStage) -> {
            try {
                gLorvevelDumpListenerMgr.notifySystemLogSettingDone();
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        sendCmd(stage);
    }

    public final void deviceReboot(boolean admin) {

        // In admin mode the peer reset is queued before the local reset.
        if (admin) {
            mStagesQueue.offer(new StageGetAvaDst(this));
            mStagesQueue.offer(new StageReset1562Relay(this));
        }

        StageReset1562 stage = new StageReset1562(this);

        mStagesQueue.offer(stage);
        startPollStageQueue();

    }

    /**
     * Needs a running stage; it stops that stage and drops all pending ones, but the response
     * timer and the host scheduler lock are left as they are.
     */
    public final void cancelCurrentStage() {
        mCurrentStage.stop();

        mStagesQueue.clear();
        mCurrentStage = null;
    }

    /**
     * When true, any failed response ends the whole run instead of moving on to the next stage.
     */
    private boolean mIsMgrStopWhenFail;

    public final void setMgrStopWhenFail(boolean mgrStopWhenFail) {
        mIsMgrStopWhenFail = mgrStopWhenFail;
    }

    private ILorvevelDumpStage mCurrentStage;

    /**
     * Read only when startRspTimer arms a new timer, so a change affects the next command, not one
     * already waiting.
     */
    public final void setRespTimeout(int msec) {
        mRspTimeout = msec;
    }

    private void stopRspTimer() {
        synchronized (LorvevelDumpMgr.this.mStagesQueue) {
            if (mTimerForRspTimeout != null) {
                mTimerForRspTimeout.cancel();
                mTimerForRspTimeout = null;
            }
        }
    }

    /**
     * Only one timeout is pending at a time: any earlier timer is cancelled before a new one is
     * scheduled for mRspTimeout ms.
     */
    public final void startRspTimer() {
        synchronized (mStagesQueue) {
            stopRspTimer();

            mTimerForRspTimeout = new Timer();

            mTimerForRspTimeout.schedule(new RspTimeoutTask(), mRspTimeout);
        }
    }

    /**
     * Appends to the queue and starts it only when nothing is running, so named commands follow
     * any stages queued earlier.
     */
    public final void sendCmd(DumpStage stage) {
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    /**
     * Peer destination used by the relay stages; setModuleInfo checks it before deciding whether
     * to queue a peer lookup.
     */
    private Dst mAwsPeerDst = null;

    public final void setAwsPeerDst(Dst Adst) {
        this.mAwsPeerDst = Adst;
    }

    public Dst getAwsPeerDst(){
        return this.mAwsPeerDst;
    }

    /**
     * Runs on the Timer's own thread when a response does not arrive in time; it either lets the
     * current stage retry or aborts the whole run.
     */
    class RspTimeoutTask extends TimerTask {

        @Override
        public final void run() {

            Log.d(TAG, "RspTimeoutTask()" );

            try {
                // Takes the same flow lock as onHostPacketReceived, so a late response and the
                // timeout are handled one after the other, not together.
                boolean tryLock = mUnfairFlowLocker.tryLock();
                if (!tryLock) {
                    tryLock = mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS);
                    if (!tryLock)
                        return;
                }

                // The timer has fired, so the reference is cleared and a later stopRspTimer has
                // nothing to cancel.
                mTimerForRspTimeout = null;

                if (mCurrentStage != null) {
                    String tid = mCurrentStage.getSimpleName();

                    gLogger.d(TAG, tid + ": RspTimeoutTask");
                    // A retry keeps the stage current and leaves the queue, the scheduler lock and
                    // the listeners untouched.
                    if (mCurrentStage.doRetry() == true) {
                        return;
                    }

                    // With no retry left, pending stages are dropped, the scheduler lock is
                    // released and listeners get the name of the stage that timed out.
                    renewStageQueue();

                    mCurrentStage = null;

                    mAbstractHost.unlockScheduler(Key);

                    gLorvevelDumpListenerMgr.notifyResponseTimeout(tid);
                } else {
                    // A timer that fires with no current stage still releases the host scheduler
                    // lock.
                    mCurrentStage = null;

                    mAbstractHost.unlockScheduler(Key);
                }

            } catch (Exception e) {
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
