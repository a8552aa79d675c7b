/*
 * Queries the transmit interval for one side and passes the result to the manager. The request is
 * two bytes: 1, then the agent-or-client byte. A reply is accepted only if it is an indication
 * with zero status that has not already been handled. The side byte is then read from payload[8]
 * and the interval from payload[9] and payload[10].
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libutils.Converter;

public class FotaStage_07_TwsQueryTransmitInterval extends FotaStage {

    private byte mAgentOrClient;

    public FotaStage_07_TwsQueryTransmitInterval(ILorvevelFotaMgr otaMgr, byte agentOrClient) {
        super(otaMgr);

        this.mAgentOrClient = agentOrClient;
        this.mRaceId = 7196;
        this.mRaceRespType = RaceType.INDICATION;
        this.TAG = "FotaStage_07";
    }

    @Override
    public final void genRacePackets() {
        this.gLogger.d("", "fota_step = Query Transmit Interval");
        byte[] results = new byte[2];
        results[0] = 1;
        results[1] = mAgentOrClient;
        RacePacket cmdPkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, results);
        this.mCmdPacketQueue.offer(cmdPkt);
        this.mCmdPacketMap.put(TAG, cmdPkt);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int racePacketId, byte[] payload,
                                                byte respStatus, int raceType) {
        if(raceType != mRaceRespType){
            gLogger.d(TAG, "state = raceType: " + raceType );
            return false;
        }

        // A non-zero status returns false and leaves the packet unmarked, so a later good reply
        // can still complete the stage.
        if (respStatus != 0) {
            return false;
        }

        RacePacket cmdPkt = mCmdPacketMap.get(TAG);
        if (cmdPkt.isRespStatusSuccess()) {
            return false;
        }

        // The reply must hold at least eleven bytes for these reads.
        byte agentOrClient = payload[8];
        // The two bytes go to Converter.bytesToShort with byte 10 first and byte 9 second.
        short transmitInterval = Converter.bytesToShort(payload[10], payload[9]);
        mOtaMgr.notifyTransmitInterval(agentOrClient, transmitInterval);
        // The manager is notified before the packet is marked, so a duplicate reply never reaches
        // the notification.
        cmdPkt.setIsRespStatusSuccess();

        return true;
    }
}
