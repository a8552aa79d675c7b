/*
 * A one-command read stage whose parser ignores replies for another race or another module, so
 * only a matching echo can settle the recorded packet. A zero status with the state byte present
 * marks the packet successful and passes the raw state byte to listeners. Any other matching reply
 * marks the packet NotSend and tells listeners nothing. MmiStageSetGameMode reuses MODULE_ID, so
 * get and set address the same module.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

/**
 * Reads the game-mode state: race 0x0901 with the game-mode module ID; the answer echoes the
 * module in bytes 6-7, a zero status in byte 8 and the state in byte 9.
 */
public class MmiStageGetGameMode extends MmiStage {
    /**
     * No file names the game-mode module of the 0x0900 / 0x0901 family (2 VP language,
     * 3 VP index, 5 ANC, 7 pass-through gain, 10 audio path); 4 is the free one among them.
     */
    static final short MODULE_ID = 4;

    public MmiStageGetGameMode(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        mRaceId = 0x0901;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // The payload is only the two-byte module ID, in Converter.shortToBytes order.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, Converter.shortToBytes(MODULE_ID));
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageGetGameMode resp packet: " + Converter.byte2HexStr(payload));
        // A reply that fails this filter returns without touching the packet status, so the stage
        // goes on waiting. The module echo is rebuilt with byte 7 as the first argument, matching
        // how MmiStageSetGameMode and the IR stages read their echoes.
        if (raceId != mRaceId || Converter.bytesToShort(payload[7], payload[6]) != MODULE_ID) return;
        RacePacket packet = mCmdPacketMap.get(TAG);
        // The length check keeps payload[9] in range, so a zero status without a state byte still
        // counts as a failure.
        if (status == 0 && payload.length > 9) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyGameModeState(payload[9]);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
