/*
 * Runs parametric-EQ operations on a connected audio device by turning each public request into a
 * queue of IPeqStage objects that run one at a time over the host link. Public methods take
 * mUnfairFlowLocker, clear the stage queue held in MgrPeqData, offer stages in a fixed order and
 * call startPollStagetQueue, which makes the first queued stage current and sends its command. The
 * host data listener passes each incoming packet to the current stage; when that stage completes
 * it polls and sends the next one, and when the queue is empty it unlocks the host scheduler and
 * reports completion. Filter coefficients are computed per sample rate through NativePeq in
 * execute and packed into payloads that the save stages write. A response timer with its TimerTask
 * ends a flow when a stage neither answers nor retries in time.
 */
package com.lorvevel.libpeq;

import com.lorvevel.libNativePeq.NativePeq;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libpeq.constant.Rate;
import com.lorvevel.libpeq.model.AudioPathRecord;
import com.lorvevel.libpeq.model.CoefParamStruct;
import com.lorvevel.libpeq.model.MgrPeqData;
import com.lorvevel.libpeq.model.PeqBandInfo;
import com.lorvevel.libpeq.model.PeqUiDataStru;
import com.lorvevel.libpeq.model.PeqUiExtDataStru;
import com.lorvevel.libpeq.stage.IPeqStage;
import com.lorvevel.libpeq.stage.PeqStageGetAvaDst;
import com.lorvevel.libpeq.stage.PeqStageGetPeqGrpIdx;
import com.lorvevel.libpeq.stage.PeqStageHostAudioSaveStatus;
import com.lorvevel.libpeq.stage.PeqStageHostAudioSaveStatusRelay;
import com.lorvevel.libpeq.stage.PeqStageLoadUiData;
import com.lorvevel.libpeq.stage.PeqStageLoadUiDataRelay;
import com.lorvevel.libpeq.stage.PeqStageLoadUiExtData;
import com.lorvevel.libpeq.stage.PeqStageLoadUiExtDataRelay;
import com.lorvevel.libpeq.stage.PeqStageReadAudiPath;
import com.lorvevel.libpeq.stage.PeqStageReadBackupSubsetContent;
import com.lorvevel.libpeq.stage.PeqStageReadPeqSubset;
import com.lorvevel.libpeq.stage.PeqStageRealTimeUpdate;
import com.lorvevel.libpeq.stage.PeqStageReclaimNvkey;
import com.lorvevel.libpeq.stage.PeqStageReclaimNvkeyRelay;
import com.lorvevel.libpeq.stage.PeqStageSaveCoef;
import com.lorvevel.libpeq.stage.PeqStageSaveCoefRelay;
import com.lorvevel.libpeq.stage.PeqStageSaveUiData;
import com.lorvevel.libpeq.stage.PeqStageSaveUiDataRelay;
import com.lorvevel.libpeq.stage.PeqStageSaveUiExtData;
import com.lorvevel.libpeq.stage.PeqStageSaveUiExtDataRelay;
import com.lorvevel.libpeq.stage.PeqStageSaveUiPeakData;
import com.lorvevel.libpeq.stage.PeqStageSaveUiPeakDataRelay;
import com.lorvevel.libpeq.stage.PeqStageSetPeqGrpIdx;
import com.lorvevel.libpeq.stage.PeqStageUpdatePeqSubset;
import com.lorvevel.libpeq.stage.PeqStageUpdatePeqSubsetRelay;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * LorvevelPeqMgr receives all the packets from race link, such as SPP or BLE,
 * and parses those packets to get the PEQ relative data.
 *
 * You can use this file's method to :
 *    1. Get the information of this audio device, such as MAX PEQ grounp number.
 *    2. Save PEQ parameters to this audio device, load PEQ parameters from this audio device.
 *    3. Set the PEQ group by index.
 *    4. Set the PEQ parameters including filter type, freqency, gain and bandwidth.
 */
public class LorvevelPeqMgr {

    /**
     * Each public flow stores one of these values in mAction before queuing stages, and the
     * listener manager receives that value in OnActionCompleted or OnActionError.
     * readBackupSubsetContent and the response timeout set mAction to null instead, so callbacks
     * for those cases receive null.
     */
    public enum Action {
        RealTimeUpdate,
        SaveCoef,
        SaveUiData,
        LoadUiData,
        GetPEQGroupNum,
        GetPEQGroupIdx,
        SetPEQGroupIdx,
        UpdateAndSave,
        ResetPEQSetting,
        ReplacePEQSetting,
        ReadUiExtData,
        UpdateUiExtData,
        GetEqSetting,
        CheckLDAC
    }

    /**
     * Chooses which stage variants a flow queues. Save and update flows skip relay stages for
     * AGENT and non-relay stages for CLIENT, so DUAL queues both. Load and read flows pick the
     * relay stage only for CLIENT, which means AGENT and DUAL both read through the non-relay
     * stage.
     */
    public enum TargetDeviceEnum {
        AGENT,
        CLIENT,
        DUAL
    }

    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private static final String TAG = "LorvevelPeqMgr";

    /**
     * Coefficients per sample rate, rebuilt from scratch on every execute call and null until
     * execute first runs. genSaveCoefPayload and every PeqStageRealTimeUpdate read it, so saving
     * coefficients depends on an earlier startRealtimeUpdate or UpdateAndSavePeqData.
     */
    private Map<Rate, CoefParamStruct> mRateCoefParamStructMap;
    /**
     * Maps each Rate to the frequency value handed to NativePeq, for example 44100.0 for R441.
     * execute loops over its keys, getPeakValue reads only R441, and addSampleRate allows at most
     * four entries.
     */
    private Map<Rate, Double> mRateValueMap;
    /**
     * Only setPEQGrpNum writes this count; nothing in this class derives it from device responses.
     */
    private int mPEQGrpNum = 0;

    /**
     * Timer and task for the per-stage response timeout. startRspTimer replaces both, and
     * stopRspTimer cancels and nulls both under mUnfairTimerLocker.
     */
    private Timer mTimerForRspTimeout;
    private TimerTask mTimeoutTaskForRspTimeout;
    /**
     * Delay in milliseconds before RspTimeoutTask runs. It is 2000 by default and setRespTimeout
     * changes it for timers started later.
     */
    private int TIMEOUT_RACE_CMD_NOT_RSP = 2000;

    /**
     * When true, a stage error that is not retried drops the current stage, unlocks the scheduler
     * and reports OnActionError. When false, the error path falls through to the completion check,
     * so a failed stage that does not report completion stays current with its timer stopped.
     */
    private boolean mIsMgrStopWhenFail = false;

    /**
     * Milliseconds a caller waits for the flow lock after an immediate tryLock fails. If the wait
     * runs out, the public methods do nothing and report no callback.
     */
    private final int TIMEOUT_FLOW_LOCKER = 5000;
    private final int TIMEOUT_TIMER_LOCKER = 3000;
    /**
     * Guards the stage queue and the current stage across caller threads, the host packet thread
     * and the Timer thread. Because the lock is reentrant, a public method can call
     * startPollStagetQueue while already holding it. Each acquire is paired with one unlock in a
     * finally block that first checks isHeldByCurrentThread.
     */
    ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    ReentrantLock mUnfairTimerLocker = new ReentrantLock();

    private String mChipType;
    /**
     * These keys are static and mutable, so setChipType rewrites them for every manager in the
     * process. getPeqDefaultGroupNum and resetPeqSubsetContent compare device NV IDs against
     * NVKEY_AUDIO_COEF_BASE plus AUDIO_CUSTOM_COEF_OFFSET.
     */
    public static int NVKEY_AUDIO_PATH = 62003;
    public static int NVKEY_AUDIO_GROUP_BASE = 62004;
    public static int  NVKEY_AUDIO_COEF_BASE = 62048;
    /**
     * Added to NVKEY_AUDIO_COEF_BASE to give the first of four consecutive custom coefficient IDs.
     * With the default base of 62048 these are 62076 through 62079.
     */
    public static int  AUDIO_CUSTOM_COEF_OFFSET = 28;

    /**
     * Link to the device. The constructors register both listeners below on it under TAG, and
     * destroy removes them under the same tag.
     */
    AbstractHost mAbstractHost;

