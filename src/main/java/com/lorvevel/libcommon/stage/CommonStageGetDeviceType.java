/*
 * Reads an NVDM entry chosen by the caller, using race id 0x0a00. It reports the device type byte
 * to the listener manager, plus an AWS mode byte when the reply is long enough.
 */
package com.lorvevel.libcommon.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.libcommon.constant.CommonStatusCode;
import com.lorvevel.libutils.Converter;

public class CommonStageGetDeviceType extends CommonStage {

    // NVDM ID
    private short mNvId;

    /**
     * Constructor
     *
     * @param commonMgr
     * @param nvid
     */
    public CommonStageGetDeviceType(LorvevelCommonMgr commonMgr, short nvid) {
        super(commonMgr);
        TAG = "CommonStageGetDeviceType";
        // Parameters
        mRaceId = 0x0a00;
        mRaceRespType = RaceType.RESPONSE;

        this.mNvId = nvid;
    }

    /**
     * Generate race packets
     */
    @Override
    public final void genRacePackets() {

        // The NV id is sent low byte first: 0x1234 becomes {0x34, 0x12}.
        byte[] nvIdArray = new byte[]{(byte) (mNvId & 0xFF), (byte) ((mNvId >> 8) & 0xFF),};

        byte[] bufLength = Converter.shortToBytes((short) 1000);
        byte[] payload = new byte[]{nvIdArray[0], nvIdArray[1], bufLength[0], bufLength[1]};
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);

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

        // When mIsRelay is set, handleResp passes the relayed race id here, so this compares the
        // forwarded id. The status code is not checked, only that byte 8 exists.
        if (raceId != 0x0a00 || respPacket.length < 8 + 1) {
            return;
        }

        // Stays 0 for replies shorter than 48 bytes, since byte 47 is then absent.
        byte awsMode = 0;
        byte deviceType = respPacket[8];

        // AWS mode is only present in longer responses
        if (respPacket.length >= 48) {
            awsMode = respPacket[47];
        }

        gLogger.d(TAG, "Device type= " + Converter.byte2HexStr(deviceType) + ", AWS mode= " + Converter.byte2HexStr(awsMode));

        // Marking the packet Success lets the base isCompleted report the stage as done.
        RacePacket packet = mCmdPacketMap.get(TAG);
        packet.setPacketStatusEnum(PacketStatusEnum.Success);

        mIsRespSuccess = true;
        mStatusCode = CommonStatusCode.MMI_ERRCODE_SUCCESS;

        gLorvevelCommonListenerMgr.notifyReadDeviceType(deviceType, awsMode);
    }


}
