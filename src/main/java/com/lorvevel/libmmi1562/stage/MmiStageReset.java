/*
 * Queues a single reset command, race id 7173, that asks for no response and is filed under TAG
 * "Reset". The class overrides no reply parser.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

public class MmiStageReset extends MmiStage {


    public MmiStageReset(LorvevelMmiMgr mmiMgr)
    {
        super(mmiMgr);
        TAG = "Reset";
        mRaceId = 7173;
        mRaceRespType = RaceType.RESPONSE;
        mIsRelay = false;
    }

    @Override
    public final void genRacePackets() {
        // CMD_NO_RESP, unlike the relay variant, which wraps a CMD_NEED_RESP request.
        RacePacket pkt = new RacePacket(RaceType.CMD_NO_RESP, 7173);
        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }


}
