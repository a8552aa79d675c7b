/*
 * Reads the stored update state of both agent and partner. It queues one command with no
 * parameters. A zero-status reply yields two 2-byte states at offsets 7 and 9, which are passed
 * together to the OTA manager before the packet is marked successful.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_20_TwsQueryState extends FotaStage {

    public FotaStage_20_TwsQueryState(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "20_TwsQueryState";
        mRaceId = 7186;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.TwsQueryState;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, null);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket myPacket = mCmdPacketMap.get(TAG);

        if (status == 0) {
            // 7:2 Agent fota-state
            // 9:2 Partner fota-state

            byte[] agentFotaState = new byte[]{payload[7], payload[8]};
            byte[] partnerFotaState = new byte[]{payload[9], payload[10]};

            mOtaMgr.setAgentClientFotaState(agentFotaState, partnerFotaState);

            myPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        }
        else {
            // A non-zero status marks the packet unsent and skips the manager update entirely.
            myPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
