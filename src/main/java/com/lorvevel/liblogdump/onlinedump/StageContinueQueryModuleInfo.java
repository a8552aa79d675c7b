/*
 * Asks the device for the next block of module information and passes each block to the listeners,
 * with a flag for the last one. genRacePackets queues command 0x1E0A, stored in the map under TAG
 * so the response handler can mark the same packet.
 */
package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageContinueQueryModuleInfo extends DumpStage {

    public StageContinueQueryModuleInfo(LorvevelDumpMgr dm) {
        super(dm);

        mRaceId = 0x1E0A;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets(){
        // The command carries the single byte 0xFF as its payload.
        byte[] sequence = {(byte)0xFF};

        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, sequence);

        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType){
        gLogger.d(TAG, "RACE_ONLINE_LOG_CONTINUE_QUERY_MODULE_INFO resp status: " + status);

        RacePacket packet = mCmdPacketMap.get(TAG);

        // Needs 8 header bytes before the data at index 8.
        if(status == 0 && payload != null && payload.length >= 8){
            // For example, a length field of 10 gives 6 data bytes, which is accepted only if the
            // payload has at least 14 bytes.
            int dataLen = Converter.bytesToU16(payload[3], payload[2]) - 4; // remove status + ID + fin_status
            if (dataLen < 0 || dataLen > payload.length - 8) {
                packet.setPacketStatusEnum(PacketStatusEnum.Error);
                return;
            }

            // The packet is marked successful before the listeners are notified.
            packet.setPacketStatusEnum(PacketStatusEnum.Success);

            byte[] data = new byte[dataLen];
            System.arraycopy(payload, 8, data, 0, dataLen);

            // Byte 7 equal to 0xF0 marks the last block.
            boolean isFinish = (payload[7] == (byte)0xF0);

            gLorvevelDumpListenerMgr.notifyUpdateModuleInfo(data, isFinish);

        }else{
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
