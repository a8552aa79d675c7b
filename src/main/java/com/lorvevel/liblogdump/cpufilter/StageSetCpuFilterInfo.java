/*
 * Sends one CPU's log filter setting to the device as a two-byte payload: the CPU id, then a
 * config byte that packs the switch and the level. The response is checked only for status 0, and
 * the packet stored under TAG is marked Success or Error. The config byte uses the same layout
 * that StageQueryCpuFilterInfo decodes.
 */
package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageSetCpuFilterInfo extends DumpStage
{
    byte mCpu, mOnoff, mLevel;

    public StageSetCpuFilterInfo(LorvevelDumpMgr mgr, byte cpu, byte onoff, byte level)
    {
        super(mgr);
        mRaceId = 0x1E0D;
        mRaceRespType = RaceType.RESPONSE;
        mCpu = cpu;
        mOnoff = onoff;
        mLevel= level;

        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets()
    {
        // Example: onoff 1 and level 2 give (1 << 4) | 2 = 0x12. Nothing is masked, so onoff must
        // stay 0 or 1 and level 0..3 for the query stage's masks 0x10 and 0x3 to read the same
        // values back.
        byte configByteRaw = (byte) (mOnoff<<4 | mLevel);
        byte payload[] = {mCpu, configByteRaw};

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType)
    {
        gLogger.d(TAG, "RACE_ONLINE_LOG_SET_CPU_FILTER_INFO resp status: " + statusCode);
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
