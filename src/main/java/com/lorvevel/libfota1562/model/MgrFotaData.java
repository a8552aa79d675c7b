/*
 * Process-wide holder of shared FOTA state. It keeps the current stage, the stage queue with its
 * progress counts, the agent, file system and partner bin files with their streams and sizes,
 * device states, audio channels, and the settings and info objects. The constructor is private, so
 * getInstance is the only way to get it, and it makes the one instance lazily under a lock.
 * Callers then read and write its fields directly rather than through methods.
 */
package com.lorvevel.libfota1562.model;

import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;
import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class MgrFotaData {
    private static final String TAG = "MgrFotaData";
    
    private static MgrFotaData gSingletonInstance;
    private static Object gSingletonLock = new Object();
    private LorvevelLogger gLogger = LorvevelLogger.getInstance();        

    public ILorvevelFotaStage mCurrentStage;

    
    // Agent's bin file//
    protected File mFotaAgentBinFile;
    /**
     * The size is kept next to each stream because an InputStream does not report its total
     * length.
     */
    protected long mFotaAgentInputStreamSize;
    protected InputStream mFotaAgentInputStream;

    // Agent's file system bin file//
    protected File mFotaFileSystemBinFile;
    protected long mFotaFileSystemInputStreamSize;
    protected InputStream mFotaFileSystemInputStream;

    // Partner's bin file//
    protected File mFotaPartnerBinFile;
    protected long mFotaPartnerInputStreamSize;
    protected InputStream mFotaPartnerInputStream;

    /**
     * Both FOTA states start at 0xFFFF until they are set.
     */
    protected int mAgentFotaState = 0xFFFF;
    protected int mPartnerFotaState = 0xFFFF;

    private String mStrAgentStateEnum;
    private String mStrPartnerStateEnum;

    protected boolean mIsTws = false;
    protected boolean mIsNeedToUpdateFileSystem;
    private boolean mBackgroundMode = false;


    /**
     * The settings and info objects are created along with the instance, so they are not null on a
     * fresh instance.
     */
    protected FotaSingleSettings mFotaSingleSettings = new FotaSingleSettings();
    protected FotaDualSettings mFotaDualSettings = new FotaDualSettings();

    protected FotaDualInfo mDualFotaInfo = new FotaDualInfo();
    protected FotaSingleInfo mSingleFotaInfo = new FotaSingleInfo();

    protected boolean mIsFlashOperationAllowed = false;
    public static final int ROM_START_ADDRESS = 0x00000000;
    private int mFotaPartitionStartAddress = 0xFF;

    private byte mAgentFotaStorageType = (byte) 0xFF; // 0xFF for default;
    private boolean mQueryAddressIsUnreasonable = false;

    private String mAgentVersion;
    private String mClientVersion;

    /**
     * Both maps start as null and must be created before they are used.
     */
    private ConcurrentHashMap<String, byte[]> mAgentReadNvkeyMap;
    private ConcurrentHashMap<String, byte[]> mPartnerReadNvkeyMap;

    private byte mAgentAudioChannel = -1;
    private byte mClientAudioChannel = -1;

    private Dst mAwsPeerdst;

    // For Stage Queue //
    public Queue<ILorvevelFotaStage> mStagesQueue;
    public int mTotalStageCount;
    public int mCompletedStageCount;

    private MgrFotaData() {
    }

    /**
     * Creation happens inside the gSingletonLock block, so concurrent first calls still build only
     * one instance.
     */
    public static MgrFotaData getInstance() {
        synchronized (gSingletonLock) {
            if (gSingletonInstance == null) {
                gSingletonInstance = new MgrFotaData();
            }
        }
        return gSingletonInstance;
    }
}
