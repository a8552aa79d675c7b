/*
 * Reads a firmware image from the input stream in 4096-byte chunks and records one partition-data
 * entry per chunk, at consecutive addresses from the first queried partition. It then sends the
 * partner one relay command, race id 1075, that lists every queried partition with the summed
 * chunk length. An indication reply carries a bitmap with one bit per 4K block, which sets each
 * block's erased flag. When every block is already erased, the reply marks the compare and erase
 * stages for skipping.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;

public class FotaStage_23_GetEraseStatusRelay extends FotaStage {

    protected int mTargetRoleId = AgentPartnerEnum.PARTNER.getId();
    protected int mInitialQueuedSize = 0;
    protected int mResonseCounter = 0;
    protected int mErasedNum = 0;

    protected InputStream mInputStream;



    public FotaStage_23_GetEraseStatusRelay(Lorvevel1562FotaMgr mgr) {
        super(mgr);
        TAG = "23_GetEraseStatusRelay";

        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 1075;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
        mFotaStageIndex = FotaStageEnum.TwsGetEraseStatus;
    }

    public FotaStage_23_GetEraseStatusRelay(Lorvevel1562FotaMgr mgr, InputStream mInputStream) {
        super(mgr);
        TAG = "23_GetEraseStatusRelay";

        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 1075;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
        this.mInputStream = mInputStream;
        mTargetRoleId = AgentPartnerEnum.PARTNER.getId();
        mFotaStageIndex = FotaStageEnum.TwsGetEraseStatus;
    }


    @Override
    public final void genRacePackets() {
        // Only the first partition's address seeds the chunk addresses. For example, a start of
        // 0x00200000 and three chunks gives 0x00200000, 0x00201000 and 0x00202000.
        byte[] address_int = gRespQueryPartitionInfos[0].Address;
        int partitionAddress = Converter.bytesToInt32(address_int);

        InputStream fileIs = mInputStream;
        int byteLen = 0;
        int sendDataLen = 0;
        byte[] buffer = new byte[4096];

        LinkedList<PARTITION_DATA> totalPartitionDatasList = new LinkedList<>();
        Arrays.fill(buffer, (byte) 0xFF);

        try {
            while (true) {
                //read 4k
                byteLen = fileIs.read(buffer);
                if (byteLen != -1) {
                } else {
                    break;
                }

                // A full 4096 is added even when the read returns fewer bytes. Reads of 4096, 4096
                // and 1808 therefore give sendDataLen 12288, not 10000.
                sendDataLen += 4096;

                byte[] address_byteArray = Converter.intToByteArray(partitionAddress);
                String address_str = Converter.byte2HexStr(address_byteArray);
                // The actual byteLen goes with the chunk, so a short final read keeps its true
                // size here, while the length sent on the wire stays rounded up.
                PARTITION_DATA singlePatition_data = new PARTITION_DATA(address_byteArray, buffer, byteLen);
                totalPartitionDatasList.add(singlePatition_data);

                //next partition
                partitionAddress += 4096;
            }

            setSingleDeviceDiffPartitions(totalPartitionDatasList);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] sendDataLen_byteArray = Converter.intToByteArray(sendDataLen);
            // OutputStream.write(int) keeps only the low byte, so the partition count is sent as a
            // single byte.
            outputStream.write(gRespQueryPartitionInfos.length);

            //Add Paratition info
            for (int i = 0; i < gRespQueryPartitionInfos.length; ++i) {
                outputStream.write(gRespQueryPartitionInfos[i].Recipient);
                outputStream.write(gRespQueryPartitionInfos[i].StorageType);
                outputStream.write(gRespQueryPartitionInfos[i].Address);
                // Every partition entry gets the same total length computed from the whole stream.
                outputStream.write(sendDataLen_byteArray);
            }

            byte[] payload = outputStream.toByteArray();
            RacePacket cmdPacket = new RacePacket(RaceType.CMD_NEED_RESP, 1075);
            cmdPacket.setPayload(payload);
            placeCmd(cmdPacket);

            // The stream is closed only on the success path; an exception reports the error and
            // returns before this point.
            fileIs.close();
        } catch (Exception e) {
            gLorvevel1562FotaListenerMgr.notifyAppListenerError(mFotaStageIndex, FotaErrorEnum.EXCEPTION, e.getMessage());
            return;
        }

        // Read after placeCmd, so the queued relay packet is included in the count.
        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;

        setTotalEraseCmdCount(mTargetRoleId, getSingleDeviceDiffPartitions().size());
        // The write command total is 16 per erase block, so three diff partitions give 48.
        setTotalWriteCmdCount(mTargetRoleId, getTotalEraseCmdCount(mTargetRoleId) * 16);
    }


    @Override
    protected final void placeCmd(RacePacket aRacePkg) {
        // The command is wrapped for relay, and the wrapped packet is both queued and stored under
        // TAG. parsePayloadAndCheckCompeted looks it up again by that key.
        RacePacket packet = createWrappedRelayPacket(aRacePkg);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
        mOtaMgr.mProgressRoleIndex = AgentPartnerEnum.PARTNER;

    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int aRaceId, byte[] payload, byte theStatus, int aRespType) {
        // Responses other than indications leave the stage waiting in the Sent state.
        if (aRespType != RaceType.INDICATION) {
            return PacketStatusEnum.Sent;
        }

        gLogger.d(TAG, "resp status: " + theStatus);
        mResonseCounter++;

        // The header must reach byte 19, because the fixed fields below occupy offsets 7 to 19 and
        // the bitmap starts at 20.
        if (payload == null || payload.length < 20) {
            return markInvalidResponse();
        }

        // Get Partition info
        byte Recipient = payload[7];
        byte StorageType = payload[8];
        byte EraseMethod = payload[9];
        byte[] Address = new byte[4];
        System.arraycopy(payload, 10, Address, 0, 4);
        gLogger.d(TAG, "partitionAddress: " + Converter.byte2HexStr(Address));
        byte[] Length = new byte[4];
        System.arraycopy(payload, 14, Length, 0, 4);
        gLogger.d(TAG, "partitionLength: " + Converter.byte2HexStr(Length));
        // Block count is the partition length divided by 4096, so a length of 12288 gives 3 bits
        // to read.
        int totalBitNum = Converter.bytesToInt32(Length) / 4096;
        gLogger.d(TAG, "totalBitNum: " + totalBitNum);
        byte[] EraseStatusSize = new byte[2];
        System.arraycopy(payload, 18, EraseStatusSize, 0, 2);
        gLogger.d(TAG, "eraseStatusSize: " + Converter.byte2HexStr(EraseStatusSize));
        int eraseStatusByteLen = Converter.bytesToU16(EraseStatusSize[1], EraseStatusSize[0]);
        gLogger.d(TAG, "eraseStatusByteLen: " + eraseStatusByteLen);
        // The declared bitmap size must fit in the bytes after offset 20. Otherwise the packet is
        // marked Error.
        if (eraseStatusByteLen > payload.length - 20) {
            return markInvalidResponse();
        }
        byte[] eraseStatus = new byte[eraseStatusByteLen];
        System.arraycopy(payload, 20, eraseStatus, 0, eraseStatusByteLen);
        gLogger.d(TAG, "eraseStatus: " + Converter.byte2HexStr(eraseStatus));

        mErasedNum = 0;
        // The loop is capped by the partition blocks, the bits present and the local diff list, so
        // no index can run past any of them. For example, 3 blocks, a 1-byte bitmap and 3 diff
        // entries give 3.
        int bitNum = Math.min(totalBitNum, eraseStatusByteLen * 8);
        bitNum = Math.min(bitNum, getSingleDeviceDiffPartitions().size());
        // One bit per 4K block, most significant bit first
        for (int i = 0; i < bitNum; i++) {
            int byteIndex = i / 8;
            int bitIdx = i % 8;
            // For i = 10, this reads byte 1 with bit index 2, which gives mask 0x20.
            int mask = 128 >> bitIdx;

            boolean erased = (eraseStatus[byteIndex] & mask) == mask;

            setSingleDeviceDiffPartitionsErased(i, erased);
            if (erased) {
                mErasedNum++;
            }
        }

        for (int i = 0; i < eraseStatusByteLen; i++) {
            int bitInt = eraseStatus[i];
            String bitString = String.format("%8s", Integer.toBinaryString(bitInt & 0xFF)).replace(' ', '0'); // Converts to an 8 bit binary string
            gLogger.d(TAG, "eraseStatus: " + bitString);
        }

        // mErasedNum is reset for each reply, so this compares only the counts from the current
        // bitmap.
        if (mErasedNum == getSingleDeviceDiffPartitions().size()) {
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages;
        }

        RacePacket pkg = mCmdPacketMap.get(TAG);
        if (pkg != null) {
            // Check response status
            if (theStatus == 0 ||
                    theStatus == -48 ||
                    theStatus == -47) {
                gLogger.d(TAG, "cmd success");
                pkg.setPacketStatusEnum(PacketStatusEnum.Success);
                reverseSingleDeviceDiffPartitions();
            } else {
                gLogger.d(TAG, "cmd error");
                pkg.setPacketStatusEnum(PacketStatusEnum.Error);
            }
            return pkg.getPacketStatusEnum();
        } else {
            return PacketStatusEnum.Sent;
        }
    }

    /**
     * Marks the stored relay packet as Error for a malformed reply. If no packet was stored under
     * TAG, it returns Sent instead.
     */
    private PacketStatusEnum markInvalidResponse() {
        gLogger.d(TAG, "invalid response length");
        RacePacket pkg = mCmdPacketMap.get(TAG);
        if (pkg == null) {
            return PacketStatusEnum.Sent;
        }
        pkg.setPacketStatusEnum(PacketStatusEnum.Error);
        return pkg.getPacketStatusEnum();
    }

}
