/*
 * Reuses the file system hash check of the single-device stage, including reading and hashing the
 * local image. Its one SHA256 query is wrapped in a relay packet, with 0x0D01 as the outer id and
 * 0x0431 as the inner id.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_15_ComparePartitionFS;

import java.io.File;

/**
 * Relayed variant of the file system check: the partner reports the SHA256 of its partition.
 */
public class FotaStage_25_ComparePartitionFSRelay extends FotaStage_15_ComparePartitionFS {

    public FotaStage_25_ComparePartitionFSRelay(Lorvevel1562FotaMgr otaMgr, File fileSystemBinFile) {
        super(otaMgr, fileSystemBinFile);
        TAG = "25_ComparePartitionFSRelay";
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x0431;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
        mFotaStageIndex = FotaStageEnum.TwsComparePartition;
    }

    @Override
    protected final void placeCmd(RacePacket cmd) {
        super.placeCmd(createWrappedRelayPacket(cmd));
    }
}
