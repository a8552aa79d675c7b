/*
 * Sends one cancel command with race id 7171 and handles its response. The command carries three
 * bytes: role, target type and a reason code. A zero status marks the packet Success, clears the
 * static started flag on RacePacket and reports USER_CANCELLED to the app listener. Any other
 * status marks the packet NotSend.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_00_Cancel extends FotaStage {
    /**
     * True selects target type 0x03 in the payload; false selects 0x01.
     */
    private boolean mIsTws = false;
    private byte mReason;
    public FotaStage_00_Cancel(LorvevelRaceOtaMgr otaMgr, boolean isTws, byte reason) {
        super(otaMgr);
        TAG = "00_Cancel";
        mRaceId = 7171;
        mRaceRespType = RaceType.RESPONSE;
        mIsTws = isTws;
        mReason = reason;

        this.mFotaStageIndex = FotaStageEnum.Cancel;
        // The stage waits up to 3000 ms for this response.
        this.mRspTimeoutMs = 3000;
    }

    @Override
    public final void genRacePackets() {

        byte[] payload = new byte[3];
        payload[0] = (byte) 7; // byte Role;
        payload[1] = mIsTws ? ((byte)0x03) : ((byte)0x01); // byte TargetType;
        payload[2] = mReason; // byte ReasonCode;
        RacePacket rCmdPkt = new RacePacket(RaceType.CMD_NEED_RESP, 7171, payload);
        mCmdPacketQueue.offer(rCmdPkt);
        // The packet is stored under TAG because parsePayloadAndCheckCompeted looks it up with the
        // same key. genRacePackets must therefore run before a response is parsed.
        mCmdPacketMap.put(this.TAG, rCmdPkt);
    }

    /**
     * To Parse Response Payload
     */
    @Override
    public final void parsePayloadAndCheckCompeted(int raceIdInt, byte[] resp, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket p = mCmdPacketMap.get(TAG);
        if (status == 0){
            p.setPacketStatusEnum(PacketStatusEnum.Success);

            // The cancel was accepted, so the flag that the start stage sets is cleared before the
            // listener hears of the cancellation.
            RacePacket.setIsFotaStarted(false);
            gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.USER_CANCELLED);
        }else{
            p.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
