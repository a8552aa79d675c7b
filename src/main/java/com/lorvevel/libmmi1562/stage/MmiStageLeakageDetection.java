/*
 * Starts leakage detection with an enable flag and waits for an indication carrying left and right
 * results. genRacePackets raises the manager's response timeout to TIMEOUT_LEAKAGE_DETECTION
 * before queueing the command. A successful parse sets it back to
 * LorvevelMmiMgr.TIMEOUT_RACE_CMD_NOT_RSP.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

public class MmiStageLeakageDetection extends MmiStage {

    /**
     * Always 0 from the constructor; sent as the first payload byte.
     */
    protected byte mMode;
    protected byte mEnable; // 1:enable, 0:disable
    private int TIMEOUT_LEAKAGE_DETECTION = 10000;

    public MmiStageLeakageDetection(LorvevelMmiMgr mmiMgr, boolean enable)
    {
        super(mmiMgr);
        mRaceId = 3603;
        mRaceRespType = RaceType.INDICATION;
        this.mMode = 0;
        if (enable) {
            this.mEnable = 1;
        }
        else {
            this.mEnable = 0;
        }
    }

    /**
     * One buffer per stage, rewritten on each genRacePackets call: byte 0 is mMode and byte 1 is
     * mEnable.
     */
    byte[] payload = new byte[2];
    @Override
    public final void genRacePackets()
    {
        payload[0] = this.mMode;
        payload[1] = this.mEnable;

        RacePacket pkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mMmiMgr.setRespTimeout(TIMEOUT_LEAKAGE_DETECTION);
        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte [] payload, byte status, int raceRespType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket pkt = mCmdPacketMap.get(TAG);
        // Only an INDICATION with race id 3603 is accepted. A RESPONSE-type reply with the same id
        // counts as failure and is marked NotSend.
        if (raceId != 3603 || raceRespType != RaceType.INDICATION) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // Byte 7 is also passed as the first listener argument. Only 0x00 yields results, which
        // are read from bytes 19 and 20.
        if (payload[7] == 0x00) {
            byte [] resultBuf = new byte[3];
            resultBuf[0] = 1;   // Already Got L/R
            resultBuf[1] = payload[19]; // Left Leakage Status
            resultBuf[2] = payload[20]; // Right Leakage Status



            gLorvevelMmiListenerMgr.notifyLeakageDetectionStatus(payload[7], (byte)0, resultBuf, null);
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;

            mMmiMgr.setRespTimeout(LorvevelMmiMgr.TIMEOUT_RACE_CMD_NOT_RSP);

        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }


}
