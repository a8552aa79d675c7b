/*
 * Builds and tracks the erase commands for the TWS diff partitions of both earbuds. genRacePackets
 * walks the agent's diff partitions and the partner's in step. It pairs one not-yet-erased
 * partition from each side into a single two-target erase command, and stores each command in
 * mCmdPacketQueue and in mCmdPacketMap under a key made from both addresses.
 * parsePayloadAndCheckCompeted rebuilds that key from each indication and marks the matching
 * command successful. isCompleted reports done once every mapped command is marked, and
 * getRspAddrLog formats a response for logging.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws.RaceCmdTwsStoragePartitionErase;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class FotaStage_21_TwsDiffFlashPartitionEraseStorage extends FotaStage {
    /**
     * Number of erase commands queued by genRacePackets; it is the total shown in the progress
     * log.
     */
    private int mInitialQueuedSize = 0;

    //--------------------------------------------------------------------------------------------
    public FotaStage_21_TwsDiffFlashPartitionEraseStorage(ILorvevelFotaMgr fotaMgr) {
        super(fotaMgr);

        mRaceId = 1074;
        mRaceRespType = RaceType.INDICATION;

        // The shared erase counter is cleared here and set again to the queued count once the
        // packets are generated.
        gRealEraseCmdCount = 0;//reset
        mIsNeedAddrLog = true;
        TAG = "21_Erase";
    }

    //--------------------------------------------------------------------------------------------
    @Override
    public final void genRacePackets(){
        gLogger.d("","fota_step = TWS Erase Flash");

        Collection<FotaStage.PARTITION_DATA> collection_right = getTwsRightDeviceDiffPartitions().values();
        Collection<FotaStage.PARTITION_DATA> collection_left = getTwsLeftDeviceDiffPartitions().values();

        // iterator0 always walks the agent's partitions and iterator1 the partner's, so slot 0 of
        // each command targets the agent side.
        Iterator<PARTITION_DATA> iterator0 = (mOtaMgr.checkAgentIsRight()) ? collection_right.iterator() : collection_left.iterator();
        Iterator<PARTITION_DATA> iterator1 = (mOtaMgr.checkAgentIsRight()) ? collection_left.iterator() : collection_right.iterator();

        while(iterator0.hasNext() || iterator1.hasNext()){
            byte[] addr0 = {0, 0, 0, 0}, size0 = null;
            // Advances past partitions that are not diff or are already erased until one is taken.
            // Skipped entries are consumed, so the next pass resumes after the taken one.
            while(iterator0.hasNext() && size0 == null){
                FotaStage.PARTITION_DATA p = iterator0.next();
                if(p.mIsDiff && !p.mIsErased){
                    addr0 = p.mAddr;
                    size0 = BYTES_4K;
                }
            }

            byte[] addr1 = {0, 0, 0, 0}, size1 = null;
            while(iterator1.hasNext() && size1 == null){
                FotaStage.PARTITION_DATA p = iterator1.next();
                if(p.mIsDiff && !p.mIsErased){
                    addr1 = p.mAddr;
                    size1 = BYTES_4K;
                }
            }

            // Example: the agent has diff partitions A and B and the partner has only C. The first
            // pass pairs A with C. The second pass finds B and nothing on the partner side, so
            // size1 becomes zeros and addr1 stays 00000000, giving the key hex(A)+00000000. The
            // third pass finds neither and stops.
            if(size0 == null && size1 == null)
                break;
            if(size0 == null)
                size0 = new byte[]{0, 0, 0, 0};
            else if(size1 == null)
                size1 = new byte[]{0, 0, 0, 0};

            RacePacket cmd = new RaceCmdTwsStoragePartitionErase(mOtaMgr.getFotaStorageType(), size0, addr0, mOtaMgr.getFotaStorageType(), size1, addr1);
            cmd.setAddr(addr0);
            mCmdPacketQueue.offer(cmd);
            // The key joins both addresses as hex text, in the same form
            // parsePayloadAndCheckCompeted rebuilds from the indication.
            mCmdPacketMap.put(Converter.byte2HexStr(addr0) + Converter.byte2HexStr(addr1), cmd);
        }

        mInitialQueuedSize = mCmdPacketQueue.size();
        mCompletedCmdCount = 0;
        gRealEraseCmdCount = mInitialQueuedSize;

    } // end of "genRacePackets"

    @Override
    public final boolean parsePayloadAndCheckCompeted(int race_id, byte[] payload, byte status, int race_type) {
        // Returns true only for the first successful indication of a command or for one whose key
        // matches nothing. Non-indication types, nonzero status and repeats return false.
        boolean bFinishThisStage = false;

        if(race_type != RaceType.INDICATION) {
            gLogger.d(TAG, "state = raceType: " + race_type);
        }else if(status != 0){
            bFinishThisStage = false;
        }else {
            // A length of 25 covers the second address at bytes 21 to 24.
            if(payload == null || payload.length < 25)
                return false;

            byte[] flash_address1 = new byte[4];
            System.arraycopy(payload, 12, flash_address1, 0, 4);

            byte[] flash_address2 = new byte[4];
            System.arraycopy(payload, 21, flash_address2, 0, 4);

            RacePacket respPacket = mCmdPacketMap.get(Converter.byte2HexStr(flash_address1) + Converter.byte2HexStr(flash_address2));

            // a response that matches no queued command still counts as handled
            bFinishThisStage = true;
            if(respPacket != null){
                // A command that is already marked means a repeated indication; it returns false
                // and is not counted again.
                if(respPacket.isRespStatusSuccess()){
                    bFinishThisStage = false;
                }else{
                    respPacket.setIsRespStatusSuccess();
                    mCompletedCmdCount++;
                    gLogger.d(TAG, "state = " + String.format(Locale.US, "EraseFlash: %d / %d", mCompletedCmdCount, mInitialQueuedSize));
                }
            }
        }
        return bFinishThisStage;
    }

    @Override
    public final boolean isCompleted() {
        // An empty map, as when no partition needed erasing, counts as complete.
        for(RacePacket packet : mCmdPacketMap.values()){
            if(! packet.isRespStatusSuccess())
                return false;
        }
        gLogger.d(TAG, "state = all resp collected");
        return true;
    }

    @Override
    public final String getRspAddrLog(int race_id, byte[] payload, int race_type) {
        try{
            String result = "";

            // Reads fixed offsets with no length check, so a short payload lands in the catch and
            // yields an empty string. Only the first address and the status reach the log text.
            byte status = payload[6];
            byte agentID = payload[7];

            byte[] eraseType1 = Arrays.copyOfRange(payload, 8, 12);
            byte[] flash_address1 = Arrays.copyOfRange(payload, 12, 16);

            result = "rsp = " + TAG + ", " +
                    "race_id = 0x" + Converter.shortToHexStr((short) race_id) + ", " +
                    "flash_address = " + Converter.byte2HexStr(flash_address1) + ", " +
                    "status = 0x" + Converter.byte2HexStr(status);

            return result;
        }catch (Exception e){
            gLogger.e(e);
        }
        return "";

    } //end of "getRspAddrLog"

} // end of "public class FotaStage_21_TwsDiffFlashPartitionEraseStorage extends FotaStage"
