/*
 * Asks the device for the status of module MODULE_ID and forwards the reply to the listener
 * manager. genRacePackets queues one command and stores it in mCmdPacketMap under TAG.
 * parsePayloadAndCheckCompeted finds that packet again under the same key to set its status, so
 * generation must come first.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetAncStatus extends MmiStage {
    /**
     * Sent as command data and matched against bytes 6 and 7 of the reply.
     */
    final short MODULE_ID = 0x005;

    public MmiStageGetAncStatus(LorvevelMmiMgr manager) {
        super(manager);

        mRaceId = 0x0901;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] moduleIdByte = Converter.shortToBytes(MODULE_ID);
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, moduleIdByte);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int cmdId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageGetAncStatus resp packet: "+ Converter.byte2HexStr(payload));

        if (cmdId != mRaceId) return;
        // A nonzero byte 8 drops the reply before any status change.
        if (payload[8] != 0) return;
        short moduleId = Converter.bytesToShort(payload[7], payload[6]);

        gLogger.d(TAG, "module id = "+moduleId);
        if (moduleId != MODULE_ID) return;
        RacePacket packet = mCmdPacketMap.get(TAG);
        // The listener is notified below whichever branch runs.
        if (statusCode == (byte) 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

        byte ancEnable = payload[9];

        // A payload of 13 or more bytes adds a status byte, 12 bytes give enable and gain only,
        // and shorter payloads report a gain of 100.
        if (payload.length >= 13) {
            short gain = Converter.bytesToShort(payload[11], payload[10]);
            byte anc_status = payload[12];
            gLorvevelMmiListenerMgr.notifyAncStatus(ancEnable, gain, anc_status);
        }
        else if (payload.length >= 12) {
            short gain = Converter.bytesToShort(payload[11], payload[10]);
            gLorvevelMmiListenerMgr.notifyAncStatus(ancEnable, gain);
        }
        else {
            gLorvevelMmiListenerMgr.notifyAncStatus(ancEnable, (short) 100);
        }
    }
}
