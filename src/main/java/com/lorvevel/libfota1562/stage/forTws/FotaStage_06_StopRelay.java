/*
 * Builds one relayed stop command that tells each given recipient to stop, using one shared reason
 * byte, and marks the stage with the Cancel stage index. The inner packet is kept in mCmd so
 * callers can fetch it through getCmd. The wrapped packet is queued and stored under TAG.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

public class FotaStage_06_StopRelay extends FotaStage {
    private byte[] mRecipients;
    private byte mReason;
    /**
     * Inner packet from the latest genRacePackets call; null until that call runs.
     */
    RacePacket mCmd;

    public FotaStage_06_StopRelay(Lorvevel1562FotaMgr otaMgr, byte[] recipients, byte reason) {
        super(otaMgr);
        TAG = "06_StopRelay";
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 7171;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;

        mRecipients = recipients;
        mReason = reason;
        mFotaStageIndex = FotaStageEnum.Cancel;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Payload is the fixed byte 0x07, then a count byte, then a recipient and reason pair per
        // recipient. Example: recipients {r0, r1} with reason x give 07 02 r0 x r1 x.
        baos.write(0x07);
        baos.write(mRecipients.length);

        for (int i = 0; i < mRecipients.length; i++) {
            byte[] bytes = new byte[2];
            bytes[0] = mRecipients[i];
            bytes[1] = mReason;
            baos.write(bytes[0]);
            baos.write(bytes[1]);
        }

        byte[] payload = baos.toByteArray();

        mCmd = new RacePacket(RaceType.CMD_NEED_RESP, 7171);
        mCmd.setPayload(payload);
        placeCmd(mCmd);
    }

    public final RacePacket getCmd() {
        // Returns the unwrapped inner packet, not the one placed in the queue.
        return mCmd;
    }

    @Override
    protected final void placeCmd(RacePacket cmd) {
        RacePacket finalCmd = createWrappedRelayPacket(cmd);
        mCmdPacketQueue.offer(finalCmd);
        mCmdPacketMap.put(TAG, finalCmd);
    }
}
