/*
 * Asks for the FOTA partition layout, copies each side's start address and length into the
 * manager, and checks that both images fit. genRacePackets sends one packet whose payload is a
 * single zero byte. The parser accepts only the first zero-status indication for that packet,
 * records the storage type and both partitions, then compares the sizes of the manager's two input
 * streams against them. The pairing reads the manager's agent-channel flag, so the outcome depends
 * on that flag being set first.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws.RaceCmdFotaTwsQueryPartition;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.io.InputStream;

/**
 * TWS-specific FOTA stage: queries partition layout from agent/client.
 */
public class FotaStageTwsQueryPartition extends FotaStage{


    public FotaStageTwsQueryPartition(ILorvevelFotaMgr iFotaMgr) {
        super(iFotaMgr);
        mRaceRespType = RaceType.INDICATION;
        TAG = "FotaStageTwsQueryPartition";
    }

    /**
     * Sends query-partition command.
     */
    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = TWS Query Partition Info");
        byte [] payload = new byte[]{0};
        RacePacket racePacketAgent = new RaceCmdFotaTwsQueryPartition(payload);
        mRaceId = racePacketAgent.getRaceId();
        mCmdPacketQueue.offer(racePacketAgent);
        mCmdPacketMap.put(TAG, racePacketAgent);
    }

    /**
     * Parses partition layout, sets start/length for agent and partner and checks the bin file sizes.
     * @param raceId    race id
     * @param payload   response payload
     * @param status    response status
     * @param raceType   response type
     * @return  ack decision
     */
    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        if (raceType != RaceType.INDICATION) {
            gLogger.d(TAG, "state = raceType: " + raceType);
            return false;
        }

        if(status != 0){
            return false;
        }

        RacePacket txPacket = mCmdPacketMap.get(TAG);
        if(txPacket.isRespStatusSuccess())
            return false;
        txPacket.setIsRespStatusSuccess();

        // From offset 7 the reply holds: agent count, storage type, agent start (4 bytes), agent
        // length (4), client count, client start (4) and client length (4). The payload therefore
        // needs at least 26 bytes, or these reads throw ArrayIndexOutOfBoundsException outside the
        // try.
        int payloadIndex = 7;
        byte agentNum = payload[payloadIndex];

        byte storageType = payload[payloadIndex + 1];

        mOtaMgr.setFotaStorageType(storageType);
        gLogger.d(TAG, "state = agent storageType: "+storageType);

        byte[] byteArrayStartAddressAgent = new byte[4];
        System.arraycopy(payload, payloadIndex + 2, byteArrayStartAddressAgent, 0, 4);

        byte[] byteArrayLengthAgent = new byte[4];
        System.arraycopy(payload, payloadIndex + 2 + 4, byteArrayLengthAgent, 0, 4);

        byte clientNum = payload[payloadIndex + 2 + 4 + 4];

        byte[] byteArrayStartAddressClient = new byte[4];
        System.arraycopy(payload, payloadIndex + 2 + 4 + 4 +1, byteArrayStartAddressClient, 0, 4);

        byte[] byteArrayLengthClient = new byte[4];
        System.arraycopy(payload, payloadIndex + 2 + 4 + 4 + 1+ 4, byteArrayLengthClient, 0, 4);

        int agentStartAddress = Converter.bytesToInt32(byteArrayStartAddressAgent);
        int agentLength = Converter.bytesToInt32(byteArrayLengthAgent);

        // Only storage type 1 may report a start address of 0. For any other type a zero start
        // flags an error and returns false before any partition values are set, leaving mErrorCode
        // unchanged.
        if(storageType != 1 && agentStartAddress == 0){
            mIsErrorOccurred = true;
            return false;
        }

        mOtaMgr.setFotaPartitionStartAddress(agentStartAddress);
        mOtaMgr.setFotaPartitionLength(agentLength);

        int clientStartAddress = Converter.bytesToInt32(byteArrayStartAddressClient);
        int clientLength = Converter.bytesToInt32(byteArrayLengthClient);

        mOtaMgr.setFotaPartitionStartAddressPartner(clientStartAddress);
        mOtaMgr.setFotaPartitionLengthPartner(clientLength);

        // Bin sizes come from available() on these streams. An IOException or a null stream ends
        // up in the catch below and sets EXCEPTION.
        InputStream fotaIs = mOtaMgr.getFotaInputStream();
        InputStream fotaIsTWS = mOtaMgr.getFotaInputStreamPartner();
        try{

            int fotaPartitionLengthWithoutConfig = 0;
            int fotaPartitionLengthTwsWithoutConfig = 0;
            int fotaBinFileLength =0;
            int fotaTwsBinFileLength =0;

            // The first 4096 bytes of each partition are not available for the bin file
            if(mOtaMgr.checkAgentIsRight()){
                fotaPartitionLengthWithoutConfig = mOtaMgr.getFotaPartitionLength()-4096;
                fotaPartitionLengthTwsWithoutConfig = mOtaMgr.getFotaPartitionLengthPartner()-4096;
                fotaBinFileLength= fotaIs.available();
                fotaTwsBinFileLength= fotaIsTWS.available();
            }else{
                fotaPartitionLengthWithoutConfig = mOtaMgr.getFotaPartitionLengthPartner()-4096;
                fotaPartitionLengthTwsWithoutConfig = mOtaMgr.getFotaPartitionLength()-4096;
                fotaBinFileLength= fotaIsTWS.available();
                fotaTwsBinFileLength= fotaIs.available();
            }


            // Rounds each size up to whole 4096-byte blocks. For example, 10000 bytes gives factor
            // 2 and becomes 12288, while 8192 is kept as it is.
            if(fotaBinFileLength % 4096 != 0){
                int factor = fotaBinFileLength / 4096;
                fotaBinFileLength = (factor + 1) * 4096;
            }

            if(fotaTwsBinFileLength % 4096 != 0){
                int factor = fotaTwsBinFileLength / 4096;
                fotaTwsBinFileLength = (factor + 1) * 4096;
            }

            // A partition of 4096 bytes or less gives a non-positive limit, and then the check is
            // skipped. Example: a 1048576-byte partition allows 1044480 bytes, so a 12288-byte
            // image passes.
            if(fotaPartitionLengthWithoutConfig > 0 && fotaBinFileLength > fotaPartitionLengthWithoutConfig){
                gLogger.e(TAG,"error = Right Bin File Size is too large");
                mIsErrorOccurred = true;
                mErrorCode = LorvevelFotaErrorEnum.FOTA_BIN_FILE_SIZE_TOO_LARGE;
            }
            if(fotaPartitionLengthTwsWithoutConfig > 0 && fotaTwsBinFileLength > fotaPartitionLengthTwsWithoutConfig){
                gLogger.e(TAG,"error = Left Bin File Size is too large");
                mIsErrorOccurred = true;
                mErrorCode = LorvevelFotaErrorEnum.FOTA_BIN_FILE_SIZE_TOO_LARGE;
            }
        }catch (Exception e){
            gLogger.e(e);
            mIsErrorOccurred = true;
            mErrorCode =LorvevelFotaErrorEnum.EXCEPTION;
        }

        // Returns true even when a size or stream error was recorded above, so the failure is
        // carried only by mIsErrorOccurred and mErrorCode.
        return true;
    }

}
