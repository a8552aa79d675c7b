/*
 * Sends a start-transaction command and completes on the first zero-status reply, marking the
 * stored packet so later replies return false. A non-zero status returns false without marking, so
 * the stage keeps waiting. The payload is whatever RaceCmdStartTransaction builds.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.RaceCmdStartTransaction;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_01_StartTranscation extends FotaStage {

    public FotaStage_01_StartTranscation(ILorvevelFotaMgr otaMgr) {
        super(otaMgr);

        this.mRaceId = 7178;
        this.TAG = "01_StartTranscation";
    }

    @Override
    public final void genRacePackets() {

        RacePacket cmdPkt = new RaceCmdStartTransaction();


        this.mCmdPacketQueue.offer(cmdPkt);
        this.mCmdPacketMap.put(TAG, cmdPkt);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int racePacketId, byte[] payload, byte respStatus, int raceType) {


        if (respStatus != 0) {
            return false;
        }

        // Looks up by TAG, the key genRacePackets stored under, so generation must come first.
        RacePacket cmdPkt = mCmdPacketMap.get(TAG);
        if (cmdPkt.isRespStatusSuccess()) {
            return false;
        }
        cmdPkt.setIsRespStatusSuccess();
        return true;
    }
}
