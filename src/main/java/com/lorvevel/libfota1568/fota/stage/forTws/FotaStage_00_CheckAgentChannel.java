package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws.RaceCmdCheckAgentChannel;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/**
 * TWS-specific FOTA stage: checks whether the agent is the right channel.
 */
public class FotaStage_00_CheckAgentChannel extends FotaStage{

    public FotaStage_00_CheckAgentChannel(ILorvevelFotaMgr iFotaMgr) {
        super(iFotaMgr);
        // No mRaceRespType is set here, and the parser below accepts only type 91.
        TAG = "00_CheckAgentChannel";
    }

    /**
     * Sends check-agent-channel packet.
     */
    @Override
    public final void genRacePackets() {
        RacePacket racePacketAgent = new RaceCmdCheckAgentChannel();
        mRaceId = racePacketAgent.getRaceId();
        mCmdPacketQueue.offer(racePacketAgent);
        mCmdPacketMap.put(TAG, racePacketAgent);
    }

    /**
     * Parses agent-channel response and updates agent flag.
     * @param raceId    race id
     * @param payload   payload
     * @param status    response status
     * @param raceType   response type
     * @return  ack decision
     */
    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // Only type 91 responses are handled here; all other types are ignored.
        if (raceType != RaceType.RESPONSE) {
            gLogger.d(TAG, "state = raceType: " + raceType);
            return false;
        }

        if(status != 0){
            return false;
        }

        RacePacket txPacket = mCmdPacketMap.get(TAG);

        if(txPacket.isRespStatusSuccess())
            return false;
        txPacket.setIsRespStatusSuccess();

        // Byte 7 is the first payload field. Only the value 1 means the agent is right; any other
        // value counts as left.
        byte agentIsRightByte = payload[7];

        boolean agentIsRight = agentIsRightByte == 1;

        gLogger.d(TAG, "state = agentIsRight: "+agentIsRight);

        // The partition stage later reads this flag to decide which bin file and which partition
        // length belong to the agent.
        mOtaMgr.setAgentIsRight(agentIsRight);

        return true;
    }

}
