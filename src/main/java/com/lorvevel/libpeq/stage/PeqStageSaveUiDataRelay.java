/*
 * PeqStageSaveUiData with mIsRelay set to true; the key, payload and status handling are
 * inherited.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageSaveUiDataRelay extends PeqStageSaveUiData {

    public PeqStageSaveUiDataRelay(LorvevelPeqMgr mgr) {
        super(mgr);
        mIsRelay = true;
    }
}
