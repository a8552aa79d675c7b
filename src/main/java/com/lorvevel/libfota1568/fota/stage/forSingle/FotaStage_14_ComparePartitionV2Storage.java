/*
 * Keeps all of the parent's hashing and comparing. It changes only the tag and the length from
 * getExtPartLen, WHOLE_IMAGE_LEN, which the parent uses in place of mIntExtPartLen.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;

/**
 * Compares the image with the device's storage by one SHA256 over the leading chunks that are not
 * erased (and one over the last of them), not in mIntExtPartLen groups.
 */
public class FotaStage_14_ComparePartitionV2Storage extends FotaStage_14_ComparePartitionV2StorageExt {

    public FotaStage_14_ComparePartitionV2Storage(ILorvevelFotaMgr otaMgr) {
        super(otaMgr);
        TAG = "14_Compare";
    }

    @Override
    protected final int getExtPartLen() {
        return WHOLE_IMAGE_LEN;
    }
}
