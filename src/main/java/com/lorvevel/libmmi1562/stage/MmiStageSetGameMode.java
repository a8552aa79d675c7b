/*
 * Builds one command that carries the shared game-mode module ID and the requested switch. It
 * accepts only a reply that echoes the same race and module. A zero status marks the packet
 * successful and reports the requested state to listeners. Any other status marks it NotSend
 * without telling listeners.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

/**
 * Turns game mode on or off: race 0x0900 with the game-mode module ID and 1 / 0; the answer
 * echoes the module in bytes 6-7 and its status in byte 8.
 */
public class MmiStageSetGameMode extends MmiStage {
    /**
     * Kept because the reply carries no state byte: the success notification reports this
     * requested value.
     */
    private final boolean mIsOn;

    public MmiStageSetGameMode(LorvevelMmiMgr mmiMgr, boolean isOn) {
        super(mmiMgr);
        mIsOn = isOn;
        mRaceId = 0x0900;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] moduleId = Converter.shortToBytes(MmiStageGetGameMode.MODULE_ID);
        // Payload layout: module ID (2 bytes), then 1 for on or 0 for off. For example, turning on
        // gives {id[0], id[1], 1}.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, new byte[]{moduleId[0], moduleId[1], (byte) (mIsOn ? 1 : 0)});
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageSetGameMode resp packet: " + Converter.byte2HexStr(payload));
        // Same filter as MmiStageGetGameMode: a reply for another race or module returns early and
        // leaves the packet status unchanged.
        if (raceId != mRaceId || Converter.bytesToShort(payload[7], payload[6]) != MmiStageGetGameMode.MODULE_ID) return;
        RacePacket packet = mCmdPacketMap.get(TAG);
        // Only the status parameter is read here, so no length check on the payload is needed.
        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyGameModeStatueChanged(mIsOn);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
