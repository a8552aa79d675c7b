/*
 * Keeps the parent's two-role hashing and comparing. It changes only the tag and the length from
 * getExtPartLen, WHOLE_IMAGE_LEN, which the parent uses in place of mIntExtPartLen.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;

/**
 * Compares the image with both earbuds' storage by one SHA256 a role over the leading chunks that
 * are not erased (and one over the last of them), not in mIntExtPartLen groups.
 */
public class FotaStage_24_TwsComparePartitionV2Storage extends FotaStage_24_TwsComparePartitionV2StorageExt {

    public FotaStage_24_TwsComparePartitionV2Storage(ILorvevelFotaMgr fotaMgr) {
        super(fotaMgr);
        TAG = "24_TwsCompare";
    }

    @Override
    protected final int getExtPartLen() {
        return WHOLE_IMAGE_LEN;
    }
}
