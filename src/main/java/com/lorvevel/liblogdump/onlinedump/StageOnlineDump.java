/*
 * Sends command 0x1E09 to start online logging and marks the queued packet as successful or as an
 * error from the response status alone. The public payload array is read when genRacePackets runs,
 * so a caller that changes it must do so before then.
 */
package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageOnlineDump extends DumpStage {

    /**
     * One byte, zero unless a caller sets it, sent as the command payload.
     */
    public byte[] payload = new byte[1];

    public StageOnlineDump(LorvevelDumpMgr dm) {
        super(dm);

        mRaceId = 0x1E09;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets(){
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);

        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int cmd_id, byte[] payload, byte resp_status, int raceType){
        gLogger.d(TAG, "RACE_ONLINE_LOG_OVER_BT_START resp status: " + resp_status);

        RacePacket packet = mCmdPacketMap.get(TAG);

        // The response payload is ignored; only a zero status counts as success.
        if(resp_status == 0){
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        }else{
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
