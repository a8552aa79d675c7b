/*
 * Sends race id 7193 with one agent-or-partner byte and records the response on the stored packet.
 * A non-zero status marks the packet NotSend. A zero status marks it Success and logs the side
 * byte echoed at resp[7]. mRaceId is not set in the constructor; it is copied from the built
 * packet in genRacePackets, so it keeps its inherited value until that method runs.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.util.Locale;

public class FotaStage_00_TwsActiveFotaPreparation extends FotaStage {
    /**
     * The default is the agent id, which the constructor always overwrites with its argument.
     */
    private byte mAgentOrClient = AgentPartnerEnum.AGENT.getId();
    public FotaStage_00_TwsActiveFotaPreparation(LorvevelRaceOtaMgr otaMgr, byte agentOrClient) {
        super(otaMgr);
        TAG = "00_TwsActiveFotaPreparation";
        mAgentOrClient = agentOrClient;
        mRaceRespType = RaceType.INDICATION;
        this.mFotaStageIndex = FotaStageEnum.TwsActiveFotaPreparation;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = {mAgentOrClient};
        RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, 7193, payload);
        // The id is copied from the packet, which was just built with 7193.
        mRaceId = p.getRaceId();
        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(this.TAG, p);
    }

    /**
     * To Parse Response Payload
     */
    @Override
    public final void parsePayloadAndCheckCompeted(int raceIdInt, byte[] resp, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket p = mCmdPacketMap.get(TAG);
        if (status != 0) {
            p.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }
        p.setPacketStatusEnum(PacketStatusEnum.Success);
        // The side byte is read only for logging; the stage does not act on which side answered.
        byte agentOrClient = resp[7];
        gLogger.d(TAG, String.format(Locale.US,"agentOrClient: %d",agentOrClient));
    }
}
