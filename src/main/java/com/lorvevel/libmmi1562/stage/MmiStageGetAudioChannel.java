/*
 * Reads a stored key to learn which side the agent is on, and records the result in the shared
 * gIsAgentRight flag and on the manager. One read packet is queued and kept under TAG so the
 * parser can mark it complete.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

public class MmiStageGetAudioChannel extends MmiStage
{
    private byte mAgentOrClient = AgentPartnerEnum.AGENT.getId();

    public MmiStageGetAudioChannel(final LorvevelMmiMgr mmiMgr)
    {
        super(mmiMgr);

        TAG = "00_GetAudioChannel";

        mAgentOrClient = AgentPartnerEnum.AGENT.getId();

        mRaceId = 2560;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets()
    {
        // Key id bytes are handed to genReadNvKeyPacket in this order.
        byte[] keyId = {-75, -14};
        RacePacket cmdReadNv = genReadNvKeyPacket(keyId);
        mCmdPacketQueue.offer(cmdReadNv);
        mCmdPacketMap.put(TAG, cmdReadNv);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] readNvRespPayload, byte status_code, int raceType)
    {
        gLogger.d(TAG, "resp status: " + status_code);

        //set status complete
        RacePacket cmd_readNv = mCmdPacketMap.get(TAG);
        // Byte 9 is read only when at least 13 bytes arrived; a shorter reply still completes the
        // stage but leaves gIsAgentRight and the manager unchanged.
        if (readNvRespPayload.length >= 13)
        {
            int whichConect = readNvRespPayload[9];

            // For example, byte 9 of 0x02 gives right, while 0x00 or 0x01 gives left.
            if(whichConect == 0x02) //0x02 = agent right, otherwise agent left
            {
                gIsAgentRight = true;
            }
            else
            {
                gIsAgentRight = false;
            }

            mMmiMgr.setAgentIsRight(gIsAgentRight);
            cmd_readNv.setPacketStatusEnum(PacketStatusEnum.Success);

            mStatusCode = 0;
        }
        else
        {
            cmd_readNv.setPacketStatusEnum(PacketStatusEnum.Success);

            mStatusCode = 0;
        }
    }

}
