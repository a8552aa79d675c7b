/*
 * Reads the same NV key as HaStageGetAudiogram but through the partner. The inner read command is
 * wrapped in a relay packet, and the inherited parser handles the reply, reporting it with the
 * partner id because mIsRelay is set.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetAudiogramRelay extends HaStageGetAudiogram {

    /**
     * This field shadows the parent's private field with the same value. The inherited parser
     * compares against the parent's copy.
     */
    private short mNvKeyID = (short) 0xEF20;

    public HaStageGetAudiogramRelay(LorvevelHaMgr gLorvevelHaMgr) {
        super(gLorvevelHaMgr);
        TAG = "HaStageGetAudiogramRelay";


        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;


        mRelayRaceId = 0x0A0C;
        mRelayRaceRespType = RaceType.RESPONSE;

        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        byte[] id = Converter.shortToBytes(mNvKeyID);
        byte[] size = Converter.shortToBytes((short) 1000);
        byte[] payload = new byte[]{id[0], id[1], size[0], size[1]};

        // The inner command carries mRelayRaceId. mRaceId stays the outer relay id.
        RacePacket pkt = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        RacePacket wrappedPkt = createWrappedRelayPacket(pkt);

        mCmdPacketQueue.offer(wrappedPkt);
        mCmdPacketMap.put(TAG, wrappedPkt);
    }
}
