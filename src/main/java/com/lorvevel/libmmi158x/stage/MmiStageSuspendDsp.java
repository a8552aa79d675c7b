/*
 * Sends a command with no payload, id 3585, that expects a response, and stores it under TAG. Any
 * reply then marks the stored packet Success and sets mIsRespSuccess and mStatusCode to success.
 * It also forwards the reply's status byte to the listener manager, along with a route chosen from
 * mIsRelay.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

public class MmiStageSuspendDsp extends MmiStage {
    public MmiStageSuspendDsp(LorvevelMmiMgr158x lorvevelMmiMgr158X) {
        super(lorvevelMmiMgr158X);
        mRaceId = 3585;
        TAG = "MmiStageSuspendDsp";
    }

    @Override
    public final void genRacePackets() {
        // The payload is null, so the command carries no data after its header.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, null);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] racePacketBytes, byte status, int raceType) {
        // Parse length
        short length = Converter.bytesToShort(racePacketBytes[3], racePacketBytes[2]);
        // The length is only logged. Reading bytes 2 and 3 needs a reply of at least four bytes.
        gLogger.d(TAG, "resp length: " + length);

        RacePacket packet = mCmdPacketMap.get(TAG);
        // Success is recorded without checking raceId or status. A failure is visible only through
        // the status byte passed to notifySuspendDsp.
        mIsRespSuccess = true;
        mStatusCode = 0;
        packet.setPacketStatusEnum(PacketStatusEnum.Success);

        int route;
        if (mIsRelay) {
            route = AgentPartnerEnum.PARTNER.getId();
        } else {
            route = AgentPartnerEnum.AGENT.getId();
        }
        gLorvevelMmiListenerMgr.notifySuspendDsp(route, status);
    }
}
