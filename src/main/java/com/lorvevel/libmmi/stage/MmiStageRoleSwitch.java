/*
 * Sends a role switch request with race id 0x0CD7 and no payload, then marks the single queued
 * packet Success or NotSend from the reply status. Generation must run first, because parsing
 * reads the packet back from mCmdPacketMap by TAG.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;

public class MmiStageRoleSwitch extends MmiStage{
    /**
     * Class-local tag, used both as the log tag and as the map key.
     */
    private final static String TAG = "MmiStageRoleSwitch";

    public MmiStageRoleSwitch(LorvevelMmiMgr lorvevelMmiMgr) {
        super(lorvevelMmiMgr);
        mRaceId = 0x0CD7;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, null);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawPayload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // Only the packet status changes here: no listener is told and no success fields are set.
        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
