/*
 * Sends a module-info query and passes the returned data to the dump listeners. genRacePackets
 * queues one command and stores it under TAG. The response handler fetches that packet by TAG and
 * sets its status. On success it also extracts the data block and an end flag for the listener.
 */
package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageQueryModuleInfo extends DumpStage {
    public StageQueryModuleInfo(LorvevelDumpMgr mgr) {
        super(mgr);

        mRaceId = 7690;
        mRaceRespType = RaceType.RESPONSE;
    }


    @Override
    public final void genRacePackets() {
        byte payloadLen = 1;
        byte[] payload = new byte[payloadLen];

        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int incomingPktId, byte[] payload, byte status,
                                             int raceType) {
        gLogger.d(TAG, "RACE_ONLINE_LOG_QUERY_MODULE_INFO resp status: " + status);

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        if (status != 0) {
            racePacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
        else {
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            // len
            int len = Converter.bytesToU16( payload[3], payload[2]) - 4;
            // data
            byte[] data = new byte[len];
            System.arraycopy(payload, 8, data, 0, len);
            // is_end
            boolean isFinal = false;
            // Only a byte 7 equal to -16 (0xF0 unsigned) sets isFinal; any other value leaves it
            // false.
            if (payload[7] == -16) {
                isFinal = true;
            }

            gLorvevelDumpListenerMgr.notifyUpdateModuleInfo(data, isFinal);
        }
    }
}
