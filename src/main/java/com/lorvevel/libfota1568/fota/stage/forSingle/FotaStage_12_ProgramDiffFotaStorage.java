/*
 * Changes only the partition source and the log tag of the inherited program stage. All packet
 * building and answer matching stay in FotaStage_22_TwsProgramDiffFotaStorage, which reads its
 * partitions through getPartitionsToProgram.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorage;

import java.util.HashMap;

/** Programs the single device's diff partitions, page by page as the TWS agent's are. */
public class FotaStage_12_ProgramDiffFotaStorage extends FotaStage_22_TwsProgramDiffFotaStorage {

    public FotaStage_12_ProgramDiffFotaStorage(ILorvevelFotaMgr otaMgr) {
        super(otaMgr);
        TAG = "12_Write";
    }

    @Override
    protected final HashMap<String, PARTITION_DATA> getPartitionsToProgram() {
        return getSingleDeviceDiffPartitions();
    }
}
