/*
 * Reads adaptive EQ detection status from the device. genRacePackets builds one
 * command-needing-response packet with race id 2305 and module id 0x17 as its payload, queues it
 * and stores it under TAG. parsePayloadAndCheckCompeted fetches that stored packet, marks it
 * Success or NotSend depending on the reply, and on success forwards the status byte to the
 * listener manager. The parser therefore depends on genRacePackets having run first.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.constant.StatusCode;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AdvancedStageGetAdaptiveEqDetectionStatus extends AncStage {

    /**
     * 0x17 is 23; a reply whose bytes 6 and 7 decode to anything else is treated as an error.
     */
    private short MODULE_ID = 0x17;

    public AdvancedStageGetAdaptiveEqDetectionStatus(LorvevelAncMgr ancMgr) {
        super(ancMgr);
        TAG = "AdvancedStageGetAdaptiveEqDetectionStatus";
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

        // Accepts only a reply with id 2305, at least 10 bytes, and 0 at byte 8; any other reply
        // falls through to the error state at the end.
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

            // Byte 9 is the only data byte read; for a 12-byte reply, bytes 10 and 11 are ignored.
            byte status = rspBuffer[index++];

            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = StatusCode.ERRCODE_SUCCESS;

            // Notify application layer the return values
            gLorvevelAncListenerMgr.notifyAdaptiveEqDetectionStatus(rspBuffer[8], status);

            return;
        }

        // Error state
        mIsRespSuccess = false;
        mStatusCode = StatusCode.ERRCODE_ERROR;
        packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
    }

}
