/*
 * Sends race 0x0D00 with no payload and scans the reply for the first destination of type 0x05.
 * That destination, or null when none is found, goes to gMgrPeqData for the stages that follow.
 * The stage completes whether or not a partner turns up.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libpeq.LorvevelPeqMgr;

/**
 * Asks the device for its available destinations and keeps the partner's (type 0x05) for the
 * relay stages; without a partner, MgrPeqData drops the queued stages.
 */
public class PeqStageGetAvaDst extends PeqStage {

    public PeqStageGetAvaDst(LorvevelPeqMgr mgr) {
        super(mgr);
        mRaceId = 0x0D00;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        return new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
    }

    @Override
    final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        Dst partner = null;
        // (type, id) pairs from offset 6
        for (int i = 6; i < payload.length - 1; i += 2) {
            if (payload[i] == 0x05) {
                partner = new Dst();
                partner.Type = payload[i];
                partner.Id = payload[i + 1];
                break;
            }
        }
        if (partner == null) {
            gLogger.d(TAG, "partner not existing");
        }
        // This runs on both paths, so a reply with no type 0x05 entry passes null on, and
        // completion never depends on finding a partner.
        gMgrPeqData.setAwsPeerDst(partner);
        mIsCompleted = true;
    }
}
