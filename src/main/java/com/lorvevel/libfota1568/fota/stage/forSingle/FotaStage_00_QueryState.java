/*
 * Sends a state query and stores two bytes from the first successful reply as the history state on
 * the manager. A non-zero status, or a reply after the packet was already marked, returns false
 * and leaves the stage incomplete for that call.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.RaceCmdQueryState;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_00_QueryState extends FotaStage {

    public FotaStage_00_QueryState(ILorvevelFotaMgr otaMgr) {
        super(otaMgr);

        this.mRaceId = 7172;
        this.TAG = "00_QueryState";
    }

    @Override
    public final void genRacePackets() {

        this.gLogger.d("", "fota_step = FOTA QueryState");
        RaceCmdQueryState cmdPkt = new RaceCmdQueryState();
        this.mCmdPacketQueue.offer(cmdPkt);
        this.mCmdPacketMap.put(TAG, cmdPkt);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int racePacketId, byte[] payload,
                                                byte respStatus, int raceType) {

        if (respStatus != 0) {
            return false;
        }

        RacePacket cmdPkt = mCmdPacketMap.get(TAG);
        if (cmdPkt.isRespStatusSuccess()) {
            return false;
        }
        // Marking first makes later replies return false at the check above.
        cmdPkt.setIsRespStatusSuccess();

        // Copies payload bytes 7 and 8, in order, into a fresh array, so the reply must hold at
        // least nine bytes.
        byte[] curHistoryState = new byte[2];
        curHistoryState[0] = payload[7];
        curHistoryState[1] = payload[8];

        mOtaMgr.setHistoryState(curHistoryState);
        return true;
    }
}
