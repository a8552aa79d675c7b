/*
 * Starts a FOTA session with race id 7176. The payload is a role byte (0x01 single, 0x03 TWS) and
 * a mode chosen from the manager's long-packet setting. The static started flag on RacePacket is
 * set as soon as the packet is built. On a response, the image sizes are first rounded up to
 * multiples of 4096 and checked against their partition lengths minus 0x1000. An oversized image
 * sets FOTA_BIN_FILE_SIZE_TOO_LARGE, clears the flag and returns before the status is examined.
 * After that check, a zero status marks the packet Success; any other status sets the error flag
 * and clears the started flag.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.io.InputStream;

public class FotaStage_00_Start extends FotaStage {
    private boolean mIsTws = false;
    public FotaStage_00_Start(LorvevelRaceOtaMgr otaMgr, boolean isTws) {
        super(otaMgr);
        TAG = "00_Start";
        mRaceId = 7176;
        mIsTws = isTws;
        mRaceRespType = RaceType.INDICATION;
        this.mFotaStageIndex = FotaStageEnum.Start;
    }

    @Override
    public final void genRacePackets() {
        byte role = mIsTws ? ((byte)0x03) : ((byte)0x01);
        // Long-packet mode selects Background; otherwise Active is used.
        byte mode = mOtaMgr.isLongPacketMode() ? (byte)FotaModeId.Background.getValue() : (byte)FotaModeId.Active.getValue();
        byte[] payload = {role, mode}; //0x01: single ; 0x03: tws

        RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, 7176, payload);

        // The flag is set before the packet is queued. The response handler clears it again on
        // each failure path.
        RacePacket.setIsFotaStarted(true);

        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(this.TAG, p);
    }

    /**
     * To Parse Response Payload
     */
    @Override
    public final void parsePayloadAndCheckCompeted(int raceIdInt, byte[] resp, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket p = mCmdPacketMap.get(TAG);

        InputStream fis = mOtaMgr.getFotaInputStream();
        InputStream fis_Agent = mOtaMgr.getFotaInputStreamAgent();
        InputStream fis_PartnerInputStreamLeft = mOtaMgr.getmFotaInputStream_Partner();
        int agentLimit = 0, partnerLimit = 0;
        // agentLimit bounds the right image and partnerLimit bounds the left one. When the agent
        // is not the right side, the two partition lengths swap roles. Each limit is the partition
        // length minus 0x1000.
        if(mOtaMgr.checkAgentIsRight()) {
            agentLimit = mOtaMgr.getFotaAgentPartitionLength() - 0x00001000;
            partnerLimit = mOtaMgr.getFotaPartnerPartitionLength() - 0x00001000;
        }else {
            agentLimit = mOtaMgr.getFotaPartnerPartitionLength() - 0x00001000;
            partnerLimit = mOtaMgr.getFotaAgentPartitionLength() - 0x00001000;
        }

        try {
            int rightFileSize = 0x00;
            int leftFileSize = 0x00;
            // With a single image stream, one image serves both sides, so both sizes come from it.
            if(fis != null) { //single
                rightFileSize = fis.available();
                leftFileSize = fis.available();
            }else {//tws
                // In TWS the right image comes from the agent stream only when the agent is the
                // right side.
                if(mOtaMgr.checkAgentIsRight()) {
                    rightFileSize = fis_Agent.available();
                    leftFileSize = fis_PartnerInputStreamLeft.available();
                }else {
                    rightFileSize = fis_PartnerInputStreamLeft.available();
                    leftFileSize = fis_Agent.available();
                }
            }
            // Sizes are rounded up to whole 4096-byte blocks. For example, 5000 gives 5000/4096 =
            // 1, plus 1 = 2, times 4096 = 8192. A size of exactly 8192 is left as is.
            if(rightFileSize % 4096 != 0x00)// round to 4096 * n
            {
                rightFileSize = (rightFileSize / 4096) + 1;
                rightFileSize = rightFileSize * 4096;
            }
            if(leftFileSize % 4096 != 0x00) // round to 4096 * n
            {
                leftFileSize = (leftFileSize / 4096) + 1;
                leftFileSize = leftFileSize * 4096;
            }
            // A limit of 0 or less, from a partition length of 0x1000 or less, skips the check.
            if(agentLimit > 0 && rightFileSize > agentLimit) {
                gLogger.e(TAG, "Right Bin File Size is too large");
                mIsErrorOccurred = true;
                mErrorCode = FotaErrorEnum.FOTA_BIN_FILE_SIZE_TOO_LARGE;
                RacePacket.setIsFotaStarted(false);
                return;
            }
            if(partnerLimit > 0 && leftFileSize > partnerLimit){
                gLogger.e(TAG, "Left Bin File Size is too large");
                mIsErrorOccurred = true;
                mErrorCode = FotaErrorEnum.FOTA_BIN_FILE_SIZE_TOO_LARGE;
                RacePacket.setIsFotaStarted(false);
                return;
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
        if (status == 0){
            p.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            return;
        }
        // On a non-zero status the packet's state is left untouched; only the error flag and the
        // started flag change.
        mIsErrorOccurred = true;
        RacePacket.setIsFotaStarted(false);
    }
}
