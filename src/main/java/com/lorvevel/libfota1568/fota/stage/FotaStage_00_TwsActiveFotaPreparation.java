/*
 * Sends a preparation command built from the agent-or-client byte and waits for its indication
 * reply. The race ID is taken from the built packet rather than set in the constructor, so mRaceId
 * holds a value only after genRacePackets has run. A reply completes the stage only if its type is
 * INDICATION, its status is zero and the stored packet has not already been marked successful.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws.RaceCmdFotaActiveFotaPreparation;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;

import java.util.Locale;

public class FotaStage_00_TwsActiveFotaPreparation extends FotaStage {
    private byte mAgentOrClient;

    public FotaStage_00_TwsActiveFotaPreparation(ILorvevelFotaMgr otaMgr, byte agentOrClient) {
        super(otaMgr);

        this.mAgentOrClient = agentOrClient;
        this.mRaceRespType = RaceType.INDICATION;
        TAG = "TwsActiveFota";
    }

    @Override
    public final void genRacePackets() {

        RacePacket activeFotaCmdPkt = new RaceCmdFotaActiveFotaPreparation(mAgentOrClient);
        // mRaceId comes from the packet class here and stays unset until this line runs.
        this.mRaceId = activeFotaCmdPkt.getRaceId();
        this.mCmdPacketQueue.offer(activeFotaCmdPkt);
        this.mCmdPacketMap.put(TAG, activeFotaCmdPkt);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int racePacketId, byte[] payload,
                                                byte respStatus, int raceType) {
        // Replies of any other race type are logged and skipped without completing the stage.
        if(raceType != mRaceRespType){
            gLogger.d(TAG, "state = raceType: " + raceType );
            return false;
        }
        if(respStatus != 0){
            return false;
        }

        RacePacket cmdPkt = mCmdPacketMap.get(TAG);
        if(cmdPkt.isRespStatusSuccess()){
            return false;
        }
        // Marking the packet here makes any repeated indication return false at the check above.
        cmdPkt.setIsRespStatusSuccess();

        // Reads payload[7], so the reply must hold at least eight bytes.
        gLogger.d(TAG,  String.format(Locale.US, "state = agentOrClient: %d", payload[7]));

        return true;
    }
}
