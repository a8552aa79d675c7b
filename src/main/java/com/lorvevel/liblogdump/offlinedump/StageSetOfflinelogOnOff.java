/*
 * Sends the requested offline log switch as a one-byte payload with its own command; it does not
 * go through the NV config. genRacePackets queues the packet and stores it under TAG. The handler
 * marks that packet Success on status 0. Otherwise it marks it Error and notifies listeners of the
 * status, and that error path is the only place this stage notifies them.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageSetOfflinelogOnOff extends DumpStage{
    String TAG = StageSetOfflinelogOnOff.class.getSimpleName();
    private LorvevelDumpMgr mMgr;
    /**
     * Sent as given, with no range check, so the device receives any byte value the caller passes.
     */
    private byte mOnOff;

    public StageSetOfflinelogOnOff(LorvevelDumpMgr mgr, byte onoff) {
        super(mgr);
        mRaceId = 0x1E15;
        mRaceRespType = RaceType.RESPONSE;
        mMgr = mgr;
        mFlagStopWhenFail = true;
        mOnOff = onoff;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[1];
        // The whole request is this one byte; the device's answer is checked only for its status
        // code.
        payload[0] = mOnOff;
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {

        gLogger.d(TAG, "StageSetOfflinelogOnOff resp status: " + statusCode);
        RacePacket packet = mCmdPacketMap.get(TAG);

        if(statusCode == (byte) 0x00) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + statusCode);
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
