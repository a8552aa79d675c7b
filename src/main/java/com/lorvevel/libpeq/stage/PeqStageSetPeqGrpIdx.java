/*
 * Sends a race 0x900 command that selects a PEQ group by index, and completes once the device
 * replies with a zero status byte.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libutils.Converter;

public class PeqStageSetPeqGrpIdx extends PeqStage {

    LorvevelPeqMgr mPeqMgr = null;
    /**
     * Index byte sent as the last payload byte; it is fixed at construction from the target
     * argument.
     */
    byte mIndex = 0;

    public PeqStageSetPeqGrpIdx(LorvevelPeqMgr mgr, byte target) {
        super(mgr);
        mPeqMgr = mgr;
        mIndex = target;
        mRaceId = 0x900;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        RacePacket ret = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        // The payload is a two-byte zero address followed by the index; index 2, for example,
        // gives three bytes: two zero bytes, then 0x02.
        byte[] startAddr = Converter.shortToBytes((short) 0x0);
        byte[] payload = new byte[]{
                startAddr[0],
                startAddr[1],
                mIndex,
        };
        ret.setPayload(payload);
        gLogger.d(TAG, "cmd: " + Converter.byte2HexStr(payload));
        return ret;
    }

    @Override
    protected final void parsePayloadAndCheckCompeted(int id, byte[] payload, byte status, int type) {
        gLogger.d(TAG, "rx packet: " + Converter.byte2HexStr(payload));
        // Replies with any other ID are ignored. A nonzero byte at offset 8 only logs and returns,
        // leaving the stage neither completed nor in error.
        if (id == 0x900) {
            if (payload[8] != 0x0) {
                gLogger.d(TAG, "status is not success");
                return;
            }
            mIsCompleted = true;
        }
    }
}
