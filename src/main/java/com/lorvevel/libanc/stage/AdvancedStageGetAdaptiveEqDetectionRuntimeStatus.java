/*
 * Queries the device for adaptive EQ detection runtime status in two steps. genRacePackets queues
 * one command with race id 2305 carrying module id 0x18 and records it under TAG.
 * parsePayloadAndCheckCompeted then checks the reply, reads one status byte and reports it to the
 * listener manager. The parser looks up the packet that genRacePackets recorded, so that call must
 * come first. Each path through the parser sets mIsRespSuccess, mStatusCode and the packet status
 * together.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.constant.StatusCode;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AdvancedStageGetAdaptiveEqDetectionRuntimeStatus extends AncStage {

    /**
     * 0x18 is 24; the reply must echo this value in bytes 6 and 7 to be accepted.
     */
    private short MODULE_ID = 0x18;

    public AdvancedStageGetAdaptiveEqDetectionRuntimeStatus(LorvevelAncMgr ancMgr) {
        super(ancMgr);
        TAG = "AdvancedStageGetAdaptiveEqDetectionRuntimeStatus";
        mRaceId = 2305;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] extra = Converter.shortToBytes(MODULE_ID);
        RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, extra);

        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(TAG, p);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rspBuffer, byte statusCode, int raceType) {

        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(rspBuffer));

        RacePacket packet = mCmdPacketMap.get(TAG);

        // A 10-byte minimum keeps index 9 in range; byte 8 must be 0 for success, so the value
        // later passed from byte 8 is always 0.
        if (raceId == mRaceId && rspBuffer.length >= 10 && rspBuffer[8] == 0) {
            short returned_module_id = Converter.bytesToShort(rspBuffer[7], rspBuffer[6]);
            gLogger.d(TAG, "module id = " + returned_module_id);
            if (returned_module_id != MODULE_ID) {
                mIsRespSuccess = false;
                mStatusCode = StatusCode.ERRCODE_ERROR;
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }

            int index = 9;    // Start index of actual data

            byte status = rspBuffer[index++];

            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = StatusCode.ERRCODE_SUCCESS;

            // Notify application layer the return values
            gLorvevelAncListenerMgr.notifyAdaptiveEqDetectionRuntimeStatus(rspBuffer[8], status);

            return;
        }

        // Error state
        mIsRespSuccess = false;
        mStatusCode = StatusCode.ERRCODE_ERROR;
        packet.setPacketStatusEnum(PacketStatusEnum.NotSend);

    }

}
