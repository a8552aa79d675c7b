/*
 * Wraps a raw packet supplied by the caller as a customized stage. The constructor splits off the
 * six-byte header to recover the race id and packet type, and genRacePackets resends the rest. Any
 * reply with the same race id is passed to listeners as a success.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageCommon extends MmiStage {

    private byte[] mPayload;
    private byte mCmdType;

    public MmiStageCommon(LorvevelMmiMgr mgr, byte[] payload, byte respType) {
        super(mgr);

        // Any failure here is only logged and leaves the remaining fields at their defaults, for
        // example when a packet under six bytes makes the array size negative.
        try {
            mIsCustomizedStage = true;

            // Byte0: Packet Header
            // Byte1: Packet Type
            // Byte2: Packet Length_L
            // Byte3: Packet Length_H
            // Byte4: RaceID_L
            // Byte5: RaceID_H
            mRaceId = Converter.bytesToU16(payload[5], payload[4]);

            mCmdType = payload[1];
            mRaceRespType = respType;
            // Example: a 9-byte packet yields a 3-byte payload, copied from index 6 onward.
            mPayload = new byte[payload.length - 6];

            System.arraycopy(payload, 6, mPayload, 0, mPayload.length);
        }
        catch (Exception ex){
            gLogger.e(ex);
        }
    }

    @Override
    public final void genRacePackets() {
        RacePacket pkt = new RacePacket(
                mCmdType,
                mRaceId,
                mPayload);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceRespType) {

        gLogger.d(TAG, "MmiStageCommon resp: " + Converter.byte2HexStr(payload));

        if (mRaceId != raceId) {
            return;
        }

        RacePacket pkt = mCmdPacketMap.get(TAG);
        // The status byte is not checked; a matching race id alone counts as success.
        pkt.setPacketStatusEnum(PacketStatusEnum.Success);

        mIsRespSuccess = true;
        mStatusCode = 0;

        gLorvevelMmiListenerMgr.notifyCustomResp(payload);
    }

}
