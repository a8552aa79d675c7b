/*
 * Sends one command carrying a caller-chosen 16-bit state value, then settles the packet from the
 * reply status alone. The constructor fixes the command id and the expected response type.
 * genRacePackets queues the single packet and registers it under TAG. The response handler passes
 * the status byte to the inherited updatePacketStatus.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_00_WriteState extends FotaStage {
    private int mStateEnum;
    
    public FotaStage_00_WriteState(LorvevelRaceOtaMgr otaMgr, int stateEnum) {
        super(otaMgr);

        TAG = "00_WriteState";
        mRaceId = 7174;
        mRaceRespType = RaceType.RESPONSE;

        mStateEnum = stateEnum;
        mFotaStageIndex = FotaStageEnum.WriteState;
    }

    @Override
    public final void genRacePackets() {
        // Little-endian encoding of the low 16 bits: a state of 0x0102 becomes {0x02, 0x01}, and
        // any higher bits are dropped.
        byte[] payload = {
                (byte) (mStateEnum & 0xFF),
                (byte) ((mStateEnum >> 8) & 0xFF),
        };
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);

        updatePacketStatus(status);
    }
}
