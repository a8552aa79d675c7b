/*
 * Turns the module 0x0008 setting on or off. The constructor records the wanted state, and
 * genRacePackets sends it with race ID 11394 as the module bytes plus a 1 or 0 byte.
 * parsePayloadAndCheckCompeted confirms the reply and tells the listener manager the new state.
 * The packet passes between the two methods through mCmdPacketMap under TAG.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageSetAdvancedPassthroughStatus  extends MmiStage {
    short MODULE_ID = 0x0008;
    /**
     * This field holds the state requested in the constructor; it is used both to build the
     * request and to report the result.
     */
    boolean mIsEnabled = false;

    public MmiStageSetAdvancedPassthroughStatus (LorvevelMmiMgr1568 lorvevelMmiMgr, boolean isEnabled) {
        super(lorvevelMmiMgr);
        TAG = "MmiStageSetAdvancedPassthroughStatus";
        mIsEnabled = isEnabled;
        mRaceId = 11394;
        mRaceRespType = RaceType.RESPONSE;
    }
    @Override
    public final void genRacePackets() {
        // The payload is 0x08, 0x00, then 1 for enabled or 0 for disabled; enabling sends 08 00
        // 01.
        byte[] payloadAry = new byte[3];
        payloadAry[0] = (byte) (MODULE_ID & 0xFF);
        payloadAry[1] = (byte) ((MODULE_ID >> 8) & 0xFF);

        if (mIsEnabled)
            payloadAry[2] = (byte) 1;
        else
            payloadAry[2] = (byte) 0;

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, this.mRaceId, payloadAry);
        this.mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
/*
            status:    payload[6]
            Module ID: payload[7..8]
 */
        if (raceId == mRaceId && payload.length >= 9
                && payload[7] == (byte)(MODULE_ID & 0xFF) && payload[8] == (byte)((MODULE_ID >> 8) & 0xFF)) {
            // The result comes from payload[6], not the status argument; the guard of at least 9
            // bytes keeps payload[6..8] in bounds.
            if (payload[6] == 0) {
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                // The value reported is the one requested in the constructor, not one read back
                // from the reply.
                gLorvevelMmiListenerMgr.notifyAdvancedPassthroughOnOff(mIsEnabled?(byte)1:(byte)0);
            } else {
                gLogger.d(TAG, "status= " + Converter.byte2HexStr(payload[6]));
                // A nonzero result marks the packet Error, while a mismatched reply below gets
                // NotSend.
                packet.setPacketStatusEnum(PacketStatusEnum.Error);
                mStatusCode = -1;
            }
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
        }
    }
}
