/*
 * Queries the agent side's adaptive EQ out-of-ear detection status. genRacePackets queues a
 * race-2305 command carrying module id 0x19 and stores it under TAG. parsePayloadAndCheckCompeted
 * retrieves that packet, so it needs genRacePackets to have run first. It checks the reply, reads
 * one status byte and passes it with role AGENT to the listener manager. The mismatch, success and
 * error paths each set mIsRespSuccess, mStatusCode and the packet status.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.constant.StatusCode;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Converter;

public class AdvancedStageGetAdaptiveEqOutOfEarDetectionStatus extends AncStage {

    /**
     * 0x19 is 25; both fields are protected, so a subclass can change the module id or the role
     * reported to listeners.
     */
    protected short MODULE_ID = 0x19;
    protected AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;

    public AdvancedStageGetAdaptiveEqOutOfEarDetectionStatus(LorvevelAncMgr ancMgr) {
        super(ancMgr);
        TAG = "AdvancedStageGetAdaptiveEqOutOfEarDetectionStatus";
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

        // Needs id 2305, 10 or more bytes, and byte 8 equal to 0; otherwise the error state at the
        // end is set.
        if (raceId == 2305 && rspBuffer.length >= 10 && rspBuffer[8] == 0) {
            short returned_module_id = Converter.bytesToShort(rspBuffer[7], rspBuffer[6]);

            gLogger.d(TAG, "module id = " + returned_module_id);

            if (returned_module_id != MODULE_ID) {
                mIsRespSuccess = false;
                mStatusCode = StatusCode.ERRCODE_ERROR;

                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }

            int index = 9;    // Start index of actual data

            // For a reply whose byte 9 is 0x01, status 1 is reported with role AGENT.
            byte status = rspBuffer[index++];

            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = StatusCode.ERRCODE_SUCCESS;

            // Notify application layer the return values
            gLorvevelAncListenerMgr.notifyAdaptiveEqOutOfEarDetectionStatus(mRole, status);

            return;
        }

        // Error state
        mIsRespSuccess = false;
        mStatusCode = StatusCode.ERRCODE_ERROR;

        packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
    }

}
