/*
 * Only the constructor differs: it overrides the parent's race ID and response type, so the outer
 * indication is matched and the inner response is parsed. It also sets mIsRelay, so the inherited
 * genRacePackets wraps the write.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

/** MmiStage_WriteNV on the partner: the write 0x0A01 inside the relay command 0x0D01. */
public class MmiStage_WriteNVRelay extends MmiStage_WriteNV {

    public MmiStage_WriteNVRelay(LorvevelMmiMgr mgr, int keyID, byte[] val) {
        super(mgr, keyID, val);
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x0A01;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }
}
