/*
 * Sends one RACE command that carries the state value and marks it done on the first answer with
 * status zero. The command is stored in mCmdPacketMap under TAG, so the answer handler finds it
 * without reading the payload.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/** Writes the single device's FOTA state (two bytes, low first) and waits for its ack. */
public class FotaStage_WriteState extends FotaStage {

    private int mStateEnum;

    public FotaStage_WriteState(ILorvevelFotaMgr otaMgr, int stateEnum) {
        super(otaMgr);
        mRaceId = 7174;
        mStateEnum = stateEnum;
        TAG = "WriteState";
    }

    @Override
    public final void genRacePackets() {
        // Little-endian, 16 bits: a state of 0x0211 gives the bytes {0x11, 0x02}, and any bits
        // above bit 15 are dropped.
        byte[] payload = {(byte) (mStateEnum & 0xFF), (byte) ((mStateEnum >> 8) & 0xFF)};
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // Only the status is checked here; the race id, type and payload of the answer are not
        // read.
        if (status != 0) {
            return false;
        }
        RacePacket txPacket = mCmdPacketMap.get(TAG);
        // A repeated successful answer returns false, which the interface treats as a duplicate.
        if (txPacket.isRespStatusSuccess()) {
            return false;
        }
        txPacket.setIsRespStatusSuccess();
        return true;
    }
}
