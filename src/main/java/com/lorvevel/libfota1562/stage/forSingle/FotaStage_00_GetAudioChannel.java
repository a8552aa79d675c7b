/*
 * Sends one NV key read for the agent. On the answer it stores the audio channel byte in the
 * manager and records the raw read there. Any answer, long or short, marks the command successful
 * with status 0, so this stage never fails on its answer.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

/**
 * Reads the agent's audio channel from the NV key, and reports 0xff when the reply is too short.
 */
public class FotaStage_00_GetAudioChannel extends FotaStage {

    public FotaStage_00_GetAudioChannel(Lorvevel1562FotaMgr fotaMgr) {
        super(fotaMgr);
        TAG = "00_GetAudioChannel";

        mRaceId = 0x0A00;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // NV key 0xF2B5, little endian
        byte[] payload = {(byte) 0xB5, (byte) 0xF2};
        placeCmd(genReadNvKeyPacket(payload));
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // Thirteen bytes are required although only byte 9 is read. A shorter payload takes the
        // 0xff branch instead of indexing past the end. The read event is tagged with the negation
        // of mIsRelay.
        if (payload.length >= 13) {
            mOtaMgr.setAgentAudioChannel(payload[9]);
            mOtaMgr.addReadNvKeyEvent("0xF2B5", payload, !mIsRelay);
        } else {
            mOtaMgr.setAgentAudioChannel((byte) 0xff);
        }
        // The incoming status is only logged; success is set whatever it was.
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mStatusCode = 0;
        return packet.getPacketStatusEnum();
    }
}
