/*
 * Starts a transaction on agent and partner by queuing one command with no parameters, whose reply
 * is expected as an indication. The reply's status alone decides the outcome, through the
 * inherited updatePacketStatus.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_20_TwsStartTranscation extends FotaStage {

    public FotaStage_20_TwsStartTranscation(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "20_TwsStartTranscation";
        mRaceId = 7184;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.TwsStartTranscation;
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
        // The payload is not read here; only the status byte affects the packet.
        updatePacketStatus(status);
    }
}
