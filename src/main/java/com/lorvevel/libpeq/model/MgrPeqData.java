/*
 * Holds the process-wide state shared by the PEQ stages: the queue of pending stages, the current
 * stage, the two-byte NV keys being targeted, payloads waiting to be saved, backup and write-back
 * content, and the list of audio path records. It is a lazily created singleton that
 * reCreateInstance replaces outright, so code holding the old instance keeps reading stale state.
 * Most members are plain getters and setters with no copying. Only the stage queue is a concurrent
 * collection; the other fields are read and written without locking.
 */
package com.lorvevel.libpeq.model;

import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libpeq.stage.IPeqStage;
import com.lorvevel.libutils.Converter;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MgrPeqData {

    private static final String TAG = "MgrPeqData";

    private Dst mAwsPeerDst;
    /**
     * The four UI and coefficient key arrays are allocated once in the constructor and rewritten
     * in place by their setters, so an array returned by a getter changes when the index is set
     * again.
     */
    private byte[] mPeqCoefTargetNvKey;
    private byte[] mPeqUiDataTargetNvKey;
    private byte[] mPeqUiExtDataTargetNvKey;
    private byte[] mPeqUiPeakDataTargetNvKey;
    private byte[] mWriteBackAudioPathContent;
    private byte[] mWriteBackPeqSubsetContent;
    private byte[] mBackupPeqSubsetContent;
    /**
     * Unlike the other key fields, this one is stored by reference and stays null until
     * setAudioPathTargetNvKey is called.
     */
    private byte[] mAudioPathTargetNvKey;

    private PeqUiExtDataStru mBackupPeqUiExttru;

    public IPeqStage mCurrentStage;
    public byte[] mSaveCoefPaload;

    private byte[] mSavePeqUiDataPayload;
    private byte[] mSavePeqUiExtDataPayload;
    private byte[] mSavePeqUiPeakDataPayload;

    private LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private static MgrPeqData gSingletonInstance;
    private static Object gSingletonLock = new Object();
    /**
     * Pending stages in order; setAwsPeerDst(null) and clearStageQueue both drop everything queued
     * here.
     */
    public ConcurrentLinkedQueue<IPeqStage> mPeqStageQueue = new ConcurrentLinkedQueue<>();
    public byte mPEQIdx = 0;
    private LinkedList<AudioPathRecord> mEqRecordList = new LinkedList<>();
    private boolean mIsSupportLDAC;

    public static MgrPeqData getInstance() {
        synchronized (gSingletonLock) {
            if(gSingletonInstance == null){
                gSingletonInstance = new MgrPeqData();
            }

        }
        return gSingletonInstance;
    }

    /**
     * Existing references from getInstance still point at the old object; only later getInstance
     * calls see the new, empty state.
     */
    public static void reCreateInstance() {
        synchronized (gSingletonLock) {
            gSingletonInstance = new MgrPeqData();
        }
    }

    private MgrPeqData() {
        mPeqCoefTargetNvKey = new byte[2];
        mPeqUiDataTargetNvKey = new byte[2];
        mPeqUiExtDataTargetNvKey = new byte[2];
        mPeqUiPeakDataTargetNvKey = new byte[2];
    }

    public final void clearStageQueue() {
        mPeqStageQueue.clear();
    }

    public final void setAwsPeerDst(Dst awsPeerDst) {
        if (awsPeerDst == null) {
            // With no peer destination, the remaining queued stages are discarded before the null
            // is stored.
            mPeqStageQueue.clear();
            gLogger.d(TAG, "peer not existing, following task removed");
            gLogger.d(TAG, "stage queue size: " + mPeqStageQueue.size());
        }
        mAwsPeerDst = awsPeerDst;
    }

    public final Dst getAwsPeerDst() {
        return mAwsPeerDst;
    }

    public final byte[] getSaveCoefPaload() {
        return mSaveCoefPaload;
    }

    public final byte[] getSavePeqUiDataPayload() {
        return mSavePeqUiDataPayload;
    }

    public final void setSavePeqUiDataPayload(byte[] savePeqUiDataPayload) {
        mSavePeqUiDataPayload = savePeqUiDataPayload;
    }

    public final byte[] getPeqUiDataNvKey() {

        return mPeqUiDataTargetNvKey;
    }

    public final byte[] getAudioPathWriteBackContent() {
        return mWriteBackAudioPathContent;
    }

    public final void setPeqUiDataNvKey(int index) {
        // Worked example: index 3 gives 0xEF03, stored low byte first as {0x03, 0xEF}; an index of
        // 256 or more carries into the high byte.
        int nvkey = 0xEF00 + index;
        mPeqUiDataTargetNvKey[0] = (byte) (nvkey & 0x00ff);
        mPeqUiDataTargetNvKey[1] = (byte) ((nvkey >> 8) & 0x00ff);
    }

    public final void setAudioPathWriteBackContent(byte[] content) {
        mWriteBackAudioPathContent = content;
    }

    public final void setAudioPathTargetNvKey(byte[] audioPathTargetNvKey) {
        mAudioPathTargetNvKey = audioPathTargetNvKey;
    }

    public final byte[] getAudioPathTargetNvKey() {
        return mAudioPathTargetNvKey;
    }

    public final byte[] getPeqCoefTargetNvKey() {
        return mPeqCoefTargetNvKey;
    }

    /**
     * Zeroes both key bytes in place, leaving the same array object.
     */
    public final void resetPeqCoefTargetNvKey() {
        mPeqCoefTargetNvKey[0] = 0;
        mPeqCoefTargetNvKey[1] = 0;
    }

    public final void setPeqCoefTargetNvKey(int index) {
        // Uses the same low-byte-first layout as the UI keys, with the base being the sum of two
        // LorvevelPeqMgr constants; only the low 16 bits of the total are kept.
        int nvkey = LorvevelPeqMgr.NVKEY_AUDIO_COEF_BASE + LorvevelPeqMgr.AUDIO_CUSTOM_COEF_OFFSET + index;
        mPeqCoefTargetNvKey[0] = (byte) (nvkey & 0x00ff);
        mPeqCoefTargetNvKey[1] = (byte) ((nvkey >> 8) & 0x00ff);
    }

    public final byte[] getWriteBackPeqSubsetContent() {
        gLogger.d("getWriteBack: ", Converter.byte2HexStr(mWriteBackPeqSubsetContent));
        return mWriteBackPeqSubsetContent;
    }

    public final void setWriteBackPeqSubsetContent(byte[] writeBackPeqSubsetContent) {
        gLogger.d("setWriteBack: ", Converter.byte2HexStr(writeBackPeqSubsetContent));
        mWriteBackPeqSubsetContent = writeBackPeqSubsetContent;
    }

    public final byte[] getBackupPeqSubsetContent() {
        gLogger.d("getBackup: ", Converter.byte2HexStr(mBackupPeqSubsetContent));
        return mBackupPeqSubsetContent;
    }

    public final void setBackupPeqSubsetContent(byte[] backupPeqSubsetContent) {
        gLogger.d("setBackup: ", Converter.byte2HexStr(backupPeqSubsetContent));
        mBackupPeqSubsetContent = backupPeqSubsetContent;
    }

    public final PeqUiExtDataStru getBackupPeqUiExtStru() {
        return mBackupPeqUiExttru;
    }

    public final void setBackupPeqUiExtData(PeqUiExtDataStru backupPeqUiExtData) {
        mBackupPeqUiExttru = backupPeqUiExtData;
    }

    public final byte[] getPeqUiExtDataNvKey() {
        return mPeqUiExtDataTargetNvKey;
    }

    public final void setPeqUiExtDataNvKey(int index) {
        // Same layout as setPeqUiDataNvKey from a different base, so index 2 gives bytes {0x12,
        // 0xEF}.
        int nvkey = 0xEF10 + index;
        mPeqUiExtDataTargetNvKey[0] = (byte) (nvkey & 0x00ff);
        mPeqUiExtDataTargetNvKey[1] = (byte) ((nvkey >> 8) & 0x00ff);
    }

    public byte[] getPeqUiPeakDataNvKey() {
        return mPeqUiPeakDataTargetNvKey;
    }

    public void setPeqUiPeakDataNvKey(int index) {
        int nvkey = 0xEF20 + index;

        mPeqUiPeakDataTargetNvKey[0] = (byte) (nvkey & 0x00ff);
        mPeqUiPeakDataTargetNvKey[1] = (byte) ((nvkey >> 8) & 0x00ff);
    }

    public byte[] getSavePeqUiPeakDataPayload() {
        return mSavePeqUiPeakDataPayload;
    }

    public void setSavePeqUiPeakDataPayload(byte[] savePeqUiPeakDataPayload) {
        mSavePeqUiPeakDataPayload = savePeqUiPeakDataPayload;
    }

    public final byte[] getSavePeqUiExtDataPayload() {
        return mSavePeqUiExtDataPayload;
    }

    public final void setSavePeqUiExtDataPayload(byte[] savePeqUiExtDataPaylaod) {
        mSavePeqUiExtDataPayload = savePeqUiExtDataPaylaod;
    }

    /**
     * Returns the live list, so changes made by the caller alter the records the lookup methods
     * search.
     */
    public final LinkedList<AudioPathRecord> getEqRecordtList(){
        return mEqRecordList;
    }

    public  final void setEqRecordList(LinkedList<AudioPathRecord> eqRecordList){
       mEqRecordList = eqRecordList;
    }

    public final AudioPathRecord getEqRecord(int index){
        // Zero-based, and out-of-range indexes give null rather than throwing.
        if(index>=0&&index<mEqRecordList.size()){
            return mEqRecordList.get(index);
        }
        return null;
    }

    /**
     * Returns the one-based position of the first record with this catID, or -1. For catIDs [5,
     * 7], getEqIndex(7) is 2, so pair it with getEqRecord(index - 1).
     */
    public final int getEqIndex(int catID){
        for(int i=0;i<mEqRecordList.size();i++){
            AudioPathRecord temprecord = mEqRecordList.get(i);
            if(temprecord.catID == catID){
                return i+1;
            }
        }
        return -1;
    }

    public final int getCustomIndex(int eqCoefId){
        for(int i=0;i<mEqRecordList.size();i++){
            AudioPathRecord temprecord = mEqRecordList.get(i);
            // Matches only custom records and compares the argument against offset, not
            // eqCoefNvID; the result is one-based like getEqIndex, with -1 when none match.
            if(temprecord.isCustom && temprecord.offset == eqCoefId){
                return i+1;
            }
        }
        return -1;
    }

    public final int getEqRecordSize(){
        return mEqRecordList.size();
    }

    public final void setIsSupportLDAC(boolean b){
        mIsSupportLDAC = b;
    }

    public final boolean isSupportLDAC(){
        return mIsSupportLDAC;
    }
}
