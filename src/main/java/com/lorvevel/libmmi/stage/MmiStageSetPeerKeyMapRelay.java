package com.lorvevel.libmmi.stage;

import com.lorvevel.libmmi.LorvevelMmiMgr;

/** MmiStageSetPeerKeyMap for the partner: the NV write inside the relay command 0x0D01. */
public class MmiStageSetPeerKeyMapRelay extends MmiStageSetPeerKeyMap {

    public MmiStageSetPeerKeyMapRelay(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        mRaceId = 0x0D01;
        mRaceRespType = 0x5D;
        mRelayRaceId = 0x0A01;
        mRelayRaceRespType = 0x5B;
        mIsRelay = true;
    }
}
