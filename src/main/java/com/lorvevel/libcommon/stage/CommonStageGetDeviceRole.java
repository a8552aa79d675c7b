/*
 * Sends one command with race id 0x0cc4 and hands the role byte of a successful reply to the
 * listener manager. It marks the queued packet as done so the base isCompleted can return true.
 */
package com.lorvevel.libcommon.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.libcommon.constant.CommonStatusCode;
import com.lorvevel.libutils.Converter;

public class CommonStageGetDeviceRole extends CommonStage {

    /**
     * Constructor
     *
     * @param commonMgr
     */
    public CommonStageGetDeviceRole(LorvevelCommonMgr commonMgr) {
        super(commonMgr);
        // Replaces the class simple name set by the base constructor; this is the key that
        // genRacePackets and the parser use in mCmdPacketMap.
        TAG = "CommonStageGetDeviceRole";

        // Parameters
        mRaceId = 0x0cc4;
        mRaceRespType = RaceType.RESPONSE;
    }

    /**
     * Generate race packets
     */
    @Override
    public final void genRacePackets() {

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    /**
     * Parse respPacket of payload
     *
     * @param raceId
     * @param respPacket
     * @param statusCode
     * @param raceType
     */
    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] respPacket, byte statusCode, int raceType) {

        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(respPacket));

        // A failed status, or a reply too short to hold byte 7, leaves the packet unmarked and
        // sends no notification.
        if (statusCode != CommonStatusCode.MMI_ERRCODE_SUCCESS || respPacket.length < 8) {
            return;
        }

        RacePacket packet = mCmdPacketMap.get(TAG);
        packet.setPacketStatusEnum(PacketStatusEnum.Success);

        mIsRespSuccess = true;
        mStatusCode = CommonStatusCode.MMI_ERRCODE_SUCCESS;

        gLorvevelCommonListenerMgr.notifyReadDeviceRole(true, respPacket[7]);
    }
}
