/*
 * Same coef save as PeqStageSaveCoef, with mIsRelay set to true after the parent constructor runs.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageSaveCoefRelay extends PeqStageSaveCoef {

    public PeqStageSaveCoefRelay(LorvevelPeqMgr mgr) {
        super(mgr);
        mIsRelay = true;
    }
}
