/*
 * Asks one TWS role for its firmware version and hands the version bytes to the manager as either
 * the agent's or the client's. The constructor's role byte is sent as the one-byte payload and
 * logged in hex. The reply names the role again at offset 7, and that reply byte, not the
 * requested one, decides where the version is stored.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws.RaceCmdFotaGetVersion;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libutils.Converter;

/**
 * TWS-specific FOTA stage: fetches firmware versions from agent and client devices.
 */
public class FotaStage_00_GetAgentClientVersion extends FotaStage{

    private byte mAgentClientEnum;

    public FotaStage_00_GetAgentClientVersion(ILorvevelFotaMgr iFotaMgr, byte twsRole) {
        super(iFotaMgr);
        mAgentClientEnum = twsRole;
        mRaceRespType = RaceType.INDICATION;
        TAG = "00_GetVersion";
    }

    /**
     * Sends get-version command to specified role.
     */
    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = Get Version; role: " + Converter.byte2HexStr(mAgentClientEnum));

        byte [] payload = new byte[]{mAgentClientEnum};
        RacePacket racePacketAgent = new RaceCmdFotaGetVersion(payload);
        mRaceId = racePacketAgent.getRaceId();
        mCmdPacketQueue.offer(racePacketAgent);
        mCmdPacketMap.put(TAG, racePacketAgent);
    }

    /**
     * Parses version payload and stores agent/client versions.
     * @param raceId    race id
     * @param payload   response payload
     * @param status    response status
     * @param raceType   response type
     * @return  ack decision
     */
    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        if (raceType != RaceType.INDICATION) {
            gLogger.d(TAG, "state = raceType: " + raceType);
            return false;
        }

        if(status != 0){
            return false;
        }

        RacePacket txPacket = mCmdPacketMap.get(TAG);

        if(txPacket.isRespStatusSuccess())
            return false;
        txPacket.setIsRespStatusSuccess();

        // Offset 7 holds the role, offset 8 the version length, and the version text starts at
        // offset 9.
        int payloadIndex = 7;
        byte agentOrClient = payload[payloadIndex];
        byte versionLength = payload[payloadIndex + 1];

        // versionLength is a signed byte, so lengths above 127 read as negative and are refused
        // along with 0. For example, a length of 5 needs a payload of at least 14 bytes.
        if(versionLength <= 0 || payloadIndex + 2 + versionLength > payload.length){
            return false;
        }

        byte[] versionBytes = new byte[ versionLength];
        System.arraycopy(payload, payloadIndex + 2, versionBytes, 0, versionLength);

        // 0 = agent, 1 = client
        if(agentOrClient == 0){
            mOtaMgr.setAgentVersion(versionBytes);

        }
        else if(agentOrClient == 1){
            mOtaMgr.setClientVersion(versionBytes);

        }

        // A role byte other than 0 or 1 stores nothing but still completes the stage.
        return true;
    }

}