    /**
     * Receives each host packet and drives the stage chain. The current stage consumes the packet,
     * then an error is either retried or aborted, and a completed stage hands control to the next
     * queued stage.
     */
    private HostDataListener mHostDataListener = new HostDataListener(){
        @Override
        public boolean onHostPacketReceived(byte[] bytes){
            try {
                // Tries the flow lock at once, then waits up to TIMEOUT_FLOW_LOCKER. If another
                // thread still holds it, the packet is dropped and true is returned without
                // touching any stage.
                if (!mUnfairFlowLocker.tryLock()) {
                    if (!mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                        return true;
                    }
                }
                // The 16-bit length is built from bytes 4 and 5, with byte 5 passed first, and the
                // status comes from byte 1. Both are read before any stage check, so a packet
                // shorter than six bytes throws here and ends in OnActionError.
                int len = Converter.bytesToU16(bytes[5], bytes[4]);
                byte status = bytes[1];
                // Returns false when no stage is running or the running stage is not awaiting a
                // reply, leaving the packet unhandled. The finally block still releases the lock
                // on these early returns.
                if(gMgrPeqData.mCurrentStage != null) {
                    if(!gMgrPeqData.mCurrentStage.isWaitingResp()) {
                        gLogger.d(TAG, "mIsWaitingResp == false");
                        return false;
                    }
                }
                else {
                    return false;
                }

                // stage execute more handle
                gMgrPeqData.mCurrentStage.handleRespOrInd(len, bytes, status);

                // The timer is stopped before the retry or abort decision, so the pending
                // RspTimeoutTask cannot fire for a stage that has already answered.
                if(gMgrPeqData.mCurrentStage.isError()) {
                    stopRspTimer();

                    // A stage that retries stays current and the method returns at once, so the
                    // stage's next reply comes back to it through this listener.
                    if(gMgrPeqData.mCurrentStage.doRetry()) {
                        return true;
                    }

                    // With stop-on-fail, the remaining queued stages stay in the queue but nothing
                    // is current any more. The public flow methods clear that queue before
                    // offering new stages.
                    if(mIsMgrStopWhenFail) {
                        gLogger.e(TAG, "gMgrPeqData.mCurrentStage(" + gMgrPeqData.mCurrentStage.getClass().getSimpleName() + ") isError!");
                        gMgrPeqData.mCurrentStage = null;

                        gLogger.d(TAG, "unlockScheduler()");
                        mAbstractHost.unlockScheduler("LorvevelPEQ");

                        gLorvevelPeqListenerMgr.OnActionError(mAction);

                        return true;
                    }
                }

                // On completion the next queued stage becomes current and sends its command
                // immediately. Only an empty queue unlocks the scheduler and reports
                // OnActionCompleted with the flow's mAction. A stage that reports both error and
                // completion, with stop-on-fail off, also advances here.
                if(gMgrPeqData.mCurrentStage.isCompleted()) {
                    stopRspTimer();

                    gMgrPeqData.mCurrentStage = getPeqStageQueue().poll();
                    if (gMgrPeqData.mCurrentStage != null) {
                        gMgrPeqData.mCurrentStage.sendCmd();
                    }
                    else {
                        gLogger.d(TAG, "unlockScheduler()");
                        mAbstractHost.unlockScheduler("LorvevelPEQ");
                        gLorvevelPeqListenerMgr.OnActionCompleted(mAction);
                    }
                }

            }catch (Exception e) {
                // Any exception from a stage or from a malformed packet reports OnActionError but
                // leaves the current stage and the queue in place.
                gLogger.e(e);
                gLorvevelPeqListenerMgr.OnActionError(mAction);
            }
            finally {
                // Unlocks only when a tryLock attempt took the lock.
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }

            return true;
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData iTxScheduledData){

        }
    };

