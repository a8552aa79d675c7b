/*
 * Sends payload as the body of one CMD_NEED_RESP command with id 0x0E0B and waits for a RESPONSE
 * of the same id. Its status byte alone decides the result: 0 marks the stored packet Success, and
 * anything else marks it Error.
 */
package com.lorvevel.liblogdump.twomicdump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Starts (payload 0x01) or stops (0x00) the two-mic dump. The samples then come as 0x5D
 * notifications of the same id 0x0E0B, which LorvevelDumpMgr writes to the two-mic log, as
 * StageAncDump's 0x0E0A data.
 */
public class StageTwoMicDump extends DumpStage {

    /**
     * Public so the caller can set the on/off byte before genRacePackets builds the packet.
     */
    public byte[] payload = new byte[1];

    public StageTwoMicDump(LorvevelDumpMgr mgr) {
        super(mgr);
        mRaceId = 0x0E0B;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // The array is read here, when the stage starts, so payload[0] must be set before then;
        // the array is zero-filled, so the default byte is 0x00.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        gLogger.d(TAG, "two-mic dump resp status: " + status);
        // TAG is the only key this stage puts in the map, so this is the packet just sent.
        RacePacket cmd = mCmdPacketMap.get(TAG);
        cmd.setPacketStatusEnum(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.Error);
    }
}
