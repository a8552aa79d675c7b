/*
 * Asks the device which side its agent is on. It queues one command with no parameters. On a
 * zero-status reply, the byte at index 7 is passed to the OTA manager as the agent-is-right flag,
 * and then the packet is marked successful.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_20_CheckAgentChannel extends FotaStage {

    public FotaStage_20_CheckAgentChannel(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "20_CheckAgentChannel";
        mRaceId = 3284;
        mFotaStageIndex = FotaStageEnum.CheckAgentChannel;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, null);
        mCmdPacketQueue.offer(packet);
        // Keyed by TAG so parsePayloadAndCheckCompeted can fetch the same packet when the reply
        // comes in.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket myPacket = mCmdPacketMap.get(TAG);

        if (status == 0) {
            // byte 7 of the response is 1 when the agent is the right side
            final boolean agentIsRight = payload[7] == 1;
            mOtaMgr.setAgentIsRight(agentIsRight);
            myPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        }
        else {
            // A non-zero status leaves the manager's agent side unchanged and only marks the
            // packet unsent.
            myPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
