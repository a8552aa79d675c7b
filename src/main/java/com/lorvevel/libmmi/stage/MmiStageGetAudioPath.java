/*
 * Reads the audio path setting of module MODULE_ID and forwards it as one byte to the listener
 * manager. The command carries the module id. The reply is accepted only if its command id
 * matches, byte 8 is zero and the module id in bytes 6 and 7 equals MODULE_ID.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetAudioPath extends MmiStage {
    final short MODULE_ID = 0x000A;

    public MmiStageGetAudioPath(LorvevelMmiMgr manager) {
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
        gLogger.d(TAG, "MmiStageGetAudioPath resp packet: "+ Converter.byte2HexStr(payload));

        if (cmdId != mRaceId) return;
        // Rejected replies leave the stored packet's status untouched.
        if (payload[8] != 0) return;
        short moduleId = Converter.bytesToShort(payload[7], payload[6]);

        gLogger.d(TAG, "module id = "+moduleId);
        if (moduleId != MODULE_ID) return;

        byte audioPath = payload[9];

        RacePacket packet = mCmdPacketMap.get(TAG);
        // Success is set without looking at statusCode, and byte 9 is the reported path.
        packet.setPacketStatusEnum(PacketStatusEnum.Success);

        gLorvevelMmiListenerMgr.notifyAudioPath(audioPath);
    }
}
