/*
 * PeqStageSaveUiPeakData with mIsRelay set to true; everything else comes from the parent.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageSaveUiPeakDataRelay extends PeqStageSaveUiPeakData {

    public PeqStageSaveUiPeakDataRelay(LorvevelPeqMgr mgr) {
        super(mgr);
        mIsRelay = true;
    }
}
