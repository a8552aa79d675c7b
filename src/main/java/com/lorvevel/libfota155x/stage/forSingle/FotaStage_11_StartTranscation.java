/*
 * Sends one command with no payload and settles its packet from the reply status through the
 * inherited updatePacketStatus. The packet is queued for sending and also stored under TAG in
 * mCmdPacketMap.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_11_StartTranscation extends FotaStage {
    public FotaStage_11_StartTranscation(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);

        TAG = "11_StartTranscation";
        mRaceId = 7178;
        mRaceRespType = RaceType.RESPONSE;

        mFotaStageIndex = FotaStageEnum.StartTranscation;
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

        // Only the status byte decides the outcome; raceId, payload and raceType are ignored.
        updatePacketStatus(status);
    }
}
