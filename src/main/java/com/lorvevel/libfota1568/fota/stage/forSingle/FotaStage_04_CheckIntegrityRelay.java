/*
 * Sends the same integrity check request with the recipient fixed at 0x01 and records the outcome
 * as a skip type. isCompleted becomes true as soon as any reply is parsed while the packet exists.
 * A zero status marks the packet and clears skipping; any non-zero status skips the partner write,
 * state and integrity stages and raises the error flag. Unlike the single-recipient stage, no
 * command count is incremented and no failure is treated as success.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;

import java.io.ByteArrayOutputStream;

public class FotaStage_04_CheckIntegrityRelay extends FotaStage {
    private byte mRecipient = (byte) 0x00;

    private boolean mIsCompleted = false;

    public FotaStage_04_CheckIntegrityRelay(ILorvevelFotaMgr otaMgr) {
        super(otaMgr);

        this.mRaceId = 7169;
        this.mRecipient = 0x01;
        this.TAG = "FotaStage_04_CheckIntegrityRelay";
        this.mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        RacePacket cmdPkt = new RacePacket(RaceType.CMD_NEED_RESP, this.mRaceId);
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        // The payload is a count of 1, the recipient byte, then the manager's storage type.
        byteArrayOS.write(1);
        byteArrayOS.write(this.mRecipient);
        byteArrayOS.write(mOtaMgr.getFotaStorageType());
        cmdPkt.setPayload(byteArrayOS.toByteArray());
        this.mCmdPacketQueue.offer(cmdPkt);
        this.mCmdPacketMap.put(TAG, cmdPkt);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int racePacketId, byte[] payload,
                                                byte respStatus, int raceType) {
        RacePacket cmdPkt = this.mCmdPacketMap.get(this.TAG);
        if (cmdPkt != null) {
            // Set before the duplicate check, so a repeated reply still reports the stage
            // completed.
            mIsCompleted = true;
            if (cmdPkt.isRespStatusSuccess()) {
                return false;
            }
        }

        // Logs reply bytes 7 to 9, so the payload must hold at least ten bytes.
        this.gLogger.d(this.TAG, String.format("state = recipientCount: %02X", payload[7]));
        this.gLogger.d(this.TAG, String.format("state = recipient: %02X", payload[8]));
        this.gLogger.d(this.TAG, String.format("state = storageType: %02X", payload[9]));

        // Success sets the skip type to None here, regardless of the manager's client skip type.
        if (respStatus == 0) {
            cmdPkt.setIsRespStatusSuccess();

            mSkipType = ILorvevelFotaStage.SKIP_TYPE.None;
        } else {
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages;
            mIsErrorOccurred = true;
        }
        return true;
    }

    @Override
    public final boolean isCompleted() {
        return mIsCompleted;
    }
}
