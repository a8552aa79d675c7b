/*
 * Enables or disables sidetone through module 0x07 of the RACE 0x2C82 command, and reports the
 * requested state to listeners once the device answers with status 0. The packet created in
 * genRacePackets is found again by TAG, so parsing relies on generation having happened first.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageSetSidetoneState extends MmiStage {

    byte mIsEnabled;

    final short MODULE_ID = 0x07;

    public MmiStageSetSidetoneState(LorvevelMmiMgr1568 mgr, boolean isEnabled) {
        super(mgr);
        TAG = "MmiStageSetSidetoneState";
        // The flag is stored as the wire byte 1 or 0, so the same value fills the payload and the
        // notification.
        mIsEnabled = isEnabled ? (byte) 1 : (byte) 0;
        mRaceId = 0x2C82;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[3];
        payload[0] = (byte) (MODULE_ID & 0xFF);
        payload[1] = (byte) (MODULE_ID >> 8 & 0xFF);
        payload[2] = mIsEnabled;

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);

        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte race_status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket packet = mCmdPacketMap.get(TAG);

        // A mismatched ID, a reply under nine bytes, or bytes 7 and 8 other than 0x07, 0x00 leaves
        // the packet NotSend, with mIsRespSuccess false and status code -1.
        if (!(raceId == mRaceId && payload.length >= 9 && payload[7] == (byte) MODULE_ID && payload[8] == (byte) 0x00)) {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
            return;
        }

        // A non-zero status in byte 6 marks the packet Error, and listeners are not notified.
        if (payload[6] != (byte) 0) {
            gLogger.d(TAG, "status= " + Converter.byte2HexStr(payload[6]));
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
            mStatusCode = -1;
            return;

        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifySidetoneState(mIsEnabled);
        }
    }
}
