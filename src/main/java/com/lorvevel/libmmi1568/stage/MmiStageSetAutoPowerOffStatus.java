/*
 * Builds one RACE command with ID 0x2C82 that sets auto power-off on or off with a timeout, then
 * judges the device's reply. genRacePackets encodes module ID 0x0001, the flag and the timeout,
 * queues the packet, and stores it in mCmdPacketMap under TAG. parsePayloadAndCheckCompeted
 * fetches the packet by that key, so generation has to come first. A reply counts only if its race
 * ID and echoed module ID match; its status byte then picks Error or Success.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageSetAutoPowerOffStatus extends MmiStage {
    short MODULE_ID = 0x0001;
    boolean mIsEnabled;
    int mTimeout;

    public MmiStageSetAutoPowerOffStatus(LorvevelMmiMgr1568 mLorvevelMmiMgr1568, boolean isEnabled, int timeout) {
        super(mLorvevelMmiMgr1568);
        TAG = "MmiStageSetAutoPowerOffStatus";
        mIsEnabled = isEnabled;
        mTimeout = timeout;
        mRaceId = 0x2C82;

        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[6];
        payload[0] = (byte) (MODULE_ID & 0xFF);
        payload[1] = (byte) (MODULE_ID >> 8 & 0xFF);

        // Bytes 2 and 3 carry the flag as 1, 0 when enabled and 0, 0 when disabled.
        if (mIsEnabled) {
            payload[2] = 1;
            payload[3] = 0;
        } else {
            payload[2] = 0;
            payload[3] = 0;
        }
        // The timeout goes out as 16-bit little-endian, so 300 (0x012C) gives bytes 0x2C, 0x01,
        // and bits above 16 are dropped.
        payload[4] = (byte) (mTimeout & 0xFF);
        payload[5] = (byte) (mTimeout >> 8 & 0xFF);

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);

        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte race_status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket packet = mCmdPacketMap.get(TAG);

        // The reply must have at least nine bytes, with the module ID echoed low byte first in
        // bytes 7 and 8. Otherwise the packet returns to NotSend and the stage reports failure.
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
            // Byte 6 is zero on this path, so listeners receive 0 here.
            gLorvevelMmiListenerMgr.notifySetAutoPowerOffStatus(payload[6]);
        }
    }
}
