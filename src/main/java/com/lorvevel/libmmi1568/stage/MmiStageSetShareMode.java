/*
 * Sets a share mode by sending module ID 0x0C and a mode byte as a RACE 0x0900 command, then reads
 * the reply. Its reply layout differs from the 0x2C82 stages: the module ID is built from bytes 6
 * and 7, and the status sits in byte 8.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageSetShareMode extends MmiStage {

    byte mMode;
    final short MODULE_ID = 0x0C;

    public MmiStageSetShareMode(LorvevelMmiMgr1568 mgr, byte mode) {
        super(mgr);
        TAG = "MmiStageSetShareMode";
        mMode = mode;
        mRaceId = 0x0900;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // The byte order of the module ID comes from Converter.shortToBytes, whose first two bytes
        // are copied into the payload.
        byte[] moduleId = Converter.shortToBytes(MODULE_ID);
        byte[] payload = new byte[3];
        System.arraycopy(moduleId, 0, payload, 0, 2);
        payload[2] = mMode;

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);

        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte race_status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));


        // Replies with another race ID or module ID return without touching the packet or the
        // stage's status fields.
        if (raceId == mRaceId) {
            short mId = Converter.bytesToShort(payload[7], payload[6]);
            gLogger.d(TAG, "module id = " + mId);

            if (mId != MODULE_ID)
                return;

            RacePacket packet = mCmdPacketMap.get(TAG);

            // A non-zero status in byte 8 marks the packet Error and sets status code -1.
            if (payload[8] != (byte) 0) {
                gLogger.d(TAG, "status= " + Converter.byte2HexStr(payload[8]));
                packet.setPacketStatusEnum(PacketStatusEnum.Error);
                mStatusCode = -1;
                return;
            } else {
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                // The status byte is zero here, so listeners receive 0.
                gLorvevelMmiListenerMgr.notifySetShareModeStatus(payload[8]);
            }
        }
    }
}
