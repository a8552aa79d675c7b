/*
 * Reads one role's battery level and decides whether flash operations may go ahead. The role byte
 * given to the constructor becomes the one-byte payload. The parser then sets the manager's
 * flash-allowed flag and records BATTERY_LEVEL_LOW when the level is below the manager's
 * getBatteryThrd. A reply with status 2 skips the level check and allows flashing outright.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws.RaceCmdTwsGetBattery;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.util.Locale;

/**
 * TWS-specific FOTA stage: reads battery levels of agent/client before proceeding.
 */
public class FotaStage_00_TwsGetBatery extends FotaStage{

    private static final int BATTERY_THRD = 70;
    private byte mBatterLevel = 0x00;
    private byte mAgentOrClient;

    public FotaStage_00_TwsGetBatery(ILorvevelFotaMgr iFotaMgr, byte role){
        super(iFotaMgr);
        mAgentOrClient = role;
        mRaceRespType = RaceType.INDICATION;
        // The status reply is typed RESPONSE, while the level itself arrives as an indication; the
        // parser tells them apart by payload byte 1.
        mRaceStatusRespType = RaceType.RESPONSE;
        TAG = "00_TwsGetBattery";
    }

    /**
     * Builds packet to query battery state.
     */
    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = Get Battery; role: " + Converter.byte2HexStr(mAgentOrClient));
        byte [] payload = new byte[]{mAgentOrClient};
        RacePacket racePacketAgent = new RaceCmdTwsGetBattery(payload);
        mRaceId = racePacketAgent.getRaceId();
        mCmdPacketQueue.offer(racePacketAgent);
        mCmdPacketMap.put(TAG, racePacketAgent);
    }

    /**
     * Parses battery response and enforces threshold; blocks flash ops if low.
     * @param raceId    race id
     * @param payload   response payload
     * @param status    response status
     * @param raceType   response type
     * @return  ack decision
     */
    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {

        RacePacket txPacket = mCmdPacketMap.get(TAG);

        if(status != 0){
            if (status == 2) {
                // Status 2 is accepted as success and allows flash operations
                txPacket.setIsRespStatusSuccess();
                mIsRespSuccess = true;
                mOtaMgr.setFlashOperationAllowed(true);
                return true;
            }else {
                // Any other non-zero status is ignored without setting the error flag.
                return false;
            }
        }

        if(txPacket.isRespStatusSuccess())
            return false;

        // This check runs before the packet is marked, so a RESPONSE-typed reply with status 0
        // does not use up the single accepted reply.
        if(payload[1] == RaceType.RESPONSE){
            return false;
        }

        txPacket.setIsRespStatusSuccess();

        int payloadIndex = 7;
        byte agentOrClient = payload[payloadIndex];
        byte batteryStatus = payload[payloadIndex + 1];
        // The mask reads the level as unsigned, so a raw byte of -56 becomes 200.
        int iBatterStatus = (int)batteryStatus & 0xFF;

        // Example: with a threshold of 30, a level of 25 clears the flash flag and records
        // BATTERY_LEVEL_LOW, while 30 or more allows flashing.
        if(iBatterStatus < mOtaMgr.getBatteryThrd()){
            mOtaMgr.setFlashOperationAllowed(false);
            mIsErrorOccurred = true;
            mErrorCode = LorvevelFotaErrorEnum.BATTERY_LEVEL_LOW;
        }else {
            mOtaMgr.setFlashOperationAllowed(true);
        }

        gLogger.d(TAG, String.format(Locale.US, "state = agentOrClient: %d; batteryStatus: %d", agentOrClient, batteryStatus));

        // The level is reported and true is returned even when it is too low.
        mOtaMgr.notifyBatteryStatus(agentOrClient, iBatterStatus);

        return true;
    }
}
