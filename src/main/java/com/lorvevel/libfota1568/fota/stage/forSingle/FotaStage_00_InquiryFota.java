/*
 * Queries the device's update partition and stores its id, storage type, start address and length
 * on the manager. It then checks the firmware input stream's size against that partition.
 * genRacePackets queues one query with a single zero byte, and the first zero-status reply is
 * parsed at fixed offsets 7 to 16. A size check that fails or throws sets mIsErrorOccurred and an
 * error code but still returns true, so the caller must inspect the error state after completion.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.RaceCmdFotaPartitionInfoQuery;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.io.InputStream;

public class FotaStage_00_InquiryFota extends FotaStage {

    public FotaStage_00_InquiryFota(ILorvevelFotaMgr otaMgr) {
        super(otaMgr);

        this.mRaceId = 7168;
        this.TAG = "00_InquiryFota";
    }

    @Override
    public final void genRacePackets() {

        this.gLogger.d("", "fota_step = Query Partition Info");
        // The query carries a one-byte argument of zero.
        byte[] results = new byte[1];
        results[0] = 0;
        RaceCmdFotaPartitionInfoQuery cmdPkt = new RaceCmdFotaPartitionInfoQuery(results);
        this.mCmdPacketQueue.offer(cmdPkt);
        this.mCmdPacketMap.put(TAG, cmdPkt);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int racePacketId, byte[] payload,
                                                byte respStatus, int raceType) {

        if (respStatus != 0) {
            return false;
        }

        RacePacket cmdPkt = mCmdPacketMap.get(TAG);
        if (cmdPkt.isRespStatusSuccess()) {
            return false;
        }
        // The packet is marked before parsing, so a reply whose later steps throw is still not
        // processed twice.
        cmdPkt.setIsRespStatusSuccess();



        // Reply layout: byte 7 is the partition id, byte 8 the storage type, bytes 9–12 the start
        // address and bytes 13–16 the length. The payload must hold at least 17 bytes.
        byte partition_id = payload[7];
        mOtaMgr.setPartitionId(partition_id);
        gLogger.d(TAG,"variable = partition ID: " + partition_id );

        byte storageType = payload[8];
        mOtaMgr.setFotaStorageType(storageType);
        gLogger.d(TAG,"variable = storageType: " + storageType );

        byte[] byteAddr = new byte[4];
        System.arraycopy(payload, 9, byteAddr, 0, 4);
        // Byte order of the four bytes is whatever Converter.bytesToInt32 applies.
        int partition_address = Converter.bytesToInt32(byteAddr);
        mOtaMgr.setFotaPartitionStartAddress(partition_address);
        gLogger.d(TAG, "variable = partitionAddress: "
                + Converter.byte2HexStr(byteAddr) + " =  " + partition_address  );


        byteAddr = new byte[4];
        System.arraycopy(payload, 13, byteAddr, 0, 4);
        int lengthOfPartition = Converter.bytesToInt32(byteAddr);
        mOtaMgr.setFotaPartitionLength(lengthOfPartition);
        gLogger.d(TAG, "variable = partitionLength: "
                + Converter.byte2HexStr(byteAddr) + "  = " + lengthOfPartition  );

        // check that the bin file fits in the partition
        InputStream writeRightInputStream = mOtaMgr.getFotaInputStream();

        // Both branches compute the same limits: the partition length less 4096.
        int fotaRightLimitLength = 0;
        int fotaLeftLimitLength = 0;
        if(mOtaMgr.checkAgentIsRight()) {
            fotaRightLimitLength = mOtaMgr.getFotaPartitionLength() - 4096;
            fotaLeftLimitLength = mOtaMgr.getFotaPartitionLength() - 4096;
        }else{
            fotaRightLimitLength = mOtaMgr.getFotaPartitionLength() - 4096;
            fotaLeftLimitLength = mOtaMgr.getFotaPartitionLength() - 4096;
        }

        try {
            // Both counts come from available() on the same stream, so the two checks below see
            // the same size.
            int iRightAvailabeAmount = writeRightInputStream.available();
            int iLeftAvailabeAmount = writeRightInputStream.available();
            // Rounds up to whole 4096-byte blocks. For example, 5000 becomes (5000/4096+1)*4096 =
            // 8192, while 8192 stays 8192.
            if (iRightAvailabeAmount % 4096 != 0){
                iRightAvailabeAmount = (iRightAvailabeAmount / 4096 + 1) * 4096;
            }
            if (iLeftAvailabeAmount % 4096 != 0){
                iLeftAvailabeAmount = (iLeftAvailabeAmount / 4096 + 1) * 4096;
            }

            // A limit of zero or below, meaning a partition length of 4096 or less, skips the
            // check. With a length of 1048576 the limit is 1044480, so a 1044481-byte stream
            // rounds up to 1048576 and fails.
            if(fotaRightLimitLength > 0 &&  iRightAvailabeAmount > fotaRightLimitLength){
                this.gLogger.e(TAG, "error = Right Bin File Size is too large");
                this.mIsErrorOccurred = true;
                this.mErrorCode = LorvevelFotaErrorEnum.FOTA_BIN_FILE_SIZE_TOO_LARGE;
            }

            if(fotaLeftLimitLength > 0 && iLeftAvailabeAmount > fotaLeftLimitLength){
                this.gLogger.e(TAG, "error = Left Bin File Size is too large");
                this.mIsErrorOccurred = true;
                this.mErrorCode = LorvevelFotaErrorEnum.FOTA_BIN_FILE_SIZE_TOO_LARGE;
            }
        } catch (Exception e) {
            // Any exception while reading the stream size sets the EXCEPTION code instead of the
            // size error.
            gLogger.e(e);
            this.mIsErrorOccurred = true;
            this.mErrorCode = LorvevelFotaErrorEnum.EXCEPTION;
        }

        // Returns true even when an error was flagged, so completion and failure are separate
        // signals.
        return true;
    }
}
