/*
 * Reads the auto power-off setting. genRacePackets queues one request with race ID 11395 for
 * module 0x0001. parsePayloadAndCheckCompeted decodes the mode and timeout fields of the reply and
 * reports them to the listener manager. The request packet passes between the two methods through
 * mCmdPacketMap under TAG.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageGetAutoPowerOffStatus extends MmiStage {
    short MODULE_ID = 0x0001;

    public MmiStageGetAutoPowerOffStatus(LorvevelMmiMgr1568 lorvevelMmiMgr) {
        super(lorvevelMmiMgr);
        TAG = "MmiStageGetAutoPowerOffStatus";
        mRaceId = 11395;
        mRaceRespType = RaceType.RESPONSE;
    }
    @Override
    public final void genRacePackets() {
        // The module ID is written low byte first, as the bytes 0x01, 0x00.
        byte[] payloadAry = new byte[2];
        payloadAry[0] = (byte) (MODULE_ID & 0xFF);
        payloadAry[1] = (byte) ((MODULE_ID >> 8) & 0xFF);
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, this.mRaceId, payloadAry);
        this.mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        /*
            Module ID: payload[7..8]
            mode: payload[9..10]
            auto power off time: payload[11..12]
         */
        if (raceId == mRaceId && payload.length >= 13
                && payload[7] == (byte)(MODULE_ID & 0xFF) && payload[8] == (byte)((MODULE_ID >> 8) & 0xFF)) {
            // These reads come after the guard: a length of at least 13 keeps payload[9..12] in
            // bounds, and payload[7..8] must be 0x01, 0x00.
            byte mode_min_h = payload[10];
            byte mode_min_l = payload[9];

            byte time_minutes_L = payload[11];
            byte time_minutes_H = payload[12];
            int mode_min = (0 | mode_min_l) + (mode_min_h << 8);

            // The masks stop sign extension. A low byte of 0x2C and a high byte of 0x01 give
            // 0x012C = 300, and a low byte of 0xF0 counts as 240, not -16.
            int time_minutes = (0x00FF & time_minutes_L) + ((time_minutes_H << 8) & 0xFF00);

            if (status == 0) {
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                // A zero mode reports a time of 0 whatever payload[11..12] hold; any other mode
                // sends time_minutes along with the mode cast back to a byte.
                if(mode_min==0) {
                    gLorvevelMmiListenerMgr.notifyAutoPowerOffStatus((byte)mode_min, 0);
                }
                else {
                    gLorvevelMmiListenerMgr.notifyAutoPowerOffStatus((byte)mode_min, time_minutes);
                }
            } else {
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
        }
    }
}
