/*
 * Fetches antenna information from the device and hands the whole reply payload, wrapped in an
 * AntennaInfo, to the listener manager. genRacePackets queues a command without data and keeps it
 * in mCmdPacketMap under TAG for the reply handler to mark.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageGetAntennaInfo extends MmiStage {

    public MmiStageGetAntennaInfo(LorvevelMmiMgr manager) {
        super(manager);

        mRaceId = 0x1700;
        mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int cmdId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageGetAntennaInfo " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));

        // Only replies with mRaceId count, and the status code argument is not checked, so any
        // matching reply is marked Success.
        if (cmdId != mRaceId) return;

        RacePacket packet = mCmdPacketMap.get(TAG);

        // The target is PARTNER when mIsRelay is set, otherwise AGENT.
        gLorvevelMmiListenerMgr.notifyGetAntennaInfo((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), new AntennaInfo(payload));
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
    }

}
