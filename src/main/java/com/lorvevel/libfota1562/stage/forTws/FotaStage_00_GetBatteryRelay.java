/*
 * Reads the partner earbud's battery level through a relay, reports it to the listener manager,
 * and blocks flashing when the level is under the dual-settings threshold. The inner
 * RaceCmdTwsGetBattery packet is wrapped and queued under TAG. The reply status, possibly replaced
 * by BATTERY_LOW, is handed to updatePacketStatus.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.util.Locale;

public class FotaStage_00_GetBatteryRelay extends FotaStage {

    /**
     * Tells the notification which side the reading belongs to; it is fixed to the PARTNER id
     * here.
     */
    protected byte mAgentOrClient;

    public FotaStage_00_GetBatteryRelay(Lorvevel1562FotaMgr fotaMgr) {
        super(fotaMgr);
        TAG = "00_GetBatteryRelay";
        mAgentOrClient = AgentPartnerEnum.PARTNER.getId();
        mFotaStageIndex = FotaStageEnum.GetBatery;

        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x0CD6;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = {0x00};
        RacePacket packet = new RaceCmdTwsGetBattery(payload);
        placeCmd(packet);
    }

    @Override
    protected final void placeCmd(RacePacket packet) {
        RacePacket wrappedPacket = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(wrappedPacket);
        mCmdPacketMap.put(TAG, wrappedPacket);
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // The level is taken from payload index 8 of the relayed reply.
        byte batLevel = payload[8];
        gLogger.d(TAG, String.format(Locale.US, "target battery threshold: %d", mOtaMgr.getFotaDualSettings().batteryThreshold));
        gLogger.d(TAG, String.format(Locale.US, "agentOrClient: %d, battery level: %d", mAgentOrClient, batLevel));
        // Masking turns the signed byte into 0..255, so a stored byte of -56 becomes 200 and
        // levels above 127 compare correctly.
        int batLevelInt = (int)batLevel & 0xff;
        gLorvevel1562FotaListenerMgr.notifyBatteryStatusReceived(mAgentOrClient, batLevelInt);
        // With a threshold of 30, a level of 25 fails and 30 passes. The failing path replaces the
        // reply status with the BATTERY_LOW ordinal and marks the error before updatePacketStatus
        // runs.
        if (batLevelInt < mOtaMgr.getFotaDualSettings().batteryThreshold) {
            gLogger.d(TAG, "battery level is lower than threshold");
            status = (byte) FotaErrorEnum.BATTERY_LOW.ordinal();
            mOtaMgr.setFlashOperationAllowed(false);
            mIsErrorOccurred = true;
            mErrorCode = FotaErrorEnum.BATTERY_LOW;
        } else {
            mOtaMgr.setFlashOperationAllowed(true);
        }
        return updatePacketStatus(status);
    }
}
