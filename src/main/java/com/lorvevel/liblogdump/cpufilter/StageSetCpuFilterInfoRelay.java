/*
 * Sends a relay command with id 7693 inside a 3329 relay packet, carrying a CPU id and a byte that
 * packs the on/off flag and the level. The reply marks the mapped packet as success on status 0
 * and as error otherwise.
 */
package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageSetCpuFilterInfoRelay extends DumpStage {

    /**
     * Kept from the constructor and read only when the packet is built.
     */
    byte mCpu, mOnoff, mLevel;

    public StageSetCpuFilterInfoRelay(LorvevelDumpMgr mgr, byte cpu, byte onoff, byte level) {
        super((mgr));
        TAG = "StageSetCpuFilterInfoRelay";
        this.mRaceId = 3329;
        this.mRaceRespType = RaceType.INDICATION;

        this.mRelayRaceId = 7693;
        this.mRelayRaceRespType = RaceType.RESPONSE;
        this.mIsRelay = true;

        mCpu = cpu;
        mOnoff = onoff;
        mLevel = level;
        this.mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        // On/off fills the high four bits and level the low four: on/off 1 and level 3 give 0x13.
        // A level above 15 or below 0 overlaps the on/off bits.
        byte bOnoffLevel = (byte)(mOnoff << 4 | mLevel);

        // Two-byte payload: the CPU id, then the packed byte.
        byte[] payload = {mCpu, bOnoffLevel, };
        RacePacket relayedPkt = new RacePacket(RaceType.CMD_NEED_RESP, this.mRelayRaceId, payload);
        // The inner packet is replaced by its relay wrapper before it is queued and stored under
        // TAG.
        relayedPkt = createWrappedRelayPacket(relayedPkt);
        mCmdPacketQueue.offer(relayedPkt);
        mCmdPacketMap.put(TAG, relayedPkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "RACE_ONLINE_LOG_SET_CPU_FILTER_INFO_RELAY resp status: " + status);
        RacePacket pkt = mCmdPacketMap.get(TAG);
        // Status 0 means success, and any other value marks an error.
        if (status == 0) {
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            pkt.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
