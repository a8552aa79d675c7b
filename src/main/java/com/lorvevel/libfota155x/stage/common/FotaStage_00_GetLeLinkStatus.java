/*
 * Queries LE link status with race id 3282 and no payload. When the response reports at least one
 * link, the 6-byte address at resp[8..13] and the address type at resp[14] go to the OTA manager
 * as the phone's BLE info. Only then is the packet marked Success. A non-zero status marks it
 * NotSend, and a zero status with no links leaves it unchanged.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.util.Arrays;

public class FotaStage_00_GetLeLinkStatus extends FotaStage {


    public FotaStage_00_GetLeLinkStatus(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "00_GetLeLinkStatus";
        mRaceId = 3282;
        mRaceRespType = RaceType.INDICATION;
        this.mFotaStageIndex = FotaStageEnum.GetLeLinkStatus;
    }

    @Override
    public final void genRacePackets() {
        RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(this.TAG, p);
    }

    /**
     * To Parse Response Payload
     */
    @Override
    public final void parsePayloadAndCheckCompeted(int raceIdInt, byte[] resp, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // Short responses return before the packet is looked up, so the packet's state stays as it
        // was.
        if(resp.length < 7) return;
        RacePacket p = mCmdPacketMap.get(TAG);

        if (status != 0) {
            p.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }
        // The link count is a signed byte, so 0 and any value above 127 both count as no link.
        int numLE = resp[7];
        if(numLE > 0x00)
        {
            // The end index of copyOfRange is exclusive, so this takes bytes 8 through 13.
            byte[] clientAddress = Arrays.copyOfRange(resp, 8, 14);
            byte addressType = resp[14];
            mOtaMgr.setSmartPhoneBleInfo(clientAddress, addressType);
            p.setPacketStatusEnum(PacketStatusEnum.Success);
        }
    }
}
