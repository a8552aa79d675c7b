/*
 * Differs from its parent only in its tag and in getExtPartLen, which reports WHOLE_IMAGE_LEN; the
 * parent uses that length in place of mIntExtPartLen.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;

/** Asks for the erase status of the whole image in one query, not in mIntExtPartLen pieces. */
public class FotaStage_13_GetPartitionEraseStatusStorage extends FotaStage_13_GetPartitionEraseStatusStorageExt {

    public FotaStage_13_GetPartitionEraseStatusStorage(ILorvevelFotaMgr otaMgr) {
        super(otaMgr);
        TAG = "13_GetEraseStatus";
    }

    @Override
    protected final int getExtPartLen() {
        return WHOLE_IMAGE_LEN;
    }
}
