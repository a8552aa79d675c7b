/*
 * Sends a flash protect-bit command with a one-byte argument and completes on the first
 * zero-status reply. Non-zero status or a reply after success returns false.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.RaceCmdFlashSetProtectBit;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_01_Unlock extends FotaStage{
    public FotaStage_01_Unlock(ILorvevelFotaMgr otaMgr) {
        super(otaMgr);
        this.mRaceId = 0x0702;
        this.TAG = "01_Unlock";
    }

    @Override
    public final void genRacePackets() {
        // The single zero byte is handed unchanged to RaceCmdFlashSetProtectBit.
        byte results[] = new byte[1];
        results[0] = 0x00;
        RacePacket cmdPkt = new RaceCmdFlashSetProtectBit(results);
        this.mCmdPacketQueue.offer(cmdPkt);
        this.mCmdPacketMap.put(TAG, cmdPkt);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int racePacketId, byte[] payload, byte respStatus, int raceType) {
        if (respStatus != 0) {
            return false;
        }

        // The packet is found by TAG, so genRacePackets must have run; once marked, later replies
        // return false.
        RacePacket cmdPkt = mCmdPacketMap.get(TAG);
        if (cmdPkt.isRespStatusSuccess()) {
            return false;
        }
        cmdPkt.setIsRespStatusSuccess();
        return true;
    }
}
