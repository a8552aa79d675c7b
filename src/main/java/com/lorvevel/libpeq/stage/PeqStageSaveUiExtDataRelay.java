/*
 * PeqStageSaveUiExtData with its own log tag and mIsRelay set to true; the write and the status
 * check are inherited.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageSaveUiExtDataRelay extends PeqStageSaveUiExtData {

    public PeqStageSaveUiExtDataRelay(LorvevelPeqMgr mgr) {
        super(mgr);
        TAG = "PeqStageSaveUiExtDataRelay";
        mIsRelay = true;
    }
}
