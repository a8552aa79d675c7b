/*
 * Reclaims NV space on the partner by setting the relay fields after the parent constructor. The
 * stop-when-fail flag from that constructor carries over.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libmmi.LorvevelMmiMgr;

/** MmiStage_ReclaimNvkey on the partner: the reclaim 0x0A03 inside the relay command 0x0D01. */
public class MmiStage_ReclaimNvkeyRelay extends MmiStage_ReclaimNvkey {

    public MmiStage_ReclaimNvkeyRelay(LorvevelMmiMgr mgr, short reclaimSize) {
        super(mgr, reclaimSize);
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x0A03;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    /**
     * Chains to the two-argument constructor first, so the relay fields are set before mMaxRetry
     * is.
     */
    public MmiStage_ReclaimNvkeyRelay(LorvevelMmiMgr mgr, short reclaimSize, int retry) {
        this(mgr, reclaimSize);
        mMaxRetry = retry;
    }
}
