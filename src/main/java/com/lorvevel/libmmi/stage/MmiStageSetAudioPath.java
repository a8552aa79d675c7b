/*
 * Sets the audio path for module id 10 with race id 0x0900, sending the two module id bytes
 * followed by one path byte. The module id bytes are kept in mModuleId during generation so the
 * parse method can compare the reply's bytes 6 and 7 against them. Generation must therefore run
 * before parsing.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageSetAudioPath extends MmiStage {

    byte mAudioPath;
    byte[] mModuleId;

    public MmiStageSetAudioPath(LorvevelMmiMgr lorvevelMmiMgr, byte audioPath) {
        super(lorvevelMmiMgr);
        mAudioPath = audioPath;
        mRaceId = 0x0900;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // Three-byte payload: for example, path 0x01 gives the two module id bytes followed by
        // 0x01.
        mModuleId = Converter.shortToBytes((short) 10);
        byte[] payload = new byte[3];
        System.arraycopy(mModuleId, 0, payload, 0, 2);
        payload[2] = mAudioPath;

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawPayload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageSetAudioPath resp packet: " + Converter.byte2HexStr(rawPayload));
        // Only a matching race id and module id mark Success and report the path read from byte 8;
        // any other reply changes nothing here.
        if (raceId == mRaceId) {
            byte[] moduleId = Arrays.copyOfRange(rawPayload, 6, 8);
            if (moduleId[0] == mModuleId[0] && moduleId[1] == mModuleId[1]) {
                byte audioPath = rawPayload[8];
                gLorvevelMmiListenerMgr.notifySetAudioPath(audioPath);
                mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
            }
        }
    }

}
