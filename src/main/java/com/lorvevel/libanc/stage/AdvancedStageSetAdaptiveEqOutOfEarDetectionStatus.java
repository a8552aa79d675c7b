/*
 * Sends module id 25 and a 0/1 enable flag under race id 2304 for the agent role, then confirms
 * the reply before notifying listeners. genRacePackets queues the command and also files it in
 * mCmdPacketMap under TAG, which the parser needs in order to update the packet's status. A reply
 * passes only when its id matches, it has at least nine bytes, byte 8 is zero, and bytes 6 and 7
 * decode to module id 25. Otherwise the stage is marked failed with status code -1 and the packet
 * set to NotSend.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Converter;

public class AdvancedStageSetAdaptiveEqOutOfEarDetectionStatus extends AncStage {
    protected short MODULE_ID = 25;
    protected AgentPartnerEnum mRole ;
    int mIsEnable;


    public AdvancedStageSetAdaptiveEqOutOfEarDetectionStatus(LorvevelAncMgr ancMgr, boolean enable) {
        super(ancMgr);
        TAG = "AdvancedStageSetAdaptiveEqOutOfEarDetectionStatus";
        mRaceId = 2304;
        mRaceRespType = RaceType.RESPONSE;

        mRole = AgentPartnerEnum.AGENT;
        // Kept as an int so it can be cast straight into the command byte: true gives 1, false
        // gives 0.
        mIsEnable = enable ? 1 : 0;
    }


    @Override
    public final void genRacePackets() {
        byte []module_id = Converter.shortToBytes(MODULE_ID);


        // The layout is the two module id bytes, in the order shortToBytes returns them, then the
        // flag; enabling gives {id[0], id[1], 1}.
        byte[] cmdBuff = new byte[] {module_id[0], module_id[1], (byte) mIsEnable};


        RacePacket raceCmd = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, cmdBuff);

        mCmdPacketQueue.offer(raceCmd);
        mCmdPacketMap.put(TAG , raceCmd);
    }


    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // The nine-byte minimum makes byte 8 readable; the && order keeps the index reads from
        // running on a shorter payload.
        if (raceId == mRaceId && payload.length >= 9  && payload[8] == 0x00) {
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
            // Listeners receive the agent role and the flag that was requested, not a value read
            // from the reply.
            gLorvevelAncListenerMgr.notifyAdaptiveEqOutOfEarDetectionStatus(mRole, (byte) mIsEnable);
        }
        else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
