package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws.RaceCmdFotaTwsWriteState;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/**
 * TWS-specific FOTA stage: writes the TWS FOTA state and waits for acknowledgement.
 */
public class FotaStageTwsWriteState extends FotaStage{

    private int mStateEnum;

    public FotaStageTwsWriteState(ILorvevelFotaMgr iFotaMgr, int stateEnum) {
        super(iFotaMgr);
        mStateEnum = stateEnum;
        mRaceRespType = RaceType.INDICATION;
        TAG = "FotaStageTwsWriteState";
    }

    /**
     * Sends the desired TWS FOTA state, once for agent and once for client.
     */
    @Override
    public final void genRacePackets() {
        int stateValue = mStateEnum;
        // The state is packed little-endian into two bytes and repeated once for the agent and
        // once for the client. For example, 0x0211 becomes 11 02 11 02. Bits above 16 are dropped.
        byte[] payload = new byte[]{(byte)(stateValue&0xFF), (byte)((stateValue>>8)&0xFF), (byte)(stateValue&0xFF), (byte)((stateValue>>8)&0xFF)};

        RacePacket racePacketAgent = new RaceCmdFotaTwsWriteState(payload);
        mRaceId = racePacketAgent.getRaceId();
        mCmdPacketQueue.offer(racePacketAgent);
        mCmdPacketMap.put(TAG, racePacketAgent);
    }

    /**
     * Parses writeState ACK; marks success when acknowledged.
     * @param raceId    race id
     * @param payload   response payload
     * @param status    response status
     * @param raceType   response type
     * @return  ack decision
     */
    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // Responses of any type other than 93 are ignored, so only the matching response can
        // complete the stage.
        if (raceType != RaceType.INDICATION) {
            gLogger.d(TAG, "state = raceType: " + raceType);
            return false;
        }

        // A non-zero status leaves the stage waiting rather than flagging an error.
        if(status != 0){
            return false;
        }

        RacePacket txPacket = mCmdPacketMap.get(TAG);

        // A repeat response after success returns false, so completion is signalled only once.
        if(txPacket.isRespStatusSuccess())
            return false;
        txPacket.setIsRespStatusSuccess();

        return true;
    }

}
