/*
 * Asks the device to verify the written image for one recipient and chooses which later stages to
 * skip from the reply. The request payload is a recipient count of 1, the recipient byte given to
 * the constructor, and the manager's storage type. isCompleted turns true as soon as a reply is
 * parsed while the packet exists, whatever its status. Success, or a failure naming recipient
 * 0x01, counts as a completed command; any other failure sets the error flag.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;

import java.io.ByteArrayOutputStream;

public class FotaStage_04_CheckIntegrity extends FotaStage {

    private byte mRecipient = (byte) 0x00;

    /**
     * Backs the isCompleted override and is set when a reply arrives, not when it succeeds.
     */
    private boolean mIsCompleted = false;

    public FotaStage_04_CheckIntegrity(ILorvevelFotaMgr otaMgr, byte checkWho) {
        super(otaMgr);

        this.mRaceId = 7169;
        this.mRecipient = checkWho;
        this.mRaceRespType = RaceType.INDICATION;
        this.TAG = "04_CheckIntegrity";
    }

    @Override
    public final void genRacePackets() {

        RacePacket cmdPkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);

        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        byteArrayOS.write((byte) 0x01); // recipientCount
        byteArrayOS.write(mRecipient);
        byteArrayOS.write(mOtaMgr.getFotaStorageType());
        cmdPkt.setPayload(byteArrayOS.toByteArray());

        this.mCmdPacketQueue.offer(cmdPkt);
        this.mCmdPacketMap.put(TAG, cmdPkt);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int racePacketId, byte[] payload,
                                                byte respStatus, int raceType) {

        RacePacket cmdPkt = mCmdPacketMap.get(TAG);

        if (cmdPkt != null) {
            // Completion is recorded before the duplicate check, so a repeated reply still leaves
            // the stage completed.
            mIsCompleted = true;

            if (cmdPkt.isRespStatusSuccess()) {
                return false;
            }
        }

        // Logs reply bytes 7 to 9, so the payload must hold at least ten bytes.
        gLogger.d(TAG, String.format("state = recipientCount: %02X", payload[7]));
        gLogger.d(TAG, String.format("state = recipient: %02X", payload[8]));
        gLogger.d(TAG, String.format("state = storageType: %02X", payload[9]));


        if (respStatus == 0) {
            cmdPkt.setIsRespStatusSuccess();

            // On success, the partner write, state and integrity stages are skipped unless the
            // manager's client skip type is All_stages, in which case nothing is skipped.
            if(mOtaMgr.getClientSkipType() != ILorvevelFotaStage.SKIP_TYPE.All_stages ){
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages;
            }else{
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.None;
            }
            mCompletedCmdCount++;
        } else if (payload[8] == 0x01)
        {
            cmdPkt.setIsRespStatusSuccess();

            mSkipType = ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages;
            mCompletedCmdCount++;
        } else {
            // Other failures also skip the partner stages but raise mIsErrorOccurred and leave the
            // command count unchanged.
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages;
            mIsErrorOccurred = true;
        }

        return true;
    }

    @Override
    public final boolean isCompleted(){
        return mIsCompleted;
    }
}
