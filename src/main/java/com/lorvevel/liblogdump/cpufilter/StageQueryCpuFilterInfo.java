/*
 * Asks the device for one CPU's log filter setting and reports it to listeners. genRacePackets
 * queues a single command whose one-byte payload is the CPU id, and stores the same packet in
 * mCmdPacketMap under TAG. parsePayloadAndCheckCompeted fetches that packet by TAG and marks it
 * Success or Error from the status code. On status 0 it also decodes the CPU id, the on/off bit
 * and the level from the response.
 */
package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageQueryCpuFilterInfo extends DumpStage
{
    private byte mCpuId;

    public StageQueryCpuFilterInfo(LorvevelDumpMgr mgr, byte cpuId)
    {
        super(mgr);
        mRaceId = 0x1E0C;
        mRaceRespType = RaceType.RESPONSE;
        mCpuId = cpuId;

        // Marks this stage to stop on failure; StageGetDumpRegionInfo and StageGetOfflinelogOnOff
        // leave this flag at its inherited value.
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets()
    {
        byte[] payload = new byte[1];
        payload[0] = mCpuId;

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType)
    {
        gLogger.d(TAG, "RACE_ONLINE_LOG_QUERY_CPU_FILTER_INFO resp status: " + statusCode);
        RacePacket packet = mCmdPacketMap.get(TAG);
        if(statusCode == (byte) 0x00)
        {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);

            byte cpu, onoff, level;
            byte configRaw;
            // The CPU id is taken from the response at byte 7, not from mCpuId, so listeners see
            // what the device answered for.
            cpu = payload[7];

            // bit 4: on/off, bits 0-1: level
            configRaw = payload[8];
            // Example: configRaw 0x13 gives onoff (0x10 >> 4) = 1 and level 0x3 = 3; every other
            // bit is dropped.
            onoff = (byte) ((configRaw & 0x10) >> 4);
            level = (byte) (configRaw & 0x3);
            gLorvevelDumpListenerMgr.notifyCpuFilterInfo(cpu, onoff, level);

        }
        else
        {
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