    /**
     * Switches the transport to H4 once the host initializes, and reopens the host after a
     * disconnect when its reopen flag is set. The other callbacks do nothing.
     */
    private HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostInitialized() {
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);
        }

        @Override
        public void onHostWaitingConnectable() {

        }

        @Override
        public void onHostConnected() {

        }

        @Override
        public void onHostDisconnected() {
            gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());
            if(mAbstractHost.getReopenFlag())
                mAbstractHost.reopen();
        }

        @Override
        public void onHostError(int errCode) {

        }
    };

    /**
     * mAction holds the flow started last and is passed to every completion and error callback
     * raised in this class.
     */
    public LorvevelPeqListenerMgr gLorvevelPeqListenerMgr;
    public Action mAction;
    public MgrPeqData gMgrPeqData;

    /**
     * Builds the listener manager and the default rate table, calls MgrPeqData.reCreateInstance
     * before getInstance so this manager binds to the instance produced by that call, and
     * registers both host listeners under TAG. The same TAG lets destroy remove exactly these two
     * registrations.
     */
    public LorvevelPeqMgr(String bdAddr, AbstractHost abstractHost, LinkParam linkParam) {
        gLorvevelPeqListenerMgr = new LorvevelPeqListenerMgr();
        mBdAddr = bdAddr;
        initRateValueMap();
        MgrPeqData.reCreateInstance();
        gMgrPeqData = MgrPeqData.getInstance();

        mAbstractHost = abstractHost;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);

        mLinkParam = linkParam;
    }

    /**
     * Does the same setup as the other constructor, and also registers the given listener under
     * TAG before any flow can report to it.
     */
    public LorvevelPeqMgr(String bdAddr, AbstractHost abstractHost, LorvevelPeqListener lorvevelPeqListener, LinkParam linkParam) {
        mBdAddr = bdAddr;
        initRateValueMap();
        MgrPeqData.reCreateInstance();
        gMgrPeqData = MgrPeqData.getInstance();
        gLorvevelPeqListenerMgr = new LorvevelPeqListenerMgr();
        gLorvevelPeqListenerMgr.addListener(TAG, lorvevelPeqListener);

        mAbstractHost = abstractHost;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);

        mLinkParam = linkParam;
    }

    /**
     * Returns the group index stored in MgrPeqData; no method of this class writes mPEQIdx.
     */
    public final byte getPEQIdx() {
        return gMgrPeqData.mPEQIdx;
    }


    private LinkParam mLinkParam;
    private String mBdAddr;

    public final void setPEQGrpNum(int num){
        gLogger.d(TAG, "setPEQGrpNum: " + num);
        mPEQGrpNum = num;
    }

    public final int getPEQGrpNum() {
        return mPEQGrpNum;
    }

    /**
     * Picks the NV key bases by chip name. Any of the eight listed names, compared ignoring case,
     * selects the 58369, 58370 and 58384 set, and every other name restores the defaults. A null
     * name throws NullPointerException. Because the fields are static, the choice applies to all
     * managers.
     */
    public final void setChipType(String chipType) {
        mChipType = chipType;

        if (mChipType.equalsIgnoreCase("AB158x") ||
            mChipType.equalsIgnoreCase("AB157x") ||
                mChipType.equalsIgnoreCase("AB1568_V3") ||
                mChipType.equalsIgnoreCase("AB1565_DUAL_V3") ||
                mChipType.equalsIgnoreCase("AB1568_DUAL_V3") ||
                mChipType.equalsIgnoreCase("AB158x_DUAL") ||
                mChipType.equalsIgnoreCase("AB157x_DUAL") ||
            mChipType.equalsIgnoreCase("AB159x"))
        {
            NVKEY_AUDIO_PATH = 58369;
            NVKEY_AUDIO_GROUP_BASE = 58370;
            NVKEY_AUDIO_COEF_BASE = 58384;
        }
        else {
            NVKEY_AUDIO_PATH = 62003;
            NVKEY_AUDIO_GROUP_BASE = 62004;
            NVKEY_AUDIO_COEF_BASE = 62048;
        }
    }

    /**
     * Stops the response timer, unlocks the host scheduler, removes both host listeners and clears
     * all flow listeners. Exceptions are only logged, so destroy does not throw. The stage queue
     * and the current stage are left as they are.
     */
    public final void destroy() {
        gLogger.d(TAG, "destroy()");
        try {
            stopRspTimer();
            if (mAbstractHost != null) {
                mAbstractHost.unlockScheduler("LorvevelPEQ");
                mAbstractHost.removeHostStateListener(TAG);
                mAbstractHost.removeHostDataListener(TAG);
            }

            gLorvevelPeqListenerMgr.clearListener();
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    public final void addListener(String tag, LorvevelPeqListener lorvevelPeqListener) {
        gLorvevelPeqListenerMgr.addListener(tag, lorvevelPeqListener);
    }

    public final void removeListener(String tag) {
        gLorvevelPeqListenerMgr.removeListener(tag);
    }

    /**
     * Replaces the rate table with the two defaults, 44100.0 for R441 and 48000.0 for R48,
     * discarding any rates added before. Both constructors call it.
     */
    public final void initRateValueMap() {
        mRateValueMap = new Hashtable<Rate, Double>();
        mRateValueMap.put(Rate.R441, 44100.0);
        mRateValueMap.put(Rate.R48,  48000.0);
    }

    /**
     * Returns true when the rate is already present, in which case the old frequency is kept and
     * fs is ignored, or when it is added to a table holding fewer than four entries. A new rate is
     * refused once four entries exist. For example, the default two rates leave room for two more.
     */
    public final boolean addSampleRate(Rate rate, Double fs) {
        boolean result = false;
        for (Rate r : mRateValueMap.keySet()) {
            if (r == rate) {
                result = true;
                break;
            }
        }

        if (!result) {
            if (mRateValueMap.size() < 4) {
                mRateValueMap.put(rate, fs);
                result = true;
            }
        }

        return result;
    }

    /**
     * getPeakValue always looks up Rate.R441, so that rate must stay in the table for
     * UpdateAndSavePeqData and the peak save to compute a peak.
     */
    public final void removeSampleRate(Rate rate) {
        if (mRateValueMap.containsKey(rate)) {
            mRateValueMap.remove(rate);
        }
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to it also change what
     * execute iterates. A null map makes the next lookup throw.
     */
    public final void setSampleRates(Map<Rate, Double> rates) {
        mRateValueMap = rates;
    }

    /**
     * The queue belongs to MgrPeqData, so every flow method, the packet listener and the timeout
     * task work on the same queue instance.
     */
    final Queue<IPeqStage> getPeqStageQueue() {
        return gMgrPeqData.mPeqStageQueue;
    }

    public final LinkParam getLinkParam() {
        return mLinkParam;
    }

    /**
     * Calls NativePeq.calcZ once for each configured frequency, for example 44100.0 and 48000.0
     * with the default table.
     */
    public final void preInitToSpeedUp() {
        for (Double value : mRateValueMap.values()) {
            NativePeq.calcZ(value);
        }
    }

    /**
     * Computes coefficients for every configured rate, then queues a single realtime stage with
     * gain 0 that carries the new map. If coefficient generation fails or throws, OnActionError is
     * reported and nothing is queued.
     */
    public final void startRealtimeUpdate(PeqUiDataStru uiData) {
        try {
            // If the lock is free it is taken at once; otherwise the call waits up to
            // TIMEOUT_FLOW_LOCKER, and on timeout the whole request is skipped with no callback.
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                mAction = Action.RealTimeUpdate;

                try {
                    boolean result = execute(uiData);
                    if (!result) {
                        gLorvevelPeqListenerMgr.OnActionError(mAction);
                        return;
                    }
                } catch (Exception e) {
                    gLogger.e(e);
                    gLorvevelPeqListenerMgr.OnActionError(mAction);
                    return;
                }

                // Clearing before offering means a request made while another flow runs replaces
                // that flow's pending stages. The stage that is already current still finishes and
                // then hands over to the new queue.
                gMgrPeqData.clearStageQueue();
                byte gain = 0x00;
                getPeqStageQueue().offer(new PeqStageRealTimeUpdate(this, gain, mRateCoefParamStructMap));
                startPollStagetQueue();
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Runs the native PEQ design once for each rate in mRateValueMap and stores one
     * CoefParamStruct per rate. A rate with no enabled band is left out of the map. A nonzero
     * generateCofe result stops the loop and returns false, keeping whatever rates were filled
     * before it.
     */
    private boolean execute(PeqUiDataStru uiData) {
        boolean result = true;

        mRateCoefParamStructMap = new HashMap<Rate, CoefParamStruct>();

        for(Rate rate : mRateValueMap.keySet()) {
            List<PeqBandInfo> peqBandInfoList = uiData.getPeqBandInfoList();
            List<PeqBandInfo> peqBandInfoEnableList = new ArrayList<PeqBandInfo>();
            for (PeqBandInfo info : peqBandInfoList) {
                if (info.isEnable()) {
                    peqBandInfoEnableList.add(info);
                }
            }

            int eq_type = 0;
            int vol_leve  = 0;
            // Only enabled bands count. With three bands where the second is disabled, peq_num is
            // 2 and the remaining bands get native indexes 0 and 1.
            int peq_num   = peqBandInfoEnableList.size();
            double anaSamplRate_kHz = mRateValueMap.get(rate);
            // Auto rescale on gives 0 here and auto rescale off gives 1. The value is passed into
            // the native setParam call along with the band count.
            int bypass_peq_num_scale = !uiData.getAutoRescale() ? 1 : 0;

            // execute always uses native slot 0, while getPeakValue passes slot 1. The value
            // handed in as anaSamplRate_kHz is the table's frequency, for example 44100.0.
            NativePeq.setParam(eq_type, anaSamplRate_kHz, peq_num, bypass_peq_num_scale, vol_leve, 0);

            int validPeqBandCount = 0;
            for (PeqBandInfo peqBandInfo : peqBandInfoEnableList) {
                if (peqBandInfo.isEnable()) {
                    // Bandwidth is read and logged, but only q reaches the native calls. A band
                    // type outside 0 to 4 makes no native call yet still uses up an index.
                    byte eq_mode = peqBandInfo.getBandType();
                    double f0    = peqBandInfo.getFreq();
                    double gain  = peqBandInfo.getGain();
                    float  bw    = peqBandInfo.getBw();
                    double q     = peqBandInfo.getQ();
                    gLogger.d(TAG, "setPeqPoint type: " + eq_mode);
                    gLogger.d(TAG, "setPeqPoint freq: " + f0);
                    gLogger.d(TAG, "setPeqPoint gain: " + gain);
                    gLogger.d(TAG, "setPeqPoint bw: " + (double) bw);
                    gLogger.d(TAG, "setPeqPoint q: " + q);
                    // <LPF 0, HPF 1, PEQ 2, LSF 3, HSF 4>
                    if (eq_mode == 0) {
                        // LPF
                        NativePeq.setXpfPoint(eq_type, validPeqBandCount, f0, q, 2);
                    } else if (eq_mode == 1) {
                        // HPF
                        NativePeq.setXpfPoint(eq_type, validPeqBandCount, f0, q, 1);
                    } else if (eq_mode == 2) {
                        // PEQ
                        NativePeq.setPeqPoint(eq_type, validPeqBandCount, f0, gain, q);
                    } else if (eq_mode == 3) {
                        // LSF
                        NativePeq.setLsfPoint(eq_type, validPeqBandCount, f0, gain, q);
                    } else if (eq_mode == 4) {
                        // HSF
                        NativePeq.setHsfPoint(eq_type, validPeqBandCount, f0, gain, q);
                    }

                    validPeqBandCount++;
                }
            }

            // When no band is enabled, an all-disabled UI leaves this rate out of the map while
            // result stays true.
            if (validPeqBandCount > 0) {
                gLogger.d(TAG, "sampling rate: " + rate.toString());
                int returnCode = NativePeq.generateCofe(eq_type);
                gLogger.d(TAG, "generateCofe returnCode: " + returnCode); // 0-normal
                if (returnCode == 0) {
                    int master_gain = uiData.getMasterGain();
                    // Master gain rescales the generated coefficients; the rescale return code is
                    // only logged and does not affect result.
                    int returnCoef = NativePeq.changeRescaleCofe(eq_type, master_gain);
                    gLogger.d(TAG, "changeRescaleCofe returnCode: " + returnCoef);

                    // The count is cast to short and stored, together with the bytes from
                    // Converter.shortArrToBytes and the rate's own value, in the struct that
                    // genSaveCoefPayload later serializes.
                    short coef_count = (short) NativePeq.getCofeCount(eq_type);
                    gLogger.d(TAG, "getCofeCount: " + coef_count);

                    short[] param = NativePeq.getCofeParam(eq_type);
                    gLogger.d(TAG, "getCofeParam(shorts): " + Converter.shortArrToString(param));
                    byte[] params = Converter.shortArrToBytes(param);
                    gLogger.d(TAG, "getCofeParam(bytes): " + Converter.byte2HexStr(params));

                    CoefParamStruct coefParamStruct = new CoefParamStruct(rate.getValue(), coef_count, params);
                    mRateCoefParamStructMap.put(rate, coefParamStruct);
                } else {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Accepts peqIndex 0 through 4; other values are only logged. The coefficient payload comes
     * from the map left by the last execute. If no execute has run, building the payload throws
     * and OnActionError is reported.
     */
    public final void savePeqCoef(int peqIndex, TargetDeviceEnum dstDev) {
        if (peqIndex < 0 || peqIndex > 4) {
            gLogger.e(TAG, "input 1~4");
            return;
        }

        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                mAction = Action.SaveCoef;

                gMgrPeqData.setPeqCoefTargetNvKey(peqIndex);
                try {
                    gMgrPeqData.mSaveCoefPaload = genSaveCoefPayload();
                    gMgrPeqData.clearStageQueue();
                    addSavePeqCoefStagesToQueue(peqIndex, dstDev);
                    startPollStagetQueue();
                } catch (Exception e) {
                    gLogger.e(e);
                    gLorvevelPeqListenerMgr.OnActionError(mAction);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Queues the coefficient save in this order: read path and subset; find a destination, reclaim
     * and save through relay; reclaim and save locally; rewrite the PEQ path and audio path keys,
     * relay before local; then each side's save status. It sets the target NV key and payload
     * itself, so UpdateAndSavePeqData needs no extra setup. AGENT queues 8 stages, CLIENT 9 and
     * DUAL 15.
     */
    final void addSavePeqCoefStagesToQueue(int peqIndex, TargetDeviceEnum dstDev) {
        gMgrPeqData.setPeqCoefTargetNvKey(peqIndex);
        gMgrPeqData.mSaveCoefPaload = genSaveCoefPayload();

        getPeqStageQueue().offer(new PeqStageReadAudiPath(this));
        getPeqStageQueue().offer(new PeqStageReadPeqSubset(this));
        if (dstDev != TargetDeviceEnum.AGENT) {
            getPeqStageQueue().offer(new PeqStageGetAvaDst(this));
            getPeqStageQueue().offer(new PeqStageReclaimNvkeyRelay(this, PeqStageReclaimNvkey.Option.SaveCoef));
            getPeqStageQueue().offer(new PeqStageSaveCoefRelay(this));
        }
        if (dstDev != TargetDeviceEnum.CLIENT) {
            getPeqStageQueue().offer(new PeqStageReclaimNvkey(this, PeqStageReclaimNvkey.Option.SaveCoef));
            getPeqStageQueue().offer(new PeqStageSaveCoef(this));
        }

        if (dstDev != TargetDeviceEnum.AGENT) {
            getPeqStageQueue().offer(new PeqStageReclaimNvkeyRelay(this, PeqStageReclaimNvkey.Option.SavePeqPath));
            getPeqStageQueue().offer(new PeqStageUpdatePeqSubsetRelay(this));
            getPeqStageQueue().offer(new PeqStageReclaimNvkeyRelay(this, PeqStageReclaimNvkey.Option.SaveAudioPath));
        }
        if (dstDev != TargetDeviceEnum.CLIENT) {
            getPeqStageQueue().offer(new PeqStageReclaimNvkey(this, PeqStageReclaimNvkey.Option.SavePeqPath));
            getPeqStageQueue().offer(new PeqStageUpdatePeqSubset(this));
            getPeqStageQueue().offer(new PeqStageReclaimNvkey(this, PeqStageReclaimNvkey.Option.SaveAudioPath));
        }

        if (dstDev != TargetDeviceEnum.AGENT) {
            getPeqStageQueue().offer(new PeqStageHostAudioSaveStatusRelay(this));
        }
        if (dstDev != TargetDeviceEnum.CLIENT) {
            getPeqStageQueue().offer(new PeqStageHostAudioSaveStatus(this));
        }
    }

    /**
     * Queues one UI data load for the chosen slot. It returns true whenever the index is 0 to 4,
     * even if the lock wait timed out or an exception was logged, so results arrive only through
     * the listeners.
     */
    public final boolean loadPeqUiData(int peqIndex, TargetDeviceEnum dstDev) {
        if (peqIndex < 0 || peqIndex > 4) {
            gLogger.e(TAG, "input 1~4");
            return false;
        }

        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                mAction = Action.LoadUiData;

                gMgrPeqData.setPeqUiDataNvKey(peqIndex);
                gMgrPeqData.clearStageQueue();
                if (dstDev != TargetDeviceEnum.CLIENT) {
                    getPeqStageQueue().offer(new PeqStageLoadUiData(this, gMgrPeqData.getPeqUiDataNvKey()));
                } else {
                    getPeqStageQueue().offer(new PeqStageLoadUiDataRelay(this, gMgrPeqData.getPeqUiDataNvKey()));
                }
                startPollStagetQueue();
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
        return true;
    }

    /**
     * Works like loadPeqUiData but also loads the extended UI data from the same slot, with the
     * extended load queued right after the plain one. Both loads report under Action.LoadUiData.
     */
    public final boolean loadPeqUiDataWithExtData(int peqIndex, TargetDeviceEnum dstDev) {
        if (peqIndex < 0 || peqIndex > 4) {
            gLogger.e(TAG, "input 1~4");
            return false;
        }

        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                mAction = Action.LoadUiData;

                gMgrPeqData.setPeqUiDataNvKey(peqIndex);
                gMgrPeqData.setPeqUiExtDataNvKey(peqIndex);
                gMgrPeqData.clearStageQueue();
                if (dstDev != TargetDeviceEnum.CLIENT) {
                    getPeqStageQueue().offer(new PeqStageLoadUiData(this, gMgrPeqData.getPeqUiDataNvKey()));
                    getPeqStageQueue().offer(new PeqStageLoadUiExtData(this, gMgrPeqData.getPeqUiExtDataNvKey()));
                } else {
                    getPeqStageQueue().offer(new PeqStageLoadUiDataRelay(this, gMgrPeqData.getPeqUiDataNvKey()));
                    getPeqStageQueue().offer(new PeqStageLoadUiExtDataRelay(this, gMgrPeqData.getPeqUiExtDataNvKey()));
                }
                startPollStagetQueue();
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
        return true;
    }

    /**
     * Queues the UI data save through addSavePeqUiStagesToQueue. Like the loaders, it returns true
     * for any index 0 to 4 whether or not stages were queued.
     */
    public final boolean savePeqUiData(int peqIndex, PeqUiDataStru uiData, TargetDeviceEnum dstDev) {
        if (peqIndex < 0 || peqIndex > 4) {
            gLogger.e(TAG, "input 1~4");
            return false;
        }

        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                mAction = Action.SaveUiData;

                gMgrPeqData.clearStageQueue();

                addSavePeqUiStagesToQueue(peqIndex, uiData, dstDev);
                startPollStagetQueue();
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
        return true;
    }

    /**
     * The payload is copied from uiData.getRaw before the stages are queued, so the stages send
     * the bytes as they were at this call. Relay stages come first for CLIENT and DUAL, then the
     * local ones.
     */
    final void addSavePeqUiStagesToQueue(int peqIndex, PeqUiDataStru uiData, TargetDeviceEnum dstDev) {
        gMgrPeqData.setPeqUiDataNvKey(peqIndex);
        gMgrPeqData.setSavePeqUiDataPayload(genSaveUiDataPayload(uiData));
        if (dstDev != TargetDeviceEnum.AGENT) {
            getPeqStageQueue().offer(new PeqStageGetAvaDst(this));
            getPeqStageQueue().offer(new PeqStageReclaimNvkeyRelay(this, PeqStageReclaimNvkey.Option.SaveUiData));
            getPeqStageQueue().offer(new PeqStageSaveUiDataRelay(this));
        }
        if (dstDev != TargetDeviceEnum.CLIENT) {
            getPeqStageQueue().offer(new PeqStageReclaimNvkey(this, PeqStageReclaimNvkey.Option.SaveUiData));
            getPeqStageQueue().offer(new PeqStageSaveUiData(this));
        }
    }

    /**
     * Writes the peak, scaled by 100 and truncated to int, twice into an 8-byte payload. For
     * example, a peak of 3.456 becomes 345 in both 4-byte halves, with the byte order set by
     * Converter.intToByteArray. No reclaim stage is queued before these saves.
     */
    void addSavePeqUiPeakStagesToQueue(int peqIndex, PeqUiDataStru uiData, TargetDeviceEnum dstDev) {
        gMgrPeqData.setPeqUiPeakDataNvKey(peqIndex);
        final int PARAM_COUNT = 2;
        byte [] peakData = new byte [4 * PARAM_COUNT];
        double peak = getPeakValue(uiData);
        byte [] peakByte = Converter.intToByteArray((int)(peak * 100));
        for (int i = 0; i < PARAM_COUNT; ++i) {
            peakData[(4 * i) + 0] = peakByte[0];
            peakData[(4 * i) + 1] = peakByte[1];
            peakData[(4 * i) + 2] = peakByte[2];
            peakData[(4 * i) + 3] = peakByte[3];
        }
        gMgrPeqData.setSavePeqUiPeakDataPayload(peakData);
        if (dstDev != TargetDeviceEnum.AGENT) {
            getPeqStageQueue().offer(new PeqStageSaveUiPeakDataRelay(this));
        }
        if (dstDev != TargetDeviceEnum.CLIENT) {
            getPeqStageQueue().offer(new PeqStageSaveUiPeakData(this));
        }
    }

    /**
     * Uses the same ordering as addSavePeqUiStagesToQueue but with the extended UI payload taken
     * from uiData.getRaw at call time.
     */
    final void addSavePeqUiExtStagesToQueue(int peqIndex, PeqUiExtDataStru uiData, TargetDeviceEnum dstDev) {
        gMgrPeqData.setPeqUiExtDataNvKey(peqIndex);
        gMgrPeqData.setSavePeqUiExtDataPayload(genSaveUiExtDataPayload(uiData));
        if (dstDev != TargetDeviceEnum.AGENT) {
            getPeqStageQueue().offer(new PeqStageGetAvaDst(this));
            getPeqStageQueue().offer(new PeqStageReclaimNvkeyRelay(this, PeqStageReclaimNvkey.Option.SaveUiData));
            getPeqStageQueue().offer(new PeqStageSaveUiExtDataRelay(this));
        }
        if (dstDev != TargetDeviceEnum.CLIENT) {
            getPeqStageQueue().offer(new PeqStageReclaimNvkey(this, PeqStageReclaimNvkey.Option.SaveUiExtData));
            getPeqStageQueue().offer(new PeqStageSaveUiExtData(this));
        }
    }

    /**
     * Recomputes coefficients and sends a sync UI data command straight to the host, outside the
     * stage queue. It then queues one realtime stage per SampleGains entry. When includeSaving is
     * set, it also queues the UI, extended UI, peak and coefficient saves, a re-read of path and
     * subset, and a group index set and get. peqIndex is limited to 0 through 3.
     */
    public final boolean UpdateAndSavePeqData(int peqIndex, PeqUiDataStru uiData, PeqUiExtDataStru uiExtData, TargetDeviceEnum dstDev, boolean includeSaving, byte PEQSetting, List<Byte> SampleGains) {
        if (peqIndex < 0 || peqIndex > 3) {
            gLogger.d(TAG, "peqIndex should be 0~3");// please note, index based on 0, not 1
            return false;
        }

        boolean result = false;
        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                mAction = Action.UpdateAndSave;

                try {
                    boolean bSuccess = execute(uiData);
                    if (!bSuccess) {
                        gLogger.d(TAG, "failed to generate PEQ coef");
                        gLorvevelPeqListenerMgr.OnActionError(mAction);
                        return result;
                    }
                    // The sync packet is sent before the queue is cleared, so it goes out even
                    // while an earlier flow's stage is still current.
                    byte[] data = genSyncUiDataCmd(getPeakValue(uiData), genSaveUiDataPayload(uiData));
                    getHost().send(data);
                } catch (Exception e) {
                    gLogger.e(e);
                    gLorvevelPeqListenerMgr.OnActionError(mAction);
                    return result;
                }

                gMgrPeqData.clearStageQueue();
                // For example, SampleGains of [0, 2] queues two realtime stages with gains 0 and 2
                // that share one coefficient map. An empty list queues none, and a null list
                // throws and reports OnActionError.
                for (int i=0;i<SampleGains.size();i++) {
                    getPeqStageQueue().offer(new PeqStageRealTimeUpdate(this, SampleGains.get(i), mRateCoefParamStructMap));
                }

                if (includeSaving) {
                    addSavePeqUiStagesToQueue(peqIndex, uiData, dstDev);
                    // A null uiExtData skips only the extended UI save; the peak and coefficient
                    // saves are still queued.
                    if (uiExtData != null) {
                        addSavePeqUiExtStagesToQueue(peqIndex, uiExtData, dstDev);
                    }
                    addSavePeqUiPeakStagesToQueue(peqIndex, uiData, dstDev);
                    addSavePeqCoefStagesToQueue(peqIndex, dstDev);

                    getPeqStageQueue().offer(new PeqStageReadAudiPath(this));
                    getPeqStageQueue().offer(new PeqStageReadPeqSubset(this));
                    getPeqStageQueue().offer(new PeqStageSetPeqGrpIdx(this, PEQSetting));
                    getPeqStageQueue().offer(new PeqStageGetPeqGrpIdx(this));
                }
                startPollStagetQueue();
                result = true;
            }
        } catch (Exception e) {
            gLogger.e(e);
            gLorvevelPeqListenerMgr.OnActionError(mAction);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }

        return result;
    }

    /**
     * Builds a command-needing-response packet whose payload is the raw UI data followed by the
     * scaled peak twice. For a 40-byte UI payload and a peak of 1.5, the payload is 48 bytes
     * ending in two copies of the int 150.
     */
    private byte[] genSyncUiDataCmd(double peak, byte[] uidata) {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 0x0E2B);
        byte[] payload = new byte[8 + uidata.length];
        byte[] peak_byte = Converter.intToByteArray((int)(peak * 100));

        System.arraycopy(uidata, 0, payload, 0, uidata.length);
        System.arraycopy(peak_byte, 0, payload, uidata.length, 4);
        System.arraycopy(peak_byte, 0, payload, uidata.length + 4, 4);
        packet.setPayload(payload);

        return packet.getRaw();
    }

    /**
     * Designs the enabled bands in native slot 1 using only the Rate.R441 frequency, and returns
     * the largest value of the native response curve. It returns 0.0 when no band is enabled or
     * generation fails. A missing R441 entry makes the unboxing of the lookup throw.
     */
    private double getPeakValue(PeqUiDataStru uiData) {
        byte eq_type    = 1;
        Rate rate = Rate.R441;
        List<PeqBandInfo> peqBandInfoList = uiData.getPeqBandInfoList();
        List<PeqBandInfo> peqBandInfoEnableList = new ArrayList<PeqBandInfo>();
        for (PeqBandInfo info : peqBandInfoList) {
            if (info.isEnable()) {
                peqBandInfoEnableList.add(info);
            }
        }

        int vol_leve    = 0;
        int peq_num     = peqBandInfoEnableList.size();
        int bypass_peq_num_scale = !uiData.getAutoRescale() ? 1 : 0;

        double anaSamplRate_kHz = mRateValueMap.get(rate);

        NativePeq.setParam(eq_type, anaSamplRate_kHz, peq_num, bypass_peq_num_scale, vol_leve, 0);

        int effective_peq_point = 0;
        for (PeqBandInfo info : peqBandInfoEnableList) {
            if (info.isEnable()) {
                byte eq_mode    = info.getBandType();
                double freq     = info.getFreq();
                double gain     = info.getGain();
                double bw       = info.getBw();
                double q        = info.getQ();
                gLogger.d(TAG, "setPeqPoint type: " + eq_mode);
                gLogger.d(TAG, "setPeqPoint freq: " + freq);
                gLogger.d(TAG, "setPeqPoint gain: " + gain);
                gLogger.d(TAG, "setPeqPoint bw: " + bw);
                gLogger.d(TAG, "setPeqPoint q: " + q);
                // <LPF 0, HPF 1, PEQ 2, LSF 3, HSF 4>
                if (eq_mode == 0) {
                    // LPF
                    NativePeq.setXpfPoint(eq_type, effective_peq_point, freq, q, 2);
                } else if (eq_mode == 1) {
                    // HPF
                    NativePeq.setXpfPoint(eq_type, effective_peq_point, freq, q, 1);
                } else if (eq_mode == 2) {
                    // PEQ
                    NativePeq.setPeqPoint(eq_type, effective_peq_point, freq, gain, q);
                } else if (eq_mode == 3) {
                    // LSF
                    NativePeq.setLsfPoint(eq_type, effective_peq_point, freq, gain, q);
                } else if (eq_mode == 4) {
                    // HSF
                    NativePeq.setHsfPoint(eq_type, effective_peq_point, freq, gain, q);
                }

                effective_peq_point++;
            }
        }
        double peak = 0.0;
        if (effective_peq_point > 0) {
            gLogger.d(TAG, "sampling rate: " + rate.toString());
            int returnCode = NativePeq.generateCofe(eq_type);
            gLogger.d(TAG, "generateCofe returnCode: " + returnCode); // 0-normal
            if (returnCode == 0) {
                int master_gain = uiData.getMasterGain();
                int returnCoef = NativePeq.changeRescaleCofe(eq_type, master_gain);
                gLogger.d(TAG, "changeRescaleCofe returnCode: " + returnCoef);

                double[] resp_y = NativePeq.getRespY(eq_type);
                int len_y = resp_y.length;
                gLogger.d(TAG, "getRespY count: " + len_y);

                // peak is the maximum of the response curve
                for (int i = 0; i < len_y; ++i) {
                    // Seeding the maximum from the first element lets a curve that is negative
                    // everywhere give a negative peak instead of 0.0.
                    if (i == 0) {
                        peak = resp_y[i];
                    }
                    else if (peak < resp_y[i]) {
                        peak = resp_y[i];
                    }
                }
                gLogger.d(TAG, "resp_y max: " + peak);

                // The native slot is destroyed only on the success path; a failed generateCofe
                // leaves slot 1 as it is.
                NativePeq.destroy(eq_type);
            }
        }

        return peak;
    }

    /**
     * Queues writes of the write-back subset content held in MgrPeqData: local reclaim and update
     * first, then the relay ones, then a group index set to PEQsetting. It returns true only if
     * the lock was taken and the stages were queued.
     */
    public final boolean updatePeqSubsetContent(TargetDeviceEnum dstDev, byte PEQsetting) {
        boolean result = false;
        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                gMgrPeqData.clearStageQueue();
                mAction = Action.ReplacePEQSetting;

                if (dstDev != TargetDeviceEnum.CLIENT) {
                    getPeqStageQueue().offer(new PeqStageReclaimNvkey(this, PeqStageReclaimNvkey.Option.SavePeqPath));
                    getPeqStageQueue().offer(new PeqStageUpdatePeqSubset(this));
                }
                if (dstDev != TargetDeviceEnum.AGENT) {
                    getPeqStageQueue().offer(new PeqStageGetAvaDst(this));
                    getPeqStageQueue().offer(new PeqStageReclaimNvkeyRelay(this, PeqStageReclaimNvkey.Option.SavePeqPath));
                    getPeqStageQueue().offer(new PeqStageUpdatePeqSubsetRelay(this));
                }

                getPeqStageQueue().offer(new PeqStageSetPeqGrpIdx(this, PEQsetting));

                startPollStagetQueue();

                result = true;
            }
        } catch (Exception e) {
            gLogger.e(e);
            gLorvevelPeqListenerMgr.OnActionError(mAction);
            return false;
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }

        return result;
    }

    /**
     * Queues one extended UI read from slot 0 to 3 with bQueryOnly false. CLIENT uses the relay
     * variant, and AGENT and DUAL use the local one.
     */
    public final void readUiExtData(int peqNvOffset, TargetDeviceEnum dstDev) {
        int NUM_OF_NVKEY = 4;
        if (peqNvOffset < 0 || peqNvOffset > NUM_OF_NVKEY - 1) {
            gLogger.d(TAG, "peqNvOffset should be 0~" + (NUM_OF_NVKEY - 1));// please note, index based on 0, not 1
            return;
        }

        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                mAction = Action.ReadUiExtData;

                gMgrPeqData.clearStageQueue();
                gMgrPeqData.setPeqUiExtDataNvKey(peqNvOffset);
                boolean bQueryOnly = false;
                if (dstDev != TargetDeviceEnum.CLIENT) {
                    getPeqStageQueue().offer(new PeqStageLoadUiExtData(this, gMgrPeqData.getPeqUiExtDataNvKey(), bQueryOnly));
                } else {
                    getPeqStageQueue().offer(new PeqStageLoadUiExtDataRelay(this, gMgrPeqData.getPeqUiExtDataNvKey(), bQueryOnly));
                }

                startPollStagetQueue();
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Queues the extended UI save for slot 0 to 3 using the payload's raw bytes as they are at
     * this call.
     */
    public final void updateUiExtData(int peqNvOffset, PeqUiExtDataStru payload, TargetDeviceEnum dstDev) {
        int NUM_OF_NVKEY = 4;
        if (peqNvOffset < 0 || peqNvOffset > NUM_OF_NVKEY - 1) {
            gLogger.d(TAG, "peqNvOffset should be 0~" + (NUM_OF_NVKEY - 1));// please note, index based on 0, not 1
            return;
        }

        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                mAction = Action.UpdateUiExtData;

                gMgrPeqData.clearStageQueue();
                gMgrPeqData.setPeqUiExtDataNvKey(peqNvOffset);
                addSavePeqUiExtStagesToQueue(peqNvOffset, payload, dstDev);

                startPollStagetQueue();
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Re-reads the audio path, the PEQ subset and the current group index, and reports the result
     * as Action.GetEqSetting.
     */
    public final void updateGroupFlow() throws IllegalArgumentException {
        gLogger.d(TAG, "updateGroupFlow");

        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                mAction = Action.GetEqSetting;

                gMgrPeqData.clearStageQueue();

                getPeqStageQueue().offer(new PeqStageReadAudiPath(this));
                getPeqStageQueue().offer(new PeqStageReadPeqSubset(this));
                getPeqStageQueue().offer(new PeqStageGetPeqGrpIdx(this));
                startPollStagetQueue();
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Queues a single group index read under Action.GetPEQGroupIdx.
     */
    public final void getPeqGroupIdx() {
        gLogger.d(TAG, "getPeqGroupIdx");

        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                mAction = Action.GetPEQGroupIdx;

                gMgrPeqData.clearStageQueue();

                getPeqStageQueue().offer(new PeqStageGetPeqGrpIdx(this));
                startPollStagetQueue();
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Queues the group index set followed by a get stage that reads the index back.
     */
    public final void setPeqGroupIdx(byte grpIdx) {
        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                mAction = Action.SetPEQGroupIdx;

                gMgrPeqData.clearStageQueue();

                getPeqStageQueue().offer(new PeqStageSetPeqGrpIdx(this, grpIdx));
                getPeqStageQueue().offer(new PeqStageGetPeqGrpIdx(this));
                startPollStagetQueue();
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Reads only the path and the subset. The group count itself is computed afterwards by
     * getPeqDefaultGroupNum from the write-back subset content in MgrPeqData.
     */
    public final void getPeqGroupNum() {
        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                mAction = Action.GetPEQGroupNum;
                if(getPeqStageQueue() != null) {
                    gMgrPeqData.clearStageQueue();
                }
                getPeqStageQueue().offer(new PeqStageReadAudiPath(this));
                getPeqStageQueue().offer(new PeqStageReadPeqSubset(this));
                startPollStagetQueue();
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * 請在執行getPeqGroupNum成功collback後才調呼叫本function
     *
     * @return 系統預設的PEQ Group數
     */
    public final int getPeqDefaultGroupNum() {
        // Walks the subset content: a 2-byte record count, then records of 2 + 4 × pathLen bytes,
        // whose bytes 4 and 5 hold the effective EQ NV ID. IDs in the four custom slots become
        // custom records with catID 0x65 plus the slot number. Every other record counts as a
        // group and takes catID equal to its 1-based position in the list.
        byte[] data = gMgrPeqData.getWriteBackPeqSubsetContent();
        if (data == null || data.length == 0) {
            return 0;
        }

        int groupNum = 0;
        LinkedList<AudioPathRecord> list = new LinkedList<AudioPathRecord>();

        int bFieldOffset = 0;
        // For example, three records where the second has NV ID base + 28 + 1 get catIDs 1, 0x66
        // and 3, and the method returns 2.
        int pathRecordCount = Converter.bytesToU16(data[bFieldOffset + 1], data[bFieldOffset]);
        bFieldOffset += 2;
        for (int i = 0; i < pathRecordCount; ++i) {
            AudioPathRecord record = new AudioPathRecord();
            int pathLen = Converter.bytesToU16(data[bFieldOffset + 1], data[bFieldOffset]);
            byte[] effective_eq_nvid = new byte[] {data[bFieldOffset + 5], data[bFieldOffset + 4] };
            if (Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]) ==
                NVKEY_AUDIO_COEF_BASE + AUDIO_CUSTOM_COEF_OFFSET     ||
                Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]) ==
                NVKEY_AUDIO_COEF_BASE + AUDIO_CUSTOM_COEF_OFFSET + 1 ||
                Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]) ==
                NVKEY_AUDIO_COEF_BASE + AUDIO_CUSTOM_COEF_OFFSET + 2 ||
                Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]) ==
                NVKEY_AUDIO_COEF_BASE + AUDIO_CUSTOM_COEF_OFFSET + 3     ) {
                // effective eq nvid is in the custom coef range
                record.isCustom = true;
                record.offset   = Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]) - NVKEY_AUDIO_COEF_BASE - AUDIO_CUSTOM_COEF_OFFSET;
                record.eqCoefNvID   = Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]);

                record.catID = record.offset + 0x65;
            } else {
                // not custom EQ
                groupNum++;
                record.isCustom = false;
                record.offset   = 0x00;
                record.eqCoefNvID   = Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]);

                record.catID = list.size() + 1;
            }

            // The offset advances 4 bytes per pathLen unit plus the 2-byte length, so a record
            // with pathLen 3 moves the cursor 14 bytes.
            bFieldOffset += (pathLen * 4) + 2;

            list.add(record);
            gLogger.d(TAG, "eqRecordList add record.catID=" + record.catID);

        }

        // Replaces the shared record list that replaceEqSetting and resetPeqSubsetContent later
        // edit by position, so this method has to run before either of them.
        gMgrPeqData.setEqRecordList(list);

        return groupNum;
    }

    /**
     * 正常使用流程: getPeqGroupNum -> getPeqDefaultGroupNum -> replaceEqSetting。
     *
     * @param from 要轉換的Group
     * @param to   要轉入到哪個Group
     */
    public final boolean replaceEqSetting(int from, int to) {
        boolean result = false;

        try {
            //find
            byte[] data = gMgrPeqData.getWriteBackPeqSubsetContent();
            // Missing or empty content returns false without queuing anything or reporting an
            // error.
            if (data == null || data.length == 0) {
                return result;
            }

            // Splits the content into raw records with the same 2 + 4 × pathLen sizing as
            // getPeqDefaultGroupNum, so indexes here line up with eqRecordList.
            LinkedList<byte[]> tmpList = new LinkedList<byte[]>();
            int bFieldOffset = 0;
            int pathRecordCount = Converter.bytesToU16(data[bFieldOffset + 1], data[bFieldOffset]);
            bFieldOffset += 2;
            for (int i = 0; i < pathRecordCount; ++i) {
                int pathLen = Converter.bytesToU16(data[bFieldOffset + 1], data[bFieldOffset]);
                int endIndex = bFieldOffset + (pathLen * 4) + 2;
                int copyRange = endIndex - bFieldOffset;
                byte[] record = new byte[copyRange];
                System.arraycopy(data, bFieldOffset, record, 0, copyRange);
                tmpList.add(record);
                bFieldOffset += (pathLen * 4) + 2;
            }

            //swap
            int dstIndex = gMgrPeqData.getEqIndex(to) - 1;
            // getEqIndex gives 1-based positions. The source record overwrites the destination,
            // and then the source position is removed, so both lists shrink by one. For [A, B, C]
            // with source index 0 and destination index 2, the result is [B, A].
            int srcIndex = gMgrPeqData.getEqIndex(from) - 1;

            LinkedList<AudioPathRecord> eqRecordList = gMgrPeqData.getEqRecordtList();
            eqRecordList.set(dstIndex, eqRecordList.get(srcIndex));
            tmpList.set(dstIndex, tmpList.get(srcIndex));
            eqRecordList.remove(srcIndex);
            tmpList.remove(srcIndex);

            //pack
            int totalSize = 2;
            // Repacks the records as a count byte equal to the new record count, a zero second
            // byte, and then the records back to back. For example, two 14-byte records give 30
            // bytes.
            bFieldOffset = 0;
            for (byte[] array : tmpList) {
                totalSize += array.length;
            }
            byte[] dataW = new byte[totalSize];
            dataW[bFieldOffset + 0] = ((byte) tmpList.size());
            dataW[bFieldOffset + 1] = 0x00;
            bFieldOffset += 2;
            for (byte[] array : tmpList) {
                System.arraycopy(array, 0, dataW, bFieldOffset, array.length);
                bFieldOffset += array.length;
            }

            //update
            gMgrPeqData.setEqRecordList(eqRecordList);
            gMgrPeqData.setWriteBackPeqSubsetContent(dataW);
            // The edited content is stored first, then updatePeqSubsetContent queues writes for
            // both sides and sets the group index to the destination value. Its own lock and error
            // handling apply, and its return value is not checked here.
            updatePeqSubsetContent(TargetDeviceEnum.DUAL, (byte) to);

            result = true;
        } catch (Exception e) {
            gLogger.e(e);
            gLorvevelPeqListenerMgr.OnActionError(mAction);
            return result;
        }

        return result;
    }

    /**
     * Queues one backup read and sets mAction to null, so the completion or error callbacks for it
     * receive null.
     */
    public final void readBackupSubsetContent() {
        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                if(getPeqStageQueue() != null) {
                    gMgrPeqData.clearStageQueue();
                }
                mAction = null;

                getPeqStageQueue().offer(new PeqStageReadBackupSubsetContent(this));
                startPollStagetQueue();
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Restores the record at 1-based groupIndex from the backup content into the current
     * write-back content and clears the coefficient target key. It then queues local and then
     * relay subset writes, a re-read of path and subset, and a group index set to groupIndex.
     */
    public final boolean resetPeqSubsetContent(int groupIndex, TargetDeviceEnum dstDev) {
        boolean result = false;

        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                mAction = Action.ResetPEQSetting;
                if(getPeqStageQueue() != null) {
                    gMgrPeqData.clearStageQueue();
                }

                //find record in backup
                int findIndex = groupIndex;

                //find
                byte[] data = gMgrPeqData.getBackupPeqSubsetContent();
                // When there is no backup, the method returns false after the queue has already
                // been cleared, so any pending stages of an earlier flow are dropped.
                if (data == null || data.length == 0) {
                    return result;
                }

                LinkedList<AudioPathRecord> audioPathRecordList = new LinkedList<AudioPathRecord>();
                LinkedList<byte[]> tmpListBkp = new LinkedList<byte[]>();
                LinkedList<byte[]> tmpList = new LinkedList<byte[]>();
                int bFieldOffset = 0;
                int pathRecordCount = Converter.bytesToU16(data[bFieldOffset + 1], data[bFieldOffset]);
                bFieldOffset += 2;
                // Classifies each backup record the same way as getPeqDefaultGroupNum and keeps
                // its raw bytes, so position i in both lists refers to the same record.
                for (int i = 0; i < pathRecordCount; ++i) {
                    AudioPathRecord record = new AudioPathRecord();
                    int pathLen = Converter.bytesToU16(data[bFieldOffset + 1], data[bFieldOffset]);
                    byte[] effective_eq_nvid = new byte[] {data[bFieldOffset + 5], data[bFieldOffset + 4] };
                    if (Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]) ==
                        NVKEY_AUDIO_COEF_BASE + AUDIO_CUSTOM_COEF_OFFSET     ||
                        Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]) ==
                        NVKEY_AUDIO_COEF_BASE + AUDIO_CUSTOM_COEF_OFFSET + 1 ||
                        Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]) ==
                        NVKEY_AUDIO_COEF_BASE + AUDIO_CUSTOM_COEF_OFFSET + 2 ||
                        Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]) ==
                        NVKEY_AUDIO_COEF_BASE + AUDIO_CUSTOM_COEF_OFFSET + 3     ) {
                        // effective eq nvid is in the custom coef range
                        record.isCustom = true;
                        record.offset   = Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]) - NVKEY_AUDIO_COEF_BASE - AUDIO_CUSTOM_COEF_OFFSET;
                        record.eqCoefNvID   = Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]);

                        record.catID = record.offset + 0x65;
                    } else {
                        // not custom EQ
                        record.isCustom = false;
                        record.offset   = 0x00;
                        record.eqCoefNvID   = Converter.bytesToU16(effective_eq_nvid[0], effective_eq_nvid[1]);

                        record.catID = audioPathRecordList.size() + 1;
                    }

                    int endIndex = bFieldOffset + (pathLen * 4) + 2;
                    int copyRange = endIndex - bFieldOffset;
                    byte[] tmpRecord = new byte[copyRange];
                    System.arraycopy(data, bFieldOffset, tmpRecord, 0, copyRange);

                    bFieldOffset += (pathLen * 4) + 2;

                    tmpListBkp.add(tmpRecord);
                    audioPathRecordList.add(record);
                }

                //find back all data
                byte[] dataCur = gMgrPeqData.getWriteBackPeqSubsetContent();
                // The current content must exist and hold at least groupIndex records. Otherwise
                // the parse or the set below throws, which is caught and reported as
                // OnActionError.
                bFieldOffset = 0;
                pathRecordCount = Converter.bytesToU16(dataCur[bFieldOffset + 1], dataCur[bFieldOffset]);
                bFieldOffset += 2;
                for (int i = 0; i < pathRecordCount; ++i) {

                    int pathLen = Converter.bytesToU16(dataCur[bFieldOffset + 1], dataCur[bFieldOffset]);
                    int endIndex = bFieldOffset + (pathLen * 4) + 2;
                    int copyRange = endIndex - bFieldOffset;
                    byte[] tmpRecord = new byte[copyRange];
                    System.arraycopy(dataCur, bFieldOffset, tmpRecord, 0, copyRange);

                    bFieldOffset += (pathLen * 4) + 2;

                    tmpList.add(tmpRecord);
                }

                //replace back
                int findIndexCorrect = findIndex - 1;
                // groupIndex is 1-based, so groupIndex 2 copies backup record 1 over current
                // record 1 in both the record list and the raw list. The other records and the
                // record count stay unchanged.
                LinkedList<AudioPathRecord> eqRecordList = gMgrPeqData.getEqRecordtList();
                eqRecordList.set(findIndexCorrect, audioPathRecordList.get(findIndexCorrect));
                gMgrPeqData.setEqRecordList(eqRecordList);
                tmpList.set(findIndexCorrect, tmpListBkp.get(findIndexCorrect));

                //pack
                int totalSize = 2;
                for (byte[] array : tmpList) {
                    totalSize += array.length;
                }
                // The count byte is the record count after the restore, which is the same as the
                // current content's count.
                byte[] dataW = new byte[totalSize];
                dataW[0] = (byte)tmpList.size();
                dataW[1] = (byte)0x00;
                bFieldOffset = 2;
                for (byte[] array : tmpList) {
                    System.arraycopy(array, 0, dataW, bFieldOffset, array.length);
                    bFieldOffset += array.length;
                }

                //update
                gMgrPeqData.setWriteBackPeqSubsetContent(dataW);

                //Force clear extra info
                gMgrPeqData.resetPeqCoefTargetNvKey();

                //Send writeback cmd
                if (dstDev != TargetDeviceEnum.CLIENT) {
                    // Unlike the coefficient save, local writes come before relay writes in this
                    // flow.
                    getPeqStageQueue().offer(new PeqStageReclaimNvkey(this, PeqStageReclaimNvkey.Option.SavePeqPath));
                    getPeqStageQueue().offer(new PeqStageUpdatePeqSubset(this));
                }
                if (dstDev != TargetDeviceEnum.AGENT) {
                    getPeqStageQueue().offer(new PeqStageGetAvaDst(this));
                    getPeqStageQueue().offer(new PeqStageReclaimNvkeyRelay(this, PeqStageReclaimNvkey.Option.SavePeqPath));
                    getPeqStageQueue().offer(new PeqStageUpdatePeqSubsetRelay(this));
                }

                getPeqStageQueue().offer(new PeqStageReadAudiPath(this));
                getPeqStageQueue().offer(new PeqStageReadPeqSubset(this));
                getPeqStageQueue().offer(new PeqStageSetPeqGrpIdx(this, (byte)groupIndex));
                startPollStagetQueue();

                result = true;
            }
        } catch (Exception e) {
            gLogger.e(e);
            gLorvevelPeqListenerMgr.OnActionError(mAction);
            return result;
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }

        return result;
    }

    /**
     * Read by the packet listener on each stage error; the value in force at that moment applies.
     */
    public final void setMgrStopWhenFail(boolean isPeqMgrStopWhenFail) {
        mIsMgrStopWhenFail = isPeqMgrStopWhenFail;
    }

    /**
     * Copies getRaw byte by byte into a new array and logs it as hex; the result holds the same
     * bytes as the raw data.
     */
    private byte[] genSaveUiDataPayload(PeqUiDataStru data) {
        List<Byte> byteList = new ArrayList<Byte>();
        byte[] uiDataRaws = data.getRaw();
        for (byte b : uiDataRaws)
            byteList.add(b);

        byte[] uiDataFinal = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); ++i)
            uiDataFinal[i] = byteList.get(i);

        gLogger.d(TAG, "genSaveUiDataPayload payload: " + Converter.byte2HexStr(uiDataFinal));
        return uiDataFinal;
    }

    private byte[] genSaveUiExtDataPayload(PeqUiExtDataStru data) {
        List<Byte> byteList = new ArrayList<Byte>();
        byte[] uiDataRaws = data.getRaw();
        for (byte b : uiDataRaws)
            byteList.add(b);

        byte[] uiDataFinal = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); ++i)
            uiDataFinal[i] = byteList.get(i);

        gLogger.d(TAG, "genSaveUiExtDataPayload payload: " + Converter.byte2HexStr(uiDataFinal));
        return uiDataFinal;
    }

    /**
     * Layout: a 2-byte rate count from Converter.shortToBytes, two zero padding bytes, then each
     * CoefParamStruct's raw bytes in the HashMap's iteration order. With two rates, the count
     * field encodes 2.
     */
    private byte[] genSaveCoefPayload() {
        List<Byte> byteList = new ArrayList<Byte>();
        byte [] coefParamsCount = Converter.shortToBytes((short)mRateCoefParamStructMap.size());
        byte [] paddings = new byte [] {0x00, 0x00};
        for (byte b : coefParamsCount)
            byteList.add(b);
        for (byte b : paddings)
            byteList.add(b);

        for (CoefParamStruct struct : mRateCoefParamStructMap.values()) {
            byte[] tmpRaw = struct.getRaw();
            for (byte b : tmpRaw)
                byteList.add(b);
        }

        byte[] payload = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); ++i)
            payload[i] = byteList.get(i);

        gLogger.d(TAG, "genSaveCoefPayload payload: " + Converter.byte2HexStr(payload));
        return payload;
    }

    /**
     * Synchronized and also guarded by the flow lock, which its callers usually already hold. It
     * starts a flow only when no stage is current; otherwise the newly queued stages wait until
     * the packet listener completes the running stage. An empty queue makes poll return null and
     * sendCmd throw, which is only logged.
     */
    public final synchronized void startPollStagetQueue() {
        gLogger.d(TAG, "startPollStagetQueue");

        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                if(gMgrPeqData.mCurrentStage == null) {
                    gMgrPeqData.mCurrentStage = getPeqStageQueue().poll();
                    gMgrPeqData.mCurrentStage.sendCmd();
                }
                else {
                    gLogger.d(TAG, "gMgrPeqData.mCurrentStage = " + gMgrPeqData.mCurrentStage.getSimpleName());
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Changes only the delay of timers started after this call; a timer that is already running
     * keeps its old delay.
     */
    public final void setRespTimeout(int timeout) {
        TIMEOUT_RACE_CMD_NOT_RSP = timeout;
    }

    /**
     * Cancels and drops both the timer and its task. Each step has a null check, so calling this
     * with no timer running does nothing.
     */
    private void stopRspTimer() {
        gLogger.d(TAG, "stopRspTimer()");
        try {
            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                if (mTimerForRspTimeout != null) {
                    mTimerForRspTimeout.cancel();
                    mTimerForRspTimeout = null;
                }

                if (mTimeoutTaskForRspTimeout != null) {
                    mTimeoutTaskForRspTimeout.cancel();
                    mTimeoutTaskForRspTimeout = null;
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
    }

    /**
     * Stops any previous timer first, re-entering mUnfairTimerLocker, then schedules a one-shot
     * RspTimeoutTask after TIMEOUT_RACE_CMD_NOT_RSP milliseconds on a new Timer thread.
     */
    public final void startRspTimer() {
        gLogger.d(TAG, "startRspTimer()");
        try {
            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                stopRspTimer();
                mTimerForRspTimeout = new Timer();
                mTimeoutTaskForRspTimeout = new RspTimeoutTask();
                mTimerForRspTimeout.schedule(mTimeoutTaskForRspTimeout, TIMEOUT_RACE_CMD_NOT_RSP);
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
    }

    /**
     * Runs on the Timer thread once the delay expires. If the current stage declines another
     * retry, the flow is aborted: mAction and the current stage are cleared, the queue is emptied,
     * the scheduler is unlocked and OnResponseTimeout is reported with the stage's simple name.
     * With no current stage, it only unlocks the scheduler.
     */
    class RspTimeoutTask extends TimerTask {
        @Override
        public final void run() {
            gLogger.d(TAG, "RspTimeoutTask()");
            try {
                if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    mTimerForRspTimeout = null;
                    if (gMgrPeqData.mCurrentStage != null) {
                        // When doRetry returns true, nothing more happens here, and this task
                        // starts no new timer.
                        if (!gMgrPeqData.mCurrentStage.doRetry()) {

                            String stageSimpleName = gMgrPeqData.mCurrentStage.getSimpleName();
                            gLogger.d(TAG, stageSimpleName + ": RspTimeoutTask");

                            mAction = null;
                            gMgrPeqData.mCurrentStage = null;
                            gMgrPeqData.clearStageQueue();
                            mAbstractHost.unlockScheduler("LorvevelPEQ");
                            gLorvevelPeqListenerMgr.OnResponseTimeout(stageSimpleName);
                        }
                    } else {
                        mAbstractHost.unlockScheduler("LorvevelPEQ");
                    }
                }
            } catch (Exception e) {
                gLogger.e(e);
            } finally {
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }
        }
    }

    public final AbstractHost getHost() {return mAbstractHost;}
}
