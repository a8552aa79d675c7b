/*
 * Runs a firmware update of a two-sided (agent and partner) device through a relay-mode manager
 * over a single link. The constructor builds a GATT or SPP link parameter from the device's
 * preferred protocol, then creates the manager and attaches two callback objects to it. Public
 * calls (version query, start, stop, commit) are serialized by mUnfairLocker. The version query
 * also blocks on mFlowLock until onVersionReceived or stopDataTransfer wakes it. Manager callbacks
 * write the status flags held on the shared LorvevelSDK object and forward status and progress to
 * the listener passed to startDataTransfer and to every registered listener.
 */
package com.lorvevel.sdk;

import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaListener;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568Relay;
import com.lorvevel.libfota1568.fota.OnLorvevelFotaStatusClientAppListener;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.fotaInfo.DualFotaInfo;
import com.lorvevel.libfota1568.fota.fotaInfo.SingleFotaInfo;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class AB1568RelayFotaControl implements LorvevelFOTAControl{

    protected String TAG = AB1568RelayFotaControl.class.getSimpleName();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelLinker mLorvevelLinker;
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;

    /**
     * Each public FOTA call holds this lock for its whole body, so a version query, a start, a
     * cancel and a commit never overlap. A call that cannot get the lock in time skips its work
     * rather than failing loudly.
     */
    ReentrantLock mUnfairLocker = new ReentrantLock();
    /**
     * Milliseconds: 5 s. requestDFUInfo uses it both for getting the lock and for waiting on the
     * reply, while start, stop and commit wait twice as long (10 s) for the lock.
     */
    private final int API_TIMEOUT = 5 * 1000;
    FotaInfo mFotaInfo;
    String mLeftVersion;
    String mRightVersion;
    /**
     * Set by onAgentChannelReceived. It decides whether the agent's version reply is stored as the
     * left or the right version.
     */
    private boolean mAgentIsRightSide = false;
    /**
     * Combined progress of both sides, 0 to 100. The agent maps to 0..50 and the partner to
     * 50..100 in updateProgress. Reset to 0 only when a transfer starts.
     */
    protected int mCurrentProgress = 0;
    /**
     * When true, a version query waits for both sides' replies and start passes sync mode to the
     * manager. When false, the first reply completes the query.
     */
    protected boolean mIsMCSyncFOTA = true;

    LorvevelFOTAControl.LorvevelFOTAStatusListener mLorvevelFOTAStatusListener;

    /**
     * Tag values in an image file's header. checkProductCategory compares them with the first byte
     * of each two-byte tag.
     */
    enum FOTAHeaderType {PackageInfo(0x11), MoverInfo(0x12), VersionInfo(0x13), MoverSHA(0x14), IC_name(0x20), FW_name(0x21);
        private int mValue;
        FOTAHeaderType(int value) {
            this.mValue = value;
        }
        public int getValue(){
            return this.mValue;
        }
    };

    public final LorvevelFotaMgr1568Relay getLorvevelFotaMgr1568Realy() {
        return mLorvevelFotaMgr1568Relay;
    }

    /**
     * Monitor for the hand-off between requestDFUInfo, which waits on it, and onVersionReceived or
     * stopDataTransfer, which notify it.
     */
    private Object mFlowLock = new Object();

    LorvevelFotaMgr1568 mLorvevelFotaMgr1568;
    LorvevelFotaMgr1568Relay mLorvevelFotaMgr1568Relay;
    protected LinkParam mLinkParam;
    /**
     * Passed to setBackgroundModCmdCount on every start. Defaults to 1 unless the three-argument
     * constructor supplies a value.
     */
    protected int mCmdCount = 1;
    /**
     * Extra status listeners. Registration skips duplicates, so each listener appears at most
     * once.
     */
    ConcurrentLinkedQueue<LorvevelFOTAControl.LorvevelFOTAStatusListener> mFotaStatusListenerQueue;

    /**
     * preInit has to run before doMgrInit, because the manager is built from the device and link
     * parameter that preInit sets. The two anonymous listener fields are initialized before this
     * body runs, so they are non-null when doMgrInit registers them.
     */
    public AB1568RelayFotaControl(LorvevelSDK lorvevelSDK, LorvevelConnector connector){
        this.mLorvevelSDK = lorvevelSDK;
        this.mLorvevelConnector = connector;
        preInit();
        doMgrInit();
    }

    public AB1568RelayFotaControl(LorvevelSDK lorvevelSDK, LorvevelConnector connector, int cmdCount){
        this.mLorvevelSDK = lorvevelSDK;
        this.mLorvevelConnector = connector;
        this.mCmdCount = cmdCount;
        preInit();
        doMgrInit();
    }

    //================ Start common API
    final void preInit() {
        // If the connector has no device yet, the getPreferredProtocol call below throws a
        // NullPointerException from the constructor.
        this.mLorvevelDevice = this.mLorvevelConnector.getDevice();
        this.mLorvevelLinker = this.mLorvevelConnector.getLorvevelLinker();
        this.mFotaStatusListenerQueue = new ConcurrentLinkedQueue<LorvevelFOTAControl.LorvevelFOTAStatusListener>();

        ConnectionProtocol protocol = this.mLorvevelDevice.getPreferredProtocol();
        // BLE and LEA both use a GATT link that also carries the related device's address. Every
        // other protocol, including a null one, falls through to SPP.
        if( protocol == ConnectionProtocol.PROTOCOL_BLE || protocol == ConnectionProtocol.PROTOCOL_LEA ){
            GattLinkParam linkParam = new GattLinkParam(this.mLorvevelDevice.getTargetAddr());
            linkParam.setRelatedAddress(this.mLorvevelDevice.getRelatedDeviceMAC());
            linkParam.setConnectionPriority(0);

            this.mLinkParam = linkParam;
        }
        else{
            //default is PROTOCOL_SPP
            this.mLinkParam = new SppLinkParam(this.mLorvevelDevice.getTargetAddr());
        }
    }

    /**
     * The manager reports through two channels. mLorvevelFotaListener drives progress and status,
     * and mOnLorvevelFotaStatusClientAppListener only acts on version and agent-channel replies.
     */
    protected final void doMgrInit() {
        this.mLorvevelFotaMgr1568Relay = new LorvevelFotaMgr1568Relay(this.mLorvevelLinker, this.mLinkParam);
        this.mLorvevelFotaMgr1568Relay.setBdAdress(this.mLorvevelDevice.getTargetAddr());
        this.mLorvevelFotaMgr1568Relay.registerLorvevelOtaListener(mLorvevelFotaListener);
        this.mLorvevelFotaMgr1568Relay.registerListener(mOnLorvevelFotaStatusClientAppListener);
    }

    @Override
    public final LorvevelDevice getDevice() {
        return this.mLorvevelDevice;
    }

    /**
     * The reply comes back asynchronously through onVersionReceived, and mIsMCSyncFOTA decides
     * there whether one reply is enough.
     */
    protected final void doMgrGetFwVersion() {
        if (mIsMCSyncFOTA) {
            this.mLorvevelFotaMgr1568Relay.getTwsFwVersion();
        } else {
            this.mLorvevelFotaMgr1568Relay.getSingleFwVersion();
        }
    }

    @Override
    public final FotaStatus getOTAStatus(){
        // Status is kept on the shared SDK object, so a write from any callback or API call here
        // is what this returns.
        return mLorvevelSDK.gFotaStatus;
    }

    @Override
    public final int getCurrentProgress() {
        return mCurrentProgress;
    }

    /**
     * Clears the cached versions, sends the version query, and waits up to 5 s for the reply. The
     * result is null on timeout or exception. If the lock is not obtained within about 5 s,
     * nothing is cleared and the previously cached mFotaInfo is returned.
     */
    @Override
    public final FotaInfo requestDFUInfo() {
        gLogger.d(TAG,"function = requestDFUInfo-begin");

        try{
            // The first tryLock takes the lock without waiting, and the timed tryLock waits up to
            // 5 s. If both fail, the finally block skips unlock because this thread does not
            // hold the lock.
            if(mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT, TimeUnit.MILLISECONDS)){

                synchronized (mFlowLock) {
                    // The clearing happens under mFlowLock and before the query goes out, so
                    // onVersionReceived fills in fresh values and its null checks mean "not yet
                    // received".
                    mFotaInfo = null;
                    mLeftVersion = null;
                    mRightVersion = null;

                    doMgrGetFwVersion();

                    gLogger.d(TAG,"state = FlowLock with timeout 5s");
                    // wait releases mFlowLock, which lets the callback take it and notify. It
                    // returns on notify, on timeout, or on a spurious wakeup. mUnfairLocker stays
                    // held throughout.
                    mFlowLock.wait(API_TIMEOUT); //wait flow lock;
                }
            }
        }catch (Exception e){
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        }finally{
            if (mUnfairLocker.isHeldByCurrentThread()) mUnfairLocker.unlock();
        }

        gLogger.d(TAG,"function = requestDFUInfo-end");

        return mFotaInfo;
    }

    @Override
    public final RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum target) {
        return null;
    }

    @Override
    public final FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum target) {
        // A single-target request turns off MC sync, so the first version reply completes the
        // request without waiting for the other side; any other target asks for both sides.
        mIsMCSyncFOTA = target != FotaSettings.FotaTargetEnum.Single;
        return requestDFUInfo();
    }

    /**
     * Returns 1 if the IC name contains productCategory, 0 if it does not, and -1 if no IC name
     * tag is reached, an unknown tag stops the scan, or reading fails. Only the first 4096 bytes
     * are read, and parsing starts at offset 256. Each entry is a two-byte tag, a two-byte length,
     * then a body. For example, a PackageInfo entry at 256 with length 8 moves the offset to
     * 256+2+2+8 = 268.
     */
    final int checkProductCategory(String filePath, String productCategory) {
        byte[] tagBuffer;
        byte[] lenBuffer;
        int tagLen = 0, offset = 0xFF + 1;
        int result = -1;

        try {
            // A null path makes the File constructor throw. The exception is caught below, so the
            // result stays -1.
            FileInputStream fin = new FileInputStream(new File(filePath));

            byte[] totalHeader = new byte[0x1000];

            // A short read leaves the rest of the buffer zero. Past the data, a zero tag hits the
            // final else and stops the scan. Arrays.copyOfRange also zero-pads any range beyond
            // 4096, which ends the loop the same way.
            fin.read(totalHeader);

            while(offset < totalHeader.length) {

                {
                    // get tag
                    tagBuffer = Arrays.copyOfRange(totalHeader, offset, offset + 2);
                    offset += tagBuffer.length;

                    // get length
                    lenBuffer = Arrays.copyOfRange(totalHeader, offset, offset + 2);
                    offset += lenBuffer.length;


                    tagLen = Converter.bytesToShort(lenBuffer[1], lenBuffer[0]);
                }

                // Only the first tag byte is compared, so the second byte of each tag is ignored.
                if (FOTAHeaderType.PackageInfo.getValue() == tagBuffer[0]) {
                    offset += tagLen;

                } else if(FOTAHeaderType.VersionInfo.getValue() == tagBuffer[0]){
                    offset += tagLen;

                } else if(FOTAHeaderType.MoverInfo.getValue() == tagBuffer[0]){
                    // MoverInfo's body is a four-byte count followed by 12-byte entries. For
                    // example, a count of 3 skips 4 + 36 = 40 bytes, and the length field is not
                    // used.
                    byte[] cntBuffer = Arrays.copyOfRange(totalHeader, offset, offset + 4);
                    int moverCnt = Converter.bytesToInt32(cntBuffer);
                    offset += cntBuffer.length;

                    offset += moverCnt * 12; // mover struct size is 12 byte

                } else if(FOTAHeaderType.MoverSHA.getValue() == tagBuffer[0]){
                    byte[] cntBuffer = Arrays.copyOfRange(totalHeader, offset, offset + 4);
                    int moverSHACnt = Converter.bytesToInt32(cntBuffer);
                    offset += cntBuffer.length;

                    offset += moverSHACnt * 32; // SHA entry size is 32 byte

                } else if(FOTAHeaderType.IC_name.getValue() == tagBuffer[0]){
                    // The IC name is upper-cased before the test, so productCategory must be upper
                    // case to match, since contains is case-sensitive.
                    String str = Converter.hexToAsciiString(Arrays.copyOfRange(totalHeader, offset, tagLen + offset), (byte) 0).toUpperCase();
                    offset += tagLen;

                    result = str.contains(productCategory) ? 1 : 0;
                    break;

                } else if(FOTAHeaderType.FW_name.getValue() == tagBuffer[0]){
                    // FW_name is not matched; parsing goes on right after its length field
                } else{
                    break;
                }

            }

            fin.close();
        } catch (Exception e){
            gLogger.e(e);
        }

        return result;
    }

    /**
     * Sets the image paths on the manager and rejects images whose IC name matches none of the
     * expected categories. A null param clears the paths and returns true, which is how onFailed
     * resets them.
     */
    protected final boolean doMgrSetFilePath(FotaSettings param) {

        if(null == param){
            gLogger.d(TAG,"state = doMgrSetFilePath: fotaSettings is null");
            this.mLorvevelFotaMgr1568Relay.setFilePath(null, null);
            return true;
        }

        String leftBinFilePath = param.getLeftBinFilePath();
        String rightBinFilePath = param.getRightBinFilePath();

        String currentProductCategory = this.mLorvevelSDK.mProductCategory;

        // Default category pair for chip types other than the two handled below.
        String leftProductCategory = "AB1565_DUAL_CHIP";
        String rightProductCategory = "AB1568_DUAL_CHIP";

        if (this.mLorvevelSDK.mChipType == ChipType.AB158x_DUAL) {
            leftProductCategory = "DUAL_CHIP_BT";
            rightProductCategory = "DUAL_CHIP_ULL";
        } else if (this.mLorvevelSDK.mChipType == ChipType.AB157x_DUAL) {
            leftProductCategory = "DUAL_CHIP_SLAVE";
            rightProductCategory = "DUAL_CHIP_MASTER";
        }

        this.mLorvevelFotaMgr1568Relay.setFilePath(leftBinFilePath, rightBinFilePath);
        // A file is rejected only when every listed check returns exactly 0. A result of -1, such
        // as an unreadable file or one with no IC name tag, never rejects. For example, if the
        // left file has no IC name, the left pair gives -1 and -1, so only the right file can
        // cause a false result.
        if ( checkProductCategory(leftBinFilePath, currentProductCategory) == 0
                && checkProductCategory(leftBinFilePath, leftProductCategory) == 0
                || ( checkProductCategory(rightBinFilePath, "DUAL_CHIP") == 0
                && checkProductCategory(rightBinFilePath, rightProductCategory) == 0
                && checkProductCategory(rightBinFilePath, leftProductCategory) == 0 ) ) {
            // bin files do not belong to this product
            return false;
        }

        this.mLorvevelFotaMgr1568Relay.setFilePath(leftBinFilePath, rightBinFilePath);

        return true;
    }

    /**
     * Progress is reset before starting so that updateProgress's 100-and-0 guards apply to this
     * run rather than to the last one.
     */
    protected final void doMgrStartFOTA(int batteryLevelThrd, boolean isBackground, boolean isAdaptive, int partialReadFlashLengthKB) {
        this.mCurrentProgress = 0;
        this.mLorvevelFotaMgr1568Relay.setBdAdress(this.mLorvevelDevice.getTargetAddr());
        this.mLorvevelFotaMgr1568Relay.setBackgroundModCmdCount(mCmdCount);

        this.mLorvevelFotaMgr1568Relay.start(batteryLevelThrd, isBackground, mIsMCSyncFOTA, isAdaptive, partialReadFlashLengthKB);
    }

    @Override
    public final boolean startDataTransfer(FotaSettings param, LorvevelFOTAControl.LorvevelFOTAStatusListener listener) {

        boolean isSuccessful = false;

        gLogger.d(TAG,"function = startDataTransfer-begin");
        gLogger.d(TAG,"variable = FotaMode: " + param.getFotaMode());
        gLogger.d(TAG,"variable = BatteryLevelThrd: " + param.getBatteryLevelThrd());

        try{
            if(mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)){
                mLorvevelSDK.gIsRoleSwitching = false;
                mLorvevelFOTAStatusListener = listener;
                // Only a Dual target enables sync mode here. requestDFUInfo(target) instead
                // enables it for every target except Single.
                mIsMCSyncFOTA = (param.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual) ? true : false;

                boolean isBackground = false;
                boolean isAdaptive = false;
                // Background sets background mode only, Adaptive sets both background and
                // adaptive, and any other mode leaves both false.
                switch (param.getFotaMode()){
                    case Background:
                        isBackground = true;
                        break;
                    case Adaptive:
                        isBackground = true;
                        isAdaptive = true;
                        break;
                    default:
                        break;
                }

                isSuccessful = doMgrSetFilePath(param);

                if(isSuccessful){

                    doMgrStartFOTA(param.getBatteryLevelThrd(),isBackground, isAdaptive, param.getPartialReadFlashLengthKB());
                    isSuccessful = true;
                    mLorvevelSDK.gIsFotaRunning = isSuccessful;

                    mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_STARTED;
                }else{
                    isSuccessful = false;
                    mLorvevelSDK.gIsFotaRunning = isSuccessful;

                    mLorvevelSDK.gFotaStatus = FotaStatus.FOTA_START_FAIL;
                }

                // The status callback is posted to the main looper, so listeners run on the UI
                // thread after this method has released the lock. It reads gFotaStatus when it
                // runs, so a status set by a callback in the meantime is what gets delivered.
                Handler mainHandler = new Handler(mLorvevelConnector.getLorvevelLinker().getContext().getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFotaStatus(mLorvevelSDK.gFotaStatus);
                    }
                });

            }
        }catch (Exception e){
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
            isSuccessful = false;
            mLorvevelSDK.gIsFotaRunning = isSuccessful;
        }finally{
            if (mUnfairLocker.isHeldByCurrentThread()) mUnfairLocker.unlock();
        }

        gLogger.d(TAG,"function = startDataTransfer-end");

        return mLorvevelSDK.gIsFotaRunning;
    }

    protected final void doMgrCancelFOTA() {
        this.mLorvevelFotaMgr1568Relay.cancel();
    }

    @Override
    public final boolean stopDataTransfer() {

        gLogger.d(TAG,"function = stopDataTransfer-begin");

        boolean result = false;

        synchronized (mFlowLock) {
            gLogger.d(TAG,"state = notify FlowLock");
            mFlowLock.notify();
        }

        try{
            if(mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)){

                doMgrCancelFOTA();
                result = true;
            }
        }catch (Exception e){
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        }finally{
            if (mUnfairLocker.isHeldByCurrentThread()) mUnfairLocker.unlock();
        }

        gLogger.d(TAG,"function = stopDataTransfer-end");

        return result;
    }

    //Not in use
    @Override
    public void preTransferInit() {
        //Not in use
    }

    //Not in use
    @Override
    public void postTransferCleanup() {
        //Not in use
    }

    protected final void doMgrCommit(int commitType) {
        this.mLorvevelFotaMgr1568Relay.startCommitProcess(commitType);
    }

    @Override
    public final boolean applyNewFirmware(int type) {
        gLogger.d(TAG,"function = applyNewFirmware-begin");

        try{
            if(mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)){
                mLorvevelSDK.gIsFotaRunning = true;
                mLorvevelSDK.gIsRoleSwitching = false;

                doMgrCommit(type);
            }
        }catch (Exception e){
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        }finally {
            if (mUnfairLocker.isHeldByCurrentThread()) mUnfairLocker.unlock();
        }

        gLogger.d(TAG,"function = applyNewFirmware-end");

        return false;
    }

    @Override
    public final void registerOTAStatusListener(LorvevelFOTAControl.LorvevelFOTAStatusListener fotaStatusListener) {
        gLogger.d(TAG,"function = registerOTAStatusListener-begin");
        // The contains check and the add run under the same monitor, so two concurrent
        // registrations cannot both add one listener.
        synchronized (mFotaStatusListenerQueue) {
            if (!mFotaStatusListenerQueue.contains(fotaStatusListener)) {
                mFotaStatusListenerQueue.add(fotaStatusListener);
            }
        }
        gLogger.d(TAG,"function = registerOTAStatusListener-end");
    }

    @Override
    public final void unregisterOTAStatusListener(LorvevelFOTAControl.LorvevelFOTAStatusListener listener) {
        gLogger.d(TAG,"function = unregisterOTAStatusListener-begin");
        synchronized (mFotaStatusListenerQueue) {
            if (mFotaStatusListenerQueue.contains(listener)) {
                mFotaStatusListenerQueue.remove(listener);
            }
        }
        gLogger.d(TAG,"function = unregisterOTAStatusListener-end");
    }

    protected final void doMgrDestroy() {
        this.mLorvevelFotaMgr1568Relay.destroy();
    }

    @Override
    public final void destroy() {
        gLogger.d(TAG,"function = destroy-begin");
        this.mLorvevelFotaMgr1568Relay.destroy();
        gLogger.d(TAG,"function = destroy-end");
    }

    /**
     * The primary listener is called first and then every queued one. A listener that is both
     * primary and registered is called twice. Calls run on the caller's thread, which is the main
     * thread when posted from startDataTransfer.
     */
    private void notifyFotaStatus(FotaStatus status) {
        if (this.mLorvevelFOTAStatusListener != null) {
            this.mLorvevelFOTAStatusListener.onFotaStatusChanged(status);
        }
        synchronized (mFotaStatusListenerQueue) {
            for (LorvevelFOTAControl.LorvevelFOTAStatusListener listener : mFotaStatusListenerQueue) {
                listener.onFotaStatusChanged(status);
            }
        }
    }

    protected final void notifyFotaProgress(int progress) {
        if (this.mLorvevelFOTAStatusListener != null) {
            this.mLorvevelFOTAStatusListener.onFotaProgressChanged(progress);
        }
        synchronized (mFotaStatusListenerQueue) {
            for (LorvevelFOTAControl.LorvevelFOTAStatusListener listener : mFotaStatusListenerQueue) {
                listener.onFotaProgressChanged(progress);
            }
        }
    }

    /**
     * Maps a per-side percentage onto the combined 0..100 range. For example, agent 60 gives 30,
     * partner 60 gives 80, and partner 100 gives 100. After 100 is reached, every later report is
     * dropped until a new start resets progress.
     */
    protected final void updateProgress(int progress, AgentPartnerEnum role) {

        if (this.mCurrentProgress == 100) {
            gLogger.d(TAG,"state = TotalProgress is 100 so skip");
            return;
        }

        if (role == AgentPartnerEnum.AGENT && this.mCurrentProgress == 0 && progress == 100) {
            // ignore an agent report of 100 before any progress was made
            return;
        }

        // agent covers the first half, partner the second half
        this.mCurrentProgress = progress / 2;
        if (role == AgentPartnerEnum.PARTNER) {
            this.mCurrentProgress += 50;
        }

        notifyFotaProgress(this.mCurrentProgress);
    }
    //================ End common API

    LorvevelFotaListener mLorvevelFotaListener = new LorvevelFotaListener() {
        @Override
        public void onProgressChanged(int progress, AgentPartnerEnum role) {
            updateProgress(progress, role);
        }

        @Override
        public void onTransferCompleted() {
            gLogger.d(TAG,"function = onTransferCompleted");

            // Listeners are sent 100 directly while mCurrentProgress keeps its last computed
            // value. The status then moves to STATUS_REBOOT, which onDeviceRebooted later turns
            // into STATUS_SUCCEED.
            notifyFotaProgress(100);

            mLorvevelSDK.gIsFotaRunning = false;
            mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_REBOOT;
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }

        @Override
        public void onTransferStartNotification() {
        }

        @Override
        public void onCompleted() {
            gLogger.d(TAG,"function = onCompleted");
        }

        @Override
        public void onFailed(LorvevelFotaErrorEnum errorEnum) {
            gLogger.d(TAG,"function = onFailed: errorEnum: " + errorEnum);
            mLorvevelSDK.gIsRoleSwitching = false;
            mLorvevelSDK.gIsFotaRunning = false;

            // Clears the manager's image paths, so a retry has to supply its files through
            // startDataTransfer again.
            doMgrSetFilePath(null);

            // The status is looked up by the error's ordinal, so the order of LorvevelFotaErrorEnum
            // has to stay aligned with FotaStatus.getEnum.
            mLorvevelSDK.gFotaStatus = FotaStatus.getEnum(errorEnum.ordinal());
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }

        @Override
        public void onRhoNotification() {
            gLogger.d(TAG,"function = onRhoNotification");
            // Flagged for the SDK. onFailed and onDeviceRebooted, along with start and commit,
            // clear it again.
            mLorvevelSDK.gIsRoleSwitching = true;
        }

        @Override
        public void onRhoCompleted() {
            gLogger.d(TAG,"function = onRhoCompleted");
        }

        @Override
        public void onDeviceRebooted() {
            gLogger.d(TAG,"function = onDeviceRebooted");
            mLorvevelSDK.gIsRoleSwitching = false;
            mLorvevelSDK.gIsFotaRunning = false;
            mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_SUCCEED;
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }
    };

    /**
     * Of these callbacks, only onVersionReceived and onAgentChannelReceived do anything. The rest
     * are empty.
     */
    protected OnLorvevelFotaStatusClientAppListener mOnLorvevelFotaStatusClientAppListener = new OnLorvevelFotaStatusClientAppListener() {
        @Override
        public void notifyBatterLevelLow() {
            // not use
        }

        @Override
        public void notifyClientExistence(boolean status) {
            // not use
        }

        @Override
        public void notifyCompleted(String status) {
            // not use
        }

        @Override
        public void notifyError(String status) {
            // not use
        }

        @Override
        public void notifyInterrupted(String status) {
            // not use
        }

        @Override
        public void notifyStatus(String status) {
            // not use
        }

        @Override
        public void onDualFotaInfoUpdated(DualFotaInfo dualFotaInfo) {
            // not use
        }

        @Override
        public void onSingleFotaInfoUpdated(SingleFotaInfo singleFotaInfo) {
            // not use
        }

        @Override
        public void onBatteryStatusReceived(byte side, int batteryLevel) {
            // not use
        }

        @Override
        public void onProgressUpdated(String status, int completed, int total, int agentPartner, int percentage) {
            // not use
        }

        @Override
        public void onTransmitIntervalUpdated(byte side, short interval) {
            // not use
        }

        @Override
        public void onRHO() {
            // not use
        }

        @Override
        public void notifyStateEnum(byte role, String stateDesc, int state) {
            // not use
        }

        @Override
        public void onAvailableDualActionUpdated(DualActionEnum action) {
            // not use
        }

        @Override
        public void onAvailableSingleActionUpdated(SingleActionEnum action) {
            // not use
        }

        @Override
        public void onFotaComplete() {
            // not use
        }

        // The agent's reply is stored as left unless the agent is the right side, and the
        // partner's the other way round. Any other side value is stored as right. In sync mode,
        // FotaInfo's first argument always ends up as the agent's version. For example, with the
        // agent on the right, (right, left) is the agent's version followed by the partner's.
        @Override
        public void onVersionReceived(byte side, String version) {
            if((side == AgentPartnerEnum.AGENT.getId() && !mAgentIsRightSide) ||
                    (side == AgentPartnerEnum.PARTNER.getId() && mAgentIsRightSide)) {
                mLeftVersion = version;
            } else {
                mRightVersion = version;
            }

            if(!mIsMCSyncFOTA) {
                synchronized (mFlowLock) {
                    // In single mode, the first reply completes the query with only that version,
                    // whichever side sent it.
                    mFotaInfo = new FotaInfo(version, null);
                    gLogger.d(TAG,"state = notify FlowLock");
                    mFlowLock.notify();
                }
                return;
            }

            // In sync mode, the waiting query stays blocked until both sides have answered, or
            // until it times out.
            if(mLeftVersion == null || mRightVersion == null){
                return;
            }

            synchronized (mFlowLock){
                if(mAgentIsRightSide) {
                    mFotaInfo = new FotaInfo(mRightVersion, mLeftVersion);
                } else {
                    mFotaInfo = new FotaInfo(mLeftVersion, mRightVersion);
                }
                gLogger.d(TAG,"state = notify FlowLock");
                mFlowLock.notify();
            }
        }

        @Override
        public void onAgentChannelReceived(boolean onAgentChannel) {
            gLogger.d(TAG,"function = onAgentChannelReceived: isRightSide: " + onAgentChannel);
            // True means the agent is the right side, as the log text shows. The value is kept for
            // every later version reply, including replies to later queries.
            mAgentIsRightSide = onAgentChannel;
        }
    };
}
