/*
 * Queues one command whose single payload byte is PROTECT_BIT_UNLOCK (0), then settles the packet
 * from the reply status through updatePacketStatus. Unlike the other stages here, the constructor
 * leaves mFotaStageIndex as the base class set it.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_10_Unlock extends FotaStage {
    
    static final byte PROTECT_BIT_UNLOCK = 0;

    public FotaStage_10_Unlock(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);

        TAG = "10_Unlock";
        mRaceId = 1794;
        mRaceRespType = RaceType.RESPONSE;

        //don't set FotaStage
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, new byte[]{PROTECT_BIT_UNLOCK});
        mCmdPacketQueue.offer(packet);
        // Keyed by TAG so the reply can be matched to this packet.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);

        updatePacketStatus(status);
    }
}
