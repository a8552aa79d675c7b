/*
 * Asks the device for a firmware version string with command 0x1C07. The one-byte body holds the
 * side id given to the constructor. A nonzero reply status marks the stored packet NotSend and
 * stops. Otherwise the packet is marked Success, and the payload's target byte picks whether the
 * text is reported for AGENT or PARTNER.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetFwVersion extends MmiStage {
    /**
     * Side id sent as the only body byte; the constructor overwrites the AGENT default.
     */
    private byte mAgentClientEnum = AgentPartnerEnum.AGENT.getId();

    public MmiStageGetFwVersion(LorvevelMmiMgr mmiMgr, byte agentClientEnum) {
        super(mmiMgr);
        // This TAG is also the key under which the request is stored and later looked up.
        this.TAG = "00_" + "GetFwVersion";
        mRaceId = 0x1C07;
        mAgentClientEnum = agentClientEnum;
        mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        byte[] race_body = new byte[1];
        {
            int ADVC = 0;
            race_body[ADVC] = mAgentClientEnum;
        }
        RacePacket srcRacePkt = new RacePacket(
                RaceType.CMD_NEED_RESP,
                mRaceId,
                race_body);

        mCmdPacketQueue.offer(srcRacePkt);
        mCmdPacketMap.put(TAG, srcRacePkt);
    }


    @Override
    public final void parsePayloadAndCheckCompeted(int raceID, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket racePacket = mCmdPacketMap.get(TAG);
        if (status != 0) {
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }
        racePacket.setPacketStatusEnum(PacketStatusEnum.Success);

        // Reply layout: byte 7 names the side, byte 8 the text length, and the text begins at byte
        // 9.
        byte target = payload[7];
        byte length = payload[8];
        String showVersion = "";
        // A zero length sends no notification, even though the packet is already marked Success;
        // as a signed byte, the length must be 1 to 127 for the array size to be valid.
        if (length != 0) {
            byte[] showVersionByteArr = new byte[length];
            System.arraycopy(payload, 9, showVersionByteArr, 0, length);
            showVersion = Converter.hexToAsciiString(showVersionByteArr);

            // A target matching neither the AGENT nor the PARTNER id produces no notification.
            if (target == AgentPartnerEnum.AGENT.getId()) {
                gLorvevelMmiListenerMgr.notifyFwVersion(AgentPartnerEnum.AGENT, showVersion);
            } else if (target == AgentPartnerEnum.PARTNER.getId()) {
                gLorvevelMmiListenerMgr.notifyFwVersion(AgentPartnerEnum.PARTNER, showVersion);
            }
        }
    }

}
