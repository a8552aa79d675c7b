/*
 * Switches the peer key-map write to its relay form by setting the relay fields after the parent
 * constructor; genRacePackets reads those fields when it builds the packet.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libmmi.LorvevelMmiMgr;

/** MmiStageSetPeerKeyMap for the partner: the NV write inside the relay command 0x0D01. */
public class MmiStageSetPeerKeyMapRelay extends MmiStageSetPeerKeyMap {

    public MmiStageSetPeerKeyMapRelay(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x0A01;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }
}
