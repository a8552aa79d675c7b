/*
 * Asks the device for its available destinations (command 0x0D00, no payload) and hands the first
 * entry of type 0x05 to the manager as the peer destination. The reply is read from offset 6
 * onward as type/id byte pairs. The stage reports success even when no such entry exists, and in
 * that case null is passed to setAwsPeerDst.
 */
package com.lorvevel.liblogdump.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.liblogdump.LorvevelDumpMgr;

import java.util.ArrayList;
import java.util.List;

public class StageGetAvaDst extends DumpStage {
    String TAG = StageGetAvaDst.class.getSimpleName();
    /**
     * Kept separately so the parse step can call setAwsPeerDst on the manager.
     */
    private LorvevelDumpMgr mMgr;


    public StageGetAvaDst(LorvevelDumpMgr mMgr) {
        super(mMgr);
        mRaceId = 0x0D00;
        mRaceRespType = RaceType.RESPONSE;
        this.mMgr = mMgr;
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(final int raceId, final byte[] payload, final byte returnStatus, final int raceType) {
        gLogger.d(TAG, "StageGetAvaDst" + " resp status: " + returnStatus);
        List<Dst> AvailableDst = new ArrayList<>();
        // Pairs start at offset 6, and a trailing odd byte is skipped; for example, length 11
        // reads pairs at 6-7 and 8-9, and stops before 10.
        for (int i = 6; i < payload.length - 1; i += 2) {
            Dst data = new Dst();
            byte type = payload[i];
            data.Type = type;
            data.Id = payload[i+1];
            AvailableDst.add(data);
        }

        Dst partner = null;
        // The first matching entry wins; later entries of the same type are ignored.
        for (Dst data : AvailableDst) {
            if (data.Type == 0x05) {// partner dst type
                partner = data;
                break;
            }
        }

        if(partner == null) {
            gLogger.d(TAG, "partner not existing");
        }
        // Success is set unconditionally, whatever the return status or the entry count.
        mIsRespSuccess = true;
        mStatusCode = 0;
        mMgr.setAwsPeerDst(partner);
    }
}
