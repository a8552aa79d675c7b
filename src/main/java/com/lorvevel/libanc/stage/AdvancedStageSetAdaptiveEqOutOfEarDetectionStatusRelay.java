/*
 * Sends the same module-25 enable/disable command as the agent-side stage, but wraps it for relay
 * to the partner. The inner packet uses race id 2304 and is passed through
 * createWrappedRelayPacket. The stage itself carries id 3329 with an indication reply, while the
 * reply checked here is the inner 2304 response. The wrapped packet is what gets queued and stored
 * under TAG, and parsing needs it there. Success requires at least nine bytes, a zero in byte 8
 * and module id 25 in bytes 6 and 7; listeners are then told the partner role and the requested
 * flag.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Converter;

public class AdvancedStageSetAdaptiveEqOutOfEarDetectionStatusRelay extends AncStage {
    protected short MODULE_ID = 25;
    protected AgentPartnerEnum mRole ;
    int mIsEnable;


    public AdvancedStageSetAdaptiveEqOutOfEarDetectionStatusRelay(LorvevelAncMgr ancMgr, boolean enable) {
        super(ancMgr);
        TAG = "AdvancedStageSetAdaptiveEqOutOfEarDetectionStatusRelay";
        // The stage holds two ids: 3329 with an indication reply here, and below, the 2304
        // response id that matches the inner command built in genRacePackets.
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;

        mRelayRaceId = 2304;
        mRelayRaceRespType = RaceType.RESPONSE;

        mIsRelay = true;
        // Partner rather than agent is the only role difference from the non-relay stage, and it
        // is what listeners receive on success.
        mRole = AgentPartnerEnum.PARTNER;
        mIsEnable = enable ? 1 : 0;
    }


    @Override
    public final void genRacePackets() {
        byte []module_id = Converter.shortToBytes(MODULE_ID);


        byte[] cmdBuff = new byte[] {module_id[0], module_id[1], (byte) mIsEnable};


        // The literal 2304 equals mRelayRaceId; mRaceId holds the outer id 3329 and would not
        // match the inner command.
        RacePacket raceCmd = new RacePacket(RaceType.CMD_NEED_RESP, 2304
                , cmdBuff);

        // The map entry and the queue both hold the wrapped packet, so the status set during
        // parsing applies to the wrapper.
        raceCmd = createWrappedRelayPacket(raceCmd);

        mCmdPacketQueue.offer(raceCmd);
        mCmdPacketMap.put(TAG , raceCmd);
    }


    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // Compared with mRelayRaceId rather than mRaceId, so only the inner 2304 response can mark
        // this stage successful.
        if (raceId == mRelayRaceId && payload.length >= 9  && payload[8] == 0x00) {
            short module_id = Converter.bytesToShort(payload[7],payload[6]);
            gLogger.d(TAG, "module id = " + module_id);
            if(module_id != MODULE_ID) {
                mIsRespSuccess = false;
                mStatusCode = -1;
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return ;
            }
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;
            gLorvevelAncListenerMgr.notifyAdaptiveEqOutOfEarDetectionStatus(mRole, (byte) mIsEnable);
        }
        else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
