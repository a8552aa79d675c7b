/*
 * Drives a firmware update of one earbud or of a dual (TWS) agent and partner pair over a linked
 * host, and can also relay a separate image to the partner. Each flow is a queue of stage objects
 * that run one at a time: the flow is built, started with startPollStagetQueue, and then advanced
 * by onHostPacketReceived as each current stage completes, with skip lists trimming the queue.
 * State values arriving through setHistoryState or setAgentClientFotaState decide the next action:
 * start or resume the transfer, switch role and relay, commit, or report completion or reboot.
 * Retry, response-timeout, long-packet, ping and cancel timers run on their own threads around
 * this loop. The packet handler, ping control and commit start share mUnfairFlowLocker so that
 * they do not interleave.
 */
package com.lorvevel.libfota1568.fota;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.fotaError.FotaErrorMsg;
import com.lorvevel.libfota1568.fota.fotaSetting.FotaDualSettings;
import com.lorvevel.libfota1568.fota.fotaSetting.FotaSingleSettings;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.FotaStage_00_Start;
import com.lorvevel.libfota1568.fota.stage.FotaStage_06_Cancel;
import com.lorvevel.libfota1568.fota.stage.FotaStage_07_TwsQueryTransmitInterval;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage.SKIP_TYPE;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_00_InquiryFota;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_00_QueryState;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_01_StartTranscation;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_04_CheckIntegrity;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_04_CheckIntegrityRelay;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_05_Commit;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_11_DiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_12_ProgramDiffFotaStorage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_13_GetPartitionEraseStatusStorage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_13_GetPartitionEraseStatusStorageExt;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_14_ComparePartitionV2Storage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_14_ComparePartitionV2StorageExt;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_WriteState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsCommit;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsPing;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsQueryPartition;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsWriteState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_GetAgentClientVersion;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsGetBatery;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsQueryState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_01_TwsStartTranscation;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_21_TwsDiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorageRelay;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_23_TwsGetPartitionEraseStatusStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_23_TwsGetPartitionEraseStatusStorageExt;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_24_TwsComparePartitionV2Storage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_24_TwsComparePartitionV2StorageExt;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LorvevelFotaMgr1568Relay implements ILorvevelFotaMgr {
	protected static String TAG = LorvevelFotaMgr1568Relay.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. This is the role passed to onProgressChanged: the
     * relay flow sets it to PARTNER, while the query, commit and cancel paths reset it to AGENT.
     */
    public static com.lorvevel.libbase.constant.AgentPartnerEnum mProgressRoleIndex = com.lorvevel.libbase.constant.AgentPartnerEnum.AGENT;

	protected Context mCtx;
    protected  String mBdAddress;
    protected AbstractHost mAbstractHost;
    
	protected LorvevelLogger gLogger = LorvevelLogger.getInstance();  
	
	/**
	 * Static default for the external-flash read size passed to the Ext flows. start() overwrites
	 * it from kilobytes, so 512 KB becomes 512*1024 = 524288 bytes.
	 */
	protected static int DEFAULT_EXT_FLASH_READ_SIZE = 512*1024;
    protected LorvevelLinker mLorvevelLinker;
    /**
     * Result and progress listeners. registerLorvevelOtaListener skips an entry that is already
     * present, so each listener is called once per event.
     */
    protected List<LorvevelFotaListener> mAiroharaceOtaListeners = Collections.synchronizedList(new ArrayList<LorvevelFotaListener>());
	/**
	 * App-layer status listeners. registerListener does not check for duplicates, so adding the
	 * same listener twice makes it get each callback twice.
	 */
	private LinkedList<OnLorvevelFotaStatusClientAppListener> mAppLayerListeners;
	/**
	 * Stages still to run. renewStageQueue replaces this queue and reGenStageQueue rebuilds it,
	 * both as a ConcurrentLinkedQueue. The timer threads poll it alongside the packet handler.
	 */
	protected Queue<ILorvevelFotaStage> mStagesQueue;
	/**
	 * Set from the queue size each time a flow starts.
	 */
	protected int mTotalStageCount;
	/**
	 * Reset when a flow starts, and raised by one per completed stage plus the size of any skip
	 * list that was applied.
	 */
	protected int mCompletedStageCount;
    /**
     * The stage whose responses are being matched and handled. It is null before any flow starts,
     * after a disconnect, or once the queue has run dry.
     */
    protected ILorvevelFotaStage mCurrentStage; 
	private PowerManager.WakeLock mWakeLock;
    /**
     * Fixed-rate keep-alive timer that startPingTimerTask arms once the transfer or relay has
     * finished and the commit is still pending.
     */
    private Timer mFotaPingTimer;
    private TimerTask mFotaPingTimerTask;
	/**
	 * One-shot timer that runs RetryTask when the response timeout of the current stage expires.
	 */
	private Timer mTimerForRspTimeout;
	/**
	 * One-shot timer armed when a stage has sent all its commands and is still waiting for
	 * responses.
	 */
	private Timer mTimerForRetryTask;
	/**
	 * Delayed timer (2000 ms) armed by cancelFota. It runs CancelTask, and is cancelled again if
	 * the flow stops for another reason first.
	 */
	private Timer mTimerSendCancelCmd;	
	private Timer mTimerReconnect;
	private Timer mTimerActiveDisconnect;
	/**
	 * Thread that paces long-packet sends and turns a long silence into a retry. Only one instance
	 * is alive at a time.
	 */
	private LongPacketTimer mTimerForLongPacket;
	
	private String mAgentVersion;
	private String mClientVersion;

	private ILorvevelFotaStage.SKIP_TYPE mClientSkipType;
	private  boolean mIsCientExisting;
    protected LinkParam mLinkParam;
	protected  String mFilePath;
	protected  byte[] mBinayFile;
	private long mFotaInputStreamSize;
	protected InputStream mFotaInputStream;
	protected InputStream mFotaInputStreamPartner;
	/**
	 * Single-mode state reported by the device. It starts at 0xFFFF, so nothing matches it before
	 * the first query answers.
	 */
	protected int mHistoryState = 0xFFFF;
	/**
	 * Dual-mode agent state. It is compared with 0x0311 and 0x0101 in handleTwsQueriedStates and
	 * notifyDualAction.
	 */
	protected int mAgentFotaState = 0xFFFF;
	protected int mPartnerFotaState = 0xFFFF;
	 protected boolean mIsTws = false; //是否为Dual模式
    /**
     * Both settings objects are replaced by the object passed to the start*Fota methods. start()
     * fills in battery threshold, mode, interval and page count beforehand.
     */
    protected  FotaSingleSettings mFotaSingleSettings = new FotaSingleSettings();
	protected  FotaDualSettings mFotaDualSettings = new FotaDualSettings();
	/**
	 * When false, a queried state still updates the acting action, but no transfer is started.
	 */
	protected boolean mIsFlashOperationAllowed = true;
	private int mFotaPartitionLength;
	private int mFotaPartitionLengthPartner;
	/**
	 * Starts at 255 until a partition query stage calls setFotaPartitionStartAddress.
	 */
	private int mFotaPartitionStartAddress = 255;
	private int mFotaPartitionStartAddressPartner = 255;
	private byte mFotaStorageType = -1;
	private byte mFotaStorageTypePartner = -1;
	private byte mPartitionId = 0;

	private boolean mQueryAddressIsUnreasonable=false;
	
	/**
	 * Wait in milliseconds between the moment a stage has sent all its commands and the retry
	 * check, if no response completes the stage first.
	 */
	private int TIMEOUT_FOR_RETRY = 9000;
	/**
	 * Quiet time in milliseconds after which LongPacketTimer sends more queued commands or gives
	 * up waiting.
	 */
	private int TIMEOUT_LONG_PACKET = 3500;
	private boolean mIsLongPacketMode = false;
	/**
	 * Maximum number of long-packet commands left waiting for a response at once. start() sets it
	 * to 3 in background mode and 0 in active mode.
	 */
	private int mLongPacketCmdCount = 1;
		
	private int RECONNECT_RETRY_COUNTER = 10;
	private boolean mIsReconnected = false;
	protected boolean mIsCancledDuringRoleSwitch = false;
	/**
	 * True while the agent/partner role handover runs. Disconnects and reconnects in this window
	 * are expected and lead to a re-query instead of an error.
	 */
	protected boolean mIsDoingRoleSwitch = false;
	/**
	 * True from the start of a commit until its result is known. Cancel requests are ignored while
	 * it is set, and a disconnect is reported as completion.
	 */
	protected boolean mIsDoingCommit = false;
	/**
	 * Set when the device itself cancelled. Every later packet is then dropped until a new flow
	 * clears the flag.
	 */
	protected boolean mIsDeviceCancelled = false;
	/**
	 * Set by the startCommitProcess overloads so that the disconnect after a commit reopens the
	 * link and queries the result.
	 */
	protected boolean mIsReOpen = false;
	
	/**
	 * Volatile because timer, handler and linker threads all read and write it. It means a flow is
	 * expected to continue, and decides whether a disconnect counts as unexpected.
	 */
	protected volatile boolean mIsBusy = false;
	protected com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum mActingDualAction = com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.UNKNOWN;
	protected com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum mActingSingleAction = com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum.UNKNOWN;
	private byte mPowerMode = 0x01;
	
	private boolean mIsAgentRight = false;
	private boolean mIsAgentRightBeforeRHO;
	/**
	 * Counts commit attempts. RetryTask gives up with COMMIT_FAIL or RHO_FAIL once it exceeds 3.
	 */
	protected int mCounterForRhoOrCommit = 0;

	protected int mBatteryThrd = 50;

	/**
	 * Every lock use below first tries tryLock() and then waits up to this timeout. If both
	 * attempts fail, the guarded body is skipped without notice.
	 */
	public final int TIMEOUT_FLOW_LOCKER = 5000;
	final int TIMEOUT_TIMER_LOCKER = 3000;

	/**
	 * Reentrant, so startCommitProcess can call stopPingTimerTask, which takes the same lock
	 * again, on the same thread.
	 */
	public ReentrantLock mUnfairFlowLocker = new ReentrantLock();
	/**
	 * Guards the creation and cancellation of the response and retry timers only.
	 */
	ReentrantLock mUnfairTimerLocker = new ReentrantLock();
	/**
	 * Guards replacement of mTimerForLongPacket so that two long-packet threads never run
	 * together.
	 */
	ReentrantLock mUnfairLongPktTimerLocker = new ReentrantLock();

	protected boolean mIsAdaptiveBGFOTA = false;
	protected int mBackgroundModeCmdCount = 1;

	@Override
	public final int getBatteryThrd(){
		gLogger.d(TAG,"function = getBatteryThrd()");
		gLogger.d(TAG,"variable = mBatteryThrd: "+ mBatteryThrd);
		return mBatteryThrd ;
	}
			
    /**
     * for fota
     * @param context
     */
    public LorvevelFotaMgr1568Relay(Context context){
        // With this constructor the link parameter and host stay null. Call setLinkParam and
        // setBdAdress before start() if the device is not yet connected, since start() reads the
        // link address.
        mCtx = context;
        init(new LorvevelLinker(context));
    }

	/**
	 * for fota
	 * @param lorvevelLinker
	 * @param linkParam
	 */
	public LorvevelFotaMgr1568Relay(LorvevelLinker lorvevelLinker, LinkParam linkParam){
        // setBdAdress here looks up the host for the link address and registers this manager's
        // state and data listeners on it under TAG.
        mCtx = lorvevelLinker.getContext();
        init(lorvevelLinker);

        mLorvevelLinker = lorvevelLinker;
        mLinkParam = linkParam;
		setBdAdress(mLinkParam.getLinkAddress());
    }

    /**
     * Runs on a new thread so that callers on timer or linker threads are not blocked by the 100
     * ms pause. The queue must be emptied first because queryAfterConnected returns at once while
     * stages remain.
     */
    private void startThreadToQuery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
				// wait briefly, then drop leftover stages before querying again
				try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    gLogger.e(e);
                }

                if(mStagesQueue!=null){
                    mStagesQueue.clear();
                    mCurrentStage = null;
                }

                queryAfterConnected();
            }
        }).start();
    }

    private void init(LorvevelLinker lorvevelLinker){
        mLorvevelLinker = lorvevelLinker;  
        mAppLayerListeners = new LinkedList<>();
    }
        
    /**
     * Releases the wake lock, stops the current stage through stopPingTimerTask, cancels the
     * timers and detaches the listeners. The stage queue is left as it is.
     */
    public final void destroy(){
		gLogger.d(TAG,"function = destroy()");
		stopPingTimerTask();
        mIsBusy = false;
		stopRspRelatedTimer();
		stopLongPacketTimer();
		if(mAbstractHost!=null){
			mAbstractHost.removeHostStateListener(TAG);
 			mAbstractHost.removeHostDataListener(TAG);
		}  
    }

	/**
	 * Called after a handled response when the current stage is not yet complete. It decides
	 * whether to send the next queued command now or to keep waiting.
	 */
	private void actionAfterStageNotCompleted(int respType){
		gLogger.d(TAG,"function = actionAfterStageNotCompleted("+respType+")");
		// No commands are left to send, so the stage only waits for responses. A retry is armed
		// for TIMEOUT_FOR_RETRY (9000 ms) in case they never arrive.
		if(mCurrentStage.isCmdQueueEmpty()){//表示mCurrentStage主动执行完毕，等待response
			gLogger.d(TAG,"state = mCurrentStage isCmdQueueEmpty");
			mTimerForRetryTask = new Timer();
			mTimerForRetryTask.schedule(new RetryTask(), TIMEOUT_FOR_RETRY);
			return;
		}
		
		// In long-packet mode the next batch goes out only once every outstanding response is in.
		// Until then LongPacketTimer handles pacing and the case where a response is lost.
		if(mIsLongPacketMode){
			gLogger.d(TAG,"state = LongPacketMode");
			if(mCurrentStage.getWaitingRespCount()==0){
				stopLongPacketTimer();
				gLogger.d(TAG,"state = send next LongPacket cmd");
				mCurrentStage.pollCmdQueue();
			}else{
				gLogger.d(TAG,"state = WaitingRespCount= "+mCurrentStage.getWaitingRespCount());
			}	
		}else{
			// In normal mode the next command goes out only when the response type matches the one
			// this stage expects, so other packets for the stage do not advance it.
			if(respType == mCurrentStage.getRespType()){
				gLogger.d(TAG,"state = send next cmd");
				mCurrentStage.pollCmdQueue();
			}
		}
	}	
	/**
	 * The ping is stopped first because it also stops the current stage and releases the wake
	 * lock. Only then is the cancel scheduled.
	 */
	public final void cancel(){
		gLogger.d(TAG,"function = cancel()");
		stopPingTimerTask();
		cancelFota(mIsTws);
	}	

	/**
	 * Schedules a cancel command for 2000 ms later instead of sending it at once. Any running
	 * stage is stopped and the queue is emptied first, so no more flow commands go out.
	 */
	private void cancelFota(boolean isTws){
		gLogger.d(TAG, "function = cancelFota("+isTws+")");		
        // A commit already in progress is never interrupted by a cancel.
        if(mIsDoingCommit){
			gLogger.d(TAG, "variable = mIsDoingCommit: "+mIsDoingCommit);
			return;
		}
		 gLogger.d("", "fota_step = cancel FOTA");
		
		// During a role switch the link is expected to drop. The flag makes CancelTask hold back,
		// so onHostInitialized sends the cancel after the reconnect.
		if(mIsDoingRoleSwitch){
			mIsCancledDuringRoleSwitch = true;
		}
		stopLongPacketTimer();
		stopRspRelatedTimer();
		// Any earlier pending cancel is dropped so that only one CancelTask can fire.
		if(mTimerSendCancelCmd!=null){
			mTimerSendCancelCmd.cancel();
			mTimerSendCancelCmd = null;
			gLogger.d(TAG,"state = cancel mTimerSendCancelCmd");
		}
		
		if(mCurrentStage!=null){
			gLogger.d(TAG,"state = stopping: "+mCurrentStage.getClass().getSimpleName());
			mCurrentStage.stop();			
		}
		if(mStagesQueue!=null){
			mStagesQueue.clear();
		}
        
        mIsTws = isTws;
		gLogger.d(TAG,"state = mTimerSendCancelCmd delay 2000ms");
        mTimerSendCancelCmd = new Timer();
        mTimerSendCancelCmd.schedule(new CancelTask(), 2000);
    }

    public final void cancelSingleFota(){
		cancelFota(false);        
    }

	@Override
	public final boolean checkAgentIsRight(){
		return mIsAgentRight;
	}

	/**
	 * Skips the role handover and goes straight to relaying the partner image. The flow is built
	 * on a new thread because this is called from a posted main-looper runnable.
	 */
	public final void doRoleSwitch(){
		gLogger.d(TAG, "function = doRoleSwitch(): don't need RHO, continue to relay fota");
		stopRspRelatedTimer();
		stopLongPacketTimer();
		new Thread(new Runnable() {
			@Override
			public void run() {
				doRelayFOTA();
			}
		}).start();
	}

	/**
	 * Relay flow: write state 0x0310, relay the partner image, check integrity over the relay,
	 * write the partner state 0x0311, check agent integrity, write the agent state 0x0311, then
	 * query both states. The final query feeds handleTwsQueriedStates; with both sides at 0x0311
	 * and the acting action still StartFota, that leads on to TwsCommit.
	 */
	private void doRelayFOTA(){
    	gLogger.d(TAG, "function = doRelayFOTA Ver:5.5.0.4");
		gLogger.d(TAG, "state = relayFilePath:"+mFilePath_relay);
		renewStageQueue();
		mActingDualAction = com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.StartFota;
		// Progress of the relay is reported as the partner's, so the UI can tell it apart from the
		// agent transfer that came before.
		mProgressRoleIndex = com.lorvevel.libbase.constant.AgentPartnerEnum.PARTNER;

		FotaStage_WriteState stage_06;
		FotaStage_22_TwsProgramDiffFotaStorageRelay stage_10;
		FotaStage_04_CheckIntegrity stage_11;
		FotaStage_WriteState stage_11_01;
		FotaStage stage_12;
		FotaStageTwsWriteState stage_13;
		FotaStage_00_TwsQueryState stage_14;


		stage_06 = new FotaStage_WriteState(this, 0x0310);
		stage_10 = new FotaStage_22_TwsProgramDiffFotaStorageRelay(this);
		stage_11 = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.AGENT);
		stage_11_01 = new FotaStage_WriteState(this, 0x0311);
		stage_12 = new FotaStage_04_CheckIntegrityRelay(this);
		stage_13 = new FotaStageTwsWriteState(this, 0x0311);
		stage_14 = new FotaStage_00_TwsQueryState(this);
		// If the relay integrity stage reports WritePartnerStateCheckIntegrity_stages, the partner
		// write-state stage is removed from the queue before it runs.
		stage_12.addStageForPartialSkip(SKIP_TYPE.WritePartnerStateCheckIntegrity_stages,stage_13);

		mStagesQueue.offer(stage_06);
		mStagesQueue.offer(stage_10);//Relay Data Transfer
        mStagesQueue.offer(stage_12);
		mStagesQueue.offer(stage_13);
		mStagesQueue.offer(stage_11);
		mStagesQueue.offer(stage_11_01);
		mStagesQueue.offer(stage_14);//query state
		startPollStagetQueue();
	}

	@Override
	public final void enableLongPacketMode(boolean flag){
		mIsLongPacketMode = flag;
	}

	@Override
	public final AbstractHost getHost() {
		return mAbstractHost;
	}

	@Override
	public final com.lorvevel.libfota1568.fota.fotaSetting.FotaDualSettings getFotaDualSettings() {
		return mFotaDualSettings;
	}
			
	@Override
	public final FotaSingleSettings getFotaSingleSettings(){
		return mFotaSingleSettings;
	}

	@Override
	public final InputStream getFotaInputStream(){
		return mFotaInputStream;
	}	

	@Override
	public final InputStream getFotaInputStreamPartner(){
		return mFotaInputStreamPartner;
	}

	/**
	 * Narrowing cast from long. Sizes above Integer.MAX_VALUE would wrap.
	 */
	public final int getFotaInputStreamSize(){
		return (int)mFotaInputStreamSize;
	}

	@Override
	public final int getFotaPartitionStartAddress(){
		return mFotaPartitionStartAddress;
	}	

	@Override
	public final int getFotaPartitionStartAddressPartner(){
		return mFotaPartitionStartAddressPartner;
	}	

	/**
	 * Maps the error enum to its message text through FotaErrorMsg, with a fallback string for any
	 * ordinal outside the enum.
	 */
	public final String findErrorMsg(LorvevelFotaErrorEnum errorCode){
        LorvevelFotaErrorEnum[] codes = LorvevelFotaErrorEnum.values();
		if(errorCode.ordinal()<codes.length)
			return FotaErrorMsg.findErrorMsg(codes[errorCode.ordinal()]);
		else 
			return "Unknown Error";
	}
        
	@Override
    public final void setClientSkipType(ILorvevelFotaStage.SKIP_TYPE skipType){
       mClientSkipType = skipType;
    }
	@Override
	public final ILorvevelFotaStage.SKIP_TYPE getClientSkipType(){
		return mClientSkipType;
	}

	@Override
	public final ReentrantLock getUnfairFlowLocker(){
		return mUnfairFlowLocker;
	}

	@Override
	public final void setFotaPartitionStartAddress(int startAddress){
		mFotaPartitionStartAddress = startAddress;
	}


	@Override
	public final void setFotaPartitionStartAddressPartner(int startAddress){
		mFotaPartitionStartAddressPartner = startAddress;
	}

	/**
	 * 获取预发指令数
	 *
	 * @return 预发指令数
	 */
	public final int  getFotaStagePrePollSize(){
		return FotaStage.getPrePollSize();
	}

	/**
	 * Set the number of pre-sending commands
	 * @param size the number of pre-sending commands
	 */
	public final void setFotaStagePrePollSize(int size){
		FotaStage.setPrePollSize(size);
	}

	@Override
	public final byte getFotaStorageType(){
		return mFotaStorageType;
	}

	@Override
	public final void setFotaStorageType(byte storageType){
		mFotaStorageType = storageType;
	}

	@Override
	public final int getLongPacketCmdCount(){
		return mLongPacketCmdCount;
	}

	public final void setLongPacketCmdCount(int count){
		mLongPacketCmdCount = count;
	}

	public final byte getPowerMode(){
		return mPowerMode;
	}

	
	/**
	 * Picks the next dual action from the two queried states and the action now in progress.
	 * Example: the first query after start() runs with the action UNKNOWN, so it gives StartFota.
	 * After the agent transfer, agent 0x0311 and partner otherwise gives RoleSwitch. After the
	 * relay, both at 0x0311 gives TwsCommit.
	 */
	protected final void handleTwsQueriedStates(){
		gLogger.d(TAG,"function = handleTwsQueriedStates()");
		gLogger.d(TAG,"state = mAgentFotaState: "+mAgentFotaState);
		gLogger.d(TAG,"state = mPartnerFotaState: "+mPartnerFotaState);
		// Both flags are cleared here and set again only on the paths that continue the flow, such
		// as the role switch below.
		mIsBusy = false;
		mIsReOpen = false;
		if(mAgentFotaState==0x0311){
			if(mPartnerFotaState==0x0311){
				// Both sides are at 0x0311. Right after a transfer this moves on to the commit;
				// otherwise it starts a transfer, for example when resuming after a reconnect.
				if(mActingDualAction== com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.StartFota)
					notifyDualAction(com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.TwsCommit);
				else
					notifyDualAction(com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.StartFota);
			}else{
				if(mActingDualAction== com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.StartFota){
					// Stays busy so that a disconnect during the handover is not reported as
					// unexpected.
					mIsBusy = true;
					notifyDualAction(com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.RoleSwitch);
				}else{
					notifyDualAction(com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.StartFota);
				}				
			}   
		}else{
			// For any other agent state the transfer is started or resumed. notifyDualAction
			// ignores it when StartFota is already the action in progress.
			notifyDualAction(com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.StartFota);
		}
	}

	/**
	 * Single-mode counterpart of handleTwsQueriedStates, acting on one history state. The decision
	 * is posted 1000 ms later on the main looper.
	 */
	protected final void handleQueriedStates(){
		gLogger.d(TAG,"function = handleQueriedStates()");
		gLogger.d(TAG,"state = historyState: "+mHistoryState);
		mIsBusy = false;
		mIsReOpen = false;

		// Copied into a final local so that the delayed runnable acts on the state of this query,
		// even if another query updates mHistoryState in the meantime.
		final int historyState = mHistoryState;
		Handler handler = new Handler(mLorvevelLinker.getContext().getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// When the state is 0x0211 the transfer is treated as finished: the keep-alive
				// ping starts and listeners get onTransferCompleted. Every other state goes
				// through the commit/resume logic below.
				if(historyState!=0x0211){
					gLogger.d(TAG,"state = mActingSingleAction: "+mActingSingleAction);
					gLogger.d(TAG,"state = mIsDoingCommit: "+mIsDoingCommit);
					// With StartFota already in progress nothing happens here. That stops the
					// final query of a running transfer from restarting it.
					if(mActingSingleAction!=com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum.StartFota){
						if(mIsDoingCommit){
							mIsBusy = false;
							mIsDoingCommit = false; 
							mFilePath = null;     
							mBinayFile = null;  
							mActingSingleAction = com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum.UNKNOWN;
							gLogger.d(TAG,"state = mActingSingleAction: "+mActingSingleAction);
							// After a commit, state 0x0101 is reported as a device reboot and any
							// other state as COMMIT_FAIL. Either way, the file references and the
							// acting action are cleared first.
							if(historyState ==0x0101){
								notifyAppListenerDeviceRebooted();
							}else{
								notifyError(LorvevelFotaErrorEnum.COMMIT_FAIL);
							}
						}else{
							// Not committing, so the update is started or resumed. The file path
							// wins over the byte array when both are set.
							mActingSingleAction = com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum.StartFota;
							if(!mIsFlashOperationAllowed){
								gLogger.d(TAG,"state = mIsFlashOperationAllowed: "+mIsFlashOperationAllowed);
								return;
							}else if(mFilePath!=null){
								startSingleFotaExt(mFilePath, mFotaSingleSettings, DEFAULT_EXT_FLASH_READ_SIZE);
							} else if(mBinayFile!=null){
								startSingleFotaExt(mBinayFile, mFotaSingleSettings, DEFAULT_EXT_FLASH_READ_SIZE);
							}else{
								gLogger.d(TAG,"state = Both mFilePath and mBinayFile are null");
							}
						}
					}
				}else{
					startPingTimerTask();
					for(LorvevelFotaListener listener: mAiroharaceOtaListeners){
						if(listener!=null)  listener.onTransferCompleted();
					}					
				}
			}
		}, 1000);
	}

	@Override
	public final boolean isAdaptiveBGFOTA(){
		return mIsAdaptiveBGFOTA;
	}
	/**
	 * 查询当前是否正在FOTA
	 * @return true 是; false 否
	 */
	public final boolean isBusy(){
		// Based on queued stages, not mIsBusy. It turns false as soon as the last stage has been
		// polled, even while that stage is still running.
		return mStagesQueue!=null && mStagesQueue.size()!=0;
	}
	
	/**
	 * The whole packet is passed in as params: bytes 6, 7 and 8 hold sender, recipient and reason.
	 * A device cancel request (0x1C03, needing a response) is acknowledged with a zero status and
	 * echoed back as an indication with the same three bytes. The flow is then stopped and the
	 * reason mapped to an error code.
	 */
	private boolean isDeviceCancelRequest(int resp_id, byte[] params, int race_type){
		if(race_type == RaceType.CMD_NEED_RESP && resp_id == 0x1C03){
			//参数3个byte。一个为sender，一个为recipient, 一个为reason.
			String msg = String.format("sender:%02X; recipient:%02X; reason:%02X", params[6], params[7], params[8]);							
			gLogger.d(TAG, "notify = Device Cancel FOTA, race_id = 0x"+Converter.shortToHexStr((short)resp_id)
			+", race_type = 0x"+Converter.byte2HexStr((byte)race_type)+", variable = "+msg);
            notifyAppListenerError(msg);

			RacePacket packet = new RacePacket(RaceType.RESPONSE, 0x1C03, new byte[]{0});
			mAbstractHost.send(packet.getRawFotaMode());
            // The stage is stopped and the queue cleared before the indication is sent, so no
            // further flow command can follow it.
            if(mCurrentStage!=null) mCurrentStage.stop();
            mStagesQueue.clear(); //additional safety

			packet = new RacePacket(RaceType.INDICATION, 0x1C03, new byte[]{params[6], params[7], params[8]});
			mAbstractHost.send(packet.getRawFotaMode());
			// Reasons 0 to 4 map to specific errors. Any other reason byte, such as 0x07, becomes
			// FotaCanceled_ByDevice_UnKnownReason.
			switch(params[8]){
				case 0x00:
					notifyErrorCode(LorvevelFotaErrorEnum.DEVICE_CANCELLED);
					break;
				case 0x01:
					notifyErrorCode(LorvevelFotaErrorEnum.Device_Cancelled_FOTA_FAIL);
					break;
				case 0x02:
					notifyErrorCode(LorvevelFotaErrorEnum.Device_Cancelled_FOTA_TIMEOUT);
					break;
				case 0x03:
					notifyErrorCode(LorvevelFotaErrorEnum.Device_Cancelled_PartnerLoss);
					break;
				case 0x04:
					notifyErrorCode(LorvevelFotaErrorEnum.Device_Cancelled_FOTA_NOT_ALLOWED);
					break;
				default:
					notifyErrorCode(LorvevelFotaErrorEnum.FotaCanceled_ByDevice_UnKnownReason);
					break;
			}									
			return true;
		}
		return false;
	}	
					
	/**
	 * Detects the role-handover-done notification: id 0x0900, needing a response, with a 16-bit
	 * module field in bytes 6 and 7 (little-endian) equal to 20. Only result byte 0 counts as
	 * done. A non-zero result returns false, so the packet goes on through normal dispatch.
	 */
	private  boolean isDeviceRhoDone(int resp_id, byte[] params, int race_type){
		if(race_type == RaceType.CMD_NEED_RESP && resp_id == 0x0900){
			if(Converter.bytesToShort(params[7], params[6]) != 20){
				gLogger.d(TAG, "state = module is not 20");
				return false;
			}
			byte result = params[8];
			byte agentChannel = params[9];
			gLogger.d(TAG, "notify = RhoDone, race_id = 0x"+Converter.shortToHexStr((short)resp_id)
			+", race_type = 0x"+Converter.byte2HexStr((byte)race_type)+", variable = result: "
			+Converter.byte2HexStr(result) + "; agentChannel: "+Converter.byte2HexStr(agentChannel));		
			if(result==0){
				notifyRHOComplete();
				return true;
			}			
		}
		return false;		
	}
	
	@Override
	public final boolean isLongPacketMode(){
		return mIsLongPacketMode;
	}	
	private void notifyAgentIsRight(boolean isRight){
		gLogger.d(TAG, "function = notifyAgentIsRight("+isRight+")");
		for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {					
			if (listener != null)
                listener.onAgentChannelReceived(isRight);
		}
	}
	private void notifyAppListenerCompleted(String msg){
		gLogger.d(TAG, "function = notifyAppListenerCompleted("+msg+")");
		for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {					
			if (listener != null)
                listener.notifyCompleted(msg);
		}
	}
	/**
	 * 在出现错误时通知
	 *
	 * @param msg 错误消息
	 */
	@Override
	public final void notifyAppListenerError(String msg){
		gLogger.d("", "fota_step = Error, error = "+msg);
		for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {					
			if (listener != null)
                listener.notifyError(msg);
		}
	}

	/**
	 * The message is only logged. Listeners always receive the fixed INTERRUPTED code.
	 */
	protected final void notifyAppListenerInterrupted(String msg){
		gLogger.d(TAG, "function = notifyAppListenerInterrupted, variable = "+msg);
		for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
			if (listener != null)
				listener.onFailed( LorvevelFotaErrorEnum.INTERRUPTED);
		}
	}

	/**
	 * Turns a stage's completed and total counts into overall progress using the window from
	 * getStartPortion. Example: 100 erase and 300 write commands give an erase share of 25. A
	 * program stage with 150 of 300 done then reports 25 + 0.5*74 = 62. Stages with a negative
	 * start report nothing.
	 */
	protected final void notifyAppListenerProgress(com.lorvevel.libbase.constant.AgentPartnerEnum roleIndex, ILorvevelFotaStage stage, int current_size, int max_size){
		StartPortion portion = getStartPortion(stage);
		if(portion.Start>=0){
			int progress = -1;

			if(stage instanceof FotaStage_21_TwsDiffFlashPartitionEraseStorage){
				// The stage's own total may be smaller than the global erase count. The difference
				// counts as already done, so a resumed stage with 60 of 100 left and 30 done
				// reports (40+30)/100 of its window.
				int last_erase_count = FotaStage.gRealEraseCmdCount-max_size;
				progress = (int)(portion.Start + ((float)(last_erase_count+current_size)/(float) FotaStage.gRealEraseCmdCount)*portion.TotalProgress);
			}else if(stage instanceof FotaStage_22_TwsProgramDiffFotaStorage){
				int last_write_count = FotaStage.gTotalWriteCmdCount-max_size;
				progress = (int)(portion.Start + ((float)(last_write_count+current_size)/(float) FotaStage.gTotalWriteCmdCount)*portion.TotalProgress);
			}else if(stage instanceof FotaStage_22_TwsProgramDiffFotaStorageRelay){
				int relay_count = FotaStage.gTotalRelayWriteCmdCount-max_size;
				progress = (int)(portion.Start + ((float)(relay_count+current_size)/(float) FotaStage.gTotalRelayWriteCmdCount)*portion.TotalProgress);
			}else{
				progress = (int)(portion.Start + ((float)current_size/(float) max_size)*portion.TotalProgress);
			}

			gLogger.d(TAG, "state = over-all progress: "+progress+ "; "+stage.getClass().getSimpleName());

			// Progress is forwarded only while the dual action is StartFota or TwsCommit. With any
			// other action it is just logged.
			if((mActingDualAction== com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.StartFota)
					|| (mActingDualAction== com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.TwsCommit)){
				for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
					if (listener != null)
						listener.onProgressChanged(progress,roleIndex);
				}
			}

		}
	}
	protected final void notifyAppListenerFotaComplete(){
		for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
			if (listener != null)
                listener.onCompleted();
		}
	}
	protected final void notifyAppListenerDeviceRebooted(){
		for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
			if (listener != null)
                listener.onDeviceRebooted();
		}
	}
	@Override
	public final void notifyErrorCode(LorvevelFotaErrorEnum lorvevelFotaErrorEnum){
		gLogger.d(TAG,"function = notifyErrorCode");
		notifyError(lorvevelFotaErrorEnum);

	}

	protected final void notifyRHO(){
		gLogger.d(TAG,"function = notifyRHO");
		for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
			if (listener != null)
                listener.onRhoNotification();
		}	
	}

	protected final void notifyRHOComplete(){
		for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
			if (listener != null)
                listener.onRhoCompleted();
                
		}
        
	}

	/**
	 * 表示Agent电池信息通知
	 * @param roleIndex
	 * @param batteryLevel batteryLevel Battery level(1-100%).
	 */
	@Override
	public final void notifyBatteryStatus(byte roleIndex, int batteryLevel){
		gLogger.d(TAG,"function = notifyBatteryStatus(" + Converter.byte2HexStr(roleIndex) + "; " + batteryLevel + ")");		
		for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {					
			if (listener != null)
                listener.onBatteryStatusReceived(roleIndex, batteryLevel);
		}	
	}
	
	/**
	 * A disconnect while busy is reported to the result listeners as ABNORMALLY_DISCONNECTED.
	 */
	protected final void notifyAppListenerUnexptedDisconencted(){
		notifyError(LorvevelFotaErrorEnum.ABNORMALLY_DISCONNECTED);
	}

	/**
	 * 在状态更新时通知
	 *
	 * @param stageName 状态名
	 */
	public final void notifyAppListnerStatus(String stageName){
		gLogger.d(TAG, "function = notifyAppListnerStatus("+stageName+")");
		for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {					
			if (listener != null)
                listener.notifyStatus(stageName);
		}
	}	
	
	private void notifyClientExistence(boolean exist){		
		for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {					
		}		
	}
	
	/**
	 * Applies a dual action. A repeated StartFota is dropped, and a pending commit is closed out
	 * from the stored states. Otherwise the action is recorded and, if flash operations are
	 * allowed, carried out 1000 ms later on the main looper.
	 */
	protected final void notifyDualAction(final com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum actionEnum){
		gLogger.d(TAG,"function = notifyDualAction()");
		gLogger.d(TAG,"state = actionEnum: "+actionEnum);
		gLogger.d(TAG,"state = mActingDualAction: "+mActingDualAction);
		gLogger.d(TAG,"state = mIsDoingCommit: "+mIsDoingCommit);

		if(com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.StartFota == mActingDualAction && com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.StartFota == actionEnum)
			return;
		// The commit result is read from the last queried states: both 0x0101 counts as rebooted,
		// anything else as COMMIT_FAIL. The file references are cleared so that a later query
		// cannot restart the transfer.
		if(mIsDoingCommit && com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.TwsCommit == mActingDualAction){
			mIsBusy = false;
			mIsDoingCommit = false; 
			mFilePath = null;     
			mBinayFile = null;      
			mActingDualAction = com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.UNKNOWN;
			gLogger.d(TAG,"state = mActingDualAction: "+mActingDualAction);
			if(mAgentFotaState==0x0101 && mPartnerFotaState==0x0101)
				notifyAppListenerDeviceRebooted();
			else
				notifyError(LorvevelFotaErrorEnum.COMMIT_FAIL);
			return;
		} 
        // The action is recorded before the flash check, so a later query still sees it even when
        // no transfer is started now.
        mActingDualAction = actionEnum;
        if(!mIsFlashOperationAllowed){
			gLogger.d(TAG,"error: mIsFlashOperationAllowed: "+mIsFlashOperationAllowed);
			return;
		}
        Handler handler = new Handler(mLorvevelLinker.getContext().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.StartFota == actionEnum){
                    if(mFilePath!=null){
                        // The agent and relay images are sent as a pair. A null relay path or
                        // array makes startDualFotaExt reuse the agent image for the partner.
                        startDualFotaExt(mFilePath, mFilePath_relay, mFotaDualSettings, DEFAULT_EXT_FLASH_READ_SIZE);
                    }else if(mBinayFile!=null){
                        startDualFotaExt(mBinayFile, mBinayFile_relay, mFotaDualSettings, DEFAULT_EXT_FLASH_READ_SIZE);
                    }else{
                        gLogger.d(TAG,"state = Both mFilePath and mBinayFile are null!");
                    }
                }

                // After the commit has been sent, keep-alive pings start. Listeners see 100
                // percent for the partner and then onTransferCompleted.
                if(com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.TwsCommit == actionEnum){
					startPingTimerTask();
					for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
						if (listener != null)
							listener.onProgressChanged(100, com.lorvevel.libbase.constant.AgentPartnerEnum.PARTNER);
					}
                    for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
                        if (listener != null)
                            listener.onTransferCompleted();
                    }
                }
                if(com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.RoleSwitch == actionEnum){
                    doRoleSwitch();
                }
            }
        }, 1000);
	}
	
	/**
	 * Records the single action before the listeners are told, so they see the new value if they
	 * read it back.
	 */
	private void notifySingleAction(com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum actionEnum){
		mActingSingleAction = actionEnum;
		for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {					
			if (listener != null)
                listener.onAvailableSingleActionUpdated(actionEnum);
		}
	}
	private void notifyStageEnum(byte roleIndex,String hex, int value){
		for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {					
			if (listener != null)
                listener.notifyStateEnum(roleIndex,hex,value);
		}
	}
	@Override
	public final void notifyTransmitInterval(byte roleIndex,short interval){
        gLogger.d(TAG, String.format(Locale.US,"function = notifyTransmitInterval(%02X, %d)", roleIndex, interval));
        if(this.isLongPacketMode()){
            FotaStage.setDelayPollTime(interval);
        }

        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null)
                listener.onTransmitIntervalUpdated(roleIndex,interval);
        }
	}
	
	/**
	 * Starts the state query that the next action depends on. It does nothing while stages remain
	 * queued, so a running flow is never replaced by a reconnect or a retry.
	 */
	protected final void queryAfterConnected(){
		gLogger.d(TAG,"function = queryAfterConnected()");
		if(mStagesQueue!=null && !mStagesQueue.isEmpty()){
			gLogger.d(TAG,"state = mStagesQueue is not empty");
			return; 
		}
		mProgressRoleIndex = com.lorvevel.libbase.constant.AgentPartnerEnum.AGENT;
		if(mIsTws){ 
	        queryDualFotaInfo();				
		}else{
	        querySingleFotaInfo();
		}  
        
		// During a role switch the transfer is already under way, so the start notification is not
		// repeated.
		if(!mIsDoingRoleSwitch){
			for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
				if (listener != null)
					listener.onTransferStartNotification();
			}
		}
	}
	
	/**
	 * Battery check, version read and dual state query, in that order. Clearing the global started
	 * flag lets non-indication packets through the filter in onHostPacketReceived.
	 */
	public final void queryDualFotaInfo(){
		mIsDeviceCancelled = false;
		gLogger.d(TAG,"function = queryDualFotaInfo");
		renewStageQueue();
        RacePacket.setIsFotaStarted(false);
		mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.AGENT));
		mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentClientEnum.AGENT));
		mStagesQueue.offer(new FotaStage_00_TwsQueryState(this));
		
		startPollStagetQueue();		
	}

	/**
	 * 查询当前升级状态
	 *
	 * @param batteryThrd 电池阈值
	 */
	public final void queryDualFotaInfo(int batteryThrd){
		mBatteryThrd = batteryThrd;
		queryDualFotaInfo();
	}

	/**
	 * Same query sequence as the dual form but ends with the single-device state query, whose
	 * value is handled by handleQueriedStates.
	 */
	public final void querySingleFotaInfo(){
		mIsDeviceCancelled = false;
		gLogger.d(TAG,"function = querySingleFotaInfo");
		renewStageQueue();
        RacePacket.setIsFotaStarted(false);
		mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.AGENT));
		mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentClientEnum.AGENT));
		mStagesQueue.offer(new FotaStage_00_QueryState(this));
		startPollStagetQueue();		
	}

	/**
	 * 查询当前升级状态
	 *
	 * @param batteryThrd 电池阈值
	 */
	public final void querySingleFotaInfo(int batteryThrd){
		mBatteryThrd = batteryThrd;
		querySingleFotaInfo();
	}

	/**
	 * Queues only a version read for the agent. Versions arrive through setAgentVersion or
	 * setClientVersion.
	 */
	public final void getSingleFwVersion(){
		mIsDeviceCancelled = false;
		gLogger.d(TAG,"function = getSingleFwVersion()");
		renewStageQueue();
        RacePacket.setIsFotaStarted(false);
		mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, com.lorvevel.libbase.constant.AgentPartnerEnum.AGENT.getId()));
		startPollStagetQueue();
	}
	
	public final void getTwsFwVersion(){
		mIsDeviceCancelled = false;
		gLogger.d(TAG,"function = getTwsFwVersion()");
		renewStageQueue();
        RacePacket.setIsFotaStarted(false);
		mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.AGENT.getId()));
		mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.PARTNER.getId()));
		startPollStagetQueue();
	}
	
	/**
	 * Builds a new queue holding the remaining stages minus those the current stage lists for
	 * skipType, in their original order. The old queue is drained in the process. Without a list
	 * for this type, the existing queue is returned unchanged. Example: in the single flow,
	 * CompareErase_stages reported by the erase-status stage drops the compare, write-0x0200 and
	 * erase stages, so the next stage is the start-transaction stage.
	 */
	final Queue<ILorvevelFotaStage> reGenStageQueue(ILorvevelFotaStage.SKIP_TYPE skipType){
		gLogger.d(TAG,"function = reGenStageQueue("+skipType+")");
		Queue<ILorvevelFotaStage> queue = new ConcurrentLinkedQueue<>();
		LinkedList<FotaStage> list = mCurrentStage.getStagesForSkip( skipType );					
		if(list == null) return mStagesQueue;
								
		while(mStagesQueue.size()>0){
			ILorvevelFotaStage stage = mStagesQueue.poll();
			if(list.contains(stage)){
				continue;
			}
			queue.add(stage);
		}
		return queue;
	}	
	
	public final void registerListener(OnLorvevelFotaStatusClientAppListener listener){
        mAppLayerListeners.add(listener);
    }

	/**
	 * The old queue is emptied, not just replaced, so a thread that still holds the old reference
	 * finds nothing to poll. The completed count is reset only when an old queue existed.
	 */
	protected final void renewStageQueue(){
		gLogger.d(TAG,"function = renewStageQueue()");
		if(mStagesQueue!=null){//清空此queue
			mStagesQueue.clear();
			mCompletedStageCount = 0;
		}
		mStagesQueue = new ConcurrentLinkedQueue<>();
	}
	        
	/**
	 * Runs after a timeout. It resends the pending commands of the current stage unless the link
	 * is down, the cancel stage just timed out, or the stage has used up its retries.
	 */
	private void retryAction(){
		gLogger.d(TAG,"function = retryAction()");
		if(mAbstractHost.isOpened()==false){
			gLogger.d(TAG,"state = device is disconnected");
			return;
		}
		if(mCurrentStage==null){
			gLogger.d(TAG,"state = mCurrentStage is null");
			return;
		}
		try{
			// A timeout of the cancel stage ends the user cancel. It is reported as USER_CANCELED
			// without retrying.
			if(mCurrentStage instanceof FotaStage_06_Cancel){
				notifyAppListenerError("FOTA Cancelled by User");
				notifyErrorCode(LorvevelFotaErrorEnum.USER_CANCELED);
				mAbstractHost.unlockScheduler("LorvevelFOTA");
				mIsBusy = false;
				return;
			}	
			
			// When retries are used up, a cancel with reason 2 is sent to the device and the flow
			// stops as not busy.
			if(mCurrentStage.isRetryUpToLimit() == true){
				notifyAppListenerError(mCurrentStage.getClass().getSimpleName()+" retry failed");
				notifyErrorCode(LorvevelFotaErrorEnum.CMD_RETRY_FAIL);
				sendCancelCmdByReason((byte)2);
				mAbstractHost.unlockScheduler("LorvevelFOTA");
				mIsBusy = false;
				return;
			}
			// The scheduler lock is released before resending, so the resent commands can be
			// scheduled.
			mAbstractHost.unlockScheduler("LorvevelFOTA");
			mCurrentStage.prePoolCmdQueue();	
						    	
		}catch(Exception e){
			gLogger.e(e);			
		}
	}
	
	/**
	 * Target byte 1 for single mode or 3 for dual mode, followed by the reason. The role-switch
	 * and commit flags are cleared so that a disconnect that follows is not treated as part of
	 * either.
	 */
	private void sendCancelCmdByReason(byte reason){
		int target_type = 1;
		if(mIsTws) target_type = 3;
		mIsDoingRoleSwitch = false;
		mIsDoingCommit = false;
    	RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 0x1C03, new byte[]{7, (byte)target_type, reason});
		mAbstractHost.send(packet.getRawFotaMode());						
	}
	
	@Override
	public final void setAgentClientFotaState(byte[] agentData, byte[] clientData){
		String state = Converter.byte2HexStr(agentData);
		gLogger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: "+state);
		notifyStageEnum(com.lorvevel.libbase.constant.AgentPartnerEnum.AGENT.getId(),state, Converter.bytesToU16(agentData[1], agentData[0]));

		state = Converter.byte2HexStr(clientData);
		gLogger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: "+state);
		notifyStageEnum(AgentPartnerEnum.PARTNER.getId(),state, Converter.bytesToU16(clientData[1], clientData[0]));

		mAgentFotaState =  (agentData[1]&0xFF)<<8|(agentData[0]&0xFF);
        mPartnerFotaState = (clientData[1]&0xFF)<<8|(clientData[0]&0xFF);
		
		handleTwsQueriedStates();
	}

	@Override
	public final void setAgentIsRight(boolean isAgentChannel){
		mIsAgentRight = isAgentChannel;
		if(mIsDoingRoleSwitch && mIsAgentRightBeforeRHO!=isAgentChannel){				
			mIsDoingRoleSwitch = false;
			notifyRHOComplete();
		}
        notifyAgentIsRight(isAgentChannel);
	}
	@Override
	public final void setProgressRoleIndex(com.lorvevel.libbase.constant.AgentPartnerEnum index){
		mProgressRoleIndex = index;
	}
	@Override
	public final void setAgentVersion(byte[] versionHex){
        mAgentVersion = Converter.hexToAsciiString(versionHex);
                
		for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {					
			if (listener != null)
                listener.onVersionReceived(AgentPartnerEnum.AGENT.getId(), mAgentVersion);
		}    
		
	}
	@Override
	public final void setClientVersion(byte[] versionHex){
        mClientVersion = Converter.hexToAsciiString(versionHex);
                
		for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {					
			if (listener != null)
                listener.onVersionReceived(AgentPartnerEnum.PARTNER.getId(), mClientVersion);
		}    
	}

	@Override
	public final void setFlashOperationAllowed(boolean isAllowed){
		mIsFlashOperationAllowed = isAllowed;
	}
	@Override
	public final void setFotaPartitionLength(int length){
		mFotaPartitionLength = length;
	}
	
	@Override
	public final int getFotaPartitionLength(){
		return mFotaPartitionLength;
	}
	
	@Override
	public final void setFotaPartitionLengthPartner(int length){
		mFotaPartitionLengthPartner = length;
	}
	
	@Override
	public final int getFotaPartitionLengthPartner(){
		return mFotaPartitionLengthPartner;
	}
		
	@Override
	public final void setHistoryState(byte[] fotaState){
		String state = Converter.byte2HerStrReverse(fotaState);
		gLogger.d("", "fota_step = agent state: "+state);
		notifyStageEnum(AgentPartnerEnum.AGENT.getId(), state, Converter.bytesToU16(fotaState[1], fotaState[0]));
		mHistoryState = (fotaState[0] & 0xFF) | (fotaState[1] & 0xFF)<<8;
		
		handleQueriedStates();            
		
	}
	
	/**
	 * Set the long packet command delay
	 * @param ms long packet command delay (ms)
	 */
	public final void  setLongPacketCmdDelay(int ms){
		FotaStage.setDelayPollTime(ms);
	}	
	
	/**
	 * 设置每个写包含的页数
	 *
	 * @param pageCountOfWriteCmd
	 */
	public final void setPageCountOfEachWriteCmd(int pageCountOfWriteCmd){
		mFotaSingleSettings.pageCountOfWriteFlashCmd = pageCountOfWriteCmd;
		mFotaDualSettings.pageCountOfWriteFlashCmd = pageCountOfWriteCmd;
	}	
	@Override
	public final void setPartitionId(byte partitionId){
		mPartitionId = partitionId;
	}
	
	/**
	 * The global stage settings are applied before the null check, so they have already changed
	 * when IllegalArgumentException is thrown for a null agent image. A null partner image gives
	 * the partner its own stream over the agent bytes.
	 */
	public final void startDualFotaExt(byte[] dataAgent,  byte[] dataPartner, FotaDualSettings dualSetting, int extentReadAckBufferSize)throws IllegalArgumentException{
        mIsDeviceCancelled = false;
		gLogger.d(TAG, "function = startDualFotaExt(...); Ver: 5.5.0.4");
            
            mFotaDualSettings = dualSetting;
    		FotaStage.setDelayPollTime(dualSetting.programInterval);
    		FotaStage.setPrePollSize(mFotaDualSettings.programSlidingWindow);
			FotaStage.gPageCountOfWriteCmd = mFotaDualSettings.pageCountOfWriteFlashCmd;
    		FotaStage.setExtReadPartLen(extentReadAckBufferSize);
    		if (dataAgent == null) {
                throw new IllegalArgumentException("file null");
            }
    		mFotaInputStream = new ByteArrayInputStream(dataAgent);    		
			if(dataPartner!=null){
				mFotaInputStreamPartner = new ByteArrayInputStream(dataPartner);
			}else{
				mFotaInputStreamPartner = new ByteArrayInputStream(dataAgent);
			}
                        
            startTwsResumableEraseFotaV2StorageExt();//注意，它调用了Ext版本
                      
	}
	
	/**
	 * Precondition: the queue must hold at least one stage, because the first polled stage is
	 * started without a null check. The totals are taken before that first poll.
	 */
	protected final void startPollStagetQueue(){
		gLogger.d(TAG,"function = startPollStagetQueue()");
		mIsBusy = true;
		mTotalStageCount = mStagesQueue.size();	
		mCompletedStageCount = 0;
		mCurrentStage = mStagesQueue.poll();
		mCurrentStage.start();
	}         

	/**
	 * Uses the current stage's own timeout. Returns false when no stage is running, in which case
	 * no timer is armed.
	 */
	@Override
	public final boolean startRspTimer(){
		if(mCurrentStage!=null){
			startRspTimer(mCurrentStage.getRspTimeoutMs());
			return true;
		}
		return false;
	}
	
	/**
	 * Any earlier retry or timeout timer is cancelled first, so at most one RetryTask is pending.
	 * If the lock cannot be had within 3000 ms, no timer starts.
	 */
	protected final void startRspTimer(int ms){
		try {
            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
				stopRspRelatedTimer();
				gLogger.d(TAG, "timer = startRespTimer(" + ms + ")");
        		mTimerForRspTimeout = new Timer();
        		mTimerForRspTimeout.schedule(new RetryTask(), ms);
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
	}	
	
	final void stopRspRelatedTimer(){
		try {
            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
        		if(mTimerForRetryTask!=null){
					mTimerForRetryTask.cancel();
					mTimerForRetryTask = null;
    				gLogger.d(TAG, "timer = cancel mTimerForRetryTask");
        		}
        		if(mTimerForRspTimeout!=null){
        	    	mTimerForRspTimeout.cancel();
        	    	mTimerForRspTimeout = null;
    				gLogger.d(TAG, "timer = cancel mTimerForRspTimeout");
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
	 * Besides the ping timer, this stops the current stage and releases the wake lock. The
	 * scheduler lock is released only when a ping timer was actually running.
	 */
	protected final void stopPingTimerTask(){
		gLogger.d(TAG,"function = stopPingTimerTask()");
		try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
           		
				if(mCurrentStage!=null){
					mCurrentStage.stop();		
				}	   			
        		if(mFotaPingTimer!=null){
        	    	mFotaPingTimer.cancel();
        	    	mFotaPingTimer = null;
        	    	mAbstractHost.unlockScheduler("LorvevelFOTA");
        		}
        		if(mFotaPingTimerTask!=null){
        	    	mFotaPingTimerTask.cancel();
        	    	mFotaPingTimerTask = null;
        		}        		
        		if (mWakeLock != null){
                    gLogger.d(TAG,"release WakeLock");
					mWakeLock.release();
                	mWakeLock = null;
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
	 * Single flow: inquiry, start, transmit-interval query, erase status, compare, start
	 * transaction, write 0x0200, erase, write 0x0201, write 0x0210, program, integrity check,
	 * write 0x0211, query state. The erase-status and compare stages carry skip lists that drop
	 * parts already done on the device.
	 */
	public final void startResumableEraseProgramFotaV2Storage(){
        mIsDeviceCancelled = false;
		renewStageQueue();
		mStagesQueue.offer(new FotaStage_00_InquiryFota(this));	
		mStagesQueue.offer(new FotaStage_00_Start(this, false));
		mStagesQueue.offer(new FotaStage_07_TwsQueryTransmitInterval(this, AgentClientEnum.AGENT));
				
		FotaStage stage_08;
		FotaStage stage_08_02;
		FotaStage_01_StartTranscation stage_09 = new FotaStage_01_StartTranscation(this);
		FotaStage_11_DiffFlashPartitionEraseStorage stage_10_01;
		FotaStage_WriteState writeEraseFinished_04;
		FotaStage_WriteState writeDataTranslationState_05;
		FotaStage_12_ProgramDiffFotaStorage stage_10;
		FotaStage_04_CheckIntegrity stage_11;
		FotaStage_WriteState stage_11_01;
		FotaStage_WriteState stage_12;
		FotaStage_00_QueryState stage_13;	
		
		stage_08 = new FotaStage_13_GetPartitionEraseStatusStorage(this);
		stage_08_02 = new FotaStage_14_ComparePartitionV2Storage(this);
		
		writeDataTranslationState_05 = new FotaStage_WriteState(this, 0x0200);
		stage_10_01 = new FotaStage_11_DiffFlashPartitionEraseStorage(this);
		
		writeEraseFinished_04 = new FotaStage_WriteState(this, 0x0201);		
		stage_12 = new FotaStage_WriteState(this, 0x0210);
		stage_10 =  new FotaStage_12_ProgramDiffFotaStorage(this);
		stage_11 = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.AGENT);
		stage_11_01 = new FotaStage_WriteState(this, 0x0211);
        stage_13 = new FotaStage_00_QueryState(this);
        
		// Compare_stages from the erase-status stage drops only the compare. CompareErase_stages
		// also drops write 0x0200 and the erase.
		stage_08.addStageForPartialSkip(SKIP_TYPE.Compare_stages, stage_08_02);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_08_02);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, writeDataTranslationState_05);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_10_01);
        stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, writeDataTranslationState_05);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, stage_10_01);				
		// All_stages from the compare stage drops every erase and program step. Start transaction,
		// integrity check, write 0x0211 and the query still run.
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, writeDataTranslationState_05);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_10_01);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, writeEraseFinished_04);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_12);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_10);
						
        
		mStagesQueue.offer(stage_08);
        mStagesQueue.offer(stage_08_02);
		mStagesQueue.offer(stage_09);
        mStagesQueue.offer(writeDataTranslationState_05);                
        mStagesQueue.offer(stage_10_01);
		mStagesQueue.offer(writeEraseFinished_04);
        mStagesQueue.offer(stage_12);
        mStagesQueue.offer(stage_10);
        mStagesQueue.offer(stage_11);        
        mStagesQueue.offer(stage_11_01);
        mStagesQueue.offer(stage_13);
		startPollStagetQueue();
	}
	
	/**
	 * Same stage order and skip lists as startResumableEraseProgramFotaV2Storage, but with the Ext
	 * erase-status and compare stages, which use the read size set through setExtReadPartLen.
	 */
	public final void startResumableEraseProgramFotaV2StorageExt(){
		gLogger.d(TAG, "function = startResumableEraseProgramFotaV2StorageExt()");
		renewStageQueue();
		mStagesQueue.offer(new FotaStage_00_InquiryFota(this));
		mStagesQueue.offer(new FotaStage_00_Start(this, false));
		FotaStage stage_07_txInterval;
		FotaStage stage_08;
		FotaStage stage_08_02;
		FotaStage_01_StartTranscation stage_09;
		FotaStage_WriteState writeDataTranslationState_05;
		FotaStage_11_DiffFlashPartitionEraseStorage stage_10_01;
		FotaStage_WriteState writeEraseFinished_04;
		FotaStage_12_ProgramDiffFotaStorage stage_10;
		FotaStage_04_CheckIntegrity stage_11;
		FotaStage_WriteState stage_11_01;
		FotaStage_WriteState stage_12;
		FotaStage_00_QueryState stage_13;


			
		stage_07_txInterval = new FotaStage_07_TwsQueryTransmitInterval(this, AgentClientEnum.AGENT);			
		this.mStagesQueue.offer(stage_07_txInterval);
				
		stage_08 = new FotaStage_13_GetPartitionEraseStatusStorageExt(this);
		stage_08_02 = new FotaStage_14_ComparePartitionV2StorageExt(this);
		stage_09 = new FotaStage_01_StartTranscation(this);
		writeDataTranslationState_05 = new FotaStage_WriteState(this, 0x0200);
		stage_10_01 = new FotaStage_11_DiffFlashPartitionEraseStorage(this);

		writeEraseFinished_04 = new FotaStage_WriteState(this, 0x0201);
		stage_12 = new FotaStage_WriteState(this, 0x0210);
		
		stage_10 = new FotaStage_12_ProgramDiffFotaStorage(this);
		stage_11 = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.AGENT);
		stage_11_01 = new FotaStage_WriteState(this, 0x0211);
        stage_13 = new FotaStage_00_QueryState(this);

		stage_08.addStageForPartialSkip(SKIP_TYPE.Compare_stages, stage_08_02);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_08_02);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, writeDataTranslationState_05);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_10_01);
        stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, writeDataTranslationState_05);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, stage_10_01);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, writeDataTranslationState_05);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_10_01);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, writeEraseFinished_04);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_12);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_10);

		this.mStagesQueue.offer(stage_08);
		this.mStagesQueue.offer(stage_08_02);
		this.mStagesQueue.offer(stage_09);
		this.mStagesQueue.offer(writeDataTranslationState_05);
		this.mStagesQueue.offer(stage_10_01);
		this.mStagesQueue.offer(writeEraseFinished_04);
        this.mStagesQueue.offer(stage_12);
        this.mStagesQueue.offer(stage_10);
        this.mStagesQueue.offer(stage_11);        
        this.mStagesQueue.offer(stage_11_01);
        this.mStagesQueue.offer(stage_13);
        startPollStagetQueue();
	}


	/**
	 * A flow made of the cancel stage alone. When it times out, retryAction reports USER_CANCELED.
	 */
	public final void startSendCancelCmd(byte cancelReason){
		gLogger.d(TAG,"function = startSendCancelCmd()");
        mIsDeviceCancelled = false;
		renewStageQueue();
		mStagesQueue.offer(new FotaStage_06_Cancel(this, mIsTws, cancelReason));
		startPollStagetQueue();
	}

	/**
	 * Starts the stage directly instead of through startPollStagetQueue, so mIsBusy and the
	 * completed count stay as they were. Each call adds one to the commit attempt counter checked
	 * by RetryTask.
	 */
	public final void startSingleCommit(){
		gLogger.d(TAG,"function = startSingleCommit()");
        mIsDeviceCancelled = false;
		mIsDoingCommit = true;
		renewStageQueue();			
		mStagesQueue.offer(new FotaStage_05_Commit(this));
		
		mTotalStageCount = mStagesQueue.size();	
		mCurrentStage = mStagesQueue.poll();
		mCurrentStage.start();
		mCounterForRhoOrCommit++;
	}

	/**
	 * 重新Commit
	 *
	 * @param batteryThrd 电池阈值
	 */
	public final void startSingleCommit(int batteryThrd){
		// Same as startSingleCommit, but the new threshold is stored and a battery check runs
		// before the commit stage.
		gLogger.d(TAG,"function = startSingleCommit(" + batteryThrd + ")");
        mIsDeviceCancelled = false;
		mIsDoingCommit = true;
		mFotaSingleSettings.batteryThreshold = batteryThrd;
		mBatteryThrd = batteryThrd;
		renewStageQueue();
		mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.AGENT));
		mStagesQueue.offer(new FotaStage_05_Commit(this));	
		
		mTotalStageCount = mStagesQueue.size();	
		mCurrentStage = mStagesQueue.poll();
		mCurrentStage.start();
		mCounterForRhoOrCommit++;
	}
	
	/**
	 * A missing file is reported as EXCEPTION and no flow starts. The global stage settings are
	 * applied before the file is opened, so they stay changed even when it fails.
	 */
	public final void startSingleFotaExt(String filePath, FotaSingleSettings singleSetting, int extentReadAckBufferSize){
        mIsDeviceCancelled = false;
		gLogger.d(TAG,"state = startSingleFotaExt Ver: 5.5.0.4");
            
            mFotaSingleSettings = singleSetting; 
            FotaStage.setDelayPollTime(mFotaSingleSettings.programInterval);
            FotaStage.setPrePollSize(mFotaSingleSettings.programSlidingWindow);
	        FotaStage.setExtReadPartLen(extentReadAckBufferSize);
	        FotaStage.gPageCountOfWriteCmd = mFotaSingleSettings.pageCountOfWriteFlashCmd;
            
			try {
				mFotaInputStream = new FileInputStream(new File(filePath));				
			} catch (FileNotFoundException e) {
				gLogger.e(e);
				notifyAppListenerError(e.getMessage());
				notifyErrorCode(LorvevelFotaErrorEnum.EXCEPTION);
				return;
			}

			startResumableEraseProgramFotaV2StorageExt();
	}

	/**
	 * Uses the non-Ext flow and leaves the external read size as it was.
	 */
	public final void startSingleFota(byte[] data, FotaSingleSettings singleSetting){
		mFotaSingleSettings = singleSetting;
		FotaStage.setDelayPollTime(mFotaSingleSettings.programInterval);
		FotaStage.setPrePollSize(mFotaSingleSettings.programSlidingWindow);
		FotaStage.gPageCountOfWriteCmd = mFotaSingleSettings.pageCountOfWriteFlashCmd;

		if (data == null) {
			throw new IllegalArgumentException("file null");
		}
		mFotaInputStream = new ByteArrayInputStream(data);
		startResumableEraseProgramFotaV2Storage();
	}

	public final void startSingleFotaExt(byte[] data, FotaSingleSettings singleSetting, int extentReadAckBufferSize){
		gLogger.d(TAG, "state = startSingleFotaExt Ver: 5.5.0.4");
		mFotaSingleSettings = singleSetting;
		FotaStage.setDelayPollTime(mFotaSingleSettings.programInterval);
		FotaStage.setPrePollSize(mFotaSingleSettings.programSlidingWindow);
		FotaStage.setExtReadPartLen(extentReadAckBufferSize);
		FotaStage.gPageCountOfWriteCmd = mFotaSingleSettings.pageCountOfWriteFlashCmd;
		if (data == null) {
			throw new IllegalArgumentException("file null");
		}
		mFotaInputStream = new ByteArrayInputStream(data);
		startResumableEraseProgramFotaV2StorageExt();
	}

	/**
	 * Dual counterpart of startSingleCommit, with the same direct start and attempt counting.
	 */
	public final void startTwsCommit(){
		gLogger.d(TAG,"function = startTwsCommit()");
        mIsDeviceCancelled = false;
		mIsDoingCommit = true;
		renewStageQueue();						
		mStagesQueue.offer(new FotaStageTwsCommit(this));
		
		mTotalStageCount = mStagesQueue.size();	
		mCurrentStage = mStagesQueue.poll();
		mCurrentStage.start();
		mCounterForRhoOrCommit++;
	}

	/**
	 * 重新启动Commit
	 *
	 * @param batteryThrd 电池阈值
	 */
	public  final void startTwsCommit(int batteryThrd){
		gLogger.d(TAG,"function = startTwsCommit(): batteryThrd: "+batteryThrd);
        mIsDeviceCancelled = false;
		mIsDoingCommit = true;
		mFotaDualSettings.batteryThreshold = batteryThrd;
		renewStageQueue();
		mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.AGENT));
		mStagesQueue.offer(new FotaStageTwsCommit(this));
		
		mTotalStageCount = mStagesQueue.size();	
		mCurrentStage = mStagesQueue.poll();
		mCurrentStage.start();
		mCounterForRhoOrCommit++;
	}

	/**
	 * Dual flow without the Ext stages: partition query, start, interval query, erase status,
	 * compare, agent and dual start transactions, write 0x0300 for agent and partner, dual erase,
	 * write 0x0301 for agent and partner, write 0x0310, dual program, agent integrity, write
	 * 0x0311, dual query.
	 */
	public final void startTwsResumableEraseFotaV2Storage(){
		gLogger.d(TAG,"state = startTwsResumableEraseFotaV2Storage Ver: 5.5.0.4");
        mIsDeviceCancelled = false;
		renewStageQueue();		
		
		mStagesQueue.offer(new FotaStageTwsQueryPartition(this));
        mStagesQueue.offer(new FotaStage_00_Start(this, true));
         
		FotaStage_07_TwsQueryTransmitInterval stage_07_txInterval;				
		FotaStage stage_08;
		FotaStage stage_08_02;
		FotaStage_01_StartTranscation stage_03;
		FotaStage_01_TwsStartTranscation stage_09;
		FotaStage_WriteState stage_09_01;
		FotaStageTwsWriteState stage_09_02;
		FotaStage_WriteState writeEraseFinished_04;
		FotaStage_21_TwsDiffFlashPartitionEraseStorage stage_10_01;
		FotaStageTwsWriteState stage_09_03;
		FotaStage_WriteState stage_10;
		FotaStage_22_TwsProgramDiffFotaStorage stage_10_02;
		FotaStage_04_CheckIntegrity stageCheckIntegrity;
		FotaStage_WriteState stage_12;
		FotaStage_00_TwsQueryState stage_13;	
		
		stage_07_txInterval = new FotaStage_07_TwsQueryTransmitInterval(this, AgentClientEnum.AGENT);			
		mStagesQueue.offer(stage_07_txInterval);
		stage_08 = new FotaStage_23_TwsGetPartitionEraseStatusStorage(this);
		stage_08_02 = new FotaStage_24_TwsComparePartitionV2Storage(this);
		stage_03 = new FotaStage_01_StartTranscation(this);

		stage_09 = new FotaStage_01_TwsStartTranscation(this);				
		stage_09_01 = new FotaStage_WriteState(this, 0x0300);
		stage_09_02 = new FotaStageTwsWriteState(this, 0x0300);
		stage_10_01 = new FotaStage_21_TwsDiffFlashPartitionEraseStorage(this);
		writeEraseFinished_04 = new FotaStage_WriteState(this, 0x0301);

		stage_09_03 = new FotaStageTwsWriteState(this, 0x0301);
		stage_10 = new FotaStage_WriteState(this, 0x0310);
		stage_10_02 = new FotaStage_22_TwsProgramDiffFotaStorage(this);
		stageCheckIntegrity = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.AGENT);
		stage_12 = new FotaStage_WriteState(this, 0x0311);
        stage_13 = new FotaStage_00_TwsQueryState(this);
        	
        
        // Compare_stages from the erase-status stage drops the compare, the agent start
        // transaction and the agent 0x0300/0x0301 writes. The dual start transaction and partner
        // writes remain.
        stage_08.addStageForPartialSkip(SKIP_TYPE.Compare_stages, stage_08_02);
        stage_08.addStageForPartialSkip(SKIP_TYPE.Compare_stages, stage_03);
		stage_08.addStageForPartialSkip(SKIP_TYPE.Compare_stages, stage_09_01);
		stage_08.addStageForPartialSkip(SKIP_TYPE.Compare_stages, writeEraseFinished_04);
			
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_08_02);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_09);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_09_01);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_09_02);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_10_01);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, writeEraseFinished_04);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_09_03);
		
		
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, stage_09);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, stage_09_01);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, stage_09_02);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, stage_10_01);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, writeEraseFinished_04);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, stage_09_03);
		
		// Client_Erase_stages drops only the dual start transaction and the partner 0x0300/0x0301
		// writes. The agent-side steps and the erase still run.
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Client_Erase_stages, stage_09);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Client_Erase_stages, stage_09_02);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Client_Erase_stages, stage_09_03);
		
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_09);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_09_01);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_09_02);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_10_01);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, writeEraseFinished_04);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_09_03);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_10);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_10_02);
		
		// Sinlge_StateUpdate_stages drops the agent-only start transaction and the agent
		// 0x0300/0x0301 writes.
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Sinlge_StateUpdate_stages, stage_03);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Sinlge_StateUpdate_stages, stage_09_01);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Sinlge_StateUpdate_stages, writeEraseFinished_04);
						
		
		mStagesQueue.offer(stage_08);
		mStagesQueue.offer(stage_08_02);
		mStagesQueue.offer(stage_03);
		mStagesQueue.offer(stage_09);
		mStagesQueue.offer(stage_09_01);
		mStagesQueue.offer(stage_09_02);
		mStagesQueue.offer(stage_10_01);
		mStagesQueue.offer(writeEraseFinished_04);
		mStagesQueue.offer(stage_09_03);
		mStagesQueue.offer(stage_10);
		mStagesQueue.offer(stage_10_02);
        mStagesQueue.offer(stageCheckIntegrity);
        mStagesQueue.offer(stage_12);      
		mStagesQueue.offer(stage_13);
		startPollStagetQueue();
	}

	public final void unregisterListener(OnLorvevelFotaStatusClientAppListener listener){
        mAppLayerListeners.remove(listener);        
    }
	@Override
	public final void startLongPacketTimer(){
		try {
            if (mUnfairLongPktTimerLocker.tryLock() || mUnfairLongPktTimerLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
				stopLongPacketTimer();
				mTimerForLongPacket = new LongPacketTimer();
					mTimerForLongPacket.start();
					gLogger.d(TAG, "timer = new LongPacketTimer start()");
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairLongPktTimerLocker.isHeldByCurrentThread()) {
                mUnfairLongPktTimerLocker.unlock();
            }
        }
	}
	@Override
	public final void stopLongPacketTimer(){
		try {
            if (mUnfairLongPktTimerLocker.tryLock() || mUnfairLongPktTimerLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
				if(mTimerForLongPacket!=null && mTimerForLongPacket.isAlive()==true){
					mTimerForLongPacket.interrupt();
					mTimerForLongPacket = null;
					gLogger.d(TAG, "mTimerForLongPacket = null");
				}
				
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairLongPktTimerLocker.isHeldByCurrentThread()) {
                mUnfairLongPktTimerLocker.unlock();
            }
        }
	}

	/**
	 * File-based dual start. A missing agent or partner file is reported only through the
	 * app-layer error callback, and no flow starts. A null partner path opens the agent file a
	 * second time so that each side reads its own stream.
	 */
	public final void startDualFotaExt(String agentFilePath, String partnerFilePath, FotaDualSettings dualSetting, int extentReadAckBufferSize)throws IllegalArgumentException{
		gLogger.d(TAG, "function = startDualFotaExt(...); Ver:5.5.0.4");
		gLogger.d(TAG, "variable = agentFilePath: "+agentFilePath);
		gLogger.d(TAG, "variable = partnerFilePath: "+partnerFilePath);
		mFotaDualSettings = dualSetting;
		mIsDeviceCancelled = false;
		FotaStage.setDelayPollTime(dualSetting.programInterval);
		FotaStage.setPrePollSize(mFotaDualSettings.programSlidingWindow);
		FotaStage.gPageCountOfWriteCmd = mFotaDualSettings.pageCountOfWriteFlashCmd;
		FotaStage.setExtReadPartLen(extentReadAckBufferSize);
		if (agentFilePath == null) {
			throw new IllegalArgumentException("file path null");
		}
		try {
			mFotaInputStream = new FileInputStream(new File(agentFilePath));
		} catch (Exception e) {
			gLogger.e(e);
			notifyAppListenerError(e.getMessage());
			return;
		}
		if(partnerFilePath!=null){
			try {
				mFotaInputStreamPartner = new FileInputStream(new File(partnerFilePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				notifyAppListenerError(e.getMessage());
				return;
			}
		}else{
			try {
				mFotaInputStreamPartner = new FileInputStream(new File(agentFilePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				notifyAppListenerError(e.getMessage());
				return;
			}
		}
		startTwsResumableEraseFotaV2StorageExt();
	}

	/**
	 * Ext dual flow. Unlike the non-Ext dual flow, it checks partner integrity and writes the
	 * partner 0x0311 state before the final query.
	 */
	public final void startTwsResumableEraseFotaV2StorageExt(){
		gLogger.d(TAG,"function = startTwsResumableEraseFotaV2StorageExt()");
		renewStageQueue();

		mStagesQueue.offer(new FotaStageTwsQueryPartition(this));
		mStagesQueue.offer(new FotaStage_00_Start(this, true));
		mStagesQueue.offer(new FotaStage_07_TwsQueryTransmitInterval(this, AgentClientEnum.AGENT));

		FotaStage stage_08;
		FotaStage stage_08_02;
		FotaStage_01_StartTranscation stage_03;
		FotaStage_01_TwsStartTranscation stage_09;
		FotaStage_WriteState stage_09_01;
		FotaStageTwsWriteState stage_09_02;
		FotaStage_21_TwsDiffFlashPartitionEraseStorage stage_10_01;
		FotaStage_WriteState writeEraseFinished_04;
		FotaStageTwsWriteState stage_09_03;
		FotaStage_WriteState stage_10;
		FotaStage_22_TwsProgramDiffFotaStorage stage_10_02;
		FotaStage stageCheckIntegrity;
		FotaStage_WriteState stage_12;
		FotaStage stageCheckIntegrityPartner;
		FotaStageTwsWriteState stage_12_02;
		FotaStage_00_TwsQueryState stage_13;

		stage_08 = new FotaStage_23_TwsGetPartitionEraseStatusStorageExt(this);
		stage_08_02 = new FotaStage_24_TwsComparePartitionV2StorageExt(this);
		stage_03 = new FotaStage_01_StartTranscation(this);
		stage_09 = new FotaStage_01_TwsStartTranscation(this);
		stage_09_01 = new FotaStage_WriteState(this, 0x0300);
		stage_09_02 = new FotaStageTwsWriteState(this, 0x0300);
		stage_10_01 = new FotaStage_21_TwsDiffFlashPartitionEraseStorage(this);
		writeEraseFinished_04 = new FotaStage_WriteState(this, 0x0301);
		stage_09_03 = new FotaStageTwsWriteState(this, 0x0301);
		stage_10 = new FotaStage_WriteState(this, 0x0310);
		stage_10_02 = new FotaStage_22_TwsProgramDiffFotaStorage(this);
		stageCheckIntegrity = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.AGENT);
		stage_12 = new FotaStage_WriteState(this, 0x0311);
		stageCheckIntegrityPartner = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.CLIENT);
		stage_12_02 = new FotaStageTwsWriteState(this, 0x0311);
		stage_13 = new FotaStage_00_TwsQueryState(this);

		// When the agent integrity stage reports WritePartnerStateCheckIntegrity_stages, both
		// partner steps after it are dropped. When only the partner check reports it, just the
		// partner write is dropped.
		stageCheckIntegrity.addStageForPartialSkip(SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, stageCheckIntegrityPartner);
		stageCheckIntegrity.addStageForPartialSkip(SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, stage_12_02);
		stageCheckIntegrityPartner.addStageForPartialSkip(SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, stage_12_02);

		stage_08.addStageForPartialSkip(SKIP_TYPE.Compare_stages, stage_08_02);
		stage_08.addStageForPartialSkip(SKIP_TYPE.Compare_stages, stage_03);
		stage_08.addStageForPartialSkip(SKIP_TYPE.Compare_stages, stage_09_01);
		stage_08.addStageForPartialSkip(SKIP_TYPE.Compare_stages, writeEraseFinished_04);

		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_08_02);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_09);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_09_01);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_09_02);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_10_01);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, writeEraseFinished_04);
		stage_08.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, stage_09_03);

		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, stage_09);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, stage_09_01);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, stage_09_02);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, stage_10_01);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, writeEraseFinished_04);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Erase_stages, stage_09_03);

		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Client_Erase_stages, stage_09);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Client_Erase_stages, stage_09_02);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Client_Erase_stages, stage_09_03);

		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_09);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_09_01);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_09_02);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_10_01);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, writeEraseFinished_04);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_09_03);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_10);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.All_stages, stage_10_02);

		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Sinlge_StateUpdate_stages, stage_03);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Sinlge_StateUpdate_stages, stage_09_01);
		stage_08_02.addStageForPartialSkip(SKIP_TYPE.Sinlge_StateUpdate_stages, writeEraseFinished_04);

		mStagesQueue.offer(stage_08);
		mStagesQueue.offer(stage_08_02);
		mStagesQueue.offer(stage_03);
		mStagesQueue.offer(stage_09);
		mStagesQueue.offer(stage_09_01);
		mStagesQueue.offer(stage_09_02);
		mStagesQueue.offer(stage_10_01);
		mStagesQueue.offer(writeEraseFinished_04);
		mStagesQueue.offer(stage_09_03);
		mStagesQueue.offer(stage_10);
		mStagesQueue.offer(stage_10_02);
		mStagesQueue.offer(stageCheckIntegrity);
		mStagesQueue.offer(stage_12);
		mStagesQueue.offer(stageCheckIntegrityPartner);
		mStagesQueue.offer(stage_12_02);
		mStagesQueue.offer(stage_13);
		startPollStagetQueue();
	}

	public final void setLinkParam(LinkParam linkParam) {
		mLinkParam = linkParam;
	}
	
	public final LinkParam getLinkParam() {
		return mLinkParam;
	}
	
	public final void setBackgroundModCmdCount(int count){				
		mBackgroundModeCmdCount = count;
	}	
	
	public final void setBinaryFile(byte[] file){
		mBinayFile = file;
	}	
		
	public final void setFilePath(String filePath){
		mFilePath = filePath;
	}
	
	/**
	 * The host comes from the linker for this address. If the linker has none, mAbstractHost stays
	 * null and no listeners are attached.
	 */
	public final void setBdAdress(String bdAddress){
		mBdAddress = bdAddress;
		mAbstractHost = mLorvevelLinker.getHost(bdAddress);
		if(mAbstractHost!=null){
			mAbstractHost.addHostStateListener(TAG, mHostStateListener);
 			mAbstractHost.addHostDataListener(TAG, mHostDataListener);
		}
	}
	
	/**
	 * Precondition: a host must have been set, or this call throws.
	 */
	public final boolean isConnnected(){
		return mAbstractHost.isOpened();		
	}
	
	public final void registerLorvevelOtaListener(LorvevelFotaListener lorvevelOtaListener){
        if(!mAiroharaceOtaListeners.contains(lorvevelOtaListener))
        	mAiroharaceOtaListeners.add(lorvevelOtaListener);
	}
	
	public final void unregisterLorvevelOtaListener(LorvevelFotaListener lorvevelOtaListener){
        mAiroharaceOtaListeners.remove(lorvevelOtaListener);
	}
	
	
	/**
	 * Uses a 512 KB external read buffer.
	 */
	public final void start(int batteryThrd, boolean isBackground, boolean isTws, boolean isAdaptiveBGFOTA){
		start(batteryThrd, isBackground, isTws, isAdaptiveBGFOTA, 512);
	}
	
	/**
	 * @param batteryThrd batteryThrd Battery level(1-100%)
	 * @param isBackground 表示否使用背景模式升级
	 * @param isTws
	 * @param isAdaptiveBGFOTA
	 * @param extBufferSizeKB extBufferSizeKB Unit: KB
	 */
	public final void start(int batteryThrd, boolean isBackground, boolean isTws, boolean isAdaptiveBGFOTA, int extBufferSizeKB){
		gLogger.d(TAG, "function = start()");
		mFotaDualSettings.batteryThreshold = batteryThrd;
		mFotaSingleSettings.batteryThreshold = batteryThrd;
		mBatteryThrd = batteryThrd;
		mCounterForRhoOrCommit = 0;
		mActingDualAction = com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum.UNKNOWN;
		mActingSingleAction = com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum.UNKNOWN;
		DEFAULT_EXT_FLASH_READ_SIZE = extBufferSizeKB*1024;
		mIsTws = isTws;
		mIsCancledDuringRoleSwitch = false;
		mIsDoingCommit = false;
		mIsDoingRoleSwitch = false;
		mIsDeviceCancelled = false;
		mIsReOpen = false;
        RacePacket.setIsFotaStarted(false);
		// The adaptive flag is cleared first and set again only in background mode, so
		// isAdaptiveBGFOTA is ignored for an active start.
		mIsAdaptiveBGFOTA = false;
		// Background mode: the background page count (1 unless changed), 200 ms program interval,
		// long-packet mode with up to 3 commands in flight and a 200 ms delay. Active mode: 2
		// pages per write, no interval, no long-packet pacing.
		if(isBackground){
			mFotaSingleSettings.pageCountOfWriteFlashCmd = mBackgroundModeCmdCount;
			mFotaDualSettings.pageCountOfWriteFlashCmd = mBackgroundModeCmdCount;
			if(isAdaptiveBGFOTA){
				mIsAdaptiveBGFOTA = true;
				mFotaSingleSettings.fotaMode = FotaModeId.Adaptive;
				mFotaDualSettings.fotaMode = FotaModeId.Adaptive;
			}else{
				mFotaSingleSettings.fotaMode = FotaModeId.Background;
				mFotaDualSettings.fotaMode = FotaModeId.Background;
			}
			mFotaDualSettings.programInterval = 200;
			mFotaSingleSettings.programInterval = 200;
			enableLongPacketMode(true);
			setLongPacketCmdCount(3);
			setLongPacketCmdDelay(200);
		}else{
			mFotaSingleSettings.pageCountOfWriteFlashCmd = 2;
			mFotaDualSettings.pageCountOfWriteFlashCmd = 2;
			mFotaSingleSettings.fotaMode = FotaModeId.Active;
			mFotaSingleSettings.programInterval = 0;
			mFotaDualSettings.fotaMode = FotaModeId.Active;
			mFotaDualSettings.programInterval = 0;
			enableLongPacketMode(false);
			setLongPacketCmdCount(0);
			setLongPacketCmdDelay(0);
		}
		renewStageQueue();
		// Set before connecting so that onHostInitialized treats the coming connection as part of
		// a flow.
		mIsBusy = true;
		if(mLorvevelLinker.isConnected(mBdAddress)){//状态未断开，可直接发包
			queryAfterConnected();
			return;
		}
        HashMap<String, HostStateListener> listenerHashMap = new HashMap<>();
        listenerHashMap.put(TAG, mHostStateListener);

		// Requires a link parameter. Its type decides whether the link is GATT or SPP, and the
		// state listener is also passed to connect so that early connection events are not missed.
		mBdAddress = mLinkParam.getLinkAddress();
		if(mLinkParam.getLinkType() == LinkTypeEnum.GATT_LE) {
			mAbstractHost = mLorvevelLinker.connect((GattLinkParam) mLinkParam, listenerHashMap);
		}else{
			mAbstractHost = mLorvevelLinker.connect((SppLinkParam) mLinkParam, listenerHashMap);
		}
        if(mAbstractHost!=null){
			mAbstractHost.addHostStateListener(TAG, mHostStateListener);
 			mAbstractHost.addHostDataListener(TAG, mHostDataListener);
		}               
	}

	/**
	 * Stops pings, timers and the scheduler lock under the flow lock before starting the commit,
	 * so no ping stage or retry can interleave with it. The attempt counter starts again from
	 * zero.
	 */
	public final void startCommitProcess(){				
		try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
            	stopPingTimerTask();
    			stopRspRelatedTimer();
    			stopLongPacketTimer();
				mAbstractHost.unlockScheduler("LorvevelFOTA");				
				mCounterForRhoOrCommit = 0;
				if(mIsTws){
					startTwsCommit();				
				}else{
					mActingSingleAction = com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum.Commit;
					startSingleCommit();		
				}
				mProgressRoleIndex = com.lorvevel.libbase.constant.AgentPartnerEnum.AGENT;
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
	 * 重新全新启动Commit
	 *
	 * @param isCommitAgain
	 */
	public  final void startCommitProcess(boolean isCommitAgain){
		mIsReOpen = true;
		startCommitProcess();
	}

	/**
	 * 重启Commit
	 *
	 * @param batteryThrd 电池阈值
	 */
	public final void startCommitProcess(int batteryThrd){
		gLogger.d(TAG, "function = startCommitProcess: batteryThrd: "+ batteryThrd);
		try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
    			stopPingTimerTask();
				stopRspRelatedTimer();
				stopLongPacketTimer();
                mAbstractHost.unlockScheduler("LorvevelFOTA");              
                mCounterForRhoOrCommit = 0;
    			mIsReOpen = true;
				if(mIsTws){
					startTwsCommit(batteryThrd);
				}else{
					mActingSingleAction = com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum.Commit;
					startSingleCommit(batteryThrd);
				}  							
				mProgressRoleIndex = com.lorvevel.libbase.constant.AgentPartnerEnum.AGENT;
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
	 * Clears only the result listeners and releases the linker resource for this address. Timers
	 * and the app-layer listeners are left to destroy().
	 */
	public final void close(){
		mAiroharaceOtaListeners.clear();
		mLorvevelLinker.releaseResource(mBdAddress);
	}
	
	/**
	 * Replaces any running ping with a fresh one. A 10-minute partial wake lock keeps the device
	 * awake, and the first ping goes out after one full 9000 ms period.
	 */
	protected final void startPingTimerTask(){
		gLogger.d(TAG,"function = startPingTimerTask()");
		try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
				stopPingTimerTask();

				mIsBusy = true;
				FotaStageTwsPing.resetCounter();

				mFotaPingTimer = new Timer();
				mFotaPingTimerTask = new PingTask();

				PowerManager powerManager = (PowerManager) mCtx.getSystemService(Context.POWER_SERVICE);
				mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
				mWakeLock.acquire(10*60*1000L /*10 minutes*/);
				gLogger.d(TAG,"acquire WakeLock");
				mFotaPingTimer.scheduleAtFixedRate(mFotaPingTimerTask, PING_PERIOD,PING_PERIOD);

			}
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
	}
	
	protected final void notifyError(LorvevelFotaErrorEnum errorCode){
		gLogger.d(TAG,"function = notifyError: error: "+errorCode.toString());
		for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
			if (listener != null)
				listener.onFailed(errorCode);
		}
	}
	
	/**
	 * Each tick replaces the queue with a single ping stage, target byte 1 for dual and 0 for
	 * single. When the value returned by updateCounter exceeds MAX_PING_COUNT, pinging stops and
	 * PING_FAIL is reported.
	 */
	private void sendPingReq(){
		gLogger.d(TAG, "function = sendPingReq()");
		if(mAbstractHost.isOpened()==false){
			gLogger.d(TAG, "error = Device is disconnected, so stop the ping task");
			stopPingTimerTask();
			return;
		}

		int counter = FotaStageTwsPing.updateCounter();
		if(counter > MAX_PING_COUNT){
			gLogger.d(TAG, "error = the No Resp Count of Ping: "+(counter-1)+" is out of limit");
			stopPingTimerTask();
			notifyErrorCode(LorvevelFotaErrorEnum.PING_FAIL);
			return;
		}
		if(mCurrentStage!=null) mCurrentStage.stop();
		renewStageQueue();
		if(mIsTws){
			mStagesQueue.offer(new FotaStageTwsPing(this, (byte)1));
		}else{
			mStagesQueue.offer(new FotaStageTwsPing(this, (byte)0));
		}
		
		startPollStagetQueue();
	}
	
	/**
	 * Returns the progress window for a stage as a start percent and a span. Example: 100 erase
	 * and 300 write commands give an erase share of 25, so erase runs over 0 to 25, program from
	 * 25 over 74, and the integrity check from 99 over 1. With 20 or fewer erase commands the
	 * erase stages get a start of -1 and report nothing, while program spans 0 to 99.
	 */
	protected final StartPortion getStartPortion(ILorvevelFotaStage stage){
		if(stage instanceof FotaStage_22_TwsProgramDiffFotaStorageRelay){
			return new StartPortion(0,99);
		}

		int eraseRatio = 0;

		if(FotaStage.gRealEraseCmdCount>20){
			float eraseCount = (float) FotaStage.gRealEraseCmdCount;
			float total = FotaStage.gTotalWriteCmdCount+eraseCount;
			float eraseProgressRatio =  eraseCount/total;
			eraseRatio = (int) (eraseProgressRatio*100);
		}
		if(stage instanceof FotaStage_21_TwsDiffFlashPartitionEraseStorage && FotaStage.gRealEraseCmdCount>20){
			return new StartPortion(0,eraseRatio);
		}
		
		if(stage instanceof FotaStage_22_TwsProgramDiffFotaStorage){
			return new StartPortion(eraseRatio,99-eraseRatio);
		}
		
		if(stage instanceof FotaStage_04_CheckIntegrity){
			return new StartPortion(99,1);
		}
		
		if(stage instanceof FotaStage_11_DiffFlashPartitionEraseStorage && FotaStage.gRealEraseCmdCount>20){
			return new StartPortion(0,eraseRatio);
		}
		
		if(stage instanceof FotaStage_12_ProgramDiffFotaStorage){
			return new StartPortion(eraseRatio,99-eraseRatio);
		}
		
		return new StartPortion(-1,0);
	}
	
	/**
	 * A start percent plus the span that the stage's own 0 to 1 completion is scaled into.
	 */
	class StartPortion{
		int Start;
		int TotalProgress;
		public StartPortion( int start, int totalProgress){
			Start = start;
	    	TotalProgress = totalProgress;
		}
	}

	
	//=========================== for relay Fota=====================================
    protected String mFilePath_relay = null;
    protected byte[] mBinayFile_relay = null;

    /**
     * The paths are stored before they are checked, so they are already assigned when
     * IllegalArgumentException reports a missing file. A null path is accepted and skips its
     * check.
     */
    public final void setFilePath(String filePath, String relayFilePath){
        mFilePath = filePath;
        mFilePath_relay = relayFilePath;

        if(mFilePath!=null){
            if(!(new File(mFilePath).exists())){
                throw new IllegalArgumentException("file(filePath) not found");
            }
        }

        if(mFilePath_relay != null){
            if(!(new File(mFilePath_relay).exists())){
                throw new IllegalArgumentException("file(relayFilePath) not found");
            }
        }
    }

	public final void setBinaryFile(byte[] file, byte[] relayFile){
		mBinayFile = file;
		mBinayFile_relay = relayFile;
	}

	/**
	 * 启用/禁用客户文件系统查询功能
	 *
	 * @param isEnabled 表示是否启用客户文件系统查询功能
	 */
	public void enableFileSystemQuery(boolean isEnabled){

	}


	/**
	 * 获取流控锁的超时时间
	 *
	 * @return 流控锁的超时时间
	 */
	@Override
	public final int getFlowLockerTimeout() {
		return TIMEOUT_FLOW_LOCKER;
	}

	/**
	 * Called on every host initialization before any resumption logic. It does nothing here.
	 */
	protected void notifyAppListenerConnected(){
	}


	/**
	 * Runs on a timer thread when a response or completion wait has expired. A completed stage
	 * needs nothing. A timed-out transmit-interval query (0x1C1C) is skipped. Commits and role
	 * switches get up to three attempts. Anything else goes to retryAction.
	 */
	class RetryTask extends TimerTask{
		@Override
        public final void run(){
			gLogger.d(TAG, "function = RetryTask: run()");
			if(mCurrentStage!=null && mCurrentStage.isCompleted()==true){
				return;
			}
			// The interval query is optional. On timeout the next stage starts at once instead of
			// retrying.
			if(mCurrentStage!=null && mCurrentStage.getRaceID() == 0x1C1C){
				gLogger.d(TAG, "state = RACE_FOTA_QUERY_TRANSMIT_INTERVAL timeout; skip it!");
				stopRspRelatedTimer();
				stopLongPacketTimer();
				mCurrentStage = mStagesQueue.poll();
				if(mCurrentStage!=null){
					notifyAppListnerStatus("Started: "+mCurrentStage.getClass().getSimpleName());
					mCurrentStage.start();					
				}
				return;
			}			
			// With three attempts or fewer this falls through, so a commit that timed out is
			// resent by retryAction.
			if(mIsDoingCommit){
				gLogger.d(TAG, "state = mIsDoingCommit is true");
				gLogger.d(TAG, "variable = mCounterForRhoOrCommit: "+mCounterForRhoOrCommit);
				if(mCounterForRhoOrCommit>3){   
					mIsDoingCommit = false; 	
					notifyAppListenerError(LorvevelFotaErrorEnum.COMMIT_FAIL.toString());
					notifyErrorCode(LorvevelFotaErrorEnum.COMMIT_FAIL);
					sendCancelCmdByReason((byte)2);
					return;
				}
			}
			
			if(mIsDoingRoleSwitch){
				gLogger.d(TAG, "state = mIsDoingRoleSwitch is true");
    			if(mCounterForRhoOrCommit>3){
					notifyAppListenerError("RHO more than 3 times");
					notifyErrorCode(LorvevelFotaErrorEnum.RHO_FAIL);
					sendCancelCmdByReason((byte)2);
    				return;
    			}
    			// A role switch that times out under the limit is resumed by re-querying the
    			// states instead of resending.
    			startThreadToQuery();				
				return;
			}            
            
			retryAction();
		}        
    }
	/**
	 * Fires 2000 ms after cancelFota. Unless the cancel came during a role switch, it frees the
	 * scheduler and runs the cancel-stage flow with reason 0. During a role switch,
	 * onHostInitialized sends the cancel after reconnecting.
	 */
	class CancelTask extends TimerTask{
		@Override
        public final void run(){  
        	gLogger.d(TAG, "function = CancelTask:run()");
        	mProgressRoleIndex = com.lorvevel.libbase.constant.AgentPartnerEnum.AGENT;
			if(!mIsCancledDuringRoleSwitch){
				mAbstractHost.unlockScheduler("LorvevelFOTA");
				startSendCancelCmd((byte) 0);
			}
			mTimerSendCancelCmd = null;
		}        
    }	

 	/**
 	 * Polling thread that wakes every 2 ms. After TIMEOUT_LONG_PACKET (3500 ms) of nominal time it
 	 * sends more queued commands if fewer than mLongPacketCmdCount are still waiting, then either
 	 * arms the normal response timer or posts a retry. A disconnect or a null stage ends it with
 	 * no retry.
 	 */
 	class LongPacketTimer extends Thread{
 		final static int SLEEP_TIME = 2;
 		@Override
		public final void run(){
			super.run();
			gLogger.d(TAG, "timer = LongPacketTimer: run()");
			int waitingTime = 0;
			int timer = 0;
			while(!mmIsInterrupted){
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (Exception e) {
					gLogger.e(e);
				}
				if(mmIsInterrupted){
					gLogger.d(TAG, "timer = LongPacketTimer: return");
					return;
				}
				if(mAbstractHost.isOpened() == false){
					gLogger.d(TAG, "timer = LongPacketTimer: disconnected");
					return;
				}
				if(mCurrentStage==null){
					gLogger.d(TAG, "timer = LongPacketTimer: mCurrentStage is null ");
					return;
				}
				// A stage with no positive timeout ends the loop at once. waitingTime stays 0,
				// which is at least that timeout, so a retry is posted.
				if(mCurrentStage.getRspTimeoutMs()<=0){
					break;
				}
				
				// Counts SLEEP_TIME per loop instead of measuring elapsed time. The real wait can
				// therefore exceed 3500 ms when sleeps run long.
				if(timer < TIMEOUT_LONG_PACKET){
					timer += SLEEP_TIME;
					continue;
				}
				waitingTime = TIMEOUT_LONG_PACKET;
				
				// Free slots for long packets. Example: with 3 allowed and 1 still waiting, 2
				// remain, so the next queued command is sent.
				int next_pkt_cmd_count = mLongPacketCmdCount-mCurrentStage.getWaitingRespCount();
				if (mCurrentStage.isCmdQueueEmpty()==false
						&& next_pkt_cmd_count>0){
		             gLogger.d(TAG, "timer = LongPacketTimer next_pkt_cmd_count is "+next_pkt_cmd_count);
					mCurrentStage.pollCmdQueue();
					gLogger.d(TAG, "LongPacketTimer: return");
				}
				break;
			}

			if(!mmIsInterrupted){
				// If the stage timeout is no longer than the 3500 ms already waited, the retry
				// runs after 1000 ms on the main looper. Otherwise a normal response timer is
				// armed for the stage's full timeout.
				if(waitingTime>=mCurrentStage.getRspTimeoutMs()){
					gLogger.d(TAG, "timer = LongPacketTimer: delay 1000 ms to retryAction");
					Handler handler = new Handler(mLorvevelLinker.getContext().getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							retryAction();
						}
					}, 1000);
				}else{
					gLogger.d(TAG, "timer = LongPacketTimer: startRspTimer to retry");
					startRspTimer();
				}
			}
			gLogger.d(TAG, "timer = LongPacketTimer: stopped");
		}
 		
 		/**
 		 * Checked after each 2 ms sleep. The overridden interrupt() only sets this flag, so the
 		 * thread notices a stop request within one sleep period.
 		 */
 		boolean mmIsInterrupted = false;
 		@Override
		public final void interrupt(){
 			gLogger.d(TAG, "timer = LongPacketTimer: interrupt()");
 			mmIsInterrupted = true;
 		}
	}
	
	/**
	 * Milliseconds between keep-alive pings, also used as the first delay.
	 */
	private static final long PING_PERIOD = 9000;
	/**
	 * The highest ping counter value accepted before PING_FAIL.
	 */
	private static final long MAX_PING_COUNT = 3;
	 class PingTask extends TimerTask{
		@Override
        public final void run(){    
        	sendPingReq();
        }
    }


	protected HostStateListener  mHostStateListener = new HostStateListener(){
		@Override
		public void onHostWaitingConnectable(){
		}
		@Override
		public void onHostConnected(){
			gLogger.d(TAG,"function = onHostConnected()");			
            // The transport is switched before init(). Flow commands are only resumed later, in
            // onHostInitialized.
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);
            mAbstractHost.init();          
		}
		@Override
		public void onHostInitialized(){
			// A cancel made during the role switch is sent now that the link is back. Otherwise a
			// reopened commit, a role switch or a busy flow is resumed by re-querying the states.
			gLogger.d(TAG,"function = onHostInitialized()");
			notifyAppListenerConnected();
            if(mIsCancledDuringRoleSwitch){
        		startSendCancelCmd((byte)0);
        		mIsCancledDuringRoleSwitch = false;
        		mIsDoingRoleSwitch = false;
        		mIsBusy = false;
        		return;
            }
            // Evaluated as (mIsReOpen && mIsDoingCommit) || mIsDoingRoleSwitch || mIsBusy.
            // Example: start() on a disconnected device sets mIsBusy, so the first initialization
            // runs the query.
            if( mIsReOpen && mIsDoingCommit || mIsDoingRoleSwitch || mIsBusy){
            	if(mIsDoingRoleSwitch){
            		notifyRHOComplete();
				}
            	startThreadToQuery();
            }
         	// Cleared after the re-query is launched. Later handling of the query does not treat
         	// the flow as still in handover.
         	mIsDoingRoleSwitch = false;			
		}		
		
		@Override
		public void onHostError(int errorCode){
			gLogger.d(TAG,"function = onHostError("+errorCode+")");
			// The flow is marked idle, so a disconnect that follows is not also reported as
			// unexpected.
			mIsBusy = false;
    		notifyAppListenerError("Connection Error: "+errorCode);
		}		
		@Override
		public void onHostDisconnected(){
			gLogger.d(TAG,"function = onHostDisconnected()");	
			stopPingTimerTask();
			stopRspRelatedTimer();
			stopLongPacketTimer();       
            if(mStagesQueue!=null){
            	gLogger.d(TAG,"state = clear mStagesQueue");
            	mStagesQueue.clear();
            	mCurrentStage = null;
            }
			gLogger.d(TAG,"variable = mIsDoingRoleSwitch: "+mIsDoingRoleSwitch);
            gLogger.d(TAG,"variable = mIsDoingCommit: "+mIsDoingCommit);
            if(mIsDoingCommit){
            	notifyAppListenerFotaComplete();
            	if(mIsReOpen){
                 	mAbstractHost.reopen();
            	}else{
                	mIsBusy = false;
            	}
            }else if(mIsDoingRoleSwitch){
           		notifyRHO();
				mAbstractHost.reopen();
            }else if(mIsBusy){
				mIsBusy = false;
				RacePacket.setIsFotaStarted(false);
				notifyAppListenerUnexptedDisconencted();
            }
		}
	};	
		
	protected HostDataListener mHostDataListener = new HostDataListener(){
		@Override
		public final boolean onHostPacketReceived(byte[] data){            
			try{
				if(mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS))
				{	
	    			if(mIsDeviceCancelled){
	    				mIsDoingCommit = false;
	    				mIsDoingRoleSwitch = false;
						return false;
					}
					// The race id is little-endian in bytes 4 and 5, and the type is byte 1.
					int resp_id = Converter.bytesToU16(data[5], data[4]);
					byte race_type = data[0x01]; 				
					// Checked before the started-flow filter, so the handover notice is handled
					// whatever its header bits. Outside a planned role switch it stops the update
					// with UNEXPECTED_RHO.
					if(isDeviceRhoDone(resp_id, data, race_type) == true){
						gLogger.d(TAG, "state = RHO Done");
						stopRspRelatedTimer();
						stopLongPacketTimer();
						if(!mIsDoingRoleSwitch){
							gLogger.e(TAG, "error = unexpected RHO; stop FOTA!");
							mIsDoingCommit = false;
							mIsDoingRoleSwitch = false;
							notifyAppListenerError("unexpected RHO");
							notifyErrorCode(LorvevelFotaErrorEnum.UNEXPECTED_RHO);
							if(mTimerSendCancelCmd!=null){
								mTimerSendCancelCmd.cancel();
								mTimerSendCancelCmd = null;
								gLogger.d(TAG,"state = cancel mTimerSendCancelCmd");
							}
							notifyAppListenerError("Stopped unfinished FOTA stages");
			    			mAbstractHost.unlockScheduler("LorvevelFOTA");
							if(!mIsCancledDuringRoleSwitch)
								cancelFota(mIsTws);
							return false;
						}
						// A planned handover is done, so the flow resumes by re-querying the
						// states on a separate thread.
						mIsDoingRoleSwitch = false;
						gLogger.d(TAG, "state = continue FOTA");
						startThreadToQuery();
						return true;
					}
					
					// Once the flow has started, only packets with bit 0x10 set in byte 0 are
					// handled. Others are left to other listeners.
					if(RacePacket.isFotaStarted() == true && (data[0] & 0x10)!=0x10){//表示不是indication ack
						return false;
					}
					
					if(isDeviceCancelRequest(resp_id, data, race_type) == true){
						mIsDeviceCancelled = true;
						mIsDoingCommit = false;
						mIsDoingRoleSwitch = false;
						stopRspRelatedTimer();
						stopLongPacketTimer();
		    			mAbstractHost.unlockScheduler("LorvevelFOTA");	
						return true;
					}		
					
					if(mCurrentStage==null){
						gLogger.d(TAG, "state = mCurrentStage is null");
						return false;
					}
					
					// A packet the current stage does not expect is not consumed. Its timers keep
					// running.
					if(mCurrentStage.isExpectedResp(resp_id, race_type) == false){						
						return false;
					}
					
					if(mCurrentStage.handleResp(resp_id, data, race_type) == false){
						gLogger.d(TAG, "state = may receive duplicate response; just skip it");
						return true;
					}
					
					// A stage that stopped itself ends the flow. The pending cancel timer is
					// replaced by an immediate cancelFota, unless the stop came during a role
					// switch.
					if(mCurrentStage.isStopped()){
						gLogger.d(TAG, "state = "+mCurrentStage.getClass().getSimpleName()+ " isStopped");
						stopRspRelatedTimer();
						stopLongPacketTimer();
						if(mTimerSendCancelCmd!=null){
							mTimerSendCancelCmd.cancel();
							mTimerSendCancelCmd = null;
							gLogger.d(TAG,"state = cancel mTimerSendCancelCmd");
						}
						notifyAppListenerError("Stopped unfinished FOTA stages");
		    			mAbstractHost.unlockScheduler("LorvevelFOTA");						
	        			if(!mIsCancledDuringRoleSwitch)
	        				cancelFota(mIsTws);
						return true;
					}
					// A valid response arrived, so the response timeout no longer applies.
					stopRspRelatedTimer();
					mCurrentStage.isRespStatusSuccess();
					// A stage error is reported with its own code and answered with a cancel using
					// reason 1. Clearing the queue ensures no further stage starts.
					if(mCurrentStage.isErrorOccurred()){
						gLogger.d(TAG, "state = mCurrentStage isErrorOccurred");
						stopLongPacketTimer();
						mCurrentStage.stop();
						notifyAppListenerError(mCurrentStage.getErrorCode().toString());
						notifyErrorCode(mCurrentStage.getErrorCode());
		    			mAbstractHost.unlockScheduler("LorvevelFOTA");
						sendCancelCmdByReason((byte)1);
						mStagesQueue.clear();
						return true;
					}									
					int current_size = mCurrentStage.getCompletedTaskCount();
					int max_size = mCurrentStage.getTotalTaskCount();
					notifyAppListenerProgress(mProgressRoleIndex, mCurrentStage,current_size ,max_size);
													
					// Commands remain or responses are outstanding. actionAfterStageNotCompleted
					// decides whether to send more now.
					if(mCurrentStage.isCompleted() == false){
						actionAfterStageNotCompleted(race_type);
						return true;
					}

					gLogger.d(TAG, "state = Completed: "+mCurrentStage.getClass().getSimpleName());
					stopLongPacketTimer(); 
					// Skipped stages count as completed, so the count can reach the total even
					// though they never ran.
					mCompletedStageCount++;
					String completedStageName = mCurrentStage.getClass().getSimpleName();
					SKIP_TYPE skipType = mCurrentStage.getSkipType();
					LinkedList<FotaStage> list = null;					
					gLogger.d(TAG,"variable = skipType: "+skipType.toString());
					if(skipType!=SKIP_TYPE.None){   
						 list = mCurrentStage.getStagesForSkip( skipType );					
						 if(list!=null){
							 mCompletedStageCount+=list.size();							 
						 }						 
					}
					switch(skipType){
						case All_stages:
							// All_stages without a list means every partition already matches.
							// Listeners get INTERRUPTED, and the queue is left to run as it is.
							if(list==null){
								notifyAppListenerInterrupted("Interrupted: all partitions are the same, skip the other stages.");
								break;
							}
							mStagesQueue = reGenStageQueue(skipType);
							break;
						case Compare_stages:
						case Erase_stages:
						case Program_stages:
						case CompareErase_stages:
						case Client_Erase_stages:
						case WritePartnerStateCheckIntegrity_stages:
							mStagesQueue = reGenStageQueue(skipType);
							break;
											
						// Sinlge_StateUpdate_stages rebuilds the queue only when a list exists.
						// Every other listed type relies on reGenStageQueue returning the same
						// queue when the list is null.
						case Sinlge_StateUpdate_stages:
							if(list!=null){
								mStagesQueue = reGenStageQueue(skipType);
							}
							break;
						default:
							break;
					}
					
					// An empty queue ends the flow: the app-layer listeners get a completed status
					// naming the last stage, and the manager is no longer busy.
					mCurrentStage = mStagesQueue.poll();
					if(mCurrentStage!=null){
						notifyAppListnerStatus("Started: "+mCurrentStage.getClass().getSimpleName());				
						mCurrentStage.start();
					}else{
						notifyAppListenerCompleted("Completed:"+completedStageName);
						mIsBusy = false;
					}
					// Released after every completed stage so that the next stage's commands can
					// be scheduled.
					mAbstractHost.unlockScheduler("LorvevelFOTA");
				}
	         }catch(Exception e){
	         	// An exception while handling still counts as consumed, so the packet is not
	         	// passed on.
	         	gLogger.e(e);
	            return true;
	         }finally{            
	             if (mUnfairFlowLocker.isHeldByCurrentThread()) {
	                 mUnfairFlowLocker.unlock();
	             }
	         }               
			return true;
			
		}
		
		@Override
		public final void onHostScheduleTimeout(TxScheduler.ITxScheduledData packet){
			if(mCurrentStage!=null){
				if(isLongPacketMode()){
					startLongPacketTimer();
				}else{
					startRspTimer();
				}
			}	
		}
	};

}
