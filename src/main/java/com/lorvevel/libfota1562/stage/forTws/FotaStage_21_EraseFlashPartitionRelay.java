/*
 * Erases, for the target role, each partition that differs and is not yet marked erased, queuing
 * one relayed erase command per partition that is addressed to every queried recipient.
 * genRacePackets walks getSingleDeviceDiffPartitions between two calls to
 * reverseSingleDeviceDiffPartitions. Each wrapped command is keyed by the partition address in
 * hex. Replies are matched by payload bytes 10 to 13, and the stage completes once every packet in
 * mCmdPacketMap is Success. The real erase command count for the target role is reset, then
 * incremented per queued command.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class FotaStage_21_EraseFlashPartitionRelay extends FotaStage {
    /**
     * Role whose real erase count is tracked; the partner role by default.
     */
    protected int mTargetRoleId = AgentPartnerEnum.PARTNER.getId();
    /**
     * Set to the queue size at the end of genRacePackets; mResonseCounter counts successful
     * replies and is reset at the same point.
     */
    private int mInitialQueuedSize = 0;
    private int mResonseCounter = 0;

    public FotaStage_21_EraseFlashPartitionRelay(Lorvevel1562FotaMgr otaMgr) {
        super(otaMgr);
        TAG = "21_EraseFlashPartitionRelay";
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;

        mRelayRaceId = 1028;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;

        mFotaStageIndex = FotaStageEnum.TwsErasePartition;
    }

    @Override
    public final void genRacePackets() {
        // Reset first so a repeated run does not add to an earlier count.
        setRealEraseCmdCount(mTargetRoleId, 0);

        reverseSingleDeviceDiffPartitions();
        for (PARTITION_DATA pData : getSingleDeviceDiffPartitions()) {
            // Only partitions that differ and are not yet erased get a command.
            if (!pData.mIsDiff || pData.mIsErased) {
                continue;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Per partition the payload is a count byte, then for each queried entry: recipient,
            // storage type, the partition address bytes and the length bytes from
            // Converter.intToByteArray. Every entry carries the same address and length.
            baos.write(gRespQueryPartitionInfos.length);
            try {
                for (int i = 0; i < gRespQueryPartitionInfos.length; i++) {

                    baos.write(gRespQueryPartitionInfos[i].Recipient);
                    baos.write(gRespQueryPartitionInfos[i].StorageType);
                    baos.write(pData.mAddr);
                    baos.write(Converter.intToByteArray(pData.mDataLen));
                }
            } catch (IOException e) {
                // On failure the method returns before the second reverse call and before the
                // counters are set.
                e.printStackTrace();
                return;
            }
            byte[] payload = baos.toByteArray();

            RacePacket cmd = new RacePacket(RaceType.CMD_NEED_RESP, 1028);
            cmd.setPayload(payload);
            // The same hex address keys the map and is set on the packet, so two partitions with
            // equal addresses leave only the later packet in the map.
            String qKey = Converter.byte2HexStr(pData.mAddr);
            placeCmd(cmd, qKey);
            setRealEraseCmdCount(mTargetRoleId, getRealEraseCmdCount(mTargetRoleId) + 1);
        }
        // Called again after the loop, mirroring the call before it.
        reverseSingleDeviceDiffPartitions();

        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;
    }

    @Override
    protected final void placeCmd(RacePacket cmd, String qKey) {
        RacePacket finalCmd = createWrappedRelayPacket(cmd);
        finalCmd.setQueryKey(qKey);
        mCmdPacketQueue.offer(finalCmd);
        mCmdPacketMap.put(qKey, finalCmd);
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // Reply bytes 10 to 13 are read as the address key that placeCmd registered.
        byte[] reqFakeScatterPktSN = Arrays.copyOfRange(payload, 10, 14);
        RacePacket cmdPacket = mCmdPacketMap.get(Converter.byte2HexStr(reqFakeScatterPktSN));
        // Replies for addresses not in the map change nothing and report Sent.
        if (cmdPacket == null) {
            return PacketStatusEnum.Sent;
        }
        if (status == 0 || status == -48 || status == -47) {
            mResonseCounter++;
            cmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            cmdPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
        return cmdPacket.getPacketStatusEnum();
    }

    @Override
    public final boolean isCompleted() {
        // Any packet not yet Success, including one marked Error, keeps the stage incomplete; an
        // empty map counts as complete.
        for (RacePacket p : mCmdPacketMap.values()) {
            if (p.getPacketStatusEnum() != PacketStatusEnum.Success) {
                gLogger.d(TAG, "addr is not resp yet: " + Converter.byte2HexStr(p.getAddr()));
                return false;
            }
        }

        logCompletedTime();
        return true;
    }
}
