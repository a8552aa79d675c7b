/*
 * Sends the reset command (7173) to the partner by wrapping it in a relay packet with race id 3329
 * that expects an indication. mIsRelay is set, and only the wrapped packet is queued under TAG
 * "ResetRelay".
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

public class MmiStageResetRelay extends MmiStage{

    public MmiStageResetRelay(LorvevelMmiMgr mmiMgr)
    {
        super(mmiMgr);
        TAG = "ResetRelay";
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 7173;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        // The inner request asks for a response, whereas the direct reset stage sends CMD_NO_RESP.
        RacePacket remote_pkt = new RacePacket(RaceType.CMD_NEED_RESP, 7173);
        RacePacket pkt = createWrappedRelayPacket(remote_pkt);
        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }
}
