/*
 * Sends a relay command with id 7694 and no payload, wrapped by createWrappedRelayPacket. The
 * outer id is 3329 with an INDICATION reply, and the inner reply is a RESPONSE. The reply sets the
 * packet's success or error state and reports the raw status to the listener manager under
 * "SaveCpuFilter".
 */
package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageSaveCpuFilterRelay extends DumpStage {

    public StageSaveCpuFilterRelay(LorvevelDumpMgr mgr) {
        super((mgr));
        TAG = "StageSaveCpuFilterRelay";
        this.mRaceId = 3329;
        this.mRaceRespType = RaceType.INDICATION;

        // Id and reply type of the inner command that is carried inside the 3329 relay.
        this.mRelayRaceId = 7694;
        this.mRelayRaceRespType = RaceType.RESPONSE;
        this.mIsRelay = true;
        this.mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket relayedPkt = new RacePacket(RaceType.CMD_NEED_RESP, this.mRelayRaceId);
        // Only the wrapped packet is queued and mapped, so the reply handler sees the outer
        // packet.
        relayedPkt = createWrappedRelayPacket(relayedPkt);
        mCmdPacketQueue.offer(relayedPkt);
        mCmdPacketMap.put(TAG, relayedPkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "RACE_ONLINE_LOG_SAVE_CPU_FILTER_RELAY resp status: " + status);
        RacePacket pkt = mCmdPacketMap.get(TAG);
        if (status == 0) {
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            pkt.setPacketStatusEnum(PacketStatusEnum.Error);
        }
        // Every status, including failures, is passed on to listeners.
        gLorvevelDumpListenerMgr.onUpdateStatus("SaveCpuFilter", status);
    }
}
