/*
 * A single-command stage: genRacePackets queues one RaceCmdGetAvaDst and records it under TAG, and
 * the parser scans the reply for a peer entry, stores the result on the manager and marks the
 * recorded packet successful. The parse always counts as a success, whatever the status byte says.
 * A device without a partner therefore shows up only as a null peer, never as a failed stage.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdGetAvaDst;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

/**
 * Asks the agent for the destinations it can relay to (race 0x0D00) and hands the AWS peer
 * (type 5), or null when there is none, to the manager, which tells the listeners.
 */
public class MmiStageGetAvaDst extends MmiStage {

    public MmiStageGetAvaDst(LorvevelMmiMgr mgr) {
        super(mgr);
        mRaceId = 0x0D00;
        mRaceRespType = RaceType.RESPONSE;
    }

    /**
     * Runs the one-argument constructor first, then overrides the retry limit that the base class
     * keeps in mMaxRetry.
     */
    public MmiStageGetAvaDst(LorvevelMmiMgr mgr, int maxRetry) {
        this(mgr);
        mMaxRetry = maxRetry;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RaceCmdGetAvaDst();
        mCmdPacketQueue.offer(packet);
        // Stored under TAG so that parsePayloadAndCheckCompeted can look up the same packet and
        // set its status.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] respPacket, byte statusCode, int raceType) {
        Dst peer = null;
        // (type, id) pairs from index 6, as libcommon's CommonStageGetAvaDst reads them
        for (int i = 6; i < respPacket.length - 1; i += 2) {
            if (respPacket[i] == 5) {
                peer = new Dst();
                peer.Type = respPacket[i];
                peer.Id = respPacket[i + 1];
                break;
            }
        }
        gLogger.d(TAG, "partner " + (peer == null ? "not existing" : "existing"));
        // Called with null as well, so the manager always holds the outcome of the latest query.
        mMmiMgr.setAwsPeerDst(peer);
        mIsRespSuccess = true;
        mStatusCode = 0;
        mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
    }
}
