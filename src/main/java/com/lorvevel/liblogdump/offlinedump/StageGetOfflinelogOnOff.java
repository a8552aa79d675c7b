/*
 * Reads the offline log switch through its own command, not through the NV key, and passes the
 * byte at response offset 7 to listeners. genRacePackets queues one command with no payload and
 * stores it under TAG for the handler. On status 0 the packet is marked Success before listeners
 * are notified. On any other status, listeners receive the fixed value 2 instead of a response
 * byte.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageGetOfflinelogOnOff extends DumpStage{
    String TAG = StageGetOfflinelogOnOff.class.getSimpleName();
    private LorvevelDumpMgr mMgr;
    public StageGetOfflinelogOnOff(LorvevelDumpMgr mgr) {
        super(mgr);
        mRaceId = 0x1E14;
        mRaceRespType = RaceType.RESPONSE;
        mMgr = mgr;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {

        gLogger.d(TAG, "StageGetOfflinelogOnOff resp status: " + statusCode);
        RacePacket packet = mCmdPacketMap.get(TAG);

        if(statusCode == (byte) 0x00) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            // Only byte 7 is read, and it is passed on as it is, without masking, so listeners may
            // see values other than 0 and 1.
            byte onOff = payload[7];
            gLorvevelDumpListenerMgr.notifyOfflineLogStatus(onOff);
        } else {
            gLorvevelDumpListenerMgr.notifyOfflineLogStatus((byte)2);
        }
    }
}
