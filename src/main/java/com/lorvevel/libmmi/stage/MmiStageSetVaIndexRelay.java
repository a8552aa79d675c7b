/*
 * Sends the voice-assistant index write to the partner. The relay fields set after the parent
 * constructor make genRacePackets wrap the write and report it as PARTNER.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libmmi.LorvevelMmiMgr;

/** MmiStageSetVaIndex for the partner: the NV write 0x0A01 inside the relay command 0x0D01. */
public class MmiStageSetVaIndexRelay extends MmiStageSetVaIndex {

    public MmiStageSetVaIndexRelay(LorvevelMmiMgr mgr, byte vaIndex) {
        super(mgr, vaIndex);
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x0A01;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }
}
