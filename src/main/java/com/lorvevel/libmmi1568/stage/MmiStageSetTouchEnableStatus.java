/*
 * Switches a feature on or off by sending module ID 0x0000 plus a flag byte in a RACE 0x2C82
 * command, then checking the echoed module ID in the reply. Success leads to notifyTouchOnOff with
 * 1 or 0 from the requested state. A non-zero status marks the packet Error, and a mismatched
 * reply marks it NotSend. Both methods share the packet through mCmdPacketMap keyed by TAG.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageSetTouchEnableStatus extends MmiStage {
    short MODULE_ID = 0x0000;
    boolean mIsEnabled;

    public MmiStageSetTouchEnableStatus(LorvevelMmiMgr1568 mLorvevelMmiMgr1568, boolean isEnabled) {
        super(mLorvevelMmiMgr1568);
        TAG = "MmiStageSetTouchEnableStatus";
        mIsEnabled = isEnabled;
        mRaceId = 0x2C82;

        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[3];
        // Module ID 0x0000 makes the first two payload bytes 0x00, 0x00; byte 2 is 1 for enabled
        // and 0 for disabled.
        payload[0] = (byte) (MODULE_ID & 0xFF);
        payload[1] = (byte) (MODULE_ID >> 8 & 0xFF);
        if (mIsEnabled) {
            payload[2] = 1;
        } else {
            payload[2] = 0;
        }

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);

        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte race_status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket packet = mCmdPacketMap.get(TAG);

        // Because the module ID is zero, a valid reply needs bytes 7 and 8 to both be 0x00.
        if (!(raceId == mRaceId && payload.length >= 9 && payload[7] == (byte) (MODULE_ID & 0xFF) && payload[8] == (byte) (MODULE_ID >> 8 & 0xFF))) {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
            return;
        }

        if (payload[6] != 0) {
            gLogger.d(TAG, "status= " + Converter.byte2HexStr(payload[6]));
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
            mStatusCode = -1;
            return;
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyTouchOnOff(mIsEnabled ? (byte) 0x01 : (byte) 0x00);
        }
    }
}
