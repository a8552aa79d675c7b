/*
 * Sends a single command with no payload and records the result. genRacePackets queues the packet
 * and stores it under TAG. On status 0 the handler marks the packet Success. On any other status
 * it notifies listeners of the code and marks the packet Error. Failure is flagged to stop.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageTriggerLogDump extends DumpStage{
    /**
     * This field hides the inherited TAG, so the packet map key and the log tag are this class's
     * simple name.
     */
    String TAG = StageTriggerLogDump.class.getSimpleName();
    public StageTriggerLogDump(LorvevelDumpMgr mgr) {
        super(mgr);
        mRaceId = 0x1E03;
        mRaceRespType = RaceType.RESPONSE;
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        // Uses the constructor without a payload because the trigger command carries no arguments.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {

        gLogger.d(TAG, "RACE_TRIGGER_LOG_DUMP resp status: " + statusCode);
        RacePacket packet = mCmdPacketMap.get(TAG);

        if(statusCode == (byte) 0x00) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + statusCode);
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
