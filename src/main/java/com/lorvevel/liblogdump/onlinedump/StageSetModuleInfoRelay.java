/*
 * Sets one module's log switch and level on a device reached through a relay. genRacePackets wraps
 * inner command 0x1E0B in a relay packet sent as 0x0D01, which is answered by an indication. The
 * response handler then marks the queued packet by its status.
 */
package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageSetModuleInfoRelay extends DumpStage {

    byte mCpu;
    byte mModuleid;
    byte mOnoff;
    byte mLevel;

    public StageSetModuleInfoRelay(LorvevelDumpMgr dm, byte cpu, byte moduleid, byte onoff, byte level) {
        super(dm);

        // Fixed so the map key used in genRacePackets and in the response handler is the same.
        TAG = "StageSetModuleInfoRelay";
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x1E0B;
        mRelayRaceRespType = RaceType.RESPONSE;

        mIsRelay = true;

        mCpu = cpu;
        mModuleid = moduleid;
        mOnoff = onoff;
        mLevel = level;
    }

    @Override
    public final void genRacePackets(){
        // Packs on/off into the high nibble and level into the low one, so on/off 1 and level 3
        // give 0x13; level must be 0 to 15, or its higher bits overwrite on/off.
        byte temp = (byte)(mOnoff << 4 | mLevel);

        byte[] payload = new byte[]{mCpu, mModuleid, temp};

        RacePacket tempracePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        RacePacket racePacket = createWrappedRelayPacket(tempracePacket);

        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType){
        gLogger.d(TAG, "RACE_ONLINE_LOG_SET_MODULE_INFO_RELAY resp status: " + status);

        RacePacket packet = mCmdPacketMap.get(TAG);

        // Only the status is checked; the response payload is not read.
        if(status == 0){
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        }else{
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
