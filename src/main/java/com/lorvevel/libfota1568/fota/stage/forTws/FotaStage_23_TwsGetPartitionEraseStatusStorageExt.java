/*
 * Asks both earbuds which 4 KB partitions are already erased when each side has its own image and
 * start address, splitting each side's query into requests of at most mIntExtPartLen bytes.
 * genRacePackets runs doPartitionsGeneration once for the agent stream and once for the partner
 * stream. Each run fills that side's partition map and queues keyed requests.
 * parsePayloadAndCheckCompeted appends each first-time response's bitmap to a per-role buffer.
 * Once every request is answered, isCompleted decodes both buffers through checkEraseStatus into
 * mIsErased flags and counts, then chooses the skip type.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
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
import java.util.LinkedHashMap;
import java.util.Locale;

public class FotaStage_23_TwsGetPartitionEraseStatusStorageExt extends FotaStage {

    private int mInitialQueuedSize = 0;
    private int mResonseCounter = 0;

    private int mAgentPartitionNum;
    private int mClientPartitionNum;
    private int mAgentErasedNum;
    private int mClientErasedNum;

    /**
     * Running bit counts for each role's bitmap buffer. Each matched response adds its fw_size /
     * 4096, and the sum becomes both the starting bit for the next appended bitmap and the bit
     * limit in checkEraseStatus.
     */
    private int mAgentTotalBitNum;
    private int mClientTotalBitNum;

    /**
     * Per-role concatenation of response bitmaps. They are created once per stage instance and
     * only appended to by parsePayloadAndCheckCompeted.
     */
    private ByteArrayOutputStream mAgentEraseStatus;
    private ByteArrayOutputStream mClientEraseStatus;

    public FotaStage_23_TwsGetPartitionEraseStatusStorageExt(ILorvevelFotaMgr olMgr) {
        super(olMgr);
        mAgentEraseStatus = new ByteArrayOutputStream();
        mClientEraseStatus = new ByteArrayOutputStream();

        mRaceId = 0x0433;
        mRaceRespType = RaceType.INDICATION; // raceType
        TAG = "23_TwsGetEraseStatusExt";
    }

    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = TWS Get Partition Erase Status");

        InputStream inputStreamAgent;
        InputStream inputStreamClient;

        inputStreamAgent = mOtaMgr.getFotaInputStream();
        inputStreamClient = mOtaMgr.getFotaInputStreamPartner();

        newTwsLeftDeviceDiffPartitions();
        newTwsRightDeviceDiffPartitions();

        // The agent stream fills the map for the agent's ear and the partner stream fills the
        // other map, matching the role-to-side choice in checkEraseStatus.
        doPartitionsGeneration(AgentPartnerEnum.AGENT, inputStreamAgent, mOtaMgr.checkAgentIsRight() ? getTwsRightDeviceDiffPartitions() : getTwsLeftDeviceDiffPartitions());
        doPartitionsGeneration(AgentPartnerEnum.PARTNER, inputStreamClient, mOtaMgr.checkAgentIsRight() ? getTwsLeftDeviceDiffPartitions() : getTwsRightDeviceDiffPartitions());

        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;

        // Same progress arithmetic as the single-image stage: the left map's partition count × 16,
        // divided by gPageCountOfWriteCmd and rounded up; the right map feeds the relay totals.
        gTotalEraseCmdCount = getTwsLeftDeviceDiffPartitions().values().size();
        gTotalWriteCmdCount = (gTotalEraseCmdCount * 16);
        gTotalWriteCmdCount = (gTotalWriteCmdCount / gPageCountOfWriteCmd) + ((gTotalWriteCmdCount % gPageCountOfWriteCmd) != 0 ? 1 : 0);
        gTotalRelayEraseCmdCount = getTwsRightDeviceDiffPartitions().values().size();
        gTotalRelayWriteCmdCount = (gTotalRelayEraseCmdCount * 16);
        gTotalRelayWriteCmdCount = (gTotalRelayWriteCmdCount / gPageCountOfWriteCmd) + ((gTotalRelayWriteCmdCount % gPageCountOfWriteCmd) != 0 ? 1 : 0);

        gLogger .d(TAG, "variable = mInitialQueuedSize: " + mInitialQueuedSize);
    }

    /**
     * Splits one side's image into 4 KB PARTITION_DATA entries keyed by address hex, then queues
     * erase-status requests of mIntExtPartLen bytes each plus one for the remainder. Example: 20
     * chunks (81920 bytes) with mIntExtPartLen 65536 give one request at start for 65536 and one
     * at start + 65536 for 16384.
     */
    final void doPartitionsGeneration(final AgentPartnerEnum agentPartner, final InputStream inputStream, final LinkedHashMap<String, PARTITION_DATA> partition) {
        int partitionAddress;
        if (agentPartner == AgentPartnerEnum.AGENT){
            partitionAddress = mOtaMgr.getFotaPartitionStartAddress();
        }else{
            partitionAddress = mOtaMgr.getFotaPartitionStartAddressPartner();
        }

        byte[] buffer = new byte[4096];
        int readSize;
        int readTotalLen = 0;
        String key;
        byte[] fotaPartAddress;
        Arrays.fill(buffer, (byte) 0xFF);

        try {
            while ((readSize = inputStream.read(buffer)) != -1) {
                // each chunk counts as a full 4 KB, even when the last read is shorter
                readTotalLen += 4096;
                fotaPartAddress = Converter.intToByteArray(partitionAddress);
                key = Converter.byte2HexStr(fotaPartAddress);

                partition.put(key, new PARTITION_DATA(fotaPartAddress, buffer, readSize));
                partitionAddress += 4096;
            }

        } catch (IOException e) {
            mOtaMgr.notifyAppListenerError(e.getMessage());
            mIsErrorOccurred = true;
            mErrorCode = LorvevelFotaErrorEnum.EXCEPTION;
            return;
        }

        // Integer division and modulo split the padded length into full-size requests and one
        // shorter tail.
        int loopCount = readTotalLen / mIntExtPartLen;
        int lastPartitionLen = readTotalLen % mIntExtPartLen;

        byte[] partLen = Converter.intToByteArray(mIntExtPartLen);
        byte[] remainderLen = Converter.intToByteArray(lastPartitionLen);

        // Loop撈光 Partition 部分
        int i;
        // The address is reset because the read loop advanced it past the end of the image.
        if (agentPartner == AgentPartnerEnum.AGENT){
            partitionAddress = mOtaMgr.getFotaPartitionStartAddress();
        }else{
            partitionAddress = mOtaMgr.getFotaPartitionStartAddressPartner();
        }

        for (i = 0; i < loopCount; i++) {
            fotaPartAddress = Converter.intToByteArray(partitionAddress);
            // The key is the request's start address in hex plus the role id in hex, the same form
            // parsePayloadAndCheckCompeted rebuilds from each response.
            key = Converter.byte2HexStr(fotaPartAddress) + Converter.byte2HexStr(agentPartner.getId());

            RaceCmdStorageGetPartitionErasedStatus racePacket = new RaceCmdStorageGetPartitionErasedStatus(agentPartner.getId(), mOtaMgr.getFotaStorageType(), fotaPartAddress, partLen);

            mCmdPacketQueue.offer(racePacket);
            mCmdPacketMap.put(key, racePacket);

            partitionAddress = partitionAddress + mIntExtPartLen;
        }

        // A zero remainder adds no tail request, so an exact multiple yields only loopCount
        // requests.
        if ((lastPartitionLen) > 0) {
            fotaPartAddress = Converter.intToByteArray(partitionAddress);

            key = Converter.byte2HexStr(fotaPartAddress)
                    + Converter.byte2HexStr(agentPartner.getId());

            RaceCmdStorageGetPartitionErasedStatus racePacket = new RaceCmdStorageGetPartitionErasedStatus(agentPartner.getId(), mOtaMgr.getFotaStorageType(), fotaPartAddress, remainderLen);
            mCmdPacketQueue.offer(racePacket);
            mCmdPacketMap.put(key, racePacket);
        }
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        if (raceType != RaceType.INDICATION) {
            gLogger.d(TAG, "variable = raceType: " + raceType);
            return false;
        }

        if (status != 0) {
            return false;
        }

        if (payload == null || payload.length < 19) {
            gLogger.d(TAG, "variable = payload too short");
            return false;
        }

        byte role = payload[8];
        gLogger.d(TAG, "variable = role: " + Converter.byte2HexStr(role));

        //partition_addr
        byte[] addr = new byte[4];
        System.arraycopy(payload, 9, addr, 0, addr.length);
        gLogger.d(TAG, "variable = partitionAddress: " + Converter.byte2HexStr(addr));

        //fw_size
        byte[] fwSize = new byte[4];
        System.arraycopy(payload, 13, fwSize, 0, fwSize.length);

        gLogger.d(TAG, "variable = partitionLength: " + Converter.byte2HexStr(fwSize));

        // totalBitNum = fwSize / 4096
        int totalBitNum = Converter.bytesToInt32(fwSize) / 4096;
        gLogger.d(TAG, "variable = totalBitNum: " + totalBitNum);

        byte[] partLen = new byte[2];
        System.arraycopy(payload, 17, partLen, 0, partLen.length);
        gLogger.d(TAG, "variable = eraseStatusSize: " + Converter.byte2HexStr(partLen));

        int eraseAddrLen = Converter.bytesToU16(partLen[1], partLen[0]);
        gLogger.d(TAG, "variable = eraseStatusByteLen: " + eraseAddrLen);

        // A declared bitmap length beyond the payload is rejected, so the copy below stays in
        // bounds.
        if (eraseAddrLen > payload.length - 19) {
            gLogger.d(TAG, "variable = eraseStatus length exceeds payload");
            return false;
        }

        byte[] eraseAddress = new byte[eraseAddrLen];
        System.arraycopy(payload, 19, eraseAddress, 0, eraseAddrLen);

        gLogger.d(TAG, "variable = eraseStatus: " + Converter.byte2HexStr(eraseAddress));

        String key = Converter.byte2HexStr(addr)
                + Converter.byte2HexStr(role);//roles should be set right.

        // Unmatched keys are ignored but still return true. Only the first response for a key is
        // appended, so a repeat cannot shift the bit positions of later responses.
        RacePacket packet = mCmdPacketMap.get(key);
        if (packet != null) {
            if (packet.isRespStatusSuccess()) {
                //this response already parsed, so we don't need to re-parse it.
                return false;
            }

            packet.setIsRespStatusSuccess();

            // appendBits is given the role's buffer and the number of bits it already holds. The
            // count then grows by totalBitNum, so the next response is placed after this one, in
            // the order responses are processed.
            if (role == 0) {
                appendBits(mAgentEraseStatus, mAgentTotalBitNum, eraseAddress, totalBitNum);
                mAgentTotalBitNum = mAgentTotalBitNum + totalBitNum;
            } else {// role == 1
                appendBits(mClientEraseStatus, mClientTotalBitNum, eraseAddress, totalBitNum);
                mClientTotalBitNum = mClientTotalBitNum + totalBitNum;
            }

            mResonseCounter++;

            gLogger.d(TAG, "state = " + String.format(Locale.US, "GetPartitionEraseStatus: %d / %d", mResonseCounter, mInitialQueuedSize));
        }
        return true;
    }

    /**
     * Decodes one role's concatenated bitmap into the mIsErased flags of that role's side map. It
     * then stores the side's partition count and erased count for isCompleted.
     */
    private void checkEraseStatus(byte role, int partitionNum, byte[] eraseStatus) {
        HashMap<String, PARTITION_DATA> hashMapData;

        gLogger.d(TAG, "state = role:" + role+"; isRight:"+mOtaMgr.checkAgentIsRight());

        // == binds before ^, so role 0 selects the agent's side and role 1 the other side, e.g.
        // role 1 with the agent on the right picks the left map.
        if (role == 0 ^ mOtaMgr.checkAgentIsRight()) {
            hashMapData = getTwsLeftDeviceDiffPartitions();
        } else {
            hashMapData = getTwsRightDeviceDiffPartitions();
        }

        int newErasedNum = 0;
        ArrayList<PARTITION_DATA> dataList = new ArrayList<>(hashMapData.values());
        // Bits are read only up to the smallest of the accumulated count, the bits present and the
        // partitions held; partitions beyond that keep their earlier flag and go uncounted.
        int bitNum = Math.min(partitionNum, Math.min(eraseStatus.length * 8, dataList.size()));
        for (int i =0 ; i< bitNum; i++) {
            boolean isErased;
            //bit i is stored MSB-first in byte i / 8
            int pos = i % 8;
            // E.g. i = 17 reads byte 2 with mask 0x80 >> 1 = 0x40.
            int newErasedVal = (0x80 >> pos);
            if ((eraseStatus[i / 8] & newErasedVal) == newErasedVal) {
                isErased = true;
            } else {
                isErased = false;
            }

            PARTITION_DATA data = dataList.get(i);
            data.mIsErased = isErased;
            if (data.mIsErased) newErasedNum++;
            gLogger.d(TAG, "state = partition " + i + " isErased: " + isErased);
        }

        if (role ==0) {
            mAgentPartitionNum = hashMapData.size();
            mAgentErasedNum = newErasedNum;
        }else {
            mClientPartitionNum = hashMapData.size();
            mClientErasedNum = newErasedNum;
        }
    }

    @Override
    public final boolean isCompleted() {
        for (RacePacket racePacket : mCmdPacketMap.values()) {
            if (!racePacket.isRespStatusSuccess()) {
                return false;
            }
        }

        gLogger.d(TAG, "state = all resp collected");

        // Decoding waits until here because a role's bitmap is whole only after all its requests
        // are answered; it runs on each call that finds everything answered.
        checkEraseStatus((byte) 0, mAgentTotalBitNum, mAgentEraseStatus.toByteArray());
        checkEraseStatus((byte) 1, mClientTotalBitNum, mClientEraseStatus.toByteArray());

        // Despite the names, agentList is the left map and partnerList is the right map.
        ArrayList<PARTITION_DATA> agentList = new ArrayList<>(getTwsLeftDeviceDiffPartitions().values());
        ArrayList<PARTITION_DATA> partnerList = new ArrayList<>(getTwsRightDeviceDiffPartitions().values());

        // If all partitions on both sides are erased, the compare and erase stages are skipped.
        // Otherwise, if each side's first partition is erased, only the compare stages are
        // skipped; otherwise mSkipType stays as it was.
        if (mAgentErasedNum == mAgentPartitionNum && mClientErasedNum == mClientPartitionNum) {
            gLogger.d(TAG, "state = SKIP_TYPE.CompareErase_stages");
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages;
        } else {
            PARTITION_DATA agentData = agentList.get(0);
            PARTITION_DATA partnerData = partnerList.get(0);

            if (agentData.mIsErased && partnerData.mIsErased) {
                gLogger.d(TAG, "state = SKIP_TYPE.Compare_stages");
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.Compare_stages;
            }
        }
        return true;
    }
}
