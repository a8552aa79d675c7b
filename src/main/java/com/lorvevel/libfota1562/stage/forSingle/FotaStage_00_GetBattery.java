/*
 * Asks one side for its battery level, reports the level to listeners, and compares it with
 * batteryThreshold from the manager's dual settings. The comparison sets the manager's
 * flash-operation permission either way. A level below the threshold also records a BATTERY_LOW
 * error.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.forTws.RaceCmdTwsGetBattery;

/**
 * Reads the agent's battery level and blocks flash operations when it is below the configured
 * threshold.
 */
public class FotaStage_00_GetBattery extends FotaStage {

    /**
     * Role byte sent in the request and passed to listeners. It is set to the agent here and is
     * protected, so subclasses can change it.
     */
    protected byte mAgentOrClient;

    public FotaStage_00_GetBattery(Lorvevel1562FotaMgr fotaMgr) {
        super(fotaMgr);
        TAG = "00_GetBattery";
        mAgentOrClient = AgentPartnerEnum.AGENT.getId();
        mFotaStageIndex = FotaStageEnum.GetBatery;

        mRaceId = 0x0CD6;
        mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        placeCmd(new RaceCmdTwsGetBattery(new byte[]{mAgentOrClient}));
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // The level is the unsigned byte at offset 8. A payload of 8 bytes or fewer counts as 0,
        // which is below any positive threshold and so blocks flashing.
        int batLevel = payload.length > 8 ? payload[8] & 0xff : 0;
        gLorvevel1562FotaListenerMgr.notifyBatteryStatusReceived(mAgentOrClient, batLevel);
        if (batLevel < mOtaMgr.getFotaDualSettings().batteryThreshold) {
            gLogger.d(TAG, "battery level is lower than threshold");
            // The device's status is replaced with the ordinal of BATTERY_LOW before
            // updatePacketStatus judges it.
            status = (byte) FotaErrorEnum.BATTERY_LOW.ordinal();
            mOtaMgr.setFlashOperationAllowed(false);
            mIsErrorOccurred = true;
            mErrorCode = FotaErrorEnum.BATTERY_LOW;
        } else {
            // Set on every answer, so a later read at or above the threshold lifts an earlier
            // block.
            mOtaMgr.setFlashOperationAllowed(true);
        }
        return updatePacketStatus(status);
    }
}
