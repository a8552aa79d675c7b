/*
 * Loads each image fully into memory and cuts it into 4 KB chunks keyed by hex address, then sends
 * one erase-status query per earbud covering its whole range. Each answer is matched to its query
 * by address plus role, and its bitmap flags that side's chunks in order. A skip type is chosen
 * only once both queries are marked Success.
 */
package com.lorvevel.libfota155x.stage.forTws;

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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Splits the image of each TWS side into 4 KB partitions (the right or left map, by the agent's
 * side; one image serves both when no partner image is given) and asks each earbud (role 0 agent,
 * 1 partner) for the erase status of its range in one query. Each partition is flagged from the
 * returned bitmap; once both have answered, the compare (and erase) stages that can be skipped are
 * chosen, as the single-device stage does.
 */
public class FotaStage_22_TwsGetEraseStatus extends FotaStage {

    public FotaStage_22_TwsGetEraseStatus(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "22_TwsGetEraseStatus";
        mRaceId = 1075;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.TwsGetEraseStatus;
    }

    @Override
    public final void genRacePackets() {
        // New maps are made rather than cleared, so chunks from an earlier run are not mixed in.
        newTwsDeviceDiffPartitions();
        boolean agentIsRight = mOtaMgr.checkAgentIsRight();
        LinkedHashMap<String, PARTITION_DATA> agentMap = agentIsRight ? getTwsRightDeviceDiffPartitions() : getTwsLeftDeviceDiffPartitions();
        LinkedHashMap<String, PARTITION_DATA> partnerMap = agentIsRight ? getTwsLeftDeviceDiffPartitions() : getTwsRightDeviceDiffPartitions();
        try {
            byte[] agentImage;
            byte[] partnerImage;
            // With a single stream, the same byte array serves as both images, so both maps get
            // identical chunks at their own start addresses.
            if (mOtaMgr.getFotaInputStream() != null) {
                agentImage = readAll(mOtaMgr.getFotaInputStream());
                partnerImage = agentImage;
            } else {
                agentImage = readAll(mOtaMgr.getFotaInputStreamAgent());
                partnerImage = readAll(mOtaMgr.getmFotaInputStream_Partner());
            }
            queueQuery(AgentPartnerEnum.AGENT, mOtaMgr.getFotaAgentPartitionStartAddress(), agentImage, agentMap);
            queueQuery(AgentPartnerEnum.PARTNER, mOtaMgr.getFotaPartnerPartitionStartAddress(), partnerImage, partnerMap);
        } catch (Exception e) {
            mErrorCode = FotaErrorEnum.EXCEPTION;
            gLorvevelFotaListenerMgr.notifyAppListenerError(mFotaStageIndex, mErrorCode, e.getMessage());
            return;
        }
        // The totals count one erase per agent chunk and 16 writes of 256 bytes per chunk: a 100
        // KB image gives 25 erases and 400 writes.
        gTotalEraseCmdCount = agentMap.size();
        gTotalWriteCmdCount = gTotalEraseCmdCount * 16;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /** Fills one side's map with the image's 4 KB partitions and queues that side's query. */
    private void queueQuery(AgentPartnerEnum role, int startAddress, byte[] image, LinkedHashMap<String, PARTITION_DATA> map) {
        int address = startAddress;
        // The last chunk may be shorter. A 10,000-byte image gives chunks of 4096, 4096 and 1808
        // bytes at start, start+0x1000 and start+0x2000.
        for (int offset = 0; offset < image.length; offset += 4096) {
            byte[] partitionAddress = Converter.intToByteArray(address);
            byte[] data = Arrays.copyOfRange(image, offset, Math.min(offset + 4096, image.length));
            map.put(Converter.byte2HexStr(partitionAddress), new PARTITION_DATA(partitionAddress, data, data.length));
            address += 4096;
        }
        byte roleId = (byte) role.ordinal();
        byte[] cmdStartAddress = Converter.intToByteArray(startAddress);
        // The queried length covers whole chunks, so 3 chunks ask for 12288 bytes even when the
        // image ends sooner.
        RacePacket packet = new RaceCmdStorageGetPartitionErasedStatus(roleId, mOtaMgr.getFotaStorageType(), cmdStartAddress, Converter.intToByteArray(map.size() * 4096));
        mCmdPacketQueue.offer(packet);
        // The key joins start address and role, both echoed in the answer, so each side's answer
        // finds its own packet even when both start addresses are equal.
        mCmdPacketMap.put(Converter.byte2HexStr(cmdStartAddress) + Converter.byte2HexStr(roleId), packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // role at 8, address at 9-12, length at 13-16, bitmap size at 17-18, bitmap from 19
        if (payload == null || payload.length < 19) {
            return;
        }
        byte role = payload[8];
        byte[] addressBytes = Arrays.copyOfRange(payload, 9, 13);
        int totalBitNum = Converter.bytesToInt32(Arrays.copyOfRange(payload, 13, 17)) / 0x1000;
        RacePacket packet = mCmdPacketMap.get(Converter.byte2HexStr(addressBytes) + Converter.byte2HexStr(role));
        if (packet == null) {
            return;
        }
        int bitmapLen = Converter.bytesToU16(payload[18], payload[17]);
        // A failed status, or a bitmap longer than the bytes actually received, marks the query
        // for resending instead of reading past the end.
        if (status != 0 || bitmapLen > payload.length - 19) {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }
        packet.setPacketStatusEnum(PacketStatusEnum.Success);

        List<PARTITION_DATA> dataList = partitionsOf(role);
        // Only bits backed by all three limits are read: the echoed length divided by 4096, the
        // bitmap's bits, and the chunks held. For example, 20 chunks with a 2-byte bitmap check
        // 16.
        int checkBitNum = Math.min(totalBitNum, Math.min(bitmapLen * 8, dataList.size()));
        for (int i = 0; i < checkBitNum; i++) {
            // Bits run most significant first, so chunk 0 is 0x80 of byte 19 and chunk 9 is 0x40
            // of byte 20.
            int bitSelect = 128 >> (i % 8);
            dataList.get(i).mIsErased = (payload[19 + i / 8] & bitSelect) == bitSelect;
        }

        if (isCompleted()) {
            List<PARTITION_DATA> agentList = partitionsOf((byte) AgentPartnerEnum.AGENT.ordinal());
            List<PARTITION_DATA> partnerList = partitionsOf((byte) AgentPartnerEnum.PARTNER.ordinal());
            // When every chunk on both sides is erased, compare and erase are skipped. When only
            // the first chunk of each side is erased, compare alone is skipped. An empty side
            // counts as all erased.
            if (isAllErased(agentList) && isAllErased(partnerList)) {
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages;
            } else if (!agentList.isEmpty() && !partnerList.isEmpty()
                    && agentList.get(0).mIsErased && partnerList.get(0).mIsErased) {
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.Compare_stages;
            }
        }
    }

    /** Role 0 is the agent, whose image is in the right map when the agent is the right side. */
    private List<PARTITION_DATA> partitionsOf(byte role) {
        // An agent role with a right agent, or a partner role with a left agent, means the right
        // map. The list is new, but its chunks are the map's own objects.
        boolean right = (role == AgentPartnerEnum.AGENT.ordinal()) == mOtaMgr.checkAgentIsRight();
        return new ArrayList<>((right ? getTwsRightDeviceDiffPartitions() : getTwsLeftDeviceDiffPartitions()).values());
    }
}
