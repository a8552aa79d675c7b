/*
 * Writes an update state to agent and partner. The constructor fixes both state values,
 * genRacePackets packs them low byte first into a 4-byte payload, and the reply's status alone
 * sets the packet outcome through updatePacketStatus.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_20_TwsWriteState extends FotaStage {

    /**
     * Only the low 16 bits of each state are sent; any higher bits are dropped when the payload is
     * packed.
     */
    private int mAgentStateEnum;
    private int mPartnerStateEnum;

    /**
     * @param stateEnum it is the same for both the agent and partner.
     */
    public FotaStage_20_TwsWriteState(LorvevelRaceOtaMgr otaMgr, int stateEnum) {
        super(otaMgr);
        TAG = "20_TwsWriteState";
        mRaceId = 7187;
        mAgentStateEnum = stateEnum;
        mPartnerStateEnum = stateEnum;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.TwsWriteState;
    }

    /**
     * Use this constructor when agent and partner must be given different states.
     */
    public FotaStage_20_TwsWriteState(LorvevelRaceOtaMgr otaMgr, int agentState, int partnerState) {
        super(otaMgr);
        TAG = "20_TwsWriteState";
        mRaceId = 7187;
        mAgentStateEnum = agentState;
        mPartnerStateEnum = partnerState;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.TwsWriteState;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[4];
        // Low byte first: a state of 0x0102 becomes bytes 0x02 then 0x01, and the partner's two
        // bytes follow at offsets 2 and 3.
        payload[0] = (byte) (mAgentStateEnum & 0xff);
        payload[1] = (byte) ((mAgentStateEnum >> 8) & 0xff);

        payload[2] = (byte) (mPartnerStateEnum & 0xff);
        payload[3] = (byte) ((mPartnerStateEnum >> 8) & 0xff);

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // The response payload is not read; only the status decides success or failure.
        updatePacketStatus(status);
    }
}
