/*
 * genRacePackets walks the manager's single-device diff list. It builds one erase command for each
 * block that differs and is not yet erased, and counts the commands per role through
 * setRealEraseCmdCount. Answers are matched to their command by the address echoed in the payload,
 * so several erases can be outstanding at once. Answers with no matching address leave the stage
 * waiting. Completion defers to FotaStage and logs the completion time whenever it reports true.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Queues one erase per differing 4K block of the agent that is not yet erased. Each command is
 * keyed by the hex string of the block address.
 */
public class FotaStage_11_EraseFlashPartition extends FotaStage {
    /**
     * Role whose erase count is tracked. It is protected, so subclasses can count for another
     * side.
     */
    protected int mTargetRoleId = AgentPartnerEnum.AGENT.getId();

    public FotaStage_11_EraseFlashPartition(Lorvevel1562FotaMgr otaMgr) {
        super(otaMgr);
        TAG = "11_EraseFlashPartition";
        mRaceId = 0x0404;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.ErasePartition;
    }

    @Override
    public final void genRacePackets() {
        // Reset first so that regenerating the queue counts only the commands of this pass.
        setRealEraseCmdCount(mTargetRoleId, 0);
        for (PARTITION_DATA pData : getSingleDeviceDiffPartitions()) {
            if (!pData.mIsDiff || pData.mIsErased) {
                continue;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Every command repeats the block for each partition entry: recipient, storage type,
            // the address bytes, then the length bytes from Converter.intToByteArray.
            baos.write(gRespQueryPartitionInfos.length);
            for (int i = 0; i < gRespQueryPartitionInfos.length; i++) {
                baos.write(gRespQueryPartitionInfos[i].Recipient);
                baos.write(gRespQueryPartitionInfos[i].StorageType);
                baos.write(pData.mAddr, 0, pData.mAddr.length);
                byte[] len = Converter.intToByteArray(pData.mDataLen);
                baos.write(len, 0, len.length);
            }
            RacePacket cmd = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, baos.toByteArray());
            cmd.setAddr(pData.mAddr);
            // Keyed by the hex form of the address so that the address echoed in the answer finds
            // this same packet.
            placeCmd(cmd, Converter.byte2HexStr(pData.mAddr));
            // Counts only the commands actually queued. With three diff blocks of which one is
            // already erased, the count ends at 2.
            setRealEraseCmdCount(mTargetRoleId, getRealEraseCmdCount(mTargetRoleId) + 1);
        }
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // The answer carries the erased address at offsets 10 to 13.
        RacePacket cmdPacket = payload.length < 14 ? null
                : mCmdPacketMap.get(Converter.byte2HexStr(Arrays.copyOfRange(payload, 10, 14)));
        if (cmdPacket == null) {
            // An unknown or short answer returns Sent, which leaves the stage waiting rather than
            // failing it.
            return PacketStatusEnum.Sent;
        }
        if (status == 0 || status == -48 || status == -47) {
            cmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            cmdPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
        return cmdPacket.getPacketStatusEnum();
    }

    @Override
    public final boolean isCompleted() {
        if (!super.isCompleted()) {
            return false;
        }
        logCompletedTime();
        return true;
    }
}
