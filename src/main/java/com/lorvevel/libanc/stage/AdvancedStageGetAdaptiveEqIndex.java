/*
 * Asks the device for the agent side's adaptive EQ index. genRacePackets queues a single race-2305
 * command whose payload is module id 0x15 and keeps it under TAG. parsePayloadAndCheckCompeted
 * looks up that packet, so it must run after genRacePackets. It validates the reply, reads the
 * index byte and reports it with role AGENT. Each outcome sets mIsRespSuccess, mStatusCode and the
 * packet status.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.constant.StatusCode;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Converter;

public class AdvancedStageGetAdaptiveEqIndex extends AncStage {

    /**
     * 0x15 is 21; this value is both sent in the command and required back in reply bytes 6 and 7.
     */
    protected short MODULE_ID = 0x15;
    protected AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;

    public AdvancedStageGetAdaptiveEqIndex(LorvevelAncMgr ancMgr) {
        super(ancMgr);
        TAG = "AdvancedStageGetAdaptiveEqIndex";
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
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rspBuffer, byte status, int raceType) {

        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(rspBuffer));

        RacePacket packet = mCmdPacketMap.get(TAG);

        // The id is compared with the literal 2305 rather than mRaceId; both are 2305 here. A
        // reply shorter than 10 bytes or with byte 8 not 0 goes to the error state.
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

            // The index comes from byte 9; a 10-byte reply with 0x03 there reports index 3.
            byte return_index = rspBuffer[index++];

            // Success is recorded before the listener is notified, so a listener reading stage
            // state sees the finished result.
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = StatusCode.ERRCODE_SUCCESS;

            // Notify application layer the return values
            gLorvevelAncListenerMgr.notifyAdaptiveEqIndex(mRole, return_index);

            return;
        }

        // Error state
        mIsRespSuccess = false;
        mStatusCode = StatusCode.ERRCODE_ERROR;

        packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
    }

}
