/*
 * Sends one command whose payload is the single role byte and waits for an indication. It reports
 * the answer's role and level, found at bytes 7 and 8. The level then decides whether the manager
 * allows flash operations.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

/**
 * Reads the battery level of the agent (0) or the partner (1) and reports it; a level under the
 * run's threshold stops flash operations and ends the run with BATTERY_LOW.
 */
public class FotaStage_00_TwsGetBatery extends FotaStage {
    private byte mAgentOrClient;

    public FotaStage_00_TwsGetBatery(LorvevelRaceOtaMgr otaMgr, byte agentOrClient) {
        super(otaMgr);
        TAG = "00_TwsGetBatery";
        mRaceId = 0x0CD6;
        // The answer comes as an indication, so a response with the same id is ignored by
        // handleResp.
        mRaceRespType = RaceType.INDICATION;
        mAgentOrClient = agentOrClient;
        mFotaStageIndex = FotaStageEnum.TwsGetBatery;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, new byte[]{mAgentOrClient});
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        updatePacketStatus(status);
        // A failed status was already marked for resending by updatePacketStatus. An answer under
        // 9 bytes carries no level and is skipped.
        if (status != 0 || payload.length < 9) {
            return;
        }
        byte agentOrClient = payload[7];
        // Masked so a byte above 127 does not read as negative.
        int batteryLevel = payload[8] & 0xFF;
        gLorvevelFotaListenerMgr.notifyBatteryStatus(agentOrClient, batteryLevel);
        // The comparison is strictly below, so a level equal to the threshold, such as 70 against
        // 70, still allows flashing.
        if (batteryLevel < mOtaMgr.getBatteryThrd()) {
            mOtaMgr.setFlashOperationAllowed(false);
            gLorvevelFotaListenerMgr.notifyBatteryLevelLow();
            mIsErrorOccurred = true;
            mErrorCode = FotaErrorEnum.BATTERY_LOW;
        } else {
            mOtaMgr.setFlashOperationAllowed(true);
        }
    }
}
