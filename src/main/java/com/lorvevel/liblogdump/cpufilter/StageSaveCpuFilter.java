/*
 * Sends a command with no parameters and only records whether the device answered with status 0.
 * The packet is queued for sending and also kept in mCmdPacketMap under TAG, so the response
 * handler can find it again and mark it Success or Error. Nothing is read from the response
 * payload, and no listener is notified on either path.
 */
package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageSaveCpuFilter extends DumpStage
{
    public StageSaveCpuFilter(LorvevelDumpMgr mgr)
    {
        super(mgr);
        mRaceId = 0x1E0E;
        mRaceRespType = RaceType.RESPONSE;

        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets()
    {
        // Uses the constructor without a payload because this command carries no arguments, unlike
        // StageSetCpuFilterInfo, which sends a CPU and a config byte.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType)
    {
        gLogger.d(TAG, "RACE_ONLINE_LOG_SAVE_CPU_FILTER resp status: " + statusCode);
        RacePacket packet = mCmdPacketMap.get(TAG);
        if(statusCode == (byte) 0x00)
        {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        }
        else
        {
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
