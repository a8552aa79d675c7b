/*
 * Sends one command that sets a module's on/off state and level for a given cpu, then records
 * whether the device accepted it. The four constructor bytes are packed into a three-byte payload
 * by genRacePackets. The response handler finds the queued packet by TAG and marks it Error or
 * Success from the status byte, reading nothing else.
 */
package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageSetModuleInfo extends DumpStage {
    byte mCpu, mModuleid, mOnoff, mLevel;
    public StageSetModuleInfo(LorvevelDumpMgr mgr, byte cpu, byte moduleid, byte onoff, byte level) {
        super(mgr);

        mRaceId = 7691;
        mRaceRespType = RaceType.RESPONSE;

        mCpu = cpu;
        mModuleid = moduleid;
        mOnoff = onoff;
        mLevel = level;
    }


    @Override
    public final void genRacePackets() {
        byte payloadLen = 3;
        byte[] payload = new byte[payloadLen];
        payload[0] = this.mCpu;
        payload[1] = this.mModuleid;
        // On/off goes in the high nibble and level in the low nibble, so onoff 1 and level 3 give
        // 0x13. Level must fit in four bits, since any higher bits, including a negative byte's
        // sign extension, are ORed over the on/off bits.
        payload[2] = (byte) ((this.mOnoff << 4) | this.mLevel);


        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int incomingPktId, byte[] payload, byte status,
                                                   int raceType) {
        gLogger.d(TAG, "RACE_ONLINE_LOG_SET_MODULE_INFO resp status: " + status);

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        if (status != 0) {
            racePacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
        else {
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
        }
    }
}
