/*
 * Reads NV key 0x1001 through the base genReadNvKeyPacket and reports byte 8 of the reply as the
 * NVDM version. A reply whose length field is zero is treated as transient: the packet is reset to
 * NotSend so the base isRetryUpToLimit queues it again, up to mMaxRetry times.
 */
package com.lorvevel.libcommon.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.libcommon.constant.CommonStatusCode;
import com.lorvevel.libutils.Converter;

public class CommonStageGetNvdmVersion extends CommonStage {

    /**
     * Constructor
     *
     * @param commonMgr
     */
    public CommonStageGetNvdmVersion(LorvevelCommonMgr commonMgr) {
        super(commonMgr);

        TAG = "CommonStageGetNvdmVersion";
    }


    /**
     * Read only when genRacePackets runs. genReadNvKeyPacket sets mRaceId to 0x0A00 at that point,
     * so before start() the stage matches no response.
     */
    protected int mNvKeyID = 0x1001;
    protected AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;
    /**
     * Hides the base class's mRetryCount, so zero-length replies are counted apart from the base
     * doRetry counter.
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

        // This is special case if there's something wrong, getting NVDM version value will be incorrect.
        if (readNvdmLen == 0) {
            if (mRetryCount < mMaxRetry) {
                mRetryCount++;
                gLogger.d(TAG, "mRetryCount= " + mRetryCount);
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                mIsRespSuccess = false;
                // Any non-zero code keeps the base handleResp from setting mIsRespSuccess or
                // counting the task.
                mStatusCode = 0x01;
                return;
            }
        }

        // With the default mMaxRetry of 2, the third zero-length reply reaches here; if it carries
        // no byte 8, it ends as an error.
        if (respPacket.length < 9) {
            mIsRespSuccess = false;
            mStatusCode = CommonStatusCode.MMI_ERRCODE_ERROR;
            return;
        }

        byte version = respPacket[8];

        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = CommonStatusCode.MMI_ERRCODE_SUCCESS;

        gLorvevelCommonListenerMgr.notifyReadNvdmVersion(true, version);
    }

}
