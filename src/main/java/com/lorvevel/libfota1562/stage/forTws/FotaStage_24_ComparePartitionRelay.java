/*
 * Reuses the per-block SHA256 compare of the single-device stage, including its parser and skip
 * logic. Every command is wrapped in a relay packet before it is queued, with 0x0D01 as the outer
 * race id and 0x0431 as the inner one.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_14_ComparePartition;

/**
 * Relayed variant of the partition compare: the partner reports the SHA256 of its blocks.
 */
public class FotaStage_24_ComparePartitionRelay extends FotaStage_14_ComparePartition {

    public FotaStage_24_ComparePartitionRelay(Lorvevel1562FotaMgr otaMgr) {
        super(otaMgr);
        TAG = "24_ComparePartitionRelay";
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x0431;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
        mFotaStageIndex = FotaStageEnum.TwsComparePartition;
    }

    @Override
    protected final void placeCmd(RacePacket cmd, String queryKey) {
        super.placeCmd(createWrappedRelayPacket(cmd), queryKey);
    }
}
