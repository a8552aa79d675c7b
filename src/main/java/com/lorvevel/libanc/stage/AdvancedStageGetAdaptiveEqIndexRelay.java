/*
 * Fetches the partner side's adaptive EQ index by relay. genRacePackets builds an inner race-2305
 * command with module id 0x15, wraps it into an outer race-3329 packet, queues the wrapped packet
 * and stores it under TAG. parsePayloadAndCheckCompeted uses that stored packet, so genRacePackets
 * must run first. It accepts a reply carrying the inner id 2305, reads the index byte and reports
 * it with role PARTNER. Each path sets mIsRespSuccess, mStatusCode and the wrapped packet's
 * status.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.constant.StatusCode;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Converter;

public class AdvancedStageGetAdaptiveEqIndexRelay extends AncStage {

    protected short MODULE_ID = 0x15;
    protected AgentPartnerEnum mRole = AgentPartnerEnum.PARTNER;

    public AdvancedStageGetAdaptiveEqIndexRelay(LorvevelAncMgr ancMgr) {
        super(ancMgr);
        TAG = "AdvancedStageGetAdaptiveEqIndexRelay";

        // The outer id 3329 and INDICATION describe the wrapper; the relay fields below describe
        // the inner command.
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;

        // Init parameters for relay stage
        mRelayRaceId = 2305;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        byte[] extra = Converter.shortToBytes(MODULE_ID);
        // The inner command uses mRelayRaceId (2305), not mRaceId, so the partner receives the
        // same request the agent stage sends.
        RacePacket relayCmdPkt = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, extra);

        // Only the wrapped packet is queued and mapped; the parser later marks this outer packet,
        // not the inner one.
        RacePacket cmdPacket = createWrappedRelayPacket(relayCmdPkt);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rspBuffer, byte status, int raceType) {

        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(rspBuffer));

        RacePacket packet = mCmdPacketMap.get(TAG);

        // The check is against 2305, the inner reply id, not the outer 3329; the layout checks
        // match the agent stage: at least 10 bytes, byte 8 equal to 0, module id 0x15 (21) in
        // bytes 6 and 7.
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

            byte return_index = rspBuffer[index++];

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
