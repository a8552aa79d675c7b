/*
 * Reads one NV key from the partner earbud through a relay and hands the byte at payload index 9
 * to the manager as the partner audio channel. The read command comes from genReadNvKeyPacket and
 * is wrapped and queued. The reply is matched back to that queued packet through mCmdPacketMap
 * under TAG.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

public class FotaStage_00_GetAudioChannelRelay extends FotaStage {

    public FotaStage_00_GetAudioChannelRelay(Lorvevel1562FotaMgr fotaMgr) {
        super(fotaMgr);
        TAG = "00_GetAudioChannelRelay";

        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x0A00;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        // NV key 0xF2B5, little endian
        byte[] payload = {(byte) 0xB5, (byte) 0xF2};
        RacePacket packet = genReadNvKeyPacket(payload);
        placeCmd(packet);
    }

    @Override
    protected final void placeCmd(RacePacket packet) {
        RacePacket wrappedPacket = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(wrappedPacket);
        mCmdPacketMap.put(TAG, wrappedPacket);
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // A reply of thirteen or more bytes counts as a full reply, and index 9 is taken as the
        // channel.
        if (payload.length >= 13) { // resp ok
            byte audioChannel = payload[9];
            passToMgr(audioChannel);
            // !mIsRelay is false here, because the constructor sets mIsRelay to true.
            mOtaMgr.addReadNvKeyEvent("0xF2B5", payload, !mIsRelay);
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mStatusCode = 0;
        } else {
            passToMgr((byte)0xff);
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mStatusCode = 0;
        }
        return packet.getPacketStatusEnum();
    }

    protected final void passToMgr(byte channel) {
        mOtaMgr.setPartnerAudioChannel(channel);
    }

}
