package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.RaceCmdStorageGetPartitionErasedStatus;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class FotaStage_13_GetPartitionEraseStatusStorageExt extends FotaStage {

    private int mInitialQueuedSize = 0;
    private int mResonseCounter = 0;
    private int mErasedNum = 0; //not used now
    private int mAgentTotalBitNum;
    private ByteArrayOutputStream mAgentEraseStatus = new ByteArrayOutputStream();
    private int mClientTotalBitNum;
    private ByteArrayOutputStream mClientEraseStatus = new ByteArrayOutputStream();

    private int mAgentPartitionNum;
    private int mAgentErasedNum;
    private int mClientPartitionNum;
    private int mClientErasedNum;

    public FotaStage_13_GetPartitionEraseStatusStorageExt(ILorvevelFotaMgr otaMgr) {
        super(otaMgr);
        // The response type must match the raceType check in parsePayloadAndCheckCompeted.
        mRaceId = 1075;
        mRaceRespType = RaceType.INDICATION;
        TAG = "13_GetEraseStatusExt";
    }

    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = Get Partition Erase Status");

        int partitionAddr = mOtaMgr.getFotaPartitionStartAddress();
        InputStream is = mOtaMgr.getFotaInputStream();

        newSingleDeviceDiffPartitions();

        int fetchLen = 0;
        int readLen = 0;

        int size = 1024*4;
        byte[] input = new byte[size];
        Arrays.fill(input, (byte)0xFF);
        try {
            // The stream is cut into 4 KB chunks keyed by hex start address. fetchLen grows by the
            // full 4096 even when the last read is short.
            while ((readLen = is.read(input)) != -1) {
                fetchLen += size;

                byte[] partitionStartAddr = Converter.intToByteArray(partitionAddr);
                String partitionKey = Converter.byte2HexStr(partitionStartAddr);
                putSingleDeviceDiffPartition(partitionKey, new PARTITION_DATA(partitionStartAddr, input, readLen)); //readLen is real data length here

                partitionAddr += size; //address + 4k
            }
        } catch (IOException e) {
            gLogger.e(e);
            mOtaMgr.notifyErrorCode(LorvevelFotaErrorEnum.EXCEPTION);
            return;
        }

        // This is the count of full query blocks, not a remainder. With fetchLen 40960 and
        // mIntExtPartLen 16384, that is 2 full queries plus one of 8192 bytes. mIntExtPartLen must
        // not be zero.
        int remainder = fetchLen / getExtPartLen();
        int remainderLen = fetchLen % getExtPartLen();

        byte[] partitionLenBytes = Converter.intToByteArray(getExtPartLen());
        byte[] remainderLenBytes = Converter.intToByteArray(remainderLen);
        partitionAddr = mOtaMgr.getFotaPartitionStartAddress();
        for (int idx = 0; idx < remainder; ++idx) {
            byte[] partitionAddrBytes = Converter.intToByteArray(partitionAddr);
            Byte role = Converter.intToByteArray(0)[0]; //0x00;
            // The key is hex address followed by hex role. It must match the key rebuilt from each
            // response.
            String partitionKey = Converter.byte2HexStr(partitionAddrBytes);
            partitionKey += Converter.byte2HexStr(role);

            RaceCmdStorageGetPartitionErasedStatus rCmd = new RaceCmdStorageGetPartitionErasedStatus(
                    role, mOtaMgr.getFotaStorageType(), partitionAddrBytes, partitionLenBytes);
            mCmdPacketQueue.offer(rCmd);
            mCmdPacketMap.put(partitionKey, rCmd);

            partitionAddr += getExtPartLen();
        }

        if (remainderLen > 0) {
            byte[] partitionAddrBytes = Converter.intToByteArray(partitionAddr);
            Byte role = Converter.intToByteArray(0)[0]; //0x00;
            String partitionKey = Converter.byte2HexStr(partitionAddrBytes);
            partitionKey += Converter.byte2HexStr(role);

            RaceCmdStorageGetPartitionErasedStatus rCmd = new RaceCmdStorageGetPartitionErasedStatus(
                    role, mOtaMgr.getFotaStorageType(), partitionAddrBytes, remainderLenBytes);
            mCmdPacketQueue.offer(rCmd);
            mCmdPacketMap.put(partitionKey, rCmd);
        }

        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;

        gTotalEraseCmdCount = getSingleDeviceDiffPartitions().values().size();
        // This is the ceiling of chunks * 16 / gPageCountOfWriteCmd. For 10 chunks and 3 pages per
        // command, 160 / 3 gives 53, rounded up to 54.
        gTotalWriteCmdCount = gTotalEraseCmdCount * 16 / gPageCountOfWriteCmd;
        if ((gTotalEraseCmdCount * 16 % gPageCountOfWriteCmd) != 0)
            gTotalWriteCmdCount++;
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {

        if(raceType != RaceType.INDICATION) {
            gLogger.d(TAG, "state = raceType: " + raceType);
            return false;
        }

        if (status != 0)
            return false;

        // The role is at payload index 8, followed by the address, length, status size and status
        // bytes.
        int offset = 7;
        byte role = payload[offset+1];
        gLogger.d(TAG, "state = role: " + Converter.byte2HexStr(role));

        byte[] partitionAddr = new byte[4]; //@index: 9 - 12
        System.arraycopy(payload, offset+2, partitionAddr, 0, partitionAddr.length);
        gLogger.d(TAG, "state = partitionAddress: "+ Converter.byte2HexStr(partitionAddr));

        int arrOffset = offset+6; //@index: 13
        String partitionKey = Converter.byte2HexStr(partitionAddr);
        partitionKey += Converter.byte2HexStr(role);
        RacePacket cmd = mCmdPacketMap.get(partitionKey);

        // A second response for a key already marked successful returns false, so its status bits
        // are not appended twice. A key with no matching command is still parsed and recorded.
        if (cmd != null) {
            if (cmd.isRespStatusSuccess())
                return false;
            else {
                gLogger.d(TAG, "state = cmd success; key: " + partitionKey);
                cmd.setIsRespStatusSuccess();
            }
        }

        byte[] partitionLen = new byte[4]; //@index: 13 - 16
        System.arraycopy(payload, arrOffset, partitionLen, 0, partitionLen.length);
        gLogger.d(TAG, "state = partitionLength: "+ Converter.byte2HexStr(partitionLen));
        // There is one status bit per 4 KB block, so a length of 16384 gives 4 bits.
        int totalBitNum = Converter.bytesToInt32(partitionLen) / 4096;
        gLogger.d(TAG, "state = totalBitNum: "+ totalBitNum);
        arrOffset = arrOffset + partitionLen.length; //@index: 17

        byte[] eraseStatusSize = new byte[2]; //@index: 17 - 18
        System.arraycopy(payload, arrOffset, eraseStatusSize, 0, eraseStatusSize.length);
        gLogger.d(TAG, "state = eraseStatusSize: "+ Converter.byte2HexStr(eraseStatusSize));
        int length = Converter.bytesToU16(eraseStatusSize[1], eraseStatusSize[0]);
        gLogger.d(TAG, "state = eraseStatusByteLen: "+ length);
        arrOffset = arrOffset + eraseStatusSize.length; //@index: 19

        byte[] partitionEraseStatus = new byte[length]; //@index: 19 -
        System.arraycopy(payload, arrOffset, partitionEraseStatus, 0, partitionEraseStatus.length);
        gLogger.d(TAG, "state = eraseStatus: "+ Converter.byte2HexStr(partitionEraseStatus));
        // Only role 0x00 is accumulated. Responses for any other role return true without being
        // recorded.
        if (role == 0x00){
            appendBits(mAgentEraseStatus, mAgentTotalBitNum, partitionEraseStatus, totalBitNum);
            mAgentTotalBitNum += totalBitNum;
            ++mResonseCounter;
            String logMsg = String.format(Locale.US, "GetPartitionEraseStatus: %d / %d",
                    mResonseCounter, mInitialQueuedSize);
            gLogger.d(TAG, "state = " + logMsg);
        }

        return true;
    }

    private void checkEraseStatus(byte role, int AgentTotalBitNum, byte[] status) {

        HashMap<String, PARTITION_DATA> partitionMap = getSingleDeviceDiffPartitions();
        ArrayList<PARTITION_DATA> partitionList = new ArrayList<PARTITION_DATA>(partitionMap.values());

        int numOfErased = 0;
        for(int k = 0; k < AgentTotalBitNum; ++k) {
            // Bits are read most significant first: k = 10 reads status[1] with mask 0x20. Bit k
            // is applied to the k-th entry of the map's values, so AgentTotalBitNum must not
            // exceed the partition count or status.length * 8.
            boolean is_erased = (status[k/8] & (0x80 >> (k%8))) == (0x80 >> (k%8));
            partitionList.get(k).mIsErased = is_erased;
            numOfErased = is_erased ? numOfErased+1 : numOfErased;
            gLogger.d(TAG, "state = partition " + k +" isErased: "+ is_erased);
        }

        if (role == 0x00) {
            mAgentPartitionNum = partitionMap.size();
            mAgentErasedNum = numOfErased;
        }

        // If every partition is erased, both the compare and erase stages are skipped. Otherwise,
        // if the first listed partition is erased, only the compare stages are skipped.
        if (mAgentErasedNum == partitionMap.size()) {
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages;
        } else if (partitionList.get(0).mIsErased) {
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.Compare_stages;
        }
    }

    @Override
    public final boolean isCompleted() {
        Iterator<RacePacket> iterator = mCmdPacketMap.values().iterator();
        while (iterator.hasNext()) {
            RacePacket pkt = iterator.next();
            // No erase status is evaluated until every queued query has a successful response.
            if (!pkt.isRespStatusSuccess()) {
                return false;
            }
        }
        gLogger.d(TAG, "state = all resp collected");
        checkEraseStatus((byte)0x00, mAgentTotalBitNum, mAgentEraseStatus.toByteArray());

        return true;
    }
}
