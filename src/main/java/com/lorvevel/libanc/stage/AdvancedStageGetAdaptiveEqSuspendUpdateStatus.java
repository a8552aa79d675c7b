/*
 * Builds one query command whose whole payload is the two-byte module id 26, then checks the reply
 * before passing its bytes to the listener manager. genRacePackets must run first, because parsing
 * looks up the sent packet by TAG in mCmdPacketMap to record its status. A reply passes only when
 * all of these hold: its id equals mRaceId, it has at least ten bytes, byte 8 is zero, and bytes 6
 * and 7 decode back to module id 26. Any other reply sets mIsRespSuccess false, sets mStatusCode
 * to -1 and marks the packet NotSend.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Converter;

public class AdvancedStageGetAdaptiveEqSuspendUpdateStatus extends AncStage {
    /**
     * Module selector sent as the command payload and compared against the id decoded from bytes 6
     * and 7 of the reply.
     */
    protected short MODULE_ID = 26;
    protected AgentPartnerEnum mRole ;

    public AdvancedStageGetAdaptiveEqSuspendUpdateStatus(LorvevelAncMgr ancMgr) {
        super(ancMgr);
        TAG = "AdvancedStageGetAdaptiveEqSuspendUpdateStatus";

        mRaceId = 2305;
        mRaceRespType = RaceType.RESPONSE;

        mRole = AgentPartnerEnum.AGENT;
    }


    @Override
    public final void genRacePackets() {
        byte []module_id = Converter.shortToBytes(MODULE_ID);

        RacePacket raceCmd = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId
                , module_id);

        mCmdPacketQueue.offer(raceCmd);
        mCmdPacketMap.put(TAG , raceCmd);
    }


    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        if (raceId == mRaceId && payload.length >= 10  && payload[8] == 0x00) {
            // Byte 7 is passed to bytesToShort first and byte 6 second; the result must equal the
            // id that shortToBytes encoded in genRacePackets.
            short module_id = Converter.bytesToShort(payload[7],payload[6]);
            gLogger.d(TAG, "module id = " + module_id);
            // A reply for a different module fails the stage in the same way as a malformed one.
            if(module_id != MODULE_ID) {
                mIsRespSuccess = false;
                mStatusCode = -1;
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return ;
            }
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;
            // Bytes 8 and 9 of the reply go to listeners; the ten-byte length test above is what
            // makes byte 9 readable.
            gLorvevelAncListenerMgr.notifyAdaptiveEqSuspendUpdateStatus(payload[8], payload[9]);
        }
        else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }

}
