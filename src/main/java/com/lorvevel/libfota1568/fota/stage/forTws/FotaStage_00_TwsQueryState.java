/*
 * Queries the TWS FOTA state and passes the agent's and client's two-byte state values to the
 * manager in one call. Only the first zero-status indication for the packet is parsed; later
 * replies and other reply types return false.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws.RaceCmdFotaTwsQueryState;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/**
 * TWS-specific FOTA stage: queries current TWS FOTA state from both devices.
 */
public class FotaStage_00_TwsQueryState extends FotaStage{

    public FotaStage_00_TwsQueryState(ILorvevelFotaMgr iFotaMgr) {
        super(iFotaMgr);
        // This id is replaced by the built packet's id once genRacePackets runs.
        mRaceId = 7186;
        mRaceRespType = RaceType.INDICATION;
        TAG = "00_TwsQueryState";
    }

    /**
     * Builds query-state packet.
     */
    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = FOTA TwsQueryState");
        RacePacket racePacketAgent = new RaceCmdFotaTwsQueryState();
        mRaceId = racePacketAgent.getRaceId();
        mCmdPacketQueue.offer(racePacketAgent);
        mCmdPacketMap.put(TAG, racePacketAgent);
    }

    /**
     * Parses agent/client FOTA states and stores them in the manager.
     */
    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        if (raceType != RaceType.INDICATION) {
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

        // With base 6, the agent state is bytes 7 and 8 and the client state is bytes 9 and 10,
        // kept in payload order, so the payload needs at least 11 bytes.
        int payloadIndex = 6;

        byte[] byteArrayFotaState_agent = {payload[payloadIndex + 1], payload[payloadIndex + 2]};
        byte[] byteArrayFotaState_client = {payload[payloadIndex + 1 + 2], payload[payloadIndex + 1 + 2 + 1]};

        mOtaMgr.setAgentClientFotaState(byteArrayFotaState_agent, byteArrayFotaState_client);

        return true;
    }

}
