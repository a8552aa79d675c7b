/*
 * Runs a firmware-over-the-air update for one device or for a left/right pair by driving a
 * LorvevelFotaMgrEx manager and turning its callbacks into FotaStatus and progress events. The
 * public calls requestDFUInfo, startDataTransfer, stopDataTransfer and applyNewFirmware each run
 * under mUnfairLocker. The version query sends a request and then blocks on mFlowLock until
 * onVersionReceived posts a FotaInfo or five seconds pass. Running, role-switch and status flags
 * live on the shared LorvevelSDK object. Every status or progress change goes first to the
 * listener passed to startDataTransfer, then to each registered listener.
 */
package com.lorvevel.sdk;

import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelFotaExListener;
import com.lorvevel.libfota155x.LorvevelFotaListener;
import com.lorvevel.libfota155x.LorvevelFotaMgrEx;
import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;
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
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class AB155xFotaControl implements LorvevelFOTAControl {
    protected String TAG = AB155xFotaControl.class.getSimpleName();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Serializes the public operations. Each first tries an immediate tryLock, then waits up to 10
     * s. If the lock is still not free, the body is skipped without any error.
     */
    ReentrantLock mUnfairLocker = new ReentrantLock();
    /**
     * Milliseconds that requestDFUInfo waits on mFlowLock for a version reply.
     */
    private final int API_TIMEOUT = 5000;
    /**
     * Set from onAgentChannelReceived; onVersionReceived uses it to map agent and partner replies
     * to left and right.
     */
    private boolean mAgentIsRightSide = false;
    private int mCurrentProgress = 0;
    /**
     * Reset by startDataTransfer and set when the partner finishes, which moves dual progress into
     * the upper half.
     */
    private boolean mIsPartnerTransferComplete = false;
    /**
     * Listener from the most recent startDataTransfer; it is notified before the queued listeners.
     */
    LorvevelFOTAStatusListener mLorvevelFOTAStatusListener;
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    LorvevelLinker mLorvevelLinker;
    ConcurrentLinkedQueue<LorvevelFOTAStatusListener> mFotaStatusListenerQueue;
    /**
     * True means dual (synchronized pair) mode. requestDFUInfo(target) and startDataTransfer
     * overwrite it.
     */
    private boolean mIsMCSyncFOTA = true;
    /**
     * Monitor shared by requestDFUInfo (waits), onVersionReceived (notifies) and stopDataTransfer
     * (wakes a waiter early).
     */
    private Object mFlowLock = new Object();
    /**
     * Version result of the last query; stays null until the needed replies arrive.
     */
    FotaInfo mFotaInfo;
    String mLeftVersion;
    String mRightVersion;
    LorvevelFotaMgrEx mLorvevelFotaMgrEx;
    private LorvevelFotaExListener mLorvevelFotaExListener = new LorvevelFotaExListener() {
        @Override
        public void onProgressChanged(int stageEnum, int progress) {
            // In dual mode each half of the pair fills half of the bar. With the partner
            // unfinished, raw 80 gives 40; once the partner is complete, raw 80 gives 40 + 50 =
            // 90.
            mCurrentProgress = progress;
            if(mIsMCSyncFOTA){
                mCurrentProgress = progress / 2;
                if(mIsPartnerTransferComplete){
                    mCurrentProgress += 50;
                }
            }
            // Values above 50 are reported one lower, so raw 100 shows as 99 and only
            // onTransferCompleted reports 100. mCurrentProgress itself keeps the unreduced value.
            int fixProgress = mCurrentProgress > 50 ? mCurrentProgress-1 : mCurrentProgress;
            notifyFotaProgress(fixProgress);
        }

        @Override
        public void onTransferCompleted() {
            gLogger.d(TAG, "function = onTransferCompleted");
            // The transfer is done but the device still has to reboot, so running is cleared and
            // the status becomes STATUS_REBOOT, not success.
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
        public void onFailed(int stageEnum, int errorEnum) {
            gLogger.d(TAG, "function = onFailed: stageEnum: " + stageEnum + "; errorEnum: " + errorEnum);
            // On failure, the flags and the stored bin paths are cleared, so the next start must
            // supply the files again. The status comes from errorEnum through FotaStatus.getEnum.
            mLorvevelSDK.gIsRoleSwitching = false;
            mLorvevelSDK.gIsFotaRunning = false;
            mLorvevelFotaMgrEx.setFilePath(null, null);
            mLorvevelSDK.gFotaStatus = FotaStatus.getEnum(errorEnum);
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }

        @Override
        public void onRhoNotification(int status) {
            gLogger.d(TAG, "function = onRhoNotification");
            // Zero marks a role handover in progress; any other value clears the flag.
            if (status == 0) {
                mLorvevelSDK.gIsRoleSwitching = true;
            } else {
                mLorvevelSDK.gIsRoleSwitching = false;
            }
        }

        @Override
        public void onAgentChannelReceived(boolean isRightSide) {
            gLogger.d(TAG, "function = onAgentChannelReceived: isRightSide: " + isRightSide);
            mAgentIsRightSide = isRightSide;
        }

        @Override
        public void onDeviceRebooted() {
            gLogger.d(TAG, "function = onDeviceRebooted");
            // The reboot ends the update, so STATUS_SUCCEED is reported here rather than at
            // transfer completion.
            mLorvevelSDK.gIsRoleSwitching = false;
            mLorvevelSDK.gIsFotaRunning = false;
            mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_SUCCEED;
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }
    };

    /**
     * Only notifyPartnerTransferComplete and onVersionReceived act; the other callbacks are
     * ignored.
     */
    private LorvevelFotaListener mLorvevelFotaListener = new LorvevelFotaListener() {
        @Override
        public void notifyStatus(String status) {
        }

        @Override
        public void notifyError(int stageEnum, int errorEnum, String errorMsg) {
        }

        @Override
        public void notifyInterrupted(String byeMsg) {
        }

        @Override
        public void notifyCompleted(String complete) {
        }

        @Override
        public void notifyBatterLevelLow() {
        }

        @Override
        public void notifyStateEnum(byte role, String state, int fotaState) {
        }

        @Override
        public void notifyPartnerTransferComplete() {
            mIsPartnerTransferComplete = true;
        }

        @Override
        public void onVersionReceived(byte agentPartnerId, String rawFotaVersion) {
            // The agent reply is the left version when the agent is not on the right. The partner
            // reply is the left version when the agent is on the right. Every other reply is
            // stored as the right version.
            if ((agentPartnerId == AgentPartnerEnum.AGENT.getId() && !mAgentIsRightSide)
                    || (agentPartnerId == AgentPartnerEnum.PARTNER.getId() && mAgentIsRightSide)) {
                mLeftVersion = rawFotaVersion;
            } else {
                mRightVersion = rawFotaVersion;
            }

            // In single mode the first reply completes the query, with the second FotaInfo field
            // left null.
            if(!mIsMCSyncFOTA){
                synchronized (mFlowLock) {
                    mFotaInfo = new FotaInfo(rawFotaVersion, null);
                    gLogger.d(TAG, "state = notify FlowLock");
                    mFlowLock.notify();
                }
                return;
            }
            // In dual mode the waiter is woken only once both sides have answered.
            if(mLeftVersion == null || mRightVersion == null) {
                return;
            }
            synchronized (mFlowLock) {
                // The agent's version is always passed first and the partner's second, whichever
                // side the agent is on.
                if (mAgentIsRightSide) {
                    mFotaInfo = new FotaInfo(mRightVersion, mLeftVersion);
                } else {
                    mFotaInfo = new FotaInfo(mLeftVersion, mRightVersion);
                }
                gLogger.d(TAG, "state = notify FlowLock");
                mFlowLock.notify();
            }
        }

        @Override
        public void onAvailableSingleActionUpdated(FotaSingleActionEnum fotaSingleActionEnum) {
        }

        @Override
        public void onAvailableDualActionUpdated(FotaDualActionEnum fotaDualActionEnum) {
        }

        @Override
        public void onProgressUpdated(String stageName, int completedStageCount, int totalStageCount, int completedTaskCount, int totalTaskCount, int totalProgress) {
        }

        @Override
        public void onBatteryStatusReceived(byte agentPartnerId, int batteryLevel) {
        }

        @Override
        public void onModelNameReceived(String modelName) {
        }

        @Override
        public void onRhoNotification(int status) {
        }

        @Override
        public void onAgentChannelReceived(boolean isRightSide) {
        }
    };

    /**
     * Chooses a GATT link carrying the related address for BLE or LEA, and an SPP link otherwise.
     * It then creates the manager and registers both listeners under TAG.
     */
    public AB155xFotaControl(LorvevelSDK lorvevelSDK, LorvevelConnector connector) {
        mLorvevelSDK = lorvevelSDK;
        mLorvevelConnector = connector;
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mLorvevelLinker = mLorvevelConnector.getLorvevelLinker();
        mFotaStatusListenerQueue = new ConcurrentLinkedQueue<>();

        LinkParam linkParam;
        if(mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE
                ||mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA){
            linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            ((GattLinkParam)linkParam).setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
        }
        else{
            linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }

        mLorvevelFotaMgrEx = new LorvevelFotaMgrEx(mLorvevelDevice.getTargetAddr(), mLorvevelLinker, linkParam);
        mLorvevelFotaMgrEx.addLorvevelFotaListener(TAG, mLorvevelFotaExListener);
        mLorvevelFotaMgrEx.addListener(TAG, mLorvevelFotaListener);
    }

    @Override
    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    @Override
    public final FotaStatus getOTAStatus() {
        return mLorvevelSDK.gFotaStatus;
    }

    @Override
    public final RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTarget){
        // Always returns null.
        return null;
    }

    public void preTransferInit() {

    }

    public void postTransferCleanup() {

    }

    @Override
    public final int getCurrentProgress() {
        // Returns the unreduced value, so it can read one higher than the last reported progress.
        return mCurrentProgress;
    }

    @Override
    public final FotaInfo requestDFUInfo() {
        gLogger.d(TAG, "function = requestDFUInfo-begin");
        try{
            // An InterruptedException from the timed tryLock or from wait is caught below.
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(10000, TimeUnit.MILLISECONDS)) {
                synchronized (mFlowLock) {
                    // Results are cleared first so a stale FotaInfo is never returned. The request
                    // is sent while mFlowLock is held. Since onVersionReceived needs that monitor,
                    // its notify cannot come before wait releases it.
                    mFotaInfo = null;
                    mLeftVersion = null;
                    mRightVersion = null;
                    if(mIsMCSyncFOTA){
                        mLorvevelFotaMgrEx.getTwsFwVersion();
                    }else{
                        mLorvevelFotaMgrEx.getSingleFwVersion();
                    }
                    gLogger.d(TAG, "state = FlowLock with timeout 5s");
                    // On timeout, or on an early wake from stopDataTransfer, mFotaInfo is still
                    // null and null is returned.
                    mFlowLock.wait(API_TIMEOUT);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
            // The status becomes EXCEPTION, and whatever mFotaInfo holds is still returned.
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) mUnfairLocker.unlock();
        }
        gLogger.d(TAG, "function = requestDFUInfo-end");
        return mFotaInfo;
    }

    @Override
    public final FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTarget) {
        // Single selects single mode; every other target selects dual.
        switch(fotaTarget){
            case Single:
                mIsMCSyncFOTA = false;
                break;
            default:
                mIsMCSyncFOTA = true;
                break;
        }
        return requestDFUInfo();
    }

    @Override
    public final boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener listener) {
        gLogger.d(TAG, "function = startDataTransfer-begin");
        gLogger.d(TAG, "variable = isBackgroundFOTA: " + fotaSettings.isBackgroundFOTA());
        gLogger.d(TAG, "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());
        try{
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(10000, TimeUnit.MILLISECONDS)) {
                // Per-transfer flags are reset so that progress and role state from an earlier run
                // do not carry over.
                mLorvevelSDK.gIsRoleSwitching = false;
                mIsPartnerTransferComplete = false;
                mLorvevelFOTAStatusListener = listener;
                // The manager takes the right bin path first and the left second.
                mLorvevelFotaMgrEx.setFilePath(fotaSettings.getRightBinFilePath(), fotaSettings.getLeftBinFilePath());
                LinkParam linkParam;
                if(mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE
                        ||mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
                     linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
                    ((GattLinkParam)linkParam).setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
                    ((GattLinkParam)linkParam).setConnectionPriority(0);
                }
                else{
                    linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
                }

                // Here only Dual selects dual mode, while requestDFUInfo(target) treats every
                // non-Single target as dual.
                mIsMCSyncFOTA = fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
                mLorvevelFotaMgrEx.start(linkParam, fotaSettings.getBatteryLevelThrd(),
                        fotaSettings.isBackgroundFOTA(), mIsMCSyncFOTA, true);
                // The running flag and status are set right after start returns. The STARTED event
                // is posted to the main looper, so listeners receive it asynchronously on the main
                // thread.
                mLorvevelSDK.gIsFotaRunning = true;
                mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_STARTED;
                final Handler mainHandler = new Handler(mLorvevelConnector.getLorvevelLinker().getContext().getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFotaStatus(mLorvevelSDK.gFotaStatus);
                    }
                });
            }
        } catch (Exception e) {
            gLogger.e(e);
            // Start failures set EXCEPTION and clear the running flag, so false is returned.
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
            mLorvevelSDK.gIsFotaRunning = false;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) mUnfairLocker.unlock();
        }
        gLogger.d(TAG, "function = startDataTransfer-end");
        // Returns the shared flag. A call that never got the lock reports whatever state was
        // already set.
        return mLorvevelSDK.gIsFotaRunning;
    }

    @Override
    public final boolean stopDataTransfer() {
        gLogger.d(TAG, "function = stopDataTransfer-begin");
        boolean isCancelled = false;
        // Any requestDFUInfo waiter is woken before taking mUnfairLocker. That waiter holds the
        // lock while waiting, so without this the cancel could stall for up to five seconds.
        synchronized (mFlowLock) {
            gLogger.d(TAG, "state = notify FlowLock");
            mFlowLock.notify();
        }
        try{
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(10000, TimeUnit.MILLISECONDS)) {
                mLorvevelFotaMgrEx.cancel();
                // True only when the lock was obtained and cancel did not throw.
                isCancelled = true;
            }
        } catch (Exception e) {
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) mUnfairLocker.unlock();
        }
        gLogger.d(TAG, "function = stopDataTransfer-end");
        return isCancelled;
    }

    @Override
    public final boolean applyNewFirmware(int action) {
        gLogger.d(TAG, "function = applyNewFirmware-begin");
        try{
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(10000, TimeUnit.MILLISECONDS)) {
                mLorvevelSDK.gIsFotaRunning = true;
                mLorvevelSDK.gIsRoleSwitching = false;
                // action is passed to the manager unchanged. The method returns true whether or
                // not the lock was obtained or the commit threw.
                mLorvevelFotaMgrEx.startCommitProcess(action);
            }
        } catch (Exception e) {
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) mUnfairLocker.unlock();
        }
        gLogger.d(TAG, "function = applyNewFirmware-end");
        return true;
    }

    @Override
    public final void registerOTAStatusListener(LorvevelFOTAStatusListener listener) {
        gLogger.d(TAG, "function = registerOTAStatusListener-begin");
        // Locking the queue makes the contains check and the add one step, so a listener is never
        // added twice.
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
            // If the listener was never registered, nothing happens.
            if (mFotaStatusListenerQueue.contains(listener)){
                mFotaStatusListenerQueue.remove(listener);
            }
        }
        gLogger.d(TAG, "function = unregisterOTAStatusListener-end");
    }

    @Override
    public final void destroy() {
        gLogger.d(TAG, "function = destroy-begin");
        // Only the manager is torn down; registered listeners and SDK flags are left as they are.
        mLorvevelFotaMgrEx.destroy();
        gLogger.d(TAG, "function = destroy-end");
    }

    /**
     * The direct listener is called before the queued ones. An object that is both the direct
     * listener and registered receives each event twice.
     */
    private void notifyFotaStatus(FotaStatus status) {
        if (mLorvevelFOTAStatusListener != null) {
            mLorvevelFOTAStatusListener.onFotaStatusChanged(status);
        }
        synchronized (mFotaStatusListenerQueue) {
            for (LorvevelFOTAStatusListener item : mFotaStatusListenerQueue) {
                item.onFotaStatusChanged(status);
            }
        }
    }

    /**
     * Uses the same order and duplicate behaviour as notifyFotaStatus, applied to progress values.
     */
    private void notifyFotaProgress(int progress) {
        if (mLorvevelFOTAStatusListener != null) {
            mLorvevelFOTAStatusListener.onFotaProgressChanged(progress);
        }
        synchronized (mFotaStatusListenerQueue) {
            for (LorvevelFOTAStatusListener item : mFotaStatusListenerQueue) {
                item.onFotaProgressChanged(progress);
            }
        }
    }
}
