/*
 * Sends one voice-prompt index request and reports the device's status to the listeners whether it
 * accepted or not. Answers for another race or module are ignored.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

/**
 * Sets the voice-prompt index: race 0x0900 with module ID 3 (the one MmiStageGetVpIndex reads
 * with 0x0901) and the index; the answer echoes the module in bytes 6-7 and its status in byte 8.
 */
public class MmiStageSetVpIndex extends MmiStage {
    /**
     * An instance field, unlike the static module IDs of the game-mode and IR stages, so other
     * stages cannot refer to it.
     */
    final short MODULE_ID = 3;
    private final byte mVpIndex;

    public MmiStageSetVpIndex(LorvevelMmiMgr mmiMgr, byte vpIndex) {
        super(mmiMgr);
        mVpIndex = vpIndex;
        mRaceId = 0x0900;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] moduleId = Converter.shortToBytes(MODULE_ID);
        // The payload is the two module-ID bytes followed by the index, three bytes in all.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, new byte[]{moduleId[0], moduleId[1], mVpIndex});
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageSetVpIndex resp packet: " + Converter.byte2HexStr(payload));
        if (raceId != mRaceId || Converter.bytesToShort(payload[7], payload[6]) != MODULE_ID) return;
        // notifySetVpIndex runs before the packet status is set and receives the raw status, zero
        // or not.
        gLorvevelMmiListenerMgr.notifySetVpIndex(status);
        mCmdPacketMap.get(TAG).setPacketStatusEnum(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
