/*
 * Reuses the TWS agent's page-by-page flash writing and changes only the source of the partitions,
 * which is the single-device map kept on FotaStage.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_25_TwsWriteFlash;

import java.util.Map;

/** Writes the single device's diff partitions to flash, page by page as the TWS agent's are. */
public class FotaStage_15_WriteFlash extends FotaStage_25_TwsWriteFlash {

    public FotaStage_15_WriteFlash(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "15_WriteFlash";
        mFotaStageIndex = FotaStageEnum.WriteFlash;
    }

    @Override
    protected final Map<String, PARTITION_DATA> getPartitionsToProgram() {
        // Returns the shared map itself, so chunks flagged here are seen by other stages.
        return getSingleDeviceDiffPartitions();
    }
}
