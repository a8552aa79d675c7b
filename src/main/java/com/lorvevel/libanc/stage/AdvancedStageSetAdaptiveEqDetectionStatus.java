/*
 * Sends a two-byte command, the fixed type byte 0xFD followed by a caller-chosen mode, and reports
 * to the listener manager once a matching reply arrives. AdvancedStageSetAdaptiveEqStatus uses the
 * same race id 3587 with type 0xFE, so the type echoed in byte 7 tells the two replies apart.
 * genRacePackets must run before parsing, since the sent packet is fetched from mCmdPacketMap by
 * TAG.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AdvancedStageSetAdaptiveEqDetectionStatus extends AncStage {
    private byte mMode;
    private byte mType = (byte)0xFD;


    public AdvancedStageSetAdaptiveEqDetectionStatus(LorvevelAncMgr ancMgr,int mode) {
        super(ancMgr);
        TAG = "AdvancedStageSetAdaptiveEqDetectionStatus";

        mRaceId = 3587;
        mRaceRespType = RaceType.RESPONSE;

        // Only the low eight bits of mode are kept; for example, 300 becomes 44.
        mMode = (byte)mode;
    }


    @Override
    public final void genRacePackets() {
        byte[] cmdBuff = new byte[] {mType, mMode};

        RacePacket raceCmd = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId
                , cmdBuff);

        mCmdPacketQueue.offer(raceCmd);
        mCmdPacketMap.put(TAG , raceCmd);
    }


    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // Eight bytes are needed to read byte 7; any mismatch leaves mStatusCode at -1 and the
        // packet NotSend.
        if (raceId == mRaceId && payload.length >= 8  && payload[7] == mType) {
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;
            // Byte 6 of the reply is forwarded with the requested mode, not with a mode read back
            // from the payload.
            gLorvevelAncListenerMgr.notifyAdaptiveEqDetectionStatus(payload[6], mMode);
        }
        else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
