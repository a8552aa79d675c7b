/*
 * Runs firmware-over-the-air updates for one connected device by wrapping one of two update
 * managers, chosen at construction from the preferred protocol and the SDK device type. The public
 * operations (version query, start, stop, commit) each take a shared ReentrantLock, first
 * immediately and then with a timeout, and pass the work to doMgr helpers that route it to the
 * chosen manager. Version replies arrive asynchronously through the client-app listener, which
 * fills mFotaInfo and notifies mFlowLock so that the blocked requestDFUInfo can return. Transfer,
 * failure, role-switch and reboot events from the manager listener update the SDK-wide
 * gIsFotaRunning, gIsRoleSwitching and gFotaStatus fields. Status and progress go to the listener
 * given to startDataTransfer and then to every registered listener.
 */
package com.lorvevel.sdk;

import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaListener;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.LorvevelLeaFotaMgr;
import com.lorvevel.libfota1568.fota.OnLorvevelFotaStatusClientAppListener;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.LeaActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.fotaInfo.DualFotaInfo;
import com.lorvevel.libfota1568.fota.fotaInfo.SingleFotaInfo;
import com.lorvevel.libfota1568.fota.statemachine.LorvevelLeaFotaStateListener;
import com.lorvevel.libfota1568.fota.statemachine.LorvevelLeaFotaStateMachine;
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
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class AB1568FotaControl implements LorvevelFOTAControl{
    protected String TAG = "AB1568FotaControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;
    LorvevelDevice mLorvevelDevice;
    LorvevelLinker mLorvevelLinker;
    LorvevelConnector mLorvevelConnector;
    LorvevelFotaMgr1568 mLorvevelFotaMgr1568;
    LorvevelLeaFotaMgr mLorvevelLeaFotaMgr;//lea
    /**
     * Result of the latest version query. requestDFUInfo clears it at the start and
     * onVersionReceived fills it, so it stays null if no reply arrives before the wait ends.
     */
    FotaInfo mFotaInfo;
    /**
     * Listener passed to the latest startDataTransfer. It is told about status and progress before
     * any listener in the registered queue.
     */
    LorvevelFOTAStatusListener mLorvevelFOTAStatusListener;

    /**
     * Serializes the public operations. Each one tries an immediate tryLock, then a timed one, and
     * if both fail it does nothing.
     */
    ReentrantLock mUnfairLocker = new ReentrantLock();
    /**
     * Wait limit in milliseconds, set by preInit: 8000 for BLE or LEA, 5000 otherwise. Start, stop
     * and commit wait twice this long for the lock.
     */
    private int API_TIMEOUT = 5000;
    /**
     * Set by onAgentChannelReceived. Until that callback arrives, the agent is treated as the left
     * side when versions are sorted.
     */
    private boolean mAgentIsRightSide = false;

    protected int mCurrentProgress = 0;
    /**
     * True for a dual (agent plus partner) update, false for a single device. It decides how
     * replies complete a version query and how progress is scaled.
     */
    protected boolean mIsMCSyncFOTA = true;
    protected LinkParam mLinkParam;

    /**
     * Monitor used only for wait/notify between requestDFUInfo and either the version callback or
     * stopDataTransfer.
     */
    private Object mFlowLock = new Object();
    /**
     * Passed to the manager's setBackgroundModCmdCount on every start. The two-argument
     * constructor leaves it at 1.
     */
    protected int mCmdCount = 1;

    /**
     * Versions stored by physical side. requestDFUInfo clears them, so a dual query completes only
     * after both sides answer again.
     */
    String mLeftVersion, mRightVersion;

    ConcurrentLinkedQueue<LorvevelFOTAStatusListener> mFotaStatusListenerQueue;


    /**
     * preInit must run before doMgrInit, because the managers are built from the link parameter it
     * creates. The listener fields are already set by their initializers when doMgrInit registers
     * them.
     */
    public AB1568FotaControl(LorvevelSDK lorvevelSDK, LorvevelConnector lorvevelConnector) {
        mLorvevelSDK = lorvevelSDK;
        mLorvevelConnector = lorvevelConnector;
        preInit();
        doMgrInit();
    }
    /**
     * Same as the other constructor, but also takes the command count used for background mode.
     */
    public AB1568FotaControl(LorvevelSDK lorvevelSDK, LorvevelConnector lorvevelConnector, int cmdCount) {
        mLorvevelSDK = lorvevelSDK;
        mLorvevelConnector = lorvevelConnector;
        mCmdCount = cmdCount;
        preInit();
        doMgrInit();
    }
    /**
     * Returns null when the LEA manager was built instead.
     */
    public final LorvevelFotaMgr1568 getLorvevelFotaMgr1568() {
        return mLorvevelFotaMgr1568;
    }
    final void preInit() {
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mLorvevelLinker = mLorvevelConnector.getLorvevelLinker();
        mFotaStatusListenerQueue = new ConcurrentLinkedQueue<LorvevelFOTAStatusListener>();

        // BLE and LEA both use a GATT link that carries the related device address. Any other
        // protocol uses SPP to the target address.
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            API_TIMEOUT = 8000;
            GattLinkParam gattLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            gattLinkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
            gattLinkParam.setConnectionPriority(0);
            mLinkParam = gattLinkParam;
        } else {
            API_TIMEOUT = 5000;
            mLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }
    }

    /**
     * Builds only one manager and registers both listener fields on it. The LEA path also wraps
     * its manager in a state machine, which doMgrStartFOTA later drives.
     */
    protected final void doMgrInit() {
        if(isLeaFota()){
            mLorvevelLeaFotaMgr = new LorvevelLeaFotaMgr(mLorvevelLinker, mLinkParam);
            mLorvevelLeaFotaMgr.registerLorvevelOtaListener(mLorvevelFotaListener);
            mLorvevelLeaFotaMgr.registerListener(mOnLorvevelFotaStatusClientAppListener);
            mLeaFotaStateMachine = new LorvevelLeaFotaStateMachine("LorvevelLeaFotaStateMachine", mLorvevelLeaFotaMgr);
        }else{
            mLorvevelFotaMgr1568 = new LorvevelFotaMgr1568(mLorvevelLinker, mLinkParam);
            mLorvevelFotaMgr1568.setBdAdress(mLorvevelDevice.getTargetAddr());
            mLorvevelFotaMgr1568.registerLorvevelOtaListener(mLorvevelFotaListener);
            mLorvevelFotaMgr1568.registerListener(mOnLorvevelFotaStatusClientAppListener);
        }
    }

    /**
     * True only for an LEA connection to earbuds or a headset; a dongle over LEA uses
     * LorvevelFotaMgr1568. Only the manager chosen here at construction exists. Every doMgr method
     * asks again, so the answer must not change afterwards or the other, null manager is used.
     */
    private boolean isLeaFota(){
        if( mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA && (LorvevelSDK.getInst().getDeviceType() == DeviceType.EARBUDS || LorvevelSDK.getInst().getDeviceType() == DeviceType.HEADSET )){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    @Override
    public final FotaStatus getOTAStatus() {
        // Reads the status field on the SDK object, which this class and its callbacks overwrite,
        // so it reflects the most recent event.
        return mLorvevelSDK.gFotaStatus;
    }

    @Override
    public final int getCurrentProgress(){
        return mCurrentProgress;
    }

    /**
     * mIsMCSyncFOTA must already be set. The reply comes back later through onVersionReceived, not
     * as a return value.
     */
    protected final void doMgrGetFwVersion() {
        if(isLeaFota()){
            if (mIsMCSyncFOTA) {
                mLorvevelLeaFotaMgr.getTwsFwVersion();
            } else {
                mLorvevelLeaFotaMgr.getSingleFwVersion();
            }
        }else{
            if (mIsMCSyncFOTA) {
                mLorvevelFotaMgr1568.getTwsFwVersion();
            } else {
                mLorvevelFotaMgr1568.getSingleFwVersion();
            }
        }
    }
    /**
     * Blocks the caller until the version callback notifies mFlowLock or API_TIMEOUT milliseconds
     * pass, then returns mFotaInfo, which is null on timeout. The query uses whatever mode
     * mIsMCSyncFOTA last held.
     */
    @Override
    public final FotaInfo requestDFUInfo() {
        gLogger.d(TAG, "function = requestDFUInfo-begin");
        try {
            // If neither tryLock succeeds, nothing is cleared or queried, and the previous
            // mFotaInfo is returned.
            boolean isGetLock = mUnfairLocker.tryLock();
            if (!isGetLock) {
                isGetLock = mUnfairLocker.tryLock(API_TIMEOUT, TimeUnit.MILLISECONDS);
            }

            if (isGetLock) {
                // The query is sent while this method holds mFlowLock, so a reply cannot notify
                // before the wait starts. wait releases the monitor, which lets onVersionReceived
                // enter and notify.
                synchronized (mFlowLock) {
                    mFotaInfo = null;
                    mLeftVersion = null;
                    mRightVersion = null;

                    if(mLorvevelSDK.mDeviceType == DeviceType.DONGLE) {
                        gLogger.d(TAG, "function = requestDFUInfo: set battery level threshold as -1 for dongle");
                        if(isLeaFota()){
                            mLorvevelLeaFotaMgr.setBatteryThrd(-1);
                        }else{
                            mLorvevelFotaMgr1568.setBatteryThrd(-1);
                        }
                    }

                    doMgrGetFwVersion();
                    gLogger.d(TAG, "state = FlowLock with timeout 5s");
                    // mUnfairLocker stays held during this wait, so other operations block until
                    // the reply arrives, the timeout passes, or stopDataTransfer calls notify.
                    mFlowLock.wait(API_TIMEOUT);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
            // Any exception, including an interrupt during the wait, sets the SDK status to
            // EXCEPTION. mFotaInfo is still returned.
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            // Unlocks only if this thread acquired the lock, because unlocking a ReentrantLock the
            // thread does not hold throws IllegalMonitorStateException.
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = requestDFUInfo-end");
        return mFotaInfo;
    }

    @Override
    public final RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTarget) {
        //dummy
        return null;
    }

    @Override
    public final FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTarget) {
        // Single selects single-device mode and every other target selects dual mode before the
        // query. startDataTransfer uses a different test and treats only Dual as dual.
        switch(fotaTarget) {
            case Single:
                mIsMCSyncFOTA = false;
                break;
            default:
                mIsMCSyncFOTA = true;
                break;
        }

        gLogger.d(TAG, "variable = mIsMCSyncFOTA: " + mIsMCSyncFOTA);
        return requestDFUInfo();
    }

    /**
     * Only the right-side bin path is passed to the manager, and null settings clear the path, as
     * onFailed uses. This implementation always returns true, so startDataTransfer reaches
     * FOTA_START_FAIL only through an override.
     */
    protected boolean doMgrSetFilePath(FotaSettings fotaSettings) {
        if (fotaSettings==null){
            gLogger.d(TAG, "state = doMgrSetFilePath: fotaSettings is null");
            if(isLeaFota()) {
                mLorvevelLeaFotaMgr.setFilePath(null);
            }else{
                mLorvevelFotaMgr1568.setFilePath(null);
            }
        }else {
            if(isLeaFota()) {
                mLorvevelLeaFotaMgr.setFilePath(fotaSettings.getRightBinFilePath());
            }else{
                mLorvevelFotaMgr1568.setFilePath(fotaSettings.getRightBinFilePath());
            }
        }
        return true;
    }

    /**
     * Progress resets to 0 before each start. The LEA path starts through the state machine, which
     * reaches its manager via getMgr. The 1568 path first reapplies the target address and the
     * command count.
     */
    protected void doMgrStartFOTA(int batteryLevelThrd, boolean flagBackgoundMode, boolean flagAdaptiveBackgoundMode, int partialReadFlashLengthKB) {
        mCurrentProgress = 0;
        if(isLeaFota()) {
            mLeaFotaStateMachine.getMgr().setBackgroundModCmdCount(mCmdCount);
            mLeaFotaStateMachine.start(batteryLevelThrd, flagBackgoundMode, mIsMCSyncFOTA, flagAdaptiveBackgoundMode, partialReadFlashLengthKB);
        }else{
            mLorvevelFotaMgr1568.setBdAdress(mLorvevelDevice.getTargetAddr());
            mLorvevelFotaMgr1568.setBackgroundModCmdCount(mCmdCount);
            mLorvevelFotaMgr1568.start(batteryLevelThrd, flagBackgoundMode, mIsMCSyncFOTA, flagAdaptiveBackgoundMode, partialReadFlashLengthKB);
        }
    }

    /**
     * Returns gIsFotaRunning, which is true once the manager start has been issued. The transfer
     * itself then proceeds asynchronously, reported through mLorvevelFotaListener.
     */
    @Override
    public final boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener listener) {
        gLogger.d(TAG, "function = startDataTransfer-begin");
        gLogger.d(TAG, "variable = mLorvevelSDK.mDeviceType: " + mLorvevelSDK.mDeviceType.getName());
        if(mLorvevelSDK.mDeviceType == DeviceType.DONGLE) {
            gLogger.d(TAG, "function = startDataTransfer: set battery level threshold as -1 for dongle");
            // This writes into the caller's FotaSettings object, so the dongle threshold of -1
            // stays there after the call.
            fotaSettings.setBatteryLevelThrd(-1);
        }

        gLogger.d(TAG, "variable = FotaMode: " + fotaSettings.getFotaMode());
        gLogger.d(TAG, "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());
        gLogger.d(TAG, "variable = FotaTarget: " + fotaSettings.getFotaTarget().toString());

        try {
            boolean isGetLock = mUnfairLocker.tryLock();
            if (!isGetLock) {
                // Waits up to twice API_TIMEOUT, for example 10000 ms on SPP or 16000 ms on BLE.
                // That is longer than the single API_TIMEOUT for which requestDFUInfo can hold the
                // lock while waiting.
                isGetLock = mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS);
            }

            if (isGetLock) {
                boolean flagBackgoundMode = false, flagAdaptiveBackgoundMode = false;

                // Cleared before a new run so that a role switch flagged during an earlier run
                // does not carry over.
                mLorvevelSDK.gIsRoleSwitching = false;//reset role switching flag

                mLorvevelFOTAStatusListener = listener;
                // Only Dual selects dual mode here, replacing whatever requestDFUInfo(target) set.
                mIsMCSyncFOTA = (fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual) ? true : false;
                gLogger.d(TAG, "variable = mIsMCSyncFOTA: " + mIsMCSyncFOTA);

                // Background sets only the background flag, Adaptive sets both flags, and any
                // other mode leaves both false.
                switch (fotaSettings.getFotaMode()) {
                    case Background:
                        flagBackgoundMode = true;
                        break;
                    case Adaptive:
                        flagBackgoundMode = true;
                        flagAdaptiveBackgoundMode = true;
                        break;
                    default:
                        break;
                }

                boolean isFilePathSet = doMgrSetFilePath(fotaSettings);

                if(isFilePathSet) {
                    doMgrStartFOTA(fotaSettings.getBatteryLevelThrd(), flagBackgoundMode, flagAdaptiveBackgoundMode, fotaSettings.getPartialReadFlashLengthKB());
                    mLorvevelSDK.gIsFotaRunning = true;
                    mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_STARTED;
                }else{
                    mLorvevelSDK.gIsFotaRunning = false;
                    mLorvevelSDK.gFotaStatus = FotaStatus.FOTA_START_FAIL;
                }

                // The status is posted to the app's main thread, so listeners get it
                // asynchronously. When the caller is itself on the main thread, they get it only
                // after this method returns.
                Handler handler = new Handler(mLorvevelConnector.getLorvevelLinker().getContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFotaStatus(mLorvevelSDK.gFotaStatus);
                    }
                });
            }
        } catch (Exception e) {
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
            mLorvevelSDK.gIsFotaRunning = false;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = startDataTransfer-end");

        // If the lock was never obtained, nothing above ran and the previous gIsFotaRunning value
        // is returned.
        return mLorvevelSDK.gIsFotaRunning;
    }

    @Override
    public void preTransferInit() {

    }

    protected final void doMgrCancelFOTA() {
        if(isLeaFota()){
            mLorvevelLeaFotaMgr.cancel();
        }else{
            mLorvevelFotaMgr1568.cancel();
        }
    }
    /**
     * Returns true once the cancel has been issued. It does not wait for the device to stop.
     */
    @Override
    public final boolean stopDataTransfer() {
        gLogger.d(TAG, "function = stopDataTransfer-begin");
        boolean isSuccess = false;

        // First wakes a requestDFUInfo blocked on mFlowLock. That caller holds mUnfairLocker
        // during its wait, so without this notify the tryLock below could sit out the full query
        // timeout.
        synchronized (mFlowLock) {
            gLogger.d(TAG, "state = notify FlowLock");
            mFlowLock.notify();
        }

        try {
            boolean isGetLock = mUnfairLocker.tryLock();
            if (!isGetLock) {
                isGetLock = mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS);
            }

            if (isGetLock) {
                doMgrCancelFOTA();
                isSuccess = true;
            }//if
        } catch (Exception e) {
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = stopDataTransfer-end");

        return isSuccess;
    }


    protected final void doMgrCommit(int batteryLevelThrd) {
        if(isLeaFota()){
            mLorvevelLeaFotaMgr.startCommitProcess(batteryLevelThrd);
        }else{
            mLorvevelFotaMgr1568.startCommitProcess(batteryLevelThrd);
        }
    }
    /**
     * Marks the update as running before the commit is issued and returns true once it is issued.
     * It returns false only when the lock is not obtained or an exception occurs. For a dongle,
     * the commit always uses a threshold of -1, whatever the argument.
     */
    @Override
    public final boolean applyNewFirmware(int batteryLevelThrd) {
        gLogger.d(TAG, "function = applyNewFirmware-begin");
        boolean isSuccess = false;
        try {
            boolean isGetLock = mUnfairLocker.tryLock();
            if (!isGetLock) {
                isGetLock = mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS);
            }

            if (isGetLock) {
                mLorvevelSDK.gIsFotaRunning = true;
                mLorvevelSDK.gIsRoleSwitching = false;//reset role switching flag

                if(mLorvevelSDK.mDeviceType == DeviceType.DONGLE) {
                    gLogger.d(TAG, "function = applyNewFirmware: set battery level threshold as -1 for dongle");
                    batteryLevelThrd = -1;
                }

                doMgrCommit(batteryLevelThrd);
                isSuccess = true;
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

        return isSuccess;
    }
    @Override
    public void postTransferCleanup() {

    }

    @Override
    public final void registerOTAStatusListener(LorvevelFOTAStatusListener listener) {
        gLogger.d(TAG, "function = registerOTAStatusListener-begin");
        // The check and the add sit in one synchronized block, so concurrent calls cannot both add
        // the same listener, and each listener is held at most once.
        synchronized (mFotaStatusListenerQueue) {
            if (!mFotaStatusListenerQueue.contains(listener))
                mFotaStatusListenerQueue.add(listener);
        }
        gLogger.d(TAG, "function = registerOTAStatusListener-end");
    }

    @Override
    public final void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener) {
        gLogger.d(TAG, "function = unregisterOTAStatusListener-begin");
        // The check and the removal are paired under the same monitor as registration, so they do
        // not interleave with a concurrent add.
        synchronized (mFotaStatusListenerQueue) {
            if (mFotaStatusListenerQueue.contains(listener))
                mFotaStatusListenerQueue.remove(listener);
        }
        gLogger.d(TAG, "function = unregisterOTAStatusListener-end");
    }

    /**
     * Destroys whichever manager exists (the constructor builds only one) and drops the state
     * machine reference.
     */
    @Override
    public final void destroy() {
        gLogger.d(TAG, "function = destroy-begin");
        if (mLorvevelFotaMgr1568 != null) {
            mLorvevelFotaMgr1568.destroy();
        }

        if (mLorvevelLeaFotaMgr != null) {//lea
            mLorvevelLeaFotaMgr.destroy();
        }

        if (mLeaFotaStateMachine != null) {//lea
            mLeaFotaStateMachine = null;
        }

        gLogger.d(TAG, "function = destroy-end");
    }

    /**
     * Calls the startDataTransfer listener first, then each registered one, on the calling thread.
     * A listener that is both passed and registered gets the event twice.
     */
    private void notifyFotaStatus(final FotaStatus status) {
        if (mLorvevelFOTAStatusListener != null)
            mLorvevelFOTAStatusListener.onFotaStatusChanged(status);

        synchronized (mFotaStatusListenerQueue) {
            for (LorvevelFOTAStatusListener listener : mFotaStatusListenerQueue) {
                listener.onFotaStatusChanged(status);
            }
        }
    }

    /**
     * Delivers progress percentages in the same order as notifyFotaStatus.
     */
    protected final void notifyFotaProgress(final int percentage) {
        if (mLorvevelFOTAStatusListener != null)
            mLorvevelFOTAStatusListener.onFotaProgressChanged(percentage);

        synchronized (mFotaStatusListenerQueue) {
            for (LorvevelFOTAStatusListener listener : mFotaStatusListenerQueue) {
                listener.onFotaProgressChanged(percentage);
            }
        }
    }

    /**
     * mCurrentProgress keeps the scaled value, while listeners get one less for any value above
     * 50. Dual mode: agent 60 becomes 30 and is sent as 30, partner 60 becomes 80 and is sent as
     * 79, and partner 100 is sent as 99. Single mode: 100 is sent as 99. Only onTransferCompleted
     * reports 100.
     */
    protected final void updateProgress(final int percentage, AgentPartnerEnum agentPartnerEnum) {
        mCurrentProgress = percentage;
        if (mIsMCSyncFOTA) {
            // dual FOTA: agent fills the first half, partner the second
            mCurrentProgress = percentage / 2;
            if (agentPartnerEnum == AgentPartnerEnum.PARTNER) {
                mCurrentProgress += 50;
            }
        }
        notifyFotaProgress((mCurrentProgress > 50) ? (mCurrentProgress - 1) : mCurrentProgress);
    }

    /**
     * Turns manager transfer events into SDK flags, status values and listener calls.
     */
    protected LorvevelFotaListener mLorvevelFotaListener = new LorvevelFotaListener() {
        @Override
        public void onProgressChanged(final int percentage, AgentPartnerEnum agentPartnerEnum) {
            updateProgress(percentage, agentPartnerEnum);
        }

        @Override
        public void onTransferStartNotification() {
        }

        @Override
        public void onTransferCompleted() {
            gLogger.d(TAG, "function = onTransferCompleted");
            // Sends 100 here because updateProgress keeps values above 50 one short. Then it
            // clears gIsFotaRunning and sets the status to STATUS_REBOOT.
            notifyFotaProgress(100);
            mLorvevelSDK.gIsFotaRunning = false;
            mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_REBOOT;
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }

        @Override
        public void onCompleted() {
            gLogger.d(TAG, "function = onCompleted");
        }

        @Override
        public void onFailed(LorvevelFotaErrorEnum errorEnum) {
            gLogger.d(TAG, "function = onFailed: errorEnum: " + errorEnum);
            mLorvevelSDK.gIsRoleSwitching = false;
            mLorvevelSDK.gIsFotaRunning = false;
            // Clearing the path means the next startDataTransfer must supply it again through its
            // settings.
            doMgrSetFilePath(null);//reset file path
            // The failure status is looked up by the error's ordinal, so FotaStatus.getEnum must
            // map error ordinals in the same order as LorvevelFotaErrorEnum.
            mLorvevelSDK.gFotaStatus = FotaStatus.getEnum(errorEnum.ordinal());
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }

        @Override
        public void onRhoNotification() {
            gLogger.d(TAG, "function = onRhoNotification");
            // Set during a role handover. A new start, a commit, a failure and a reboot each clear
            // it.
            mLorvevelSDK.gIsRoleSwitching = true;
        }

        @Override
        public void onRhoCompleted() {
            gLogger.d(TAG, "function = onRhoCompleted");
        }

        @Override
        public void onDeviceRebooted() {
            gLogger.d(TAG, "function = onDeviceRebooted");
            mLorvevelSDK.gIsRoleSwitching = false;
            mLorvevelSDK.gIsFotaRunning = false;
            // A device reboot is reported as STATUS_SUCCEED and clears both the running and the
            // role-switch flags.
            mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_SUCCEED;
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }
    };

    /**
     * Only onVersionReceived and onAgentChannelReceived act here. The other callbacks are empty.
     */
    protected OnLorvevelFotaStatusClientAppListener mOnLorvevelFotaStatusClientAppListener = new OnLorvevelFotaStatusClientAppListener() {

        @Override
        public void notifyInterrupted(String status) {
        }

        @Override
        public void notifyError(String status) {
        }

        @Override
        public void notifyCompleted(String status) {
        }

        @Override
        public void notifyStatus(String status) {
        }

        @Override
        public void notifyStateEnum(byte role, String stateDesc, int state) {
        }

        @Override
        public void notifyClientExistence(boolean status) {
        }

        @Override
        public void notifyBatterLevelLow() {
        }

        @Override
        public void onVersionReceived(byte agentPartnerEnumId, String version) {
            // case 1: agent is left, partner is right
            if ((agentPartnerEnumId == AgentPartnerEnum.AGENT.getId() && !mAgentIsRightSide)
                    || (agentPartnerEnumId == AgentPartnerEnum.PARTNER.getId() && mAgentIsRightSide)) {
                // The side comes from the sender and mAgentIsRightSide: an agent reply while the
                // agent is on the left, or a partner reply while the agent is on the right, is
                // stored as the left version.
                mLeftVersion = version;
            }
            // case 2: agent is right, partner is left
            else {
                mRightVersion = version;
            }

            // Single mode completes on the first reply and records no partner version.
            if (!mIsMCSyncFOTA) {
                synchronized (mFlowLock) {
                    mFotaInfo = new FotaInfo(version, null);
                    gLogger.d(TAG, "state = notify FlowLock");
                    mFlowLock.notify();
                }
            } else {
                // Both fields were cleared at the start of requestDFUInfo, so this waits for both
                // sides of the current query.
                if (mLeftVersion != null && mRightVersion != null) {
                    synchronized (mFlowLock) {
                        // Both branches order FotaInfo as agent version, then partner version.
                        // When the agent is on the right, the right version is the agent's.
                        if (mAgentIsRightSide) {
                            mFotaInfo = new FotaInfo(mRightVersion, mLeftVersion);
                        } else {
                            mFotaInfo = new FotaInfo(mLeftVersion, mRightVersion);
                        }
                        gLogger.d(TAG, "state = notify FlowLock");
                        mFlowLock.notify();
                    }
                }
            }
        }

        @Override
        public void onBatteryStatusReceived(byte agentPartner, int batteryLevel) {
        }

        @Override
        public void onAgentChannelReceived(boolean isRightSide) {
            gLogger.d(TAG, "function = onAgentChannelReceived: isRightSide: " + isRightSide);
            // This value must arrive before the versions for them to be sorted correctly. A later
            // value affects only replies that come after it.
            mAgentIsRightSide = isRightSide;
        }

        @Override
        public void onSingleFotaInfoUpdated(SingleFotaInfo singleFotaInfo) {

        }

        @Override
        public void onDualFotaInfoUpdated(DualFotaInfo dualFotaInfo) {

        }

        @Override
        public void onProgressUpdated(String status, int completed, int total, int agentPartner, int percentage) {

        }

        @Override
        public void onAvailableSingleActionUpdated(SingleActionEnum singleActionEnum) {

        }

        @Override
        public void onAvailableDualActionUpdated(DualActionEnum dualActionEnum) {

        }
        @Override
        public void onTransmitIntervalUpdated(byte agentPartner, short transmitInterval) {

        }

        @Override
        public void onFotaComplete() {

        }

        @Override
        public void onRHO() {

        }
    };

    //**********************support lea fota*******************************//
    private LorvevelLeaFotaStateMachine mLeaFotaStateMachine;

    /**
     * Its onStateUpdate handler is empty, so no SDK listener receives LEA action updates through
     * it.
     */
    private LorvevelLeaFotaStateListener mLorvevelLeaFotaStateListener = new LorvevelLeaFotaStateListener() {

        @Override
        public void onStateUpdate(LeaActionEnum actionEvent) {
        }
    };
}
