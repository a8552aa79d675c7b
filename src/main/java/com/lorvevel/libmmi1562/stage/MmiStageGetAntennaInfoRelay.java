/*
 * Asks the partner device for its antenna information by relaying a command through the agent,
 * then passes the reply to listeners. genRacePackets builds one relay-wrapped packet with id 5888,
 * queues it and stores it in mCmdPacketMap under TAG. parsePayloadAndCheckCompeted looks that same
 * packet up by TAG to mark it Success once a reply with id 5888 arrives.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.model.AntennaInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageGetAntennaInfoRelay extends MmiStage
{
    //region constructor
    public MmiStageGetAntennaInfoRelay(LorvevelMmiMgr mmiMgr)
    {
        super(mmiMgr);

        // The outer wrapper and the inner relayed command both answer as indications; mRelayRaceId
        // is the id the parser matches.
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 5888;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
    }
    //endregion

    //region override stage process from parent
    @Override
    public final void genRacePackets()
    {
        //use Relay RACEId
        RacePacket cmd0_relayGetAntennaInfo = genRelayCmd_0_GetAntennaInfo();
        mCmdPacketQueue.offer(cmd0_relayGetAntennaInfo);
        mCmdPacketMap.put(TAG, cmd0_relayGetAntennaInfo);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType)
    {
        gLogger.d(TAG, "MmiStageGetAntennaInfo " + ((mIsRelay) ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));

        //use Relay RACEId
        if (raceId != 5888)
        {
            // Returning before the packet is marked leaves it pending, so replies with another id
            // do not complete the stage.
            return;
        }

        gLogger.d(TAG, "packet length= " + payload.length);

        RacePacket cmd0_getAntennaInfo = mCmdPacketMap.get(TAG);

        //inform UI(or other)
        AgentPartnerEnum target = (mIsRelay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        // mIsRelay is set true in the constructor, so the info is always reported for PARTNER.
        gLorvevelMmiListenerMgr.notifyGetAntennaInfo(target.getId(), new AntennaInfo(payload));


        //set status complete
        cmd0_getAntennaInfo.setPacketStatusEnum(PacketStatusEnum.Success);
    }
    //endregion


    //region cmd8: Relay get antenna info
    private RacePacket genRelayCmd_0_GetAntennaInfo()
    {
        RacePacket cmd8 = new RacePacket(RaceType.CMD_NEED_RESP, 5888);
        // Wrapping replaces cmd8, so the wrapper is what gets queued and later marked Success.
        cmd8 = createWrappedRelayPacket(cmd8);

        return cmd8;
    }
    //endregion
}
