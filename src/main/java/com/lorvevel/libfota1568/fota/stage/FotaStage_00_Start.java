/*
 * Opens a firmware update session and tracks the single reply to that request. genRacePackets
 * queues one command packet and stores it in the map under TAG. parsePayloadAndCheckCompeted looks
 * the packet up by that key to mark it successful, so packet generation must run before any reply
 * is parsed. The shared started flag on RacePacket is set when the packet is built and cleared
 * again if the device answers with a non-zero status.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;

public class FotaStage_00_Start extends FotaStage {
    private boolean mIsTws;

    public FotaStage_00_Start(ILorvevelFotaMgr otaMgr, boolean isTws) {
        super(otaMgr);

        this.mRaceId = 7176;
        this.mIsTws = isTws;
        this.mRaceRespType = RaceType.INDICATION;
        this.TAG = "FotaStage_00_Start";
    }

    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = FOTA Start");
        byte[] results;
        // The payload is two bytes, type then mode. The type stays 0x01 for a single device and
        // becomes 0x03 when mIsTws is set, which also switches the mode source to the dual
        // settings.
        int type = 0x01;
        byte fota_mode;
        if (mIsTws) {
            fota_mode = (byte) mOtaMgr.getFotaDualSettings().fotaMode.getValue();
            type = 0x03;
        } else {
            fota_mode = (byte) mOtaMgr.getFotaSingleSettings().fotaMode.getValue();
        }
        results = new byte[]{(byte) type, fota_mode};
        RacePacket cmdPkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, results);

        // The flag is raised before any reply arrives, so the parser has to lower it again when
        // the status is a failure.
        RacePacket.setIsFotaStarted(true);

        this.mCmdPacketQueue.offer(cmdPkt);
        this.mCmdPacketMap.put(TAG, cmdPkt);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int racePacketId, byte[] payload,
                                                byte respStatus, int raceType) {
        RacePacket cmdPkt = mCmdPacketMap.get(TAG);
        // A reply that arrives after success is ignored and returns false.
        if (cmdPkt.isRespStatusSuccess()) {
            return false;
        }
        // The first reply returns true whether its status is zero or not; a non-zero status only
        // clears the started flag.
        if (respStatus == 0) {
            cmdPkt.setIsRespStatusSuccess();
        } else {
            RacePacket.setIsFotaStarted(false);
        }


        return true;
    }
}
