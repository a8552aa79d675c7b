package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws.RaceCmdFotaTwsStartTranscation;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/**
 * TWS-specific FOTA stage: starts FOTA transaction on both agent and client.
 */
public class FotaStage_01_TwsStartTranscation extends FotaStage{


    public FotaStage_01_TwsStartTranscation(ILorvevelFotaMgr iFotaMgr) {
        super(iFotaMgr);
        mRaceRespType = RaceType.INDICATION;
        TAG = "01_TwsStartTranscation";
    }

    /**
     * Builds start-transaction packet.
     */
    @Override
    public final void genRacePackets() {
        RacePacket racePacketAgent = new RaceCmdFotaTwsStartTranscation();
        mRaceId = racePacketAgent.getRaceId();
        mCmdPacketQueue.offer(racePacketAgent);
        mCmdPacketMap.put(TAG, racePacketAgent);
    }

    /**
     * Handles start-transaction response and checks completion.
     * @param raceId    race id
     * @param payload   response payload
     * @param status    response status
     * @param raceType   response type
     * @return  ack decision
     */
    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // Responses whose type is not 93 are ignored and leave the stage waiting.
        if (raceType != RaceType.INDICATION) {
            gLogger.d(TAG, "state = raceType: " + raceType);
            return false;
        }

        // A non-zero status only withholds completion; no error flag or code is set.
        if(status != 0){
            return false;
        }

        RacePacket txPacket = mCmdPacketMap.get(TAG);

        // A duplicate response after success returns false, so the stage completes exactly once.
        if(txPacket.isRespStatusSuccess())
            return false;
        txPacket.setIsRespStatusSuccess();


        return true;
    }

}
