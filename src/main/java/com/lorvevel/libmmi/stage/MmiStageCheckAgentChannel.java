/*
 * Asks the device which side acts as agent, using race id 0x0CD4 with no payload. It records the
 * answer both in the inherited gIsAgentRight field and on the manager.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;

public class MmiStageCheckAgentChannel extends MmiStage {
    /**
     * This hides the inherited TAG, so the packet map key here is this string.
     */
    private static final String TAG = "MmiStageCheckAgentChannel";

    public MmiStageCheckAgentChannel(LorvevelMmiMgr mgr) {
        super(mgr);

        mRaceId = 0x0CD4;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        RacePacket pkt = new RacePacket(
                RaceType.CMD_NEED_RESP,
                mRaceId,
                null);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceRespType) {
        // Replies of any other type are ignored, and the packet status stays as it was.
        if (raceRespType != RaceType.RESPONSE) {
            return;
        }

        gLogger.d(TAG, "resp status: " + status);

        RacePacket pkt = mCmdPacketMap.get(TAG);

        if (status == 0x00) {
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);

            byte isRight = payload[7];

            // Only 0x01 means right; any other byte, such as 0x00, sets false.
            if (isRight == (byte) 0x01) {
                gIsAgentRight = true;
            }
            else {
                gIsAgentRight = false;
            }

            mMmiMgr.setAgentIsRight(gIsAgentRight);
        }
        else {
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
