/*
 * Sends the scan command through a relay wrapper. The constructor switches to the relay ids,
 * suffixes TAG and sets role PARTNER, and genRacePackets wraps the one-byte mode command before
 * queuing it.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

import java.io.ByteArrayOutputStream;

public class MmiStageScanBroadcastSourceBisRelay extends MmiStageScanBroadcastSourceBis {

    public MmiStageScanBroadcastSourceBisRelay(LorvevelMmiMgr158x mgr, byte mode) {
        super(mgr, mode);
        mRaceId              = 3329;
        mRaceRespType        = RaceType.INDICATION;
        mRelayRaceId         = 8704;
        mRelayRaceRespType   = RaceType.RESPONSE;
        mIsRelay             = true;
        TAG = TAG + "Relay";

        mRole = AgentPartnerEnum.PARTNER;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream payloadData = new ByteArrayOutputStream();
        payloadData.write(mMode);
        byte[] payload = payloadData.toByteArray();

        // Built with mRelayRaceId, which holds the parent's command id after the constructor
        // replaced mRaceId with the outer relay id.
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        RacePacket wrappedRP = createWrappedRelayPacket(racePacket);

        mCmdPacketQueue.offer(wrappedRP);
        mCmdPacketMap.put(TAG, wrappedRP);
    }
}
