/*
 * Reads the whole image and cuts it into 4096-byte blocks at consecutive flash addresses from the
 * queried partition address. The blocks are stored as the shared diff partition list, and one
 * erase-status query is sent for the range. The parser decodes the returned bitmap into each
 * block's erased flag, which later stages read, and sets the skip type when every block is erased.
 * genRacePackets also sets the total erase and write counts that the write stage's real count is
 * measured against.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Splits the image into 4K blocks at the queried partition's address and asks the agent which of
 * them are already erased; with all of them erased, the compare and erase stages are skipped.
 */
public class FotaStage_13_GetEraseStatus extends FotaStage {

    protected int mTargetRoleId = AgentPartnerEnum.AGENT.getId();
    /**
     * The caller's stream is read to its end and closed by genRacePackets.
     */
    protected InputStream mInputStream;

    public FotaStage_13_GetEraseStatus(Lorvevel1562FotaMgr mgr, InputStream inputStream) {
        super(mgr);
        TAG = "13_GetEraseStatus";
        mRaceId = 0x0433;
        mRaceRespType = RaceType.INDICATION;
        mInputStream = inputStream;
        mFotaStageIndex = FotaStageEnum.GetEraseStatus;
    }

    @Override
    public final void genRacePackets() {
        int partitionAddress = Converter.bytesToInt32(gRespQueryPartitionInfos[0].Address);
        int sendDataLen = 0;
        byte[] buffer = new byte[4096];
        LinkedList<PARTITION_DATA> partitions = new LinkedList<>();
        try {
            int byteLen;
            // Each read fills at most 4096 bytes, and byteLen is the block's real data length. The
            // addresses and sendDataLen always step by a full 4096.
            while ((byteLen = mInputStream.read(buffer)) != -1) {
                sendDataLen += 4096;
                partitions.add(new PARTITION_DATA(Converter.intToByteArray(partitionAddress), buffer, byteLen));
                partitionAddress += 4096;
            }
            mInputStream.close();
        } catch (Exception e) {
            // On a read failure the listener is told and no packet is queued;
            // setSingleDeviceDiffPartitions is not reached.
            gLorvevel1562FotaListenerMgr.notifyAppListenerError(mFotaStageIndex, FotaErrorEnum.EXCEPTION, e.getMessage());
            return;
        }
        setSingleDeviceDiffPartitions(partitions);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] sendDataLenBytes = Converter.intToByteArray(sendDataLen);
        // Payload: the partition count, then for each partition its recipient, storage type, four
        // address bytes and the four-byte length. Every entry carries the same length, which is
        // the block count times 4096.
        outputStream.write(gRespQueryPartitionInfos.length);
        for (int i = 0; i < gRespQueryPartitionInfos.length; ++i) {
            outputStream.write(gRespQueryPartitionInfos[i].Recipient);
            outputStream.write(gRespQueryPartitionInfos[i].StorageType);
            outputStream.write(gRespQueryPartitionInfos[i].Address, 0, 4);
            outputStream.write(sendDataLenBytes, 0, sendDataLenBytes.length);
        }
        placeCmd(new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, outputStream.toByteArray()));
        mOtaMgr.mProgressRoleIndex = AgentPartnerEnum.AGENT;

        // One erase per 4K block, 16 page writes per block.
        setTotalEraseCmdCount(mTargetRoleId, partitions.size());
        // 16 is 4096 / 256, the page size the write stage uses.
        setTotalWriteCmdCount(mTargetRoleId, partitions.size() * 16);
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // The one queued command is looked up under TAG. With no packet there, the answer is
        // ignored and Sent is returned.
        RacePacket pkg = mCmdPacketMap.get(TAG);
        // Bytes 7 to 19 hold recipient, storage type, erase method, address, length and bitmap size.
        int eraseStatusByteLen = payload.length < 20 ? -1 : Converter.bytesToU16(payload[19], payload[18]);
        // A payload under 20 bytes, or a bitmap length larger than the bytes after offset 20,
        // fails the packet.
        if (pkg == null || eraseStatusByteLen < 0 || eraseStatusByteLen > payload.length - 20) {
            gLogger.d(TAG, "invalid response length");
            if (pkg != null) {
                pkg.setPacketStatusEnum(PacketStatusEnum.Error);
                return PacketStatusEnum.Error;
            }
            return PacketStatusEnum.Sent;
        }
        // Bytes 14 to 17 hold the reported length, and dividing it by 4096 gives the number of
        // blocks, one bitmap bit each. Example: a length of 0x3000 gives 3 bits.
        int totalBitNum = Converter.bytesToInt32(Arrays.copyOfRange(payload, 14, 18)) / 4096;
        byte[] eraseStatus = Arrays.copyOfRange(payload, 20, 20 + eraseStatusByteLen);
        gLogger.d(TAG, "eraseStatus: " + Converter.byte2HexStr(eraseStatus));

        // One status bit per 4K block, most significant bit first
        int erasedNum = 0;
        // The bit count is capped by the reported block count, the bitmap size and the local block
        // list, so neither eraseStatus nor the block index runs past its end.
        int bitNum = Math.min(Math.min(totalBitNum, eraseStatusByteLen * 8), getSingleDeviceDiffPartitions().size());
        for (int i = 0; i < bitNum; i++) {
            // Example: bitmap byte 0xC0 with three blocks marks blocks 0 and 1 (masks 128 and 64)
            // as erased and block 2 (mask 32) as not.
            int mask = 128 >> (i % 8);
            boolean erased = (eraseStatus[i / 8] & mask) == mask;
            setSingleDeviceDiffPartitionsErased(i, erased);
            if (erased) {
                erasedNum++;
            }
        }
        // Only decoded bits are counted. If fewer bits were decoded than there are blocks, no skip
        // is set.
        if (erasedNum == getSingleDeviceDiffPartitions().size()) {
            mSkipType = SKIP_TYPE.CompareErase_stages;
        }
        return updatePacketStatus(status);
    }
}
