/*
 * Asks both earbuds of a TWS pair which 4 KB partitions of the FOTA region are already erased,
 * then decides which later stages can be skipped. genRacePackets reads the single image stream in
 * chunks. It records one PARTITION_DATA per chunk in both the left and the right partition maps
 * under the same addresses, and queues one erase-status request per role covering the whole
 * region. parsePayloadAndCheckCompeted decodes each indication's bitmap into mIsErased flags on
 * the matching side's map and updates per-role counts. isCompleted waits until every queued
 * request is answered, then picks a skip type from those counts and flags.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.RaceCmdStorageGetPartitionErasedStatus;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libutils.Converter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class FotaStage_23_TwsGetPartitionEraseStatusStorage extends FotaStage {

    private byte[] mAgentEraseStatus;
    private byte[] mClientEraseStatus;

    /**
     * Map keys of the two requests are the region start address in hex followed by the role byte
     * in hex; responses are looked up by rebuilding the same string.
     */
    private String mAgentCmd_mapKey;
    private String mClientCmd_mapKey;

    /**
     * Set by genRacePackets to the number of queued requests (two on success) and used only as the
     * denominator of the progress log; mResonseCounter counts first-time matched responses.
     */
    private int mInitialQueuedSize = 0;
    private int mResonseCounter = 0;

    /**
     * Set per role when that role's response is decoded, to the size of the side's partition map
     * and to how many of its flags came back erased; isCompleted compares each pair.
     */
    private int mAgentPartitionNum;
    private int mClientPartitionNum;

    private int mAgentErasedNum;
    private int mClientErasedNum;

    public FotaStage_23_TwsGetPartitionEraseStatusStorage(ILorvevelFotaMgr olMgr) {
        super(olMgr);

        mRaceId = 0x0433;
        mRaceRespType = RaceType.INDICATION; // raceType
        TAG = "23_TwsGetEraseStatus";
    }

    //TWS devices need to check both side devices partitions.
    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = TWS Get Partition Erase Status");

        InputStream inputStream;
        byte[] buffer = new byte[1024 * 4];
        int readLen = buffer.length;
        String key;

        // This start address is what both devices are asked about; partitionAddress then advances
        // by 4096 per chunk to key each PARTITION_DATA.
        int partitionAddress = mOtaMgr.getFotaPartitionStartAddress();
        byte[] fotaPartAddress = Converter.intToByteArray(partitionAddress);
        String fotaPartAddressHexStr = Converter.byte2HexStr(fotaPartAddress);

        inputStream = mOtaMgr.getFotaInputStream();

        // Both maps are recreated empty, then filled with identical chunk addresses, because one
        // image is used for both sides here.
        newTwsLeftDeviceDiffPartitions();
        newTwsRightDeviceDiffPartitions();

        Arrays.fill(buffer, (byte) 0xFF);
        int readSize;
        int bytesTotalRead = 0;
        byte[] partLen;
        try {
            while ((readSize = inputStream.read(buffer)) != -1) {
                // each chunk counts as a full 4 KB, even when the last read is shorter
                bytesTotalRead += readLen;
                byte[] chunkAddress = Converter.intToByteArray(partitionAddress);
                key = Converter.byte2HexStr(chunkAddress);

                putTwsLeftDeviceDiffPartition(key, new PARTITION_DATA(chunkAddress, buffer, readSize));
                putTwsRightDeviceDiffPartition(key, new PARTITION_DATA(chunkAddress, buffer, readSize));

                partitionAddress += readLen;
            }

            // The requested length is the number of reads times 4096, e.g. a 10000-byte image read
            // as 4096 + 4096 + 1808 asks about 12288 bytes.
            partLen = Converter.intToByteArray(bytesTotalRead);

            mAgentCmd_mapKey = fotaPartAddressHexStr + Converter.byte2HexStr((byte) 0);
            RaceCmdStorageGetPartitionErasedStatus racePacket_agent = new RaceCmdStorageGetPartitionErasedStatus((byte) 0,
                    mOtaMgr.getFotaStorageType(),
                    fotaPartAddress,
                    partLen);

            // Each request is both queued for sending and registered under its key, so responses
            // can be matched and isCompleted can check every request's flag.
            mCmdPacketQueue.offer(racePacket_agent);
            mCmdPacketMap.put(mAgentCmd_mapKey, racePacket_agent);

            mClientCmd_mapKey = fotaPartAddressHexStr + Converter.byte2HexStr((byte) 1);
            RaceCmdStorageGetPartitionErasedStatus racePacket_partner = new RaceCmdStorageGetPartitionErasedStatus((byte) 1,
                    mOtaMgr.getFotaStorageType(),
                    fotaPartAddress,
                    partLen);
            mCmdPacketQueue.offer(racePacket_partner);
            mCmdPacketMap.put(mClientCmd_mapKey, racePacket_partner);

        } catch (IOException e) {
            gLogger.e(e);
            mOtaMgr.notifyErrorCode(LorvevelFotaErrorEnum.EXCEPTION);
            return;
        }
        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;

        // Each partition counts as 16 units, divided by gPageCountOfWriteCmd and rounded up; e.g.
        // 10 partitions give 160, and with 3 per command that is 53 + 1 = 54. The left map feeds
        // the plain totals and the right map the relay totals.
        gTotalEraseCmdCount = getTwsLeftDeviceDiffPartitions().values().size();
        gTotalWriteCmdCount = (gTotalEraseCmdCount * 16);
        gTotalWriteCmdCount = (gTotalWriteCmdCount / gPageCountOfWriteCmd) + ((gTotalWriteCmdCount % gPageCountOfWriteCmd) != 0 ? 1 : 0);

        gTotalRelayEraseCmdCount = getTwsRightDeviceDiffPartitions().values().size();
        gTotalRelayWriteCmdCount = (gTotalRelayEraseCmdCount * 16);
        gTotalRelayWriteCmdCount = (gTotalRelayWriteCmdCount / gPageCountOfWriteCmd) + ((gTotalRelayWriteCmdCount % gPageCountOfWriteCmd) != 0 ? 1 : 0);

        gLogger.d(TAG, "state = mInitialQueuedSize: " + mInitialQueuedSize);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {

        // Only INDICATION responses with status 0 are decoded; anything else returns false without
        // touching any state.
        if (raceType != RaceType.INDICATION) {
            gLogger.d(TAG, "state = raceType: " + raceType);
            return false;
        }

        if (status != 0) {
            return false;
        }

        // The 19 bytes cover the fixed header: role at offset 8, address at 9–12, size at 13–16
        // and bitmap length at 17–18, with the bitmap starting at 19.
        if (payload == null || payload.length < 19) {
            gLogger.d(TAG, "state = payload too short");
            return false;
        }

        byte role = payload[8];
        gLogger.d(TAG, "state = role: " + Converter.byte2HexStr(role));

        //partition_addr
        byte[] addr = new byte[4];
        System.arraycopy(payload, 9, addr, 0, addr.length);
        gLogger.d(TAG, "state = partitionAddress: " + Converter.byte2HexStr(addr));

        //fw_size
        byte[] fwSize = new byte[4];
        System.arraycopy(payload, 13, fwSize, 0, fwSize.length);

        gLogger.d(TAG, "state = partitionLength: " + Converter.byte2HexStr(fwSize));

        // totalBitNum = fwSize / 4096
        int totalBitNum = Converter.bytesToInt32(fwSize) / 4096;
        gLogger.d(TAG, "state = totalBitNum: " + totalBitNum);

        //erase_status_len
        byte[] erase_len = new byte[2];
        System.arraycopy(payload, 17, erase_len, 0, erase_len.length);
        gLogger.d(TAG, "state = eraseStatusSize: " + Converter.byte2HexStr(erase_len));

        int eraseStatusLen = Converter.bytesToU16(erase_len[1], erase_len[0]);
        gLogger.d(TAG, "state = eraseStatusByteLen: " + eraseStatusLen);

        // A declared bitmap length that runs past the payload is rejected, so the copy below stays
        // in bounds.
        if (eraseStatusLen > payload.length - 19) {
            gLogger.d(TAG, "state = eraseStatus length exceeds payload");
            return false;
        }

        //erase_status
        byte[] erase_status = new byte[eraseStatusLen];
        System.arraycopy(payload, 19, erase_status, 0, erase_status.length);

        gLogger.d(TAG, "state = eraseStatus: " + Converter.byte2HexStr(erase_status));

        // This must match the keys built in genRacePackets. A response with another address or
        // role finds no packet, yet its bitmap is still applied below.
        String key = Converter.byte2HexStr(addr)
                + Converter.byte2HexStr(role);//roles should be set right.

        gLogger.d(TAG, "state = mapKey: " + key);

        RacePacket packet = mCmdPacketMap.get(key);
        if (packet != null) {
            if (packet.isRespStatusSuccess()) {
                //this response already parsed, so we don't need to re-parse it.
                return false;
            }
            packet.setIsRespStatusSuccess();

            mResonseCounter++;

            gLogger.d(TAG, "state = " + String.format(Locale.US, "GetPartitionEraseStatus: %d / %d", mResonseCounter, mInitialQueuedSize));
        }

        // 判斷 erase_status 紀錄哪幾個 partition 已經清除，底下程式碼將其記錄到 PARTITION_DATA.mIsErased 變數上
        HashMap<String, PARTITION_DATA> hashMapData;
        // == binds before ^, so the test is (role is 0) XOR (agent is right). Role 0 thus maps to
        // the agent's side and role 1 to the other side; e.g. role 0 with the agent on the right
        // picks the right map.
        if (role == 0 ^ mOtaMgr.checkAgentIsRight()) {
            hashMapData = getTwsLeftDeviceDiffPartitions();
        } else {
            hashMapData = getTwsRightDeviceDiffPartitions();
        }

        int newErasedNum = 0;
        // The maps keep insertion order, which is address order, so list index i is the partition
        // at start + i × 4096 and pairs with bit i.
        ArrayList<PARTITION_DATA> dataList = new ArrayList<>(hashMapData.values());
        // Bits are read only up to the smallest of the reported count, the bits present and the
        // partitions held. Partitions past that keep their earlier flag and are not counted, so
        // that side cannot reach all-erased.
        int bitNum = Math.min(totalBitNum, Math.min(erase_status.length * 8, dataList.size()));
        for (int i =0 ; i< bitNum; i++) {
            boolean isErased;
            //bit i is stored MSB-first in byte i / 8
            int pos = i % 8;
            // E.g. i = 10 reads byte 1 with mask 0x80 >> 2 = 0x20.
            int newErasedVal = (0x80 >> pos);
            if ((erase_status[i / 8] & newErasedVal) == newErasedVal) {
                isErased = true;
            } else {
                isErased = false;
            }

            PARTITION_DATA data = dataList.get(i);
            data.mIsErased = isErased;
            if (data.mIsErased) newErasedNum++;
            gLogger.d(TAG, "state = partition " + i + " isErased: " + isErased);
        }

        // Counts are stored by role, not by side, so the agent counters stay with role 0 whichever
        // ear the agent is on.
        if (role ==0) {
            mAgentPartitionNum = hashMapData.size();
            mAgentErasedNum = newErasedNum;
        }else {
            mClientPartitionNum = hashMapData.size();
            mClientErasedNum = newErasedNum;
        }
        return true;
    }

    @Override
    public final boolean isCompleted() {
        // Completion requires every registered request to have a response already flagged as
        // successful.
        for (RacePacket racePacket : mCmdPacketMap.values()) {
            if (!racePacket.isRespStatusSuccess()) {
                return false;
            }
        }

        // No request was queued (reading the image failed), so there is nothing to complete.
        if (mCmdPacketMap.isEmpty()) {
            return false;
        }

        gLogger.d(TAG, "state = all resp collected");


        // Despite the names, agentList is the left map and partnerList is the right map, whichever
        // side the agent is on.
        ArrayList<PARTITION_DATA> agentList = new ArrayList<>(getTwsLeftDeviceDiffPartitions().values());
        ArrayList<PARTITION_DATA> partnerList = new ArrayList<>(getTwsRightDeviceDiffPartitions().values());

        // If every partition on both sides is erased, the compare and erase stages are skipped.
        // Otherwise, if the first partition on each side is erased, only the compare stages are
        // skipped; otherwise mSkipType is left as it was. The stage reports completion in every
        // case.
        if (mAgentErasedNum == mAgentPartitionNum && mClientErasedNum == mClientPartitionNum) {
            gLogger.d(TAG, "state = SKIP_TYPE.CompareErase_stages");
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages;
        } else {
            PARTITION_DATA agentData = agentList.get(0);
            PARTITION_DATA partnerData = partnerList.get(0);
            if (agentData.mIsErased && partnerData.mIsErased){
                gLogger.d(TAG, "state = SKIP_TYPE.Compare_stages");
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.Compare_stages;
            }
        }
        return true;
    }
}
