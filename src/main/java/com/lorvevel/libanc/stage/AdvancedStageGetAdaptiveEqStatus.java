/*
 * Reads the adaptive EQ status from the device. genRacePackets queues one race-2305 command
 * carrying module id 0x16 and records it under TAG. parsePayloadAndCheckCompeted retrieves that
 * record, so the two calls must run in that order. It verifies the reply, takes the status from
 * byte 9 and forwards it together with byte 8 to the listener manager.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.constant.StatusCode;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AdvancedStageGetAdaptiveEqStatus extends AncStage {

    /**
     * 0x16 is 22; a reply decoding to any other module id in bytes 6 and 7 is rejected.
     */
    private short MODULE_ID = 0x16;

    public AdvancedStageGetAdaptiveEqStatus(LorvevelAncMgr ancMgr) {
        super(ancMgr);
        TAG = "AdvancedStageGetAdaptiveEqStatus";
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

        // Byte 8 must be 0 here, so the first value passed to notifyAdaptiveEqStatus is always 0;
        // the 10-byte minimum keeps byte 9 in range.
        if (raceId == mRaceId && rspBuffer.length >= 10 && rspBuffer[8] == 0) {
            short returned_module_id = Converter.bytesToShort(rspBuffer[7], rspBuffer[6]);

            gLogger.d(TAG, "module id = " + returned_module_id);

            if (returned_module_id != MODULE_ID) {
                mIsRespSuccess = false;
                mStatusCode = StatusCode.ERRCODE_ERROR;

                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }

            int index = 9; // Start index of actual data

            byte status = rspBuffer[index++];

            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = StatusCode.ERRCODE_SUCCESS;

            // Notify application layer the return values
            gLorvevelAncListenerMgr.notifyAdaptiveEqStatus(rspBuffer[8], status);

            return;
        }

        // Error state
        mIsRespSuccess = false;
        mStatusCode = StatusCode.ERRCODE_ERROR;
        // The packet is marked NotSend here and on a module-id mismatch, and Success only on a
        // fully valid reply.
        packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
    }

}
