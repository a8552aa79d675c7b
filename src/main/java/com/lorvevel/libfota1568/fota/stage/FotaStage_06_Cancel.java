/*
 * Sends a cancel command carrying a reason byte and, on a successful reply, ends the update
 * session. The first zero-status reply clears the shared started flag, marks the stored packet
 * successful and reports USER_CANCELED to the manager. Failing or repeated replies return false
 * and change nothing.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;

public class FotaStage_06_Cancel extends FotaStage {
    private byte mReason;
    private boolean mIsTws = false;

    public FotaStage_06_Cancel(ILorvevelFotaMgr otaMgr, boolean isTws, byte reason) {
        super(otaMgr);

        mRaceId = 7171;
        mIsTws = isTws;
        mReason = reason;
        // Reply wait in milliseconds for this stage.
        mRspTimeoutMs = 3000;
        TAG = "FotaStage_06_Cancel";
    }

    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = FOTA Cancel");
        byte[] payload = new byte[3];

        // The payload is three bytes: a fixed first byte, then 3 for TWS or 1 otherwise, then the
        // reason passed to the constructor.
        payload[0] = 0x07;
        payload[1] = mIsTws ? (byte) 3 : (byte) 1;
        payload[2] = mReason;
        RacePacket cmdPkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);

        this.mCmdPacketQueue.offer(cmdPkt);
        this.mCmdPacketMap.put(TAG, cmdPkt);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int racePacketId, byte[] payload,
                                                byte respStatus, int raceType) {
        if (respStatus != 0)
            return false;
        RacePacket cmdPkt = mCmdPacketMap.get(TAG);
        if (cmdPkt.isRespStatusSuccess())
            return false;

        // The flag is cleared and the packet marked before the manager is notified of the
        // cancellation.
        RacePacket.setIsFotaStarted(false);
        cmdPkt.setIsRespStatusSuccess();
        mOtaMgr.notifyErrorCode(LorvevelFotaErrorEnum.USER_CANCELED);

        return true;
    }
}
