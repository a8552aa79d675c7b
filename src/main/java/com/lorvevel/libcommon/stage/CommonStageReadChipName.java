/*
 * Reads NV key 0x1002 through the base genReadNvKeyPacket and turns the returned bytes into a chip
 * name string for the listener manager. The length field in bytes 6 and 7 gives how many data
 * bytes follow from byte 8. A zero length resets the packet to NotSend for another try, up to
 * mMaxRetry times, and a length beyond the reply fails the stage with MMI_ERRCODE_ERROR.
 */
package com.lorvevel.libcommon.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.libcommon.constant.CommonStatusCode;
import com.lorvevel.libutils.Converter;

public class CommonStageReadChipName extends CommonStage {

    /**
     * Constructor
     *
     * @param commonMgr
     */
    public CommonStageReadChipName(LorvevelCommonMgr commonMgr) {
        super(commonMgr);

        TAG = "CommonStageReadChipName";
    }


    protected int mNvKeyID = 0x1002;
    protected AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;
    /**
     * Separate from the base class's mRetryCount, which doRetry uses.
     */
    private int mRetryCount = 0;

    /**
     * Generate race packets
     */
    @Override
    public final void genRacePackets() {

        byte[] nvdmKeyHex = Converter.shortToBytes((short) (mNvKeyID & 0xFFFF));
        RacePacket packet = genReadNvKeyPacket(nvdmKeyHex);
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
        if (respPacket == null || respPacket.length < 8) {
            mIsRespSuccess = false;
            mStatusCode = CommonStatusCode.MMI_ERRCODE_ERROR;
            return;
        }
        short readNvdmLen = Converter.bytesToShort(respPacket[7], respPacket[6]);
        gLogger.d(TAG, "resp length: " + readNvdmLen);

        RacePacket packet = mCmdPacketMap.get(TAG);

        // This is special case if there's something wrong, getting chip name value will be incorrect.
        if (readNvdmLen == 0) {
            if (mRetryCount < mMaxRetry) {
                mRetryCount++;
                gLogger.d(TAG, "mRetryCount= " + mRetryCount);
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                mIsRespSuccess = false;
                // Non-zero, so the base handleResp leaves mIsRespSuccess false and does not count
                // the task.
                mStatusCode = 0x01;
                return;
            }
        }

        // Bounds the copy: a 20-byte reply allows at most 12 data bytes (indexes 8 to 19). A
        // length of 13, or a negative value from the signed short, is rejected before arraycopy.
        if (readNvdmLen < 0 || readNvdmLen > respPacket.length - 8) {
            gLogger.d(TAG, "invalid resp length: " + readNvdmLen);
            mIsRespSuccess = false;
            mStatusCode = CommonStatusCode.MMI_ERRCODE_ERROR;
            return;
        }

        byte[] chip_name_byte = new byte[readNvdmLen];
        System.arraycopy(respPacket, 8, chip_name_byte, 0, readNvdmLen);
        // The bytes are turned into a hex string without separators and then converted to ASCII
        // text.
        String chip_name = Converter.hexStrToAsciiStr(Converter.bytes2HexStrWithoutSeparator(chip_name_byte));

        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = CommonStatusCode.MMI_ERRCODE_SUCCESS;

        gLorvevelCommonListenerMgr.notifyReadChipName(true, chip_name);
    }

}
