/*
 * Sends module id 26 plus a 0/1 flag under race id 2304 and checks the reply in the same way as
 * the other module stages: matching id, at least nine bytes, zero in byte 8, and module id 26
 * decoded from bytes 6 and 7. The same module is queried by
 * AdvancedStageGetAdaptiveEqSuspendUpdateStatus under id 2305. genRacePackets has to run first so
 * the packet is stored under TAG for the parser to update. A failed check sets status code -1 and
 * marks the packet NotSend.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AdvancedStageSetAdaptiveEqSuspendUpdateStatus extends AncStage {
    protected short MODULE_ID = 26;
    int mIsEnable;


    public AdvancedStageSetAdaptiveEqSuspendUpdateStatus(LorvevelAncMgr ancMgr, boolean enable) {
        super(ancMgr);
        TAG = "AdvancedStageSetAdaptiveEqSuspendUpdateStatus";
        mRaceId = 2304;
        mRaceRespType = RaceType.RESPONSE;
        mIsEnable = enable ? 1 : 0;
    }


    @Override
    public final void genRacePackets() {
        byte []module_id = Converter.shortToBytes(MODULE_ID);


        // With enable false this yields {id[0], id[1], 0}, the id bytes in shortToBytes order.
        byte[] cmdBuff = new byte[] {module_id[0], module_id[1], (byte) mIsEnable};


        RacePacket raceCmd = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, cmdBuff);

        mCmdPacketQueue.offer(raceCmd);
        mCmdPacketMap.put(TAG , raceCmd);
    }


    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        if (raceId == mRaceId && payload.length >= 9  && payload[8] == 0x00) {
            short module_id = Converter.bytesToShort(payload[7],payload[6]);
            gLogger.d(TAG, "module id = " + module_id);
            if(module_id != MODULE_ID) {
                // A reply for a different module fails the stage in the same way as a malformed
                // reply.
                mIsRespSuccess = false;
                mStatusCode = -1;
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return ;
            }
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;
            // Unlike the query stage, the second value passed is the requested flag rather than a
            // byte taken from the reply.
            gLorvevelAncListenerMgr.notifyAdaptiveEqSuspendUpdateStatus(payload[8], (byte) mIsEnable);
        }
        else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
