/*
 * Sends a two-byte command, the type byte 0xFE and a caller-supplied mode, and reports success
 * when a reply with the same race id echoes that type. AdvancedStageSetAdaptiveEqDetectionStatus
 * uses the same id 3587 with type 0xFD, so the type check on byte 7 keeps each stage from
 * accepting the other's reply. The sent packet must already be in mCmdPacketMap under TAG for
 * parsing to record its status.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AdvancedStageSetAdaptiveEqStatus extends AncStage {
    private byte mMode;
    private byte mType = (byte)0xFE;


    public AdvancedStageSetAdaptiveEqStatus(LorvevelAncMgr ancMgr, int mode) {
        super(ancMgr);
        TAG = "AdvancedStageSetAdaptiveEqStatus";

        mRaceId = 3587;
        mRaceRespType = RaceType.RESPONSE;

        // The cast keeps only the low eight bits; for example, mode 257 is sent as 1.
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
            // Reports byte 6 of the reply together with the mode that was requested.
            gLorvevelAncListenerMgr.notifyAdaptiveEqStatus(payload[6], mMode);
        }
        else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
