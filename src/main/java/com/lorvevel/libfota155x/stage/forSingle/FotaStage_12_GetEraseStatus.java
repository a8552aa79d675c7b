/*
 * Splits the FOTA image into 4 KB partitions, then asks the device in one query which of them are
 * already erased. genRacePackets reads the whole stream, stores each chunk under its flash address
 * in the shared partition map, and queues one query for the full range. The handler decodes the
 * reply's bitmap into each partition's mIsErased flag. It then sets mSkipType so that later stages
 * can be skipped.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.fota.RaceCmdStorageGetPartitionErasedStatus;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.libfota155x.stage.ILorvevelFotaStage;
import com.lorvevel.libutils.Converter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FotaStage_12_GetEraseStatus extends FotaStage {
    /**
     * Queue size right after genRacePackets; it is the denominator of the progress message.
     */
    private int mInitialQueuedSize = 0;
    private int mResonseCounter = 0;
    private int mErasedNum = 0;

    public FotaStage_12_GetEraseStatus(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);

        TAG = "12_GetEraseStatus";
        mRaceId = 1075;
        mRaceRespType = RaceType.INDICATION;

        mFotaStageIndex = FotaStageEnum.GetEraseStatus;
    }

    @Override
    public final void genRacePackets() {
        // Advances by 4096 for each chunk, while cmdStartAddress keeps the original start for the
        // query.
        int writeStartStart = mOtaMgr.getFotaAgentPartitionStartAddress();
        byte[] cmdStartAddress = Converter.intToByteArray(writeStartStart);
        String writeStartAddrHexStr = Converter.byte2HexStr(cmdStartAddress);

        InputStream is = mOtaMgr.getFotaInputStream();
        newSingleDeviceDiffPartitions();
        RacePacket packet;

        byte[] partitionData = new byte[4096];
        Arrays.fill(partitionData, (byte) 0xFF);

        try {
            int fileReadLen = 0;
            int partitionIdx = 0;

            // split the FOTA file into 4 KB partitions
            while ((fileReadLen = is.read(partitionData)) != -1) {
                // Adds 4096 per read even when a read returns fewer bytes, so the range is whole 4
                // KB blocks: three reads give 12288 (0x3000).
                partitionIdx += 4096;
                byte[] partitionAddress = Converter.intToByteArray(writeStartStart);
                String hexStr = Converter.byte2HexStr(partitionAddress);

                // fileReadLen records how many bytes of the chunk are real data.
                putSingleDeviceDiffPartition(hexStr, new PARTITION_DATA(partitionAddress, partitionData, fileReadLen));
                writeStartStart += 4096;
            }

            byte[] partitionLength = Converter.intToByteArray(partitionIdx);

            packet = new RaceCmdStorageGetPartitionErasedStatus((byte) AgentPartnerEnum.AGENT.ordinal(), mOtaMgr.getFotaStorageType(), cmdStartAddress, partitionLength);
            mCmdPacketQueue.offer(packet);
            // The key is the start address hex plus the agent role hex, the same form the handler
            // rebuilds from reply bytes 9-12 and byte 8.
            mCmdPacketMap.put(writeStartAddrHexStr + Converter.byte2HexStr((byte) AgentPartnerEnum.AGENT.ordinal()), packet);
        } catch (Exception e) {
            // On a read or packet-building failure, EXCEPTION is reported and the method returns
            // before the counters below are set.
            mErrorCode = FotaErrorEnum.EXCEPTION;
            gLorvevelFotaListenerMgr.notifyAppListenerError(mFotaStageIndex, mErrorCode, e.getMessage());
            return;
        }

        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;
        gTotalEraseCmdCount = getSingleDeviceDiffPartitions().values().size();
        // Sixteen write commands are budgeted per partition, so 3 partitions give 48.
        gTotalWriteCmdCount = (gTotalEraseCmdCount * 16);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);

        mResonseCounter++;
        gLorvevelFotaListenerMgr.notifyAppListenerStatus(String.format(Locale.US, "GetPartitionEraseStatus: %d / %d", mResonseCounter, mInitialQueuedSize));

        // Fields are read up to byte 18, so shorter replies are only counted and logged, and the
        // packet status is left unchanged.
        if (payload == null || payload.length < 19) {
            gLogger.d(TAG, "payload too short");
            return;
        }

        byte role = payload[8];
        gLogger.d(TAG, "role: " + Converter.byte2HexStr(role));

        byte[] addressBytes = new byte[4];
        System.arraycopy(payload, 9, addressBytes, 0, 4);
        gLogger.d(TAG, "partitionAddress: " + Converter.byte2HexStr(addressBytes));

        byte[] lengthBytes = new byte[4];
        System.arraycopy(payload, 13, lengthBytes, 0, 4);
        gLogger.d(TAG, "partitionLength: " + Converter.byte2HexStr(lengthBytes));

        int partitionLength = Converter.bytesToInt32(lengthBytes);
        // One bit per 4 KB block: a length of 0x3000 gives 3 bits.
        int totalBitNum = partitionLength / 0x1000;
        gLogger.d(TAG, "totalBitNum: " + totalBitNum);

        String addrStr = Converter.byte2HexStr(addressBytes);
        String rolePartitionHexStr = addrStr + Converter.byte2HexStr(role);

        // If no packet matches the rebuilt key, decoding still continues without updating any
        // packet.
        RacePacket packet = mCmdPacketMap.get(rolePartitionHexStr);
        if (packet != null) {
            if (status != 0) {
                gLogger.d(TAG, "cmd error");
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            } else {
                gLogger.d(TAG, "cmd success");
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
            }
        }

        byte[] payloadByteLen = new byte[2];
        System.arraycopy(payload, 17, payloadByteLen, 0, 2);
        gLogger.d(TAG, "eraseStatusSize: " + Converter.byte2HexStr(payloadByteLen));

        // Byte 18 is passed first and byte 17 second.
        int payloadLen = Converter.bytesToU16(payloadByteLen[1], payloadByteLen[0]);
        gLogger.d(TAG, "eraseStatusByteLen: " + payloadLen);

        // A declared bitmap size larger than the bytes after offset 19 marks the packet NotSend,
        // so the copy below cannot overrun.
        if (payloadLen > payload.length - 19) {
            gLogger.d(TAG, "eraseStatus length exceeds payload");
            if (packet != null) {
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
            return;
        }

        byte[] payloadData = new byte[payloadLen];
        System.arraycopy(payload, 19, payloadData, 0, payloadLen);
        gLogger.d(TAG, "eraseStatus: " + Converter.byte2HexStr(payloadData));

        int bitSelect = 0b10000000;
        int targetByteIdx = 0;

        mErasedNum = 0;
        List<PARTITION_DATA> dataList = new ArrayList<PARTITION_DATA>(getSingleDeviceDiffPartitions().values());

        // Only as many bits are decoded as the length field, the bitmap and the local partitions
        // all allow, e.g. min(3, 8, 3) = 3.
        int checkBitNum = Math.min(totalBitNum, Math.min(payloadLen * 8, dataList.size()));

        for (int i = 0; i < checkBitNum; i++) {
            //i = 0 ~ n bit ; n bit = (partitionLength / 0x1000)
            // payloadData[x]: bit1 = erased, bit0 = not erase
            // use i/8 to calculate the corresponding position of payloadData[x] that will be checked
            targetByteIdx = i / 8;
            // (128 >> (i % 8): bit7-bit6-bit5-...-bit2-bit1-bit0 (0b10000000 = 0x80 = 128)
            bitSelect = 128 >> (i % 8);
            // Bit i sits in byte i/8, most significant bit first: i = 10 reads byte 1 with mask
            // 0x20. It is applied to the i-th partition in the map's iteration order.
            boolean isErased = (payloadData[targetByteIdx] & bitSelect) == bitSelect;
            dataList.get(i).mIsErased = isErased;
            if(isErased) mErasedNum++;
        }

        for (int i = 0; i < payloadLen; i++) {
            int intStatus = payloadData[i] & 0xff;
            String binaryStr = Integer.toBinaryString(intStatus).replace(' ', '0');
            gLogger.d(TAG, "eraseStatus: " + binaryStr);
        }

        // If every local partition is flagged erased, both compare and erase stages are skipped.
        // Otherwise, if the first partition is erased, only the compare stages are skipped. When
        // fewer bits were decoded than there are partitions, the count cannot match.
        if(mErasedNum == getSingleDeviceDiffPartitions().size()){
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages;
        }else if(!dataList.isEmpty() && dataList.get(0).mIsErased ){
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.Compare_stages;
        }
    }
}
