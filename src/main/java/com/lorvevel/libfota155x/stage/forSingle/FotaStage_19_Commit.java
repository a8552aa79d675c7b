/*
 * Defines the commit step of a single-device update. It queues one command that carries a one-byte
 * zero control id. When the reply arrives, it marks that same command successful and tells the
 * listeners the update is complete, or marks it unsent if the status is non-zero.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_19_Commit extends FotaStage {

    public FotaStage_19_Commit(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "19_Commit";
        mRaceId = 7170;
        mRaceRespType = RaceType.RESPONSE;
        mFotaStageIndex = FotaStageEnum.Commit;
    }

    @Override
    public final void genRacePackets() {
        byte[] controlId = new byte[] {(byte) 0x00};
        // This command is built with type 90, matching the response type 91 set in the constructor.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, controlId);
        mCmdPacketQueue.offer(packet);
        // The packet is stored under TAG so the response handler can look up the exact packet it
        // must mark; both methods share this key.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket myPacket = mCmdPacketMap.get(TAG);

        if (status == 0) {
            myPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelFotaListenerMgr.notifySingleAction(FotaSingleActionEnum.FotaComplete);
        }
        else {
            // A non-zero status only marks the packet unsent; no listener is told and no error
            // code is set here.
            myPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }
}
