/*
 * Asks the device to reload one NV key by queuing a single command with race id 0x0A09, whose
 * whole payload is the two-byte form of the key id, and then handles the reply. genRacePackets
 * queues the packet and stores it under TAG in mCmdPacketMap. The parse method later fetches that
 * same packet from the map to mark it, so generation must run before a reply is parsed.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageReloadNv extends MmiStage {

    /**
     * Key id sent as the entire payload, turned into two bytes by Converter.shortToBytes.
     */
    protected short mNvkeyId;

    public MmiStageReloadNv(LorvevelMmiMgr lorvevelMmiMgr, short nvkeyId) {
        super(lorvevelMmiMgr);
        TAG = "MmiStageReloadNv";
        mNvkeyId = nvkeyId;
        mRaceId = 0x0A09;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] nvkeyIdBytes = Converter.shortToBytes(mNvkeyId);
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, nvkeyIdBytes);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawPayload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageReloadNv " + (mIsRelay? "Relay" : "") + " resp status: " + status);
        RacePacket packet = mCmdPacketMap.get(TAG);
        AgentPartnerEnum myRole =  mIsRelay? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        // Listeners hear every reply, success or not, tagged with the role and the raw status.
        gLorvevelMmiListenerMgr.notifyReloadNv(myRole.getId(), status);
        // Only status 0 marks success and records a zero status code; any other value leaves the
        // packet NotSend.
        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
