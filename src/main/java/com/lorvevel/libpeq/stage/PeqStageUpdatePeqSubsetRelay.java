/*
 * PeqStageUpdatePeqSubset with mIsRelay set to true; the subset check and the write are inherited.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageUpdatePeqSubsetRelay extends PeqStageUpdatePeqSubset {

    public PeqStageUpdatePeqSubsetRelay(LorvevelPeqMgr mgr) {
        super(mgr);
        mIsRelay = true;
    }
}
