/*
 * Turns detection on or off with command 3603 and waits for a result indication. genRacePackets
 * raises the manager's response timeout to 10000 before queuing. The timeout returns to
 * TIMEOUT_RACE_CMD_NOT_RSP only when an accepted indication arrives.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;

public class MmiStageLeakageDetection extends MmiStage{
    private int TIMEOUT_LEAKAGE_DETECTION = 10000;
    protected byte mMode;
    protected byte mEnable;
    /**
     * This payload array is a field that each genRacePackets call refills. Byte 0 is mMode, always
     * 0 here, and byte 1 is mEnable, set to 1 or 0 from isTurnOn.
     */
    byte[] payload = new byte[2];
    public MmiStageLeakageDetection(LorvevelMmiMgr mmiMgr, boolean isTurnOn) {
        super(mmiMgr);
        mRaceId = 3603;
        mRaceRespType = RaceType.INDICATION;
        mMode = (byte)0x00;
        if(isTurnOn){
            mEnable = 0x01;
        }else{
            mEnable = 0x00;
        }
    }
    @Override
    public final void genRacePackets() {
        payload[0] = mMode;
        payload[1] = mEnable;
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        // The longer timeout is set before the packet is queued.
        mMmiMgr.setRespTimeout(TIMEOUT_LEAKAGE_DETECTION);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // Only a 21-byte indication with byte 7 equal to 0 is accepted. The data
        // passed on is 0x01 followed by bytes 19 and 20.
        if(raceId == 3603 && raceType == RaceType.INDICATION &&
                payload.length == 21 && payload[7] == 0) {
            byte data[] = {0x01, payload[19], payload[20]};
            // payload[7] is always 0 at this point. If bytes 19 and 20 are 0x12 and 0x34, the data
            // passed on is {0x01, 0x12, 0x34}.
            gLorvevelMmiListenerMgr.notifyLeakageDetectionStatus(payload[7], (byte)0x00, data, null);
            RacePacket packet = mCmdPacketMap.get(TAG);
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            // The timeout is restored only here, so an indication that fails the checks above
            // leaves the 10000 value in place.
            mMmiMgr.setRespTimeout(LorvevelMmiMgr.TIMEOUT_RACE_CMD_NOT_RSP);
        }




    }

}
