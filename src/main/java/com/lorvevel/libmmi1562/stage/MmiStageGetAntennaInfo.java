/*
 * Requests antenna information and passes the whole reply payload, wrapped in an AntennaInfo, to
 * listeners tagged as agent or partner. Any reply with the matching id counts as success.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.model.AntennaInfo;
import com.lorvevel.libutils.Converter;

/**
 *
 * <pre>
 *     desc    : Stage get antenna information of both sides
 *
 * </pre>
 */
public class MmiStageGetAntennaInfo extends MmiStage{
    public MmiStageGetAntennaInfo(final LorvevelMmiMgr mgr) {
        super(mgr);
        mRaceId = 5888;
        // The reply to this command is expected as an indication rather than a response.
        mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(final int raceId, final byte[] payload, final byte statusCode, final int raceType) {
        gLogger.d(TAG, "MmiStageGetAntennaInfo " +(mIsRelay?"Relay":"")+" resp packet: " + Converter.byte2HexStr(payload));
        if (raceId != this.mRaceId) {
            return;
        }

        gLogger.d(TAG, "packet length= " + payload.length);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // mIsRelay selects the side: true reports under the partner id and false under the agent
        // id. Neither statusCode nor payload length is checked before parsing.
        gLorvevelMmiListenerMgr.notifyGetAntennaInfo((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), new AntennaInfo(payload));
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
    }
}
