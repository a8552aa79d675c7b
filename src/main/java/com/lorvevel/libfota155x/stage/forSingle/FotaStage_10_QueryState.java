/*
 * Asks the device for its stored FOTA state with an empty-payload command, and on a good reply
 * stores the two state bytes in the manager through setHistoryState. genRacePackets must run
 * first, because the handler looks up the packet it registered under TAG.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_10_QueryState extends FotaStage {
    public FotaStage_10_QueryState(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);

        TAG = "10_QueryState";
        mRaceId = 7172;
        mRaceRespType = RaceType.RESPONSE;

        mFotaStageIndex = FotaStageEnum.QueryState;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, null);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);

        RacePacket packet = null;
        packet = mCmdPacketMap.get(TAG);

        // Bytes 7 and 8 are read, so at least 9 bytes are needed. A nonzero status, a null payload
        // or a shorter one leaves the history state untouched and marks the packet NotSend.
        if (status == 0 && payload != null && payload.length >= 9) {
            //RespBytes[7~8] : FOTA state
            byte[] historyState = new byte[2];
            // The bytes are copied in payload order, byte 7 first, without being combined into a
            // number.
            historyState[0] = payload[7];
            historyState[1] = payload[8];
            mOtaMgr.setHistoryState(historyState);

            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
