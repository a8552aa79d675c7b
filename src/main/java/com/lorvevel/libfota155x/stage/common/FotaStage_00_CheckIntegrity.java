/*
 * Sends a one-byte command with race id 7169 that carries the storage type reported by the OTA
 * manager. The response result is recorded on the stored packet: a zero status marks it Success
 * and logs the storage type echoed back, and any other status marks it NotSend.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_00_CheckIntegrity extends FotaStage {

    public FotaStage_00_CheckIntegrity(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "00_CheckIntegrity";
        mRaceId = 7169;
        mRaceRespType = RaceType.RESPONSE;
        this.mFotaStageIndex = FotaStageEnum.CheckIntegrity;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[1];
        // The only payload byte is the storage location type.
        payload[0] = mOtaMgr.getFotaStorageType(); //storageLocationType
        RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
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

        if (status == 0){
            p.setPacketStatusEnum(PacketStatusEnum.Success);
            // The echoed storage type is read from offset 7 of the raw response. It is only logged
            // and does not affect the stage.
            byte storageType = resp[7];
            gLogger.d(TAG, "storageType:" + storageType);
        }else{
            p.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
