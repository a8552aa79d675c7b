/*
 * Queries the device for its available destinations, picks the first entry of type 5, and hands it
 * to LorvevelHaMgr.setAwsPeerDst, or hands null when no such entry exists. The reply is always
 * treated as a success: neither the id nor the status is checked.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdGetAvaDst;
import com.lorvevel.libha.LorvevelHaMgr;

import java.util.ArrayList;
import java.util.List;

public class HaStageGetAvaDst extends HaStage {
    LorvevelHaMgr mHaMgr;

    public HaStageGetAvaDst(LorvevelHaMgr gLorvevelMgr) {
        super(gLorvevelMgr);
        init();
        mHaMgr = gLorvevelMgr;

    }

    public HaStageGetAvaDst(LorvevelHaMgr gLorvevelMgr, int maxRetry) {
        super(gLorvevelMgr);
        init();
        // Replaces the inherited retry limit with the caller's value, after init has set the id
        // and response type.
        mMaxRetry = maxRetry;
        mHaMgr = gLorvevelMgr;
    }

    final void init() {
        mRaceId = 0x0D00;
        mRaceRespType = RaceType.RESPONSE;
    }


    @Override
    public final void genRacePackets() {
        RaceCmdGetAvaDst cmdGet = new RaceCmdGetAvaDst();
        mCmdPacketQueue.offer(cmdGet);
        mCmdPacketMap.put(TAG, cmdGet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int id, byte[] data, byte status, int raceType) {
        // the payload holds (type, id) pairs starting at offset 6
        List<Dst> dsts = new ArrayList<>();

        // Pairs are read only while both bytes exist, so an odd trailing byte is dropped. An
        // 11-byte reply gives pairs at offsets 6 and 8 and ignores byte 10.
        for (int i = 6; i < data.length - 1; i += 2) {
            Dst dst = new Dst();
            dst.Type = data[i];
            dst.Id = data[i + 1];
            dsts.add(dst);
        }

        Dst partItem = null;
        for (Dst item : dsts) {
            // type 5 is the partner
            if (item.Type == 5) {
                partItem = item;
                break;
            }
        }


        if (partItem == null) {
            gLogger.d(TAG, "partner not existing");
        }
        // These are set even when no partner was found, so a missing partner never fails this
        // stage.
        mIsRespSuccess = true;
        mStatusCode = 0;

        // A null partItem is passed through as is when no entry of type 5 exists.
        mHaMgr.setAwsPeerDst(partItem);

    }
}
